/*
 * Holds the visibility codes 0, 1 and 2 as mutable statics, and gives subclasses the registry's
 * shared SQL database and the sync database singleton.
 */
package fensano.application.nursing.database;

import fensano.application.nursing.data.DatabaseRegistry;

public class NursingDefaults {
    public static int VISIBILITY_DEFAULT = 0;
    public static int VISIBILITY_SHOWN = 1;
    public static int VISIBILITY_HIDDEN = 2;

    protected SqlDatabase sharedDatabase = DatabaseRegistry.getInstance().getSqlDatabase();
    protected SyncDatabase dataSource = SyncDatabase.getInstance();

}
