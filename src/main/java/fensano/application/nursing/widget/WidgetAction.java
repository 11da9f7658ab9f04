/*
 * Encodes widget actions into an intent action string and parses them back into a name, a profile
 * id and an extra id.
 */
package fensano.application.nursing.widget;

import android.content.Intent;

public class WidgetAction {

	public static String SEPARATOR = "=";

	// Message format: ACTION=PROFID=EXTRA (separator '='), or ACTION alone
	private String actionName = null;
	private long profileId = -1;
	private long extraId = -1;

	/**
	 * A string containing the separator must have at least three fields with numeric ids, or
	 * parsing throws. A bare name keeps both ids at -1, and null gives an empty name. Example:
	 * StopNursing=7=-1 gives name StopNursing, profile 7 and extra -1.
	 */
	public WidgetAction(String definition) {
		if (definition == null) {
			actionName = "";
			profileId = -1;
			extraId = -1;
		}
		else if (definition.contains(SEPARATOR)) {
			String[] fields = definition.split(SEPARATOR);

			// Extract action
			actionName = fields[0];

			// Extract profile identifier
			profileId = Long.parseLong(fields[1]);

			// Extract additional id
			extraId = Long.parseLong(fields[2]);
		}
		else {
			// No separator at all. Assume type only
			actionName = definition;
		}
	}

	public static String encode(String action, long profile, long extra) {
		return action + SEPARATOR + profile + SEPARATOR + extra;
	}

	/**
	 * Leaves the extra id at -1, the same value the default field holds when nothing is parsed.
	 */
	public static void applyTo(Intent intent, String action, long profile) {
		applyTo(intent, action, profile, -1);
	}

	public static void applyTo(Intent intent, String action, long profile, long extra) {
		intent.setAction(encode(action, profile, extra));
	}

	public long getExtraId() {
		return extraId;
	}

	public long getProfileId() {
		return profileId;
	}

	public boolean matches(String action) {
		return actionName.equals(action);
	}

	@Override
	public String toString() {
		return actionName + ", profileId = " + profileId + ", extraId = " + extraId;
	}
}
