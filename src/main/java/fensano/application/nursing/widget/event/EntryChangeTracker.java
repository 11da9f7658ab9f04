/*
 * Keeps one dirty flag each for food, pumping and sleeping, set from database change notifications
 * and cleared by callers through markClean once they have refreshed. The single instance registers
 * itself as a database observer when first requested, and all flags start true, so the first
 * isDirty check for each of these categories reports dirty. Every method that reads or writes the
 * flags is synchronized, so observer callbacks and callers share them consistently.
 */
package fensano.application.nursing.widget.event;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryListener;

public class EntryChangeTracker implements EntryListener{
	private static EntryChangeTracker instance = null;

	private boolean foodDirty = true;
	private boolean sleepingDirty = true;
	private boolean pumpingDirty = true;
	
	private EntryChangeTracker(){
		DatabaseRegistry.getInstance().getSqlDatabase().addObserver(this);
	}
	
	public static synchronized EntryChangeTracker getInstance(){
		if(instance==null){
			instance = new EntryChangeTracker();
		}
		
		return instance;
	}
	
	@Override
	public synchronized void onSessionChanged(Change change) {
		// ProfileUpdated marks all three categories dirty, because each branch below also tests
		// for it.
		if(change==Change.FoodEntryChanged || change==Change.ProfileUpdated){
			foodDirty = true;
		}
		
		// Pumping alone is also marked dirty by PumpingSumChanged.
		if(change==Change.PumpingEntryChanged || change==Change.ProfileUpdated || change==Change.PumpingSumChanged){
			pumpingDirty = true;
		}
		
		if(change==Change.SleepingEntryChanged || change==Change.ProfileUpdated){
			sleepingDirty = true;
		}
	}
	
	public synchronized boolean isDirty(Category category){
		if(category==Category.Food){
			return foodDirty;
		}else if(category==Category.Pumping){
			return pumpingDirty;
		}else if(category==Category.Sleeping){
			return sleepingDirty;
		}
		
		// Any other category, Event for example, always reports clean, and markClean ignores it.
		return false;
	}
	
	public synchronized void markClean(Category category){
		if(category==Category.Food){
			foodDirty = false;
		}else if(category==Category.Pumping){
			pumpingDirty = false;
		}else if(category==Category.Sleeping){
			sleepingDirty  = false;
		}
	}
}
