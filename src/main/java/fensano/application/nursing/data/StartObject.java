/*
 * A mutable holder for the fields shared by entries: profile, date, kind, a connection reference,
 * a paused flag and a category. PumpingEntry overrides getDate and getKind to derive these values
 * instead of returning the stored fields.
 */
package fensano.application.nursing.data;

import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.DateHelper;

import java.util.Date;

/**
 * Holder for a single entry. Defaults: id 0, no date, no kind, connectionRef -1, not paused, type
 * Undefined.
 */
public class StartObject {
	private long profileId = 0;
	private Date date = null;
	private EntryKind kind = null;
	private long connectionRef = -1;
	private boolean paused = false;
	private Category type = Category.Undefined;

	public StartObject () {

	}

	public long getProfileId() {
		return profileId;
	}

	public Date getDate() {
		return date;
	}

	public EntryKind getKind() {
		return kind;
	}

	public long getConnectionRef() {
		return connectionRef;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setProfileId(long profileId) {
		this.profileId = profileId;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setKind(EntryKind kind) {
		this.kind = kind;
	}

	public void setConnectionRef(long connectionRef) {
		this.connectionRef = connectionRef;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Joins profile id, formatted date, kind, connectionRef and paused with dashes; the category
	 * set through setType is not part of the text.
	 */
	@Override
	public String toString() {
		return profileId  + "-" +
				DateHelper.getInstance().formatDateWithMillis(date) + "-" +
				kind + "-" +
				connectionRef + "-" +
				paused;
	}

	public void setType(Category type) {
		this.type = type;
	}

	public Category getType() {
		return type;
	}
}
