/*
 * Groups summary totals by label and display category. The position value is carried along but is
 * not part of equality or the hash, so keys that differ only in position count as the same key.
 */
package fensano.application.nursing.layout.items;

public class SummaryKey {
	public enum DisplayCategory {
		Nursing(true),
		Food_Food(true),
		Food_Mothermilk(true),		
		Food_Water(true),
		Food_Formula(true),
		Sleeping(true),
		Crying(true),
		Pumping(true),
		Undefined(false),
		PumpingLeft(false),		
		PumpingRight(false), 
		Event(true);
		
		private boolean visible = true;
		
		DisplayCategory(boolean visible) {
			this.visible = visible;
		}
	}
	
	private DisplayCategory category;
	private int position;	
	private String label;
	
	public SummaryKey(String label, DisplayCategory category, int position) {
		this.label = label;
		this.category = category;
		this.position = position;
	}	
	
	@Override
	public String toString() {
		return label;
	}

	@Override
	public boolean equals(Object anotherObject) {
		if (anotherObject instanceof SummaryKey) {
			SummaryKey anotherKey = (SummaryKey)anotherObject;
			return anotherKey.label.equals(label) &&
				   anotherKey.category == category;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes the category name joined to the label, which matches equals because both use the
		// same two fields.
		return (category + label).hashCode();
	}
}
