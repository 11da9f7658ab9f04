/*
 * Translates between local row ids (OId) and sync ids (UId) through the SyncId table, and records
 * which reference field of a synced table points at which other table. getInstance builds the
 * singleton and fills the static refMap; lookup answers a (table, field) pair with the referenced
 * table or null. findSyncId returns a stored UId or creates and stores a new one from
 * SyncIdGenerator, and findLocalId maps a UId back to its OId.
 */
package fensano.application.nursing.sync;

import android.content.ContentValues;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.QueryCursor;
import fensano.application.nursing.database.SqlDatabase;

import java.util.HashMap;
import java.util.Map;

public class SyncIdMapper {
    private SqlDatabase repository;
    private static SyncIdMapper instance = null;

    //ContainerName (remote) ->  ContainerField(remote) -> ContainerName (Parent)
    //e.g. commentMeal and mealRef (same as meal.uId then) -> ContainerField meal (parent table)
    private static Map<String,String> refMap = new HashMap<>();

    /**
     * A direct new SyncIdMapper() does not fill refMap; it is filled when getInstance first
     * creates the singleton, after which every instance sees it because the map is static.
     */
    public SyncIdMapper() {
        repository = DatabaseRegistry.getInstance().getSqlDatabase();
    }
    public static synchronized SyncIdMapper getInstance() {
        if (instance == null) {
            instance = new SyncIdMapper();
            instance.registerRefFields();
        }
        return instance;
    }

    private void registerRefFields()
    {
        register("Unit","ItemRef","Item");

        register("Nursing","ProfileRef","Info");
        register("Nursing","MealRef","Meal");

        register("Feeding","ProfileRef","Info");
        register("Feeding","MealRef","Meal");
        register("Feeding","UnitRef","Unit");

        register("CommentMeal","MealRef","Meal");
        register("CommentMeal","CommentRef","Comment");

        register("Pumping","ProfileRef","Info");
        register("Pumping","ConnectionRef","PumpingComposite");

        // A PumpingComposite row can reference another PumpingComposite row through CompositeRef.
        register("PumpingComposite","CompositeRef","PumpingComposite");
        register("PumpingComposite","CommentRef","CommentPumping");

        register("Sleeping","ProfileRef","Info");
        register("Sleeping","ConnectionRef","SleepingComposite");

        register("CommentSleepingComposite","CompositeRef","SleepingComposite");
        register("CommentSleepingComposite","CommentRef","CommentSleeping");

        register("EventType","ProfileRef","Info");

        register("Event","ProfileRef","Info");
        register("Event","EventTypeRef","EventType");

        register("CommentEventConnection","EventRef","Event");
        register("CommentEventConnection","CommentRef","CommentEvent");

        register("Measurement","ProfileRef","Info");

        register("CommentMeasurementConnection","MeasurementRef","Measurement");
        register("CommentMeasurementConnection","CommentRef","CommentMeasurement");
    }

    /**
     * Registering the same table and field again replaces the earlier target table.
     */
    private void register(String parentTable,String fieldName, String field){
        String key = keyOf(parentTable,fieldName);
        refMap.put(key,field);
    }

    public String lookup(String parentTable,String fieldName){
        String key = keyOf(parentTable,fieldName);
        // An unregistered pair returns null, which callers can read as "not a reference field".
        if (!refMap.containsKey(key)) return null;
        return refMap.get(key);
    }

    private static String keyOf(String containerName, String field) {
        return containerName + field;
    }

    // doubles single quotes so the value cannot end the SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public Long findLocalId(String uId) {
        // Quotes in the id are doubled, e.g. a'b becomes a''b; the match is on UId alone, without
        // the table name, and only the first row is read.
        String selectSql = "SELECT OId FROM SyncId WHERE UId = '" + escapeSql(uId) + "'";
        QueryCursor syncIdCursor = repository.queryWithoutArgs(selectSql);

        // No row, or a row whose OId is null, returns null.
        if (syncIdCursor.moveToNext() && !syncIdCursor.isNull("OId")) {
            return syncIdCursor.getLong("OId");
        }

        return null;
    }

    public String findSyncId(long OId,String tableName){
        String uId = null;

        // Unlike findLocalId, this matches on both OId and TableName, so the same OId in two
        // tables has two separate sync ids.
        String sql = "SELECT UId FROM SyncId WHERE OId = " + OId + " AND TableName = '" + escapeSql(tableName) + "'";
        QueryCursor syncIdCursor = repository.queryWithoutArgs(sql);

        if (syncIdCursor.moveToNext()) {
            uId = syncIdCursor.getString("UId");
        } else {
            //no sync id yet -> generate a new unique ID and add it to database

            ContentValues values = createSyncValues(OId,tableName);
            // The new row is stored before its UId is returned, so the next call for the same OId
            // and table finds it instead of creating another.
            repository.insertRecord("SyncId", values);
            uId = (String) values.get("UId");
        }
        return uId;
    }

    /**
     * Only builds the values; nothing is written until a caller passes them to insertRecord.
     */
    public ContentValues createSyncValues(long OId, String tableName) {
        String uId = SyncIdGenerator.nextSyncId();
        ContentValues values = new ContentValues();
        values.put("UId", uId);
        values.put("OId", OId);
        values.put("TableName", tableName);
        return values;
    }

    /**
     * Stores a mapping for a UId that came from elsewhere, such as a file read from Drive, instead
     * of generating a new one.
     */
    public void insertSyncId(long OId, String tableName, String uId ) {
        ContentValues values = new ContentValues();
        values.put("UId", uId);
        values.put("OId", OId);
        values.put("TableName", tableName);
        repository.insertRecord("SyncId", values);
    }
}
