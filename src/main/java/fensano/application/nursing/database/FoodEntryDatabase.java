/*
 * Stores and reads the food category's entries: rows the base class selects (read here as
 * BreastfeedingEntry) and Feeding rows that point through Unit to Item, plus one running start row
 * per profile in StartTimeTable. A lazily created shared instance sends all SQL through one
 * SqlDatabase taken from DatabaseRegistry. Most list methods merge the base class's queryEntries
 * result with a second query over Feeding joined to Unit and Item, then sort the merged array by
 * start time. Every Feeding write cancels and reschedules food alarms. startFood writes the start
 * row, pausePressed saves the running segment and marks it paused, and stopPressed deletes the row
 * and saves a segment only when not paused.
 */
package fensano.application.nursing.database;

import android.content.ContentValues;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.DatabaseUtils;
import fensano.application.nursing.data.LabeledValueEntry;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.FeedingEntry;
import fensano.application.nursing.model.FoodItem;
import fensano.application.nursing.model.FoodSource;
import fensano.application.nursing.model.TimedEntry;
import fensano.application.nursing.model.EntryType;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.common.TextFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FoodEntryDatabase extends EntryDatabaseBase {

    /**
     * Set once in the constructor from the registry. Every query, write and observer notification
     * in this class goes through it.
     */
    private SqlDatabase database;

    /**
     * getInstance creates this on its first call and returns the same object after that. The
     * constructor is also public, so other instances can exist beside it.
     */
    private static FoodEntryDatabase instance =null;

    @Override
    public StartObject getStartObject(long profileId) {
        // Returns null when the profile has no start row.
        return findStartObject(profileId);
    }

    public static FoodEntryDatabase getInstance(){
        if (instance== null){
            instance = new FoodEntryDatabase();
        }

        return instance;
    }

    @Override
    public List<Date> listDates(long profileId) {
        Set<Date>  dateList = new HashSet<Date>();
        Calendar calendar=Calendar.getInstance();

        String query =    "Select StartTime, EndTime FROM Nursing WHERE ProfileRef = " + profileId + " ORDER BY StartTime ASC";

        QueryCursor queryResult = database.queryWithoutArgs(query);
                while (queryResult.moveToNext()) {
                    long startTime = queryResult.getLong("StartTime");
                    DatabaseUtils.addMidnight(calendar, dateList, new Date(startTime));
                    long endTime = queryResult.getLong("EndTime");
                    DatabaseUtils.addMidnight(calendar, dateList, new Date(endTime));
                }


        String query2 = "Select StartTime, EndTime FROM Feeding WHERE ProfileRef = " + profileId + " ORDER BY StartTime ASC";

        queryResult = database.queryWithoutArgs(query2);

                while (queryResult.moveToNext()) {
                    long startTime = queryResult.getLong("StartTime");
                    DatabaseUtils.addMidnight(calendar, dateList, new Date(startTime));

                    // Feeding rows can have a NULL end while still running, as saved by
                    // startEntry. Nursing ends are read without this check.
                    if (!queryResult.isNull("EndTime")){
                        long endTime = queryResult.getLong("EndTime");
                        DatabaseUtils.addMidnight(calendar, dateList, new Date(endTime));
                    }
                }

        ArrayList<Date> list = new ArrayList<Date>(dateList);
        // Sorts newest first. The comparator returns 1 for equal dates, which cannot happen here
        // because the set holds distinct values.
        Collections.sort(list, new Comparator<Date>() {
            @Override
            public int compare(Date date1, Date date2) {
                return compareDescending(date1, date2);
            }

            public int compareDescending(Date date1, Date date2){
                if (date1.after(date2))
                    return -1;
                else
                    return 1;
            }
        });

        return list;
    }

    public List<FoodSource> getUnits(long itemId){
        // The WHERE on Item.Id keeps only units whose item exists with that id. Each FoodSource
        // gets the passed itemId, not a value read from the row.
        String query =  "Select Unit.Id AS UnitId, Unit.Name AS Name, Unit.Visibility AS Visi " +
                "FROM Unit LEFT JOIN Item ON Item.Id = Unit.ItemRef WHERE Item.Id = " + itemId;

        QueryCursor queryResult = database.queryWithoutArgs(query);
        List<FoodSource> sourceList = new ArrayList<FoodSource>();
        while (queryResult.moveToNext())
            sourceList.add(
                        new FoodSource(
                                queryResult.getLong("UnitId"),
                                itemId,
                                queryResult.getString("Name"),
                                queryResult.getInt("Visi")));

        return sourceList;
    }

    public Map<Long, String> getUnitNames(long itemId){

        String[] args = new String[1];
        args[0] = "" + itemId;

        String query =    "Select Unit.Id As UnitId, Unit.Name As UnitName FROM Unit " +
                "LEFT JOIN Item ON Item.Id = Unit.ItemRef WHERE Item.Id = ?";

        // The item id is bound as a string argument. The result maps unit id to unit name.
        QueryCursor queryResult = database.query(query,args);
        Map<Long, String> map = new HashMap<>();

        while (queryResult.moveToNext())
            map.put(queryResult.getLong("UnitId"),  queryResult.getString("UnitName"));

        return map;

    }

    public FoodSource getOrCreateUnit(long item, String unitText) {
        // New units get the default visibility. Returns null if the unit id cannot be read back.
        long unitId = findOrCreateUnit(item, unitText, NursingDefaults.VISIBILITY_DEFAULT);
        return getUnit(unitId);
    }

    private int findUnitId(long item, String unitText){
        // Name matching is exact. The first matching row wins, and -1 means no unit of that name
        // exists under the item.
        String query = "SELECT Id FROM Unit WHERE Name=? AND ItemRef=" + item;
        QueryCursor queryResult = database.query(query, new String[]{unitText});
        if (queryResult.moveToNext())
            return queryResult.getInt("Id");
        else
            return -1;
    }

    /**
     * Inserts on a miss and then looks the unit up again by name, so the returned id comes from
     * the table rather than from insertRecord. If the insert fails, the second lookup still yields
     * -1.
     */
    private long findOrCreateUnit(long item, String unitText, int visibility) {
        long unitId= findUnitId(item, unitText);

        if (unitId==-1){
            //Unit erzeugen wenn nicht gefunden
            ContentValues values = new ContentValues();
            values.put("Name", unitText);
            values.put("ItemRef", item);
            values.put("Visibility", visibility);

            database.insertRecord("Unit", values);

            unitId= findUnitId(item, unitText);
        }

        return unitId;
    }

    public List<String> getFoodNames(EntryKind kind) {
        // For Feeding_Food, rows with a NULL EntryType count as food too, because readFeedingEntry
        // treats NULL as that kind.
        String feedingTypeQueryPart;
        if (kind == EntryKind.Feeding_Food)
            feedingTypeQueryPart = "(EntryType = " + kind.getCode() + " OR EntryType IS NULL)";
        else
            feedingTypeQueryPart = "EntryType = " + kind.getCode();

        List<String> list = new ArrayList<String>();
        // First list: every distinct visible name, sorted alphabetically.
        String query =    "Select DISTINCT(Name) FROM Item JOIN Feeding ON Item.Id = UnitRef " +
                "WHERE Visibility = " + NursingDefaults.VISIBILITY_DEFAULT + " AND " + feedingTypeQueryPart +
                "  ORDER BY Name ASC";

        QueryCursor queryResult = database.queryWithoutArgs(query);
        while (queryResult.moveToNext())
            list.add(queryResult.getString("Name"));

        //Häufigste Einträge der letzten 30 Tage zuerst
        Calendar calendar = Calendar.getInstance();
        // The cutoff is 30 days before now, compared in milliseconds with StartTime.
        calendar.add(Calendar.DAY_OF_YEAR, -30);

        // Second list: names used for this kind since the cutoff, most frequent first. Unlike the
        // first query, it matches the EntryType code exactly and does not accept NULL.
        query =    "Select Item.Visibility  AS Item_Visibility, Feeding.EntryType AS type ,Item.Name AS Item_Name, " +
                "COUNT(Item.Name) AS Item_Count, StartTime " +
                "FROM Feeding JOIN Unit ON Feeding.UnitRef = Unit.Id JOIN Item ON Item.Id = Unit.ItemRef " +
                "WHERE Item_Visibility == " + NursingDefaults.VISIBILITY_DEFAULT +
                " AND StartTime > " + calendar.getTime().getTime() +
                " AND type = " + kind.getCode() +
                " GROUP BY Item_Name ORDER BY Item_Count DESC, Item.Name ASC";
        queryResult = database.queryWithoutArgs(query);

        List<String> volatileList = new ArrayList<String>();
        // Each recent name is moved out of the alphabetical list. Example: alphabetical [Apple,
        // Banana, Carrot] with recent counts Carrot 5 and Apple 2 gives [Carrot, Apple, Banana].
        while (queryResult.moveToNext()) {
            String itemName = queryResult.getString("Item_Name");
            if (!volatileList.contains(itemName)){
                volatileList.add(itemName);  //neu hinzufügen
            }

            if (list.contains(itemName)){
                list.remove(itemName);  //erst wieder entfernen
            }
        }

        volatileList.addAll(list);  //so ist die Duplikat Vermeidung gewährleistet
        return volatileList;
    }

    public List<FoodItem> getVisibleItems() {
        // Any visibility other than hidden counts as visible.
        return queryItems(" WHERE Visibility <> " + NursingDefaults.VISIBILITY_HIDDEN);
    }

    public List<FoodItem> getAllItems() {
        return queryItems("");
    }

    /**
     * The where argument is appended directly, so it must be empty or start with a space. The
     * returned Arrays.asList view is fixed-size, so callers cannot add or remove elements.
     */
    private List<FoodItem> queryItems(String where) {
        String query =    "Select Id, Name, Visibility FROM Item" + where;

        QueryCursor queryResult = database.queryWithoutArgs(query);
        List<FoodItem> list = new ArrayList<FoodItem>();
        while (queryResult.moveToNext()) {
            FoodItem item = new FoodItem(queryResult.getInt("Id"), queryResult.getString("Name"), queryResult.getInt("Visibility"));
            list.add(item);
        }

        FoodItem[] data = list.toArray(new FoodItem[0]);

        Arrays.sort(data, new Comparator<FoodItem>() {
            @Override
            public int compare(FoodItem a, FoodItem b) {
                return compareNames(a, b);
            }

            public int compareNames(FoodItem a, FoodItem b){
                // Sorts case-insensitively by lower-casing both names.
                return a.getName().toLowerCase().compareTo(b.getName().toLowerCase());

            }
        });

        return Arrays.asList(data);
    }


    /**
     * The unitId argument is matched against Item.Id. Each feeding becomes one line such as "<date
     * time> - 2.5 <unit name>", and lines are joined with newlines.
     */
    public String getFeedingSummary(long unitId) {
        String query=   "Select Feeding.StartTime AS FeedingStartTime, Feeding.EndTime, Unit.Name AS UnitName, " +
                "Item.Id, Item.Name, Amount " +
                "FROM Feeding JOIN Unit ON Feeding.UnitRef = Unit.Id JOIN Item ON Unit.ItemRef = Item.Id " +
                "WHERE Item.Id = " + unitId + " ORDER BY StartTime ASC";

        boolean noEntries= true;

        String output ="";
        QueryCursor dbRow = database.queryWithoutArgs(query);
        while(dbRow.moveToNext()){
            Date startTime = new Date(dbRow.getLong("FeedingStartTime"));

            String unitText = (dbRow.getString("UnitName"));
            double amount = dbRow.getDouble("Amount");

            if (!output.isEmpty()){
                output+="\n";
            }

            output+= DateHelper.getInstance().formatDateTime(startTime)+
                    " - "+TextFormatter.getPlainFormat().format(amount)+
                    " "+unitText;

            noEntries=false;
        }

        // Side effect: an item with no feedings is deleted, and the empty string is returned.
        if (noEntries ) {
            database.deleteRecord("Item", unitId);
            output = "";
        }

        return output;
    }

    public long saveItem(long id, String name, int visibility) {
        // A negative id reuses an existing item of the same name, whose visibility is left
        // unchanged, or creates a new one. Otherwise the row is updated, and the result of
        // updateRecordById is returned in place of the id.
        if (id < 0) {
            id = findOrCreateItem(name, visibility);
        } else {
            ContentValues values = new ContentValues();
            values.put("Name", name);
            values.put("Visibility", visibility);
            id = database.updateRecordById("Item", values, id);
        }
        return id;
    }

    public long saveUnit(int id, String name, int visibility, long itemRef) {
        long result;
        // Same pattern as saveItem. A negative id finds or creates a unit by name under itemRef,
        // and any other id rewrites name, visibility and owning item.
        if (id < 0) {
            result = findOrCreateUnit(itemRef, name, visibility);
        } else {
            ContentValues values = new ContentValues();
            values.put("Name", name);
            values.put("Visibility", visibility);
            values.put("ItemRef", itemRef);
            result = database.updateRecordById("Unit", values, id);
        }
        return result;
    }

    /**
     * Returns the result of updateRecordById.
     */
    public long updateUnitName(long id, String name) {
        ContentValues values = new ContentValues();
        values.put("Name", name);
        return database.updateRecordById("Unit", values, id);
    }

    public long saveFeedingByName(
                        long entryId,
                        long  profileId,
                        Date startTime,
                        Date endTime,
                        String foodText,
                        String unitText,
                        double amount,
                        long connectionId,
                        EntryKind kind,
                        boolean notify) {

        int visibility = NursingDefaults.VISIBILITY_DEFAULT;
        // Formula, mother milk and water items and units are created hidden. Lookups by name still
        // reuse existing rows whatever their visibility.
        if (kind == EntryKind.Feeding_Formula || kind == EntryKind.Feeding_Mothermilk || kind == EntryKind.Feeding_Water)
            visibility = NursingDefaults.VISIBILITY_HIDDEN;

        long foodId = findOrCreateItem(foodText, visibility);
        long unitId = findOrCreateUnit(foodId, unitText, visibility);


        return saveFeeding( entryId, profileId, startTime, endTime, foodId, unitId, amount, connectionId, kind, notify);
    }

    public long saveFeeding(
                        long entryId,
                        long profileId,
                        Date startTime,
                        Date endTime,
                        long foodId,
                        long unitId,
                        double amount,
                        long connectionId,
                        EntryKind kind,
                        boolean notify) {

        // A negative connection id opens a new meal group, so each such feeding starts its own
        // group.
        if (connectionId < 0)
            connectionId = FoodCompositeDatabase.getInstance().createGroup();

        ContentValues values = new ContentValues();
        values.put("StartTime", startTime.getTime());
        // A null end is stored as SQL NULL, which marks a feeding that is still running.
        values.put("EndTime", endTime == null ? null : endTime.getTime());
        values.put("UnitRef", unitId);
        values.put("Amount", amount);
        values.put("MealRef", connectionId);
        values.put("ProfileRef", profileId);
        values.put("EntryType", kind.getCode());

        // A negative entryId inserts and returns the new row id. Any other id updates that row and
        // is returned unchanged.
        if (entryId < 0)
        {
            entryId = database.insertRecord("Feeding", values);
            if (notify)
                database.notifyObservers(EntryListener.Change.FoodEntryChanged);
            // Food alarms are cancelled for this profile and rescheduled even when notify is
            // false.
            TodoAlarmManager.getInstance().cancelAlarmNotifications(Category.Food, profileId);
            TodoAlarmManager.getInstance().scheduleAlarmsOfType(Category.Food);
        }
        else {
            database.updateRecordById("Feeding", values, entryId);
            if (notify)
                database.notifyObservers(EntryListener.Change.FoodEntryChanged);
            TodoAlarmManager.getInstance().cancelAlarmNotifications(Category.Food, profileId);
            TodoAlarmManager.getInstance().scheduleAlarmsOfType(Category.Food);
        }

        return entryId;
    }

    public FoodEntryDatabase() {
        // The base class is tied to the food category.
        super(Category.Food);

        this.database = DatabaseRegistry.getInstance().getSqlDatabase();
    }

    /**
     * Returns null if the item cannot be read back after the lookup or insert.
     */
    public FoodItem getOrCreateItem(String itemText, int visi) {
        long itemId = findOrCreateItem(itemText, visi);
        return getItem(itemId);
    }

    /**
     * Inserts on a miss and reads the id back by name. If several items share that name, the
     * lookup's ordering decides which one is returned.
     */
    private long findOrCreateItem(String itemText, int visi){
        long itemId= findItemId(itemText);

        if (itemId==-1) { //nicht gefunden
            //Item erzeugen wenn nicht gefunden
            ContentValues values = new ContentValues();
            values.put("Name", itemText);
            values.put("Visibility", visi);
            database.insertRecord("Item", values);

            itemId = findItemId(itemText);
        }
        return itemId;
    }

    private int findItemId(String itemText) {
        // When names collide, the row with the lowest visibility value comes first.
        QueryCursor queryResult = database.query("SELECT Id FROM Item WHERE Name=? ORDER BY VISIBILITY ASC", new String[]{itemText});
        if (queryResult.moveToNext())
            return queryResult.getInt("Id");
        else
            return -1;
    }

    public FoodItem getItem(long itemId) {
        String query=   "SELECT Id, Name, Visibility FROM Item WHERE Id='" + itemId + "'";
        QueryCursor queryResult = database.queryWithoutArgs(query);

        // Returns the first row, or null when no item has that id.
        while(queryResult.moveToNext()) {
            return new FoodItem(queryResult.getInt("Id"), queryResult.getString("Name"), queryResult.getInt("Visibility") );
        }

        return null;
    }

    public FoodSource getUnit(long id) {
        String query=   "SELECT Id, Name, ItemRef, Visibility FROM Unit WHERE Id='" + id + "'";
        QueryCursor queryResult = database.queryWithoutArgs(query);

        // Returns the first row, or null when no unit has that id.
        while(queryResult.moveToNext()) {
            return new FoodSource(queryResult.getInt("Id"), queryResult.getLong("ItemRef"), queryResult.getString("Name"), queryResult.getInt("Visibility") );
        }

        return null;
    }

    @Override
    public void setSyncing(boolean changeFromSyncServer) {
        AppLogger.logWarningAndStore("clearFoodDatabase");

        database.execSql("DELETE FROM Nursing");
        database.execSql("DELETE FROM Feeding");
        database.execSql("DELETE FROM Unit");
        database.execSql("DELETE FROM Item");
        database.execSql("DELETE FROM StartTimeTable");
        database.execSql("DELETE FROM Meal");
        database.execSql("DELETE FROM CommentMeal");
        database.execSql("DELETE FROM Comment");

        if (changeFromSyncServer)
            database.notifyObservers(EntryListener.Change.FoodEntryChanged);
    }

    public List<Entry> getEntriesLastDayNotEnded(long profileId) {
        //Erhalten des letzen durchgängig verfügbare Eintrag
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        // Only base rows ending within the last 24 hours, newest first. The null second condition
        // skips the Feeding query entirely.
        return queryEntries(
                profileId,
                "EndTime > "+ calendar.getTime().getTime(),
                null,
                true,
                ""
        );
    }

    @Override
    public List<Entry> listByProfile(long profileId) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);

        // Base rows that ended within the last day, plus feedings that started within it, newest
        // first.
        return queryEntries(
                profileId,
                "EndTime > "+ calendar.getTime().getTime(),
                "StartTime > "+ calendar.getTime().getTime(),
                true,
                ""
        );
    }

    @Override
    public List<Entry> listEntries(long profileId) {
        // Empty conditions add no filter. The Feeding part returns every feeding of the profile,
        // oldest first.
        return queryEntries(
                profileId,
                "",
                "",
                false,
                ""
        );
    }

    /**
     * The base side gets a plain overlap test. The Feeding side also accepts open feedings that
     * start strictly inside the window. Example: for a window of 10:00 to 12:00, a feeding from
     * 09:30 to 10:15 overlaps, and an open one started at 11:00 matches the second branch.
     */
    public List<Entry> getEntriesBetween(long profileId, Date startTime, Date endTime) {

        //Um mit SQL die Daten auszuwählen muss man nur bei den Endzeiten auf > eingrenzen, um die Teilverfügbarkeit sicherzustellen
        String query2 = "EndTime > " + startTime.getTime() + " AND " +
                "StartTime < " + endTime.getTime() + "";

        String query1 = "(" +query2 + ") " +
                "OR " +
                "(" +
                "EndTime IS NULL AND " +
                "StartTime > " + startTime.getTime() + " AND " +
                "StartTime < " + endTime.getTime() + "" +
                ")";

        return queryEntries(
                profileId,
                query2,
                query1,
                false,
                ""
        );
    }

    @Override
    public List<Entry> listForDay(long mealId) {
        // With profile -1, buildQuery emits no WHERE, so " AND (MealRef=...)" attaches to the last
        // JOIN's ON clause. For an inner join this filters the same way.
        return queryEntries(
                -1,
                "MealRef=" + mealId,
                "MealRef=" + mealId,
                false,
                ""
        );
    }


    /**
     * A null query2 skips feedings, and an empty one adds no filter. The limit applies to each
     * query separately, so "LIMIT 1" can yield two entries before sorting.
     */
    protected List<Entry> queryEntries(long profileId, String query1, String query2, Boolean descending, String limit) {
        List<Entry> entries = super.queryEntries(profileId, query1, descending, limit);

        //Wenn eine 2.Query der Selektion gegeben ist, wird ein zusätzliches SQL Abfrage ausgeführt
        if (query2!=null) {
            if (!query2.isEmpty())
                query2 = " AND (" + query2 + ")";

            String qDescending="DESC";
            if (!descending)
                qDescending="ASC";

            // buildQuery ends with a space after the profile condition, so the appended AND clause
            // joins cleanly.
            String fullQuery = buildQuery(profileId) + " "+query2+ " ORDER BY StartTime "+qDescending+" "+limit;

            QueryCursor queryResult = database.queryWithoutArgs(fullQuery);

            while (queryResult.moveToNext()) {
                FeedingEntry item = readFeedingEntry(queryResult);

                entries.add(item);
            }
        }

        // The merged list is resorted because the two sources are only ordered separately. Every
        // entry must be a TimedEntry for the cast in the comparator.
        Entry[] data = entries.toArray(new Entry[0]);

        Arrays.sort(data, new Comparator<Entry>() {

            public int compare(Entry a, Entry b) {
                return compareByStart(a, b);
            }

            public int compareByStart(Entry a, Entry b){
                TimedEntry item1 = (TimedEntry)a;
                TimedEntry item2 = (TimedEntry)b;

                Date time1 = item1.getStartTime();
                Date time2 = item2.getStartTime();

                if (descending)
                    return time2.compareTo(time1);
                else
                    return time1.compareTo(time2);
            }
        });

        return Arrays.asList(data);
    }


    @Override
    protected Entry createEntry(long profileId, String desc, String limit) {

        FeedingEntry ent2 = null;
        Entry ent1 = null;

        String query1= selectQuery(profileId);

        query1 = query1 + " ORDER BY StartTime " + desc + " LIMIT 1";

        QueryCursor queryResult ;
        queryResult= database.queryWithoutArgs(query1);

            if (queryResult.moveToNext()) {
                ent1 = readEntry(queryResult);
            }


        String query2= buildQuery(profileId);
        query2 = query2 + " ORDER BY StartTime " + desc + " LIMIT 1";
        queryResult = database.queryWithoutArgs(query2);

            if (queryResult.moveToNext()) {
                ent2 = readFeedingEntry(queryResult);
            }

        if (ent2 != null) {
            if (ent1 == null)
                ent1 = ent2;
            else if ((desc.equals("DESC") && ent2.getStartTime().after(ent1.getStartTime())) ||
                    (desc.equals("ASC")  && ent2.getStartTime().before(ent1.getStartTime())))
                ent1 = ent2;
        }

        return ent1;
    }

    @Override
    public Entry findEntryOfType(long entryId, EntryKind kind) {
        Entry searchEntry = null;
        // Feeding kinds are looked up by Feeding.Id with no profile filter. All other kinds go to
        // the base class.
        if (kind.isFeeding()){
            String query = baseQuery() +
                            " WHERE Feeding.Id = " + entryId;

            QueryCursor queryResult = database.queryWithoutArgs(query);

                if (queryResult.moveToNext()) {
                    searchEntry = readFeedingEntry(queryResult);
                }
        }
        else
        {
            searchEntry = super.findEntryOfType(entryId, kind);
        }

        return searchEntry;
    }


    //---------------------------------------------------------------------

    private String baseQuery(){

        return  buildQuery(-1);
    }

    /**
     * Any profile id of -1 or lower selects feedings of all profiles. The column aliases must
     * match the names readFeedingEntry reads.
     */
    private String buildQuery(long profileId){
        String query;
        if (profileId>-1) {
             query = "Select Feeding.Id AS FeedingId, StartTime, EndTime, Feeding.ProfileRef AS FeedingProfileRef, " +
                    "Unit.Id AS UnitRef, Item.Id AS ItemRef, Amount, MealRef, EntryType " +
                    "FROM Feeding JOIN Unit ON Feeding.UnitRef = Unit.Id JOIN Item ON Unit.ItemRef = Item.Id " +
                    "WHERE ProfileRef = " + profileId +" ";
        }
        else {
            query = "Select Feeding.Id AS FeedingId, StartTime, EndTime, Feeding.ProfileRef AS FeedingProfileRef, " +
                    "Unit.Id AS UnitRef, Item.Id AS ItemRef, Amount, MealRef, EntryType " +
                    "FROM Feeding JOIN Unit ON Feeding.UnitRef = Unit.Id JOIN Item ON Unit.ItemRef = Item.Id ";
        }

        return query;
    }

    private FeedingEntry readFeedingEntry(QueryCursor queryResult) {
        long id=queryResult.getLong("FeedingId");
        long profileId = queryResult.getLong("FeedingProfileRef");
        Date start = new Date(queryResult.getLong("StartTime"));
        Date end = queryResult.isNull("EndTime")?null:new Date(queryResult.getLong("EndTime"));
        long unitId = queryResult.getLong("UnitRef");
        long itemId = queryResult.getLong("ItemRef");
        double amount = queryResult.getDouble("Amount");
        long mealId = queryResult.getLong("MealRef");

        int defType = EntryKind.Feeding_Food.getCode();
        // A NULL EntryType is read as Feeding_Food.
        EntryKind kind = EntryKind.fromCode(queryResult.isNull("EntryType") ? defType : (int) queryResult.getLong("EntryType"));

        // getItem and getUnit each run one more query per row.
        return new FeedingEntry(
                id,
                kind,
                profileId,
                start,
                end,
                getItem(itemId),
                getUnit(unitId),
                amount,
                mealId
        );
    }

    @Override
    protected Entry readEntry(QueryCursor queryResult) {
        long  id = queryResult.getLong("Id");
        long profileId = queryResult.getLong("ProfileRef");
        Date start = new Date(queryResult.getLong("StartTime"));
        // EndTime is read without a NULL check, unlike in readFeedingEntry.
        Date end = new Date(queryResult.getLong("EndTime"));
        // The kind code comes from the Breast column.
        int typeCode = queryResult.getInt("Breast");
        EntryKind kind = EntryKind.fromCode(typeCode);
        long mealId = queryResult.getLong("MealRef");
        return new BreastfeedingEntry(id, profileId, start, end, kind, mealId);
    }

    //---------------------------------------------------------------------


    @Override
    public List<Entry> listByDate(long profileId, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        //Jetzt Zeiten für Nacht zum Berechnen bestimme
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        calendar.add(Calendar.DAY_OF_YEAR, -1);
        Date afterTime =calendar.getTime();
        long timeAfter = afterTime.getTime();

        //Und Zeiten für den Morgen bestimmen
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 00);

        calendar.add(Calendar.DAY_OF_YEAR, 2);
        Date beforeTime =calendar.getTime();
        long timeBefore = beforeTime.getTime();

        String query1 =  "EndTime > '" + timeAfter+"' AND "+
                "StartTime < '"+ timeBefore +"'";

        //jedoch im 2. Schritt auch die fehlende Endzeiten einbeziehen
        String query2 =  "StartTime > '" + timeAfter+"' AND "+
                "StartTime < '"+ timeBefore +"'";

        return queryEntries(
                profileId,
                query1,
                query2,
                true,
                ""

        );
    }

    @Override
    public Entry getLastBefore(long profileId, Date startTimeItem) {

        // Each source returns at most its latest entry before the time. The descending sort then
        // puts the later of the two first.
        List<Entry> entryList = queryEntries(
                profileId,
                "StartTime < " + startTimeItem.getTime(),
                "StartTime < " + startTimeItem.getTime(),
                true,
                "LIMIT 1"
        );

        if (entryList == null || entryList.size() == 0)
            return null;

        return entryList.get(0);
    }

    @Override
    public void removeEntry(long entryId, EntryKind kind) {

        // Feeding kinds are deleted from the Feeding table. Other kinds are left to the base
        // class.
        if (kind.isFeeding())
            super.deleteFromTable(entryId, kind, "Feeding");
        else
            super.removeEntry(entryId, kind);
    }

    @Override
    public Entry getLatestEnd(long profileId) {
        return getLatest(profileId);
    }

    @Override
    public int count() {
        // The sum of Nursing and Feeding rows, across all profiles.
        return RowCounter.countRows("Nursing") + RowCounter.countRows("Feeding");
    }

    @Override
    public Entry findEntry(long profileId, EntryType.Category group) {
        Entry searchEntry = null;
        QueryCursor queryResult;
        // Nursing gives the newest base row, Food gives the newest feeding, and any other group
        // falls back to getLatest.
        if (group == EntryType.Category.Nursing){

            String query = selectQuery(profileId) +
                    " ORDER BY StartTime DESC " +
                    "LIMIT 1";

            queryResult= database.queryWithoutArgs(query);
            if (queryResult.moveToNext())
                    searchEntry = readEntry(queryResult);
        }
        else if (group == EntryType.Category.Food){
            String query = buildQuery(profileId)+
                    " ORDER BY StartTime DESC " +
                    "LIMIT 1";

            queryResult= database.queryWithoutArgs(query);
            if (queryResult.moveToNext())
                searchEntry = readFeedingEntry(queryResult);
        }
        else
            searchEntry = getLatest(profileId);

        return searchEntry;

    }

    public void startFood(Date startDate, EntryKind kind, double amount, String itemText, String unitText, long profileId) {
        AppLogger.logMessage("EntryDatabaseBase::startFoodPressed: startTime="
                + DateHelper.getInstance().formatDateWithMillis(startDate)+
                ", type="+amount+", itemName = "+itemText+", unitName = "+unitText);

        StartObject startObj = findStartObject(profileId);

        // A start row that is running and not paused blocks a new start.
        if (startObj != null && !startObj.isPaused()) //Eintrag vorhanden und keine Pause
        {
            AppLogger.logWarningAndStore("ACTION: Start was pressed although start object is existing and not in pause mode");
            return;
        }

        // Item and unit texts are escaped here and unescaped in findStartObject. The pause flag is
        // cleared, so a paused start resumes with the new time.
        ContentValues values = new ContentValues();
        values.put(startTimeColumn, startDate.getTime());
        values.put(startTypeColumn, kind.getCode());
        values.put(pauseColumn, false);
        values.put("Amount", amount);
        values.put("Unit", DatabaseUtils.escape(unitText));
        values.put("Item", DatabaseUtils.escape(itemText));

        // A fresh start gets a new meal group. Resuming a paused one updates the row without
        // touching the connection column, so later segments join the same meal.
        if (startObj == null) {
            long connectionId = FoodCompositeDatabase.getInstance().createGroup();
            values.put(startConnectionColumn, connectionId);
            values.put(startProfileColumn, profileId);

            database.insertRecord("StartTimeTable", values);
        } else {
            database.updateRecord("StartTimeTable", values, "ProfileRef = " + profileId);
        }
        // Uses the base class's change event.
        database.notifyObservers(changeEvent);
    }

    /**
     * Reads the single start row for a profile into a LabeledValueEntry whose fields are reused
     * with other meanings: label holds the unit text, note holds the item text, value holds the
     * amount, and the connection ref holds the meal group id. Returns null when the profile has
     * no start row.
     */
    public LabeledValueEntry findStartObject(long profileId) {

        String query = "Select " +
                startTimeColumn + ", " +
                startTypeColumn + ", " +
                startConnectionColumn + ", " +
                pauseColumn + ", " +
                startProfileColumn + ", Unit, Item, Amount " +
                "FROM " + startTable + " " +
                "WHERE " + startProfileColumn + "=" + profileId;

        QueryCursor queryResult = database.queryWithoutArgs(query);
        LabeledValueEntry ent = null;

        if (queryResult.moveToNext()) {
            ent = new LabeledValueEntry();

            ent.setDate(new Date(queryResult.getLong(startTimeColumn)));
            ent.setKind(EntryKind.fromCode(queryResult.getInt(startTypeColumn)));
            ent.setProfileId(queryResult.getLong(startProfileColumn));
            ent.setLabel(DatabaseUtils.unescape(queryResult.getString("Unit")));
            ent.setNote(DatabaseUtils.unescape(queryResult.getString("Item")));
            ent.setValue(queryResult.getDouble("Amount"));

            // A NULL connection column leaves the connection ref unset.
            if (!queryResult.isNull(startConnectionColumn))
                ent.setConnectionRef(queryResult.getInt(startConnectionColumn));

            // A NULL pause column counts as not paused, so isPaused() is true only while a start
            // is paused.
            if (queryResult.isNull(pauseColumn) || queryResult.getInt(pauseColumn)==0)
                ent.setPaused(false); //keine Pause aktiv
            else
                ent.setPaused(true);
        }

        return ent;
    }

    @Override
    public void pausePressed(long profileId) {
        LabeledValueEntry startObj = findStartObject(profileId);

        // Pausing is ignored when there is no start row or it is already paused.
        if (startObj == null || startObj.isPaused()) //kein Eintrag oder bereits in Pause
        {
            AppLogger.logWarningAndStore("ACTION: Pause was pressed although no start object is existing or start object in pause mode");
            return; //Wenn ein Eintrag mit Pause (isPaused), oder kein Eintrag vorhanden ist IGNORIEREN
        }

        // For feeding kinds, the segment from the start time to now is saved as a finished feeding
        // in the start's meal group. saveFeeding is called with notify false, so observers are
        // told once at the end.
        if (startObj.getKind().isFeeding()) {

            ContentValues values = new ContentValues();
            values.put(pauseColumn, 1);
            database.updateRecord(startTable, values, startProfileColumn + "=" + startObj.getProfileId());

            saveFeedingByName(-1, startObj.getProfileId(), startObj.getDate(),
                    new Date(), startObj.getNote(),
                    startObj.getLabel(), startObj.getValue(),
                    startObj.getConnectionRef(),
                    startObj.getKind(), false);

            database.notifyObservers(changeEvent);
        }
        else {
            super.pausePressed(profileId);
        }
    }

    @Override
    public void stopPressed(long profileId) {
        LabeledValueEntry startObj = findStartObject(profileId);
        if (startObj == null)
            return; //nichts zum Stoppen da

        if (startObj.getKind().isFeeding()) {
            // The start row is deleted before saving, so a second stop finds nothing and returns
            // early.
            String cmd = "DELETE FROM " + startTable + " WHERE " + startProfileColumn + " = " + startObj.getProfileId();
            database.execSql(cmd);

            AppLogger.logMessage("cmd: "+cmd);

            // A paused start has already saved its segment. Example: start at 10:00 and pause at
            // 10:15 saves 10:00 to 10:15, and a later stop adds nothing.
            if (!startObj.isPaused()) { //nur wenn nicht in Pause, dann speichern
                saveFeedingByName(-1, startObj.getProfileId(), startObj.getDate(),
                        new Date(), startObj.getNote(),
                        startObj.getLabel(), startObj.getValue(),
                        startObj.getConnectionRef(),
                        startObj.getKind(), false);
            }
            database.notifyObservers(changeEvent);
        }
        else {
            super.stopPressed(profileId);
        }
    }

    @Override
    public void updateStartTime(long newStartTimeLong, int profileId, EntryKind newKind, long newProfileId){

        AppLogger.logMessage( "EntryDatabaseFood::changeStartObject " +
                        "newStartTime = " + DateHelper.getInstance().formatDateWithMillis(new Date(newStartTimeLong))
        );

        // With a kind, the row of newProfileId gets the new time and kind code, and profileId is
        // not used. Without one, all arguments go to the base class.
        if (newKind != null){
            ContentValues values = new ContentValues();
            values.put(startTimeColumn, newStartTimeLong);
            values.put(startTypeColumn, newKind.getCode());
            database.updateRecord(startTable, values, startProfileColumn + "=" + newProfileId);
            database.notifyObservers(changeEvent);
        }
        else{
            super.updateStartTime(newStartTimeLong, profileId, newKind, newProfileId);
        }
    }

    public void startEntry(long  profileId, EntryKind kind) {
        // Saves an open-ended feeding right away, with empty item and unit names, amount zero, a
        // new meal group and observer notification.
        saveFeedingByName(-1, profileId, new Date(), null, "", "", 0, -1, kind, true);
    }

    public void cancelStart(long profileId) {
        LabeledValueEntry labeledValueEntry = findStartObject(profileId);
        // This goes through stopPressed, so an unpaused feeding start is still saved as a segment
        // rather than discarded.
        if (labeledValueEntry!=null) { //es gibt einen Starteintrag
            stopPressed(profileId);
        }
    }

    public boolean deleteUnit(Long oldUnitId) {
        String query =  "Select COUNT(*) AS ITEM_COUNT " +
                "FROM Feeding JOIN Unit ON Feeding.UnitRef = Unit.Id JOIN Item ON Unit.ItemRef = Item.Id " +
                "WHERE Unit.Id = " + oldUnitId + " ORDER BY StartTime ASC";

        QueryCursor queryResult = database.queryWithoutArgs(query);

        boolean ret = true;

        // Returns false and keeps the unit while any feeding references it. Otherwise it deletes
        // the unit and returns true.
        if (queryResult.moveToNext() && queryResult.getInt("ITEM_COUNT") >0)
            ret = false;//there is still a referenced entry
        else
            database.deleteRecord("Unit", oldUnitId);

        return ret;
    }

    public void convertUnitsToType(String itemName, EntryKind kind) {
        // An unknown item name gives -1, which matches no units, so nothing changes.
        int itemRef = findItemId(itemName);
        String query =  "Select Name, Id FROM Unit WHERE ItemRef = " + itemRef;

        QueryCursor queryResult =database.queryWithoutArgs(query);
        String volName = MeasurementUnits.getInstance().getVolumeUnitLabel();

        Long convertItem = null;
        // Water and mother milk feedings are moved to a shown unit named with the volume label
        // under the matching shown item. For other kinds, UnitRef stays as it is.
        if (kind==EntryKind.Feeding_Water){
            convertItem = findOrCreateUnit(
                    findOrCreateItem(MyApplication.getAppContext().getResources().getString(R.string.label_water), NursingDefaults.VISIBILITY_SHOWN),
                    MeasurementUnits.getInstance().getVolumeUnitLabel(), NursingDefaults.VISIBILITY_SHOWN);
        }
        else if (kind==EntryKind.Feeding_Mothermilk){
            convertItem = findOrCreateUnit(
                    findOrCreateItem(MyApplication.getAppContext().getResources().getString(R.string.label_mothermilk), NursingDefaults.VISIBILITY_SHOWN),
                    MeasurementUnits.getInstance().getVolumeUnitLabel(), NursingDefaults.VISIBILITY_SHOWN);
        }


        while (queryResult.moveToNext()) {
            Long unitRef = queryResult.getLong("Id");
            String name = queryResult.getString("Name");

            // Only units whose name is empty or equal to the current volume label are converted.
            if (!name.isEmpty() && !name.equals(volName))
                continue; //! Collision mit Ml!!

            // Only feedings of food kind, or with a NULL type, are changed. Feedings already
            // converted are not touched again.
            String query2 =  "Select Id, Amount FROM Feeding WHERE UnitRef = " + unitRef +
                    " AND (EntryType = " + EntryKind.Feeding_Food.getCode() + " OR EntryType IS NULL)";

            QueryCursor foodResult = database.queryWithoutArgs(query2);

            while (foodResult.moveToNext()) {
                double amount = foodResult.getDouble("Amount");
                long feedingRef = foodResult.getLong("Id");

                // Each matching feeding gets the new kind and its amount passed through
                // normalizeVolume. Example: three food feedings under the item's volume-label
                // unit, converted to water, all become water entries on the water item's unit.
                ContentValues values = new ContentValues();
                values.put("EntryType", kind.getCode());
                values.put("Amount", MeasurementUnits.getInstance().normalizeVolume(amount));

                if (convertItem != null)
                    values.put("UnitRef", convertItem);

                database.updateRecordById("Feeding", values, feedingRef);

                AppLogger.logWarningAndStore("Converter: Convert "+feedingRef+" to "+kind);
            }
        }

    }

}
