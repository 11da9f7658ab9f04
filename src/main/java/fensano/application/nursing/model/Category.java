/*
 * Enumerates entry categories with fixed integer codes 0 to 5; fromCode finds one by code and
 * returns null when no code matches.
 */
package fensano.application.nursing.model;

/**
 * Different Entry Types.
 */
public enum Category {
	Food(0),
	Sleeping(1),
	Undefined(2),
	Pumping(3),
	Event(4),
	Measurement(5);

	private int code;

	Category(int code) {
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public static Category fromCode(int code) {
		for (Category it : Category.values()) {
			if (it.getCode() == code) return it;
		}
		return null;
	}
}
