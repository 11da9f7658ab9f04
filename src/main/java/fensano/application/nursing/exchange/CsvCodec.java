package fensano.application.nursing.exchange;

import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.Tag;

import java.util.List;

/**
 * Helper functions used by csv export and import
 */
public class CsvCodec {

	/**
	 * Mask/ quote long value for export into a line
	 * @param value long value to quote
	 * @return quoted string
	 */
	public static String quoteLong(long value) {
		return quoteString(Long.toString(value));
	}

	/**
	 * Mask/ quote int value for export into a line
	 * @param value int value to quote
	 * @return quoted string
	 */
	public static String quoteInt(int value) {
		return quoteString(Integer.toString(value));
	}

	/**
	 * Mask/ quote Double value for export into a line
	 * @param value Double value to quote
	 * @return quoted string
	 */
	public static String quoteDouble(Double value) {
		// null is written unquoted here. quoteNullableDouble writes a quoted "null", which is the
		// form parseNullableDouble reads.
		return (value == null ? "null" : quoteString(Double.toString(value)));
	}

	/**
	 * Mask/quote special characters in input string for csv export:
	 * quote and replace csv separators by quoted separators.
	 * @param str string to quote
	 * @return quoted string
	 */
	public static String quoteString(String str) {
		// use a default value for optional fields, to assist line importer
		String fieldValue = (str.isEmpty() ? "__EMPTY__" : str);
		// Escape line breaks, carriage return and separator
		fieldValue = fieldValue.replace("\n", "\\n").replace("\r", "\\r").replace(";", "\"\";\"\"");
		// unmaskFields removes the first and last character and expects these quotes there.
		return "\"" + fieldValue + "\"";
	}

	/**
	 * Collect and join names of all comments of a group/ list
	 * @param id id of the group to check
	 * @param category type of record to check
	 * @return names of all list entries, joined by a separator character
	 */
	public static String joinRecordNames(long id, Category category) {
		// build names:
		String joined = "";
		CompositeDatabase recordDatabase = DatabaseRegistry.getInstance().getCompositeDatabase(category);
		List<Tag> records = recordDatabase.getComments(id);
		for (Tag record : records) {
			if (!joined.isEmpty()) {
				joined += "|";
			}
			// A "|" inside a name is written as ""|"" so splitFields can tell it from the
			// separator. For example, the names a|b and c give a""|""b|c.
			joined += record.getName().replace("|", "\"\"|\"\"");
		}
		// return joined names:
		return joined;
	}

	/**
	 * Split field by separator char and unmask comment separators
	 * @param field combined field string
	 * @return array of single fields
	 * @see #joinRecordNames(long, Category)
	 */
	public static String[] splitFields(String field) {
		// use placeholder, because otherwise the separator characters
		// will be removed.
		String[] records;
		// An empty field gives no names, not one empty name.
		if (field.isEmpty()) {
			records = new String[0];
		} else {
			String placeholder = field.replace("\"\"|\"\"", "???##???");
			// String.split drops trailing empty strings, so "a|" yields one element.
			String[] tempList = placeholder.split("\\|");
			records = new String[tempList.length];
			for (int i=0; i<records.length; i++) {
				records[i] = tempList[i].replace("???##???", "|");
			}
		}
		return records;
	}

	/**
	 * Mask separators inside quotes, because the simple separation to find fields otherwise splits the whole line!
	 * @param line line to mask
	 * @return line without ; inside quotes
	 */
	public static String maskSemicolons(String line) {
		// Only the quoted separator sequence is replaced; unmaskFields turns the placeholder back
		// into ";".
		return line.replace("\"\";\"\"", "@@@##@@@");
	}

	/**
	 * Unmask quotes, cut quotation marks at start and end of each element
	 * @param element element to process (remove quotation marks)
	 * @return remaining string
	 */
	public static String unmaskFields(String element) {
		// element must have at least two characters, the surrounding quotes.
		element = element.substring(1, element.length() - 1);
		// Every occurrence of __EMPTY__ is removed, not only a whole field.
		element = element.replace("\\n", "\n").replace("\\r", "\r").replace("@@@##@@@", ";").
				replace("__EMPTY__", "");
		return element;
	}

	/**
	 * Parse quoted Double value, null to string "null"
	 * @param value value to convert
	 * @return Double, or null
	 */
	public static Double parseNullableDouble(String value) {
		value = CsvCodec.unmaskFields(value);
		return (value.equals("null") ? null : Double.parseDouble(value));
	}

	/**
	 * quote nullable Double or string "null"
	 * @param value Double or null
	 * @return quoted value (Double or "null")
	 */
	public static String quoteNullableDouble(Double value) {
		return (value == null ? quoteString("null") : CsvCodec.quoteDouble(value));
	}

}
