/*
 * Builds names of the form prefix_group_suffix and finds a group's entry by searching each name
 * for its _group_suffix part. The group is normalized the same way when a name is built and when
 * it is looked up. As a result, underscores inside a group become dots and cannot be mistaken for
 * separators.
 */
package fensano.application.nursing.summary.handlers;

import java.util.Iterator;
import java.util.List;

import fensano.application.nursing.summary.types.EntryType;

public class EventUtils {

    public static String eventKey = "Event";
    public static String foodKey = "FoodFood";
    public static String amountKey = "Amount";
    public static String durationKey = "Duration";
    public static String countKey = "Count";

    /**
     * Example: ("Event", "Apple juice", "Amount") gives "Event_Apple.juice_Amount".
     */
    public static String buildKey(String prefix, String group, String suffix) {
        return prefix + "_" + normalizeKey(group) + "_" + suffix;
    }

    public static EntryType findCountEntry(List<EntryType> entries, String groupName) {
        return findEntry(entries, groupName, countKey);
    }

    public static EntryType findDurationEntry(List<EntryType> entries, String groupName) {
        return findEntry(entries, groupName, durationKey);
    }

    public static EntryType findAmountEntry(List<EntryType> entries, String groupName) {
        return findEntry(entries, groupName, amountKey);
    }

    private static EntryType findEntry(List<EntryType> entries, String groupName, String suffix) {
        String key = normalizeKey(groupName);
        Iterator<EntryType> iterator = entries.iterator();
        EntryType entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            // This is a substring match that ignores the prefix, so the first matching entry in
            // list order wins; null means no entry matched.
            if (entry.getName().contains("_" + key + "_" + suffix)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Replaces separators and whitespace with dots so the value can be embedded in a key
     */
    private static String normalizeKey(String key) {
        return key.replace("_", ".").replace(" ", ".").replace("\n", ".").replace("\t", ".");
    }

    /**
     * Gives the text between prefix_ and the next underscore, e.g. "Apple.juice" from
     * "Event_Apple.juice_Amount" with prefix "Event". Returns null when the name does not start
     * with prefix_.
     */
    public static String parseKeyPart(String name, String prefix) {
        String extracted = null;
        if (name.startsWith(prefix + "_")) {
            String rest = name.replace((prefix + "_"), "");
            // The rest must contain another underscore, or substring throws on index -1.
            extracted = rest.substring(0, rest.indexOf("_"));
        }
        return extracted;
    }

    public static String buildPrefix(String event, String foodName) {
        return event + "_" + normalizeKey(foodName);
    }
}
