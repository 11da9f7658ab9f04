package fensano.application.nursing.data;

import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryKind;
import fensano.library.utilities.common.DateHelper;

import java.util.Date;

/**
 * Holder for a single entry. Defaults: id 0, no date, no kind, duration -1, not synced, type
 * Undefined.
 */
public class StartObject {
	private long entryId = 0;
	private Date date = null;
	private EntryKind kind = null;
	private long duration = -1;
	private boolean synced = false;
	private Category type = Category.Undefined;

	public StartObject () {

	}

	public long getEntryId() {
		return entryId;
	}

	public Date getDate() {
		return date;
	}

	public EntryKind getKind() {
		return kind;
	}

	public long getDuration() {
		return duration;
	}

	public boolean isSynced() {
		return synced;
	}

	public void setEntryId(long entryId) {
		this.entryId = entryId;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setKind(EntryKind kind) {
		this.kind = kind;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	@Override
	public String toString() {
		// Fields are joined with '-'; the date goes to the formatter even when still null.
		return entryId  + "-" +
				DateHelper.getInstance().formatDateWithMillis(date) + "-" +
				kind + "-" +
				duration + "-" +
				synced;
	}

	public void setType(Category type) {
		this.type = type;
	}

	public Category getType() {
		return type;
	}
}
