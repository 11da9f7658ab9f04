/*
 * Holds query rows in memory and walks them forward one at a time, answering typed reads by column
 * name from the current row.
 */
package fensano.application.nursing.database;

import java.util.ArrayList;
import java.util.List;

public class QueryCursor {
    private List<Row> rows = new ArrayList<Row>();
    /**
     * Starts before the first row, so every getter needs a moveToNext that returned true first;
     * with -1 the rows.get call has no row to read.
     */
    private int position = -1;

    public void addRow(Row row) {
        rows.add(row);
    }

    /**
     * Example with three rows: calls move position to 0, 1, 2 and return true, and the fourth
     * returns false with position left at 2; an empty cursor returns false at once.
     */
    public boolean moveToNext() {
        if (position >= rows.size() - 1)
            return false;

        position++;
        return true;
    }

    public String getString(String first) {
        return rows.get(position).getString(first);
    }

    public int getInt(String first) {
        return rows.get(position).getInt(first);
    }

    public long getLong(String first) {
        return rows.get(position).getLong(first);
    }

    public boolean isNull(String first) {
        return rows.get(position).isNull(first);

    }

    public byte[] getBlob(String first) {
        return rows.get(position).getBlob(first);
    }

    /**
     * Counts all rows held, whatever the current position.
     */
    public int getCount() {
        return rows.size();
    }

    public double getDouble(String first) {
        return rows.get(position).getDouble(first);
    }
}
