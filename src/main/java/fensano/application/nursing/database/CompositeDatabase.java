/*
 * Groups the entries of one category into composites that share a key, and attaches free-text
 * comments to those composites through a comment table and a link table. The constructor picks
 * every table and column name from the composite kind. Entries are read and rewritten through the
 * PumpingDao passed in, while groups and comments go straight to the shared SqlDatabase. Writes
 * that pass notify send the kind's change event to observers. getGroup reads a group, moveEntries
 * rewrites keys, and deleteGroup removes a group only once it has no entries; merging builds on
 * all three.
 */
package fensano.application.nursing.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.DatabaseUtils;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.Tag;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompositeDatabase extends NursingDefaults {
	protected final SqlDatabase sqlDatabase = DatabaseRegistry.getInstance().getSqlDatabase();

	protected final String mainTableName;
	protected final String nameColumn;
	protected final String commentTableName;
	protected final String textColumn;
	protected final String commentLinkTable;
	protected final String refColumn;
	protected final String commentRefColumn;
	protected final EntryListener.Change changeEvent;

	protected final PumpingDao entryTable;
	protected final EntryKind kind;

	protected CompositeDatabase(PumpingDao entryTable, EntryKind kind) {

		// Every kind other than the three composite kinds handled here, CompositeEvent among them,
		// falls to the last branch and uses the event comment tables.
		if (kind == EntryKind.CompositeFood) {
			mainTableName = "Meal";
			nameColumn = "Name";
			commentTableName = "Comment";
			textColumn = "Text";
			commentLinkTable = "CommentMeal";
			refColumn = "MealRef";
			commentRefColumn = "CommentRef";
			changeEvent = EntryListener.Change.FoodEntryChanged;
		}
		else if (kind == EntryKind.CompositeSleeping) {
			mainTableName = "SleepingComposite";
			nameColumn = "Name";
			commentTableName = "CommentSleeping";
			textColumn = "Text";
			commentLinkTable = "CommentSleepingComposite";
			refColumn = "CompositeRef";
			commentRefColumn = "CommentRef";
			changeEvent = EntryListener.Change.SleepingEntryChanged;
		}
		else if (kind == EntryKind.CompositePumping) {
			mainTableName = "PumpingComposite";
			nameColumn = "Name";
			commentTableName = "CommentPumping";
			textColumn = "Text";
			commentLinkTable = "CommentPumpingComposite";
			refColumn = "CompositeRef";
			commentRefColumn = "CommentRef";
			changeEvent = EntryListener.Change.PumpingEntryChanged;
		}
		else {
            mainTableName = "NOT_USED";
            nameColumn = "NOT_USED";
			commentTableName = "CommentEvent";
			textColumn = "Text";
			commentLinkTable = "CommentEventConnection";
			refColumn = "EventRef";
			commentRefColumn = "CommentRef";
			changeEvent = EntryListener.Change.EventEntryChanged;
		}

		this.entryTable = entryTable;
		this.kind = kind;
	}

	public List<CompositeEntry> getGroupsAt(long profileId, Date date) {
		return groupEntries(entryTable.listByDate(profileId, date));
	}

	public List<CompositeEntry> getGroups(long profileId) {
		return groupEntries(entryTable.listByProfile(profileId));
	}

	// Collects entries into one composite per group key, keeping first-seen order
	private List<CompositeEntry> groupEntries(List<Entry> list) {
		List<CompositeEntry> result = new ArrayList<>();
		Map<Long, CompositeEntry> map = new HashMap<>();
		// Example: entries with keys 5, 7, 5 give two composites in the order 5, 7, with composite
		// 5 holding two entries.
		for (Entry entry : list) {
			long key = entry.getKey();
			CompositeEntry group;
			if (map.containsKey(key)) {
				group = map.get(key);
			}
			else {
				// The group takes its profile id from the first entry seen with that key.
				group = new CompositeEntry(entry.getKey(), entry.getProfileId(), kind);
				result.add(group);
				map.put(key, group);
			}
			group.addChild(entry);
		}
		return result;
	}

	/**
	 * Escapes the text, inserts a comment row whose Visibility is VISIBILITY_DEFAULT when
	 * confirmed and VISIBILITY_SHOWN otherwise, then links the new row id to the group; only the
	 * link step notifies.
	 */
	public void addComment(long entryKey, String comment, boolean confirmed, boolean notify) {
		comment = DatabaseUtils.escape(comment);
		ContentValues values = new ContentValues();
		values.put(textColumn, comment);
		values.put("Visibility", confirmed ? VISIBILITY_DEFAULT : VISIBILITY_SHOWN);
		long actualId = sqlDatabase.insertRecord(commentTableName, values);
		linkComment(entryKey, actualId, notify);
	}

	public void linkComment(long entryKey, long commentId, boolean notify) {
		ContentValues values = new ContentValues();
		values.put(commentRefColumn, commentId);
		values.put(refColumn, entryKey);
		sqlDatabase.insertRecord(commentLinkTable, values);
		if (notify) {
			sqlDatabase.notifyObservers(changeEvent);
		}
	}

	// Removes the link; the comment itself is deleted once no group refers to it
	public void unlinkComment(long compositeKey, long commentId, boolean notify) {
		String sql = "Select Id from " + commentLinkTable +
				" WHERE " + commentRefColumn + " = " + commentId +
				" AND " + refColumn + " = " + compositeKey;
		QueryCursor cursor = sqlDatabase.queryWithoutArgs(sql);
		// Deletes only the first matching link row; when nothing matches, the table is left as it
		// was.
		if (cursor.moveToNext()) {
			long linkId = cursor.getLong("Id");
			sqlDatabase.deleteRecord(commentLinkTable, linkId);
		}
		// The count covers links from every group, so a comment still used elsewhere survives; a
		// null cursor is treated as having no links.
		String checkQuery = "SELECT Id FROM " + commentLinkTable +
				" WHERE " + commentRefColumn + " = " + commentId;
		cursor  = sqlDatabase.queryWithoutArgs(checkQuery);
		if (cursor == null || cursor.getCount() == 0) {
			sqlDatabase.deleteRecord(commentTableName, commentId);
		}
		if (notify) {
			sqlDatabase.notifyObservers(changeEvent);
		}
	}

	// Without an id, every comment with the same text is updated
	public void updateComment(long commentId, String text, boolean confirmed, boolean notify) {
		text = DatabaseUtils.escape(text);
		ContentValues values = new ContentValues();
		values.put(textColumn, text);
		values.put("Visibility", confirmed ? VISIBILITY_DEFAULT : VISIBILITY_SHOWN);
		if (commentId != Tag.NO_ID) {
			sqlDatabase.updateRecordById(commentTableName, values, commentId);
		}
		else {
			// Rows are matched on the escaped new text, so only comments that already hold that
			// text are touched, which in effect sets their Visibility.
			String where = textColumn + "=?";
			String[] whereArgs = new String[] { text };
			String query = "Select Id from " + commentTableName + " WHERE " + where;
			QueryCursor update = sqlDatabase.query(query, whereArgs);
			while(update.moveToNext()) {
				int id = update.getInt("Id");
				sqlDatabase.updateRecordById(commentTableName, values, id);
			}
		}
		if (notify) {
			sqlDatabase.notifyObservers(changeEvent);
		}
	}

	public List<Tag> getComments(long compositeId) {
		List<Tag> items = new ArrayList<>();
		// A negative id gives an empty list without a query. Rows come from joining comments to
		// this group's links, and a comment counts as confirmed when its Visibility equals
		// VISIBILITY_DEFAULT.
		if (compositeId >= 0) {
			String query = "Select " +
					"Visibility" + ", " +
					commentTableName + "." + "Id" + " AS CommentId, " +
					commentTableName + "." + textColumn + " AS CommentText " +
					"FROM " + commentTableName + " " +
					"JOIN " + commentLinkTable + " " +
					"ON " + commentTableName + "." + "Id" + " = " +
					commentLinkTable + "." + commentRefColumn + " " +
					"WHERE " + commentLinkTable + "." + refColumn + "=" + compositeId;
			QueryCursor cursor = sqlDatabase.queryWithoutArgs(query);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					long actualId = cursor.getLong("CommentId");
					String comment = DatabaseUtils.unescape(cursor.getString("CommentText"));
					boolean confirmed = cursor.getInt("Visibility") == VISIBILITY_DEFAULT;
					items.add(new Tag(actualId, comment, confirmed));
				}
			}
		}
		return items;
	}

	/**
	 * Inserts a new row in the main table through insertRow and notifies; the returned value
	 * serves as the new group key, as in cloneIntoNewGroup.
	 */
	public long createGroup() {
		return insertGroup(null, true);
	}

	long insertGroup(SQLiteDatabase database, boolean notify) {
		return sqlDatabase.insertRow(database, mainTableName, nameColumn, changeEvent, notify);
	}

	/**
	 * A group exists here only through its entries: no entries gives null. The profile id comes
	 * from the first entry.
	 */
	public CompositeEntry getGroup(long key) {
		List<Entry> items = entryTable.listForDay(key);
		CompositeEntry result;
		if (items.size() == 0) {
			result = null;
		}
		else {
			result = new CompositeEntry(key, items.get(0).getProfileId(), kind);
			for (Entry item : items) {
				result.addChild(item);
			}
		}
		return result;
	}

	/**
	 * Does nothing while the group still has entries. Otherwise it removes every comment link
	 * without notifying, lets unlinkComment delete comments left with no link, and then deletes
	 * the main row; no event is sent here.
	 */
	public void deleteGroup(long compositeId) {
		CompositeEntry entry = getGroup(compositeId);
		if (entry == null || entry.getChildren().isEmpty()) {
			List<Tag> comments = getComments(compositeId);
			for (Tag comment : comments) {
				unlinkComment(compositeId, comment.getId(), false);
			}
			sqlDatabase.deleteRecord(mainTableName, compositeId);
		}
	}

	// The first key of the set receives the entries and comments of all others
	public void mergeGroups(Set<Long> keys) {
		Long base = null;
		for (long key : keys) {
			if (base == null) {
				base = key;
			} else {
				// Linking the comments to base before deleteGroup matters, because unlinkComment
				// then still finds a link and keeps the shared comment. Example with keys iterated
				// as 3 then 8: the entries of 8 move to 3, its comments link to 3, and group 8 is
				// deleted since it is now empty. The set's iteration order decides which key
				// becomes the base.
				moveEntries(key, base);
				List<Tag> comments = getComments(key);
				for (Tag comment : comments) {
					linkComment(base, comment.getId(), true);
				}
				deleteGroup(key);
			}
		}
		sqlDatabase.notifyObservers(changeEvent);
	}

	/**
	 * Rewrites each child under the new key without notification; the record carries only id,
	 * profile, times, kind and key, and FoodCompositeDatabase overrides this for entries that hold
	 * more data.
	 */
	protected void moveEntries(long oldKey, long newKey) {
		CompositeEntry oldComposite = getGroup(oldKey);
		if (oldComposite == null) {
			return;
		}
		for (Entry entry : oldComposite.getChildren()) {
			entryTable.saveEntry(new IntervalRecord(entry.getId(), entry.getProfileId(), entry.getStartTime(),
					entry.getEndTime(), entry.getKind(), newKey), false);
		}
	}

	/**
	 * Moves the entry found for the type into a freshly created group by saving it under its own
	 * id with the new key, then notifies.
	 */
	public void cloneIntoNewGroup(long profileId, EntryKind type) {
		Entry source = entryTable.findEntryOfType(profileId, type);
		if (source != null) {
			long actual = createGroup();
			entryTable.saveEntry(new IntervalRecord(
					source.getId(), source.getProfileId(), source.getStartTime(),
					source.getEndTime(), source.getKind(), actual), true);
		}
	}

	/**
	 * Sorted by text ignoring case through UPPER; with confirmedOnly, only VISIBILITY_DEFAULT rows
	 * are read.
	 */
	private List<Tag> loadComments(boolean confirmedOnly) {
		List<Tag> items = new ArrayList<>();
		String query = "SELECT " + "Id" + ", " +
				textColumn + ", " +
				"Visibility" + " FROM " + commentTableName;
		if (confirmedOnly) {
			query += " WHERE " + "Visibility" + " = " + VISIBILITY_DEFAULT;
		}
		query += " ORDER BY UPPER(" + textColumn + ") ASC";
		QueryCursor cursor = sqlDatabase.queryWithoutArgs(query);
		while(cursor.moveToNext()) {
			String content = DatabaseUtils.unescape(cursor.getString(textColumn));
			int visibility = cursor.getInt("Visibility");
			boolean confirmed = visibility == VISIBILITY_DEFAULT;
			items.add(new Tag(cursor.getLong("Id"), content, confirmed));
		}
		return items;
	}

	/**
	 * Drops repeats as judged by Tag equality and clears each kept id to Tag.NO_ID, the value for
	 * which updateComment matches by text instead of by id.
	 */
	public List<Tag> getUniqueComments(boolean onlyConfirmed) {
		List<Tag> items = loadComments(onlyConfirmed);
		List<Tag> result = new ArrayList<>();
		for (Tag item : items) {
			if (result.contains(item)) {
				continue;
			}
			item.setId(Tag.NO_ID);
			result.add(item);
		}
		return result;
	}

	// Finds the group of the entry that precedes the earliest entry of the given group
	public CompositeEntry getPreviousGroup(long compositeKey) {
		CompositeEntry result = null;
		CompositeEntry composite = getGroup(compositeKey);
		if (composite != null) {
			Entry last = null;
			// last ends up holding the child with the earliest start. getLastBefore then gives the
			// profile's entry just before that start, and that entry's group is returned; the
			// result is null when the group is missing or nothing precedes it.
			for (Entry child : composite.getChildren()) {
				if (last == null || child.getStartTime().before(last.getStartTime())) {
					last = child;
				}
			}
			if (last != null) {
				Date date = last.getStartTime();
				Entry previous = entryTable.getLastBefore(composite.getProfileId(), date);
				if (previous != null) {
					result = getGroup(previous.getKey());
				}
			}
		}
		return result;
	}

	public CompositeEntry previousGroupOf(List<CompositeEntry> list) {
		if (list.size() == 0) {
			return null;
		} else {
			CompositeEntry active = list.get(list.size() - 1);
			return getPreviousGroup(active.getKey());
		}
	}

	/**
	 * The last composite is itself used as the entry, through its start time and profile id.
	 */
	public Entry previousEntryOf(List<CompositeEntry> list) {
		if (list.size() == 0) {
			return null;
		} else {
			CompositeEntry active = list.get(list.size() - 1);
			return previousEntryBefore(active);
		}
	}

	/**
	 * Asks entryTable for the profile's last entry before the given entry's start time; the result
	 * is null when there is none.
	 */
	private Entry previousEntryBefore(Entry entry) {
		Date date = entry.getStartTime();
		Entry previous = entryTable.getLastBefore(entry.getProfileId(), date);
		return previous == null ? null : previous;
	}
}
