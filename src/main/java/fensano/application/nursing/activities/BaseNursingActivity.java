/*
 * Gives every nursing activity subclass a settings field that holds the SQL database fetched from
 * the database registry when each instance is created.
 */
package fensano.application.nursing.activities;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.library.utilities.BaseActivity;

abstract public class BaseNursingActivity extends BaseActivity {
    protected final SqlDatabase settings= DatabaseRegistry.getInstance().getSqlDatabase();
}
