/*
 * A timed pumping entry that carries an amount. serialize appends the amount as an eighth field
 * after the seven fields of TimedEntry and uses type code 14. importPumping and
 * importPumpingWithUnits both parse eight-field lines. They resolve the local name id, swap the
 * old profile id for the new one through the map filled by profile import, and save an
 * AmountIntervalRecord. The second method first converts the amount when the database's pumping
 * unit is ounces. The class also gives a side label and formatted text for display.
 */
package fensano.application.nursing.model;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.AmountIntervalRecord;
import fensano.application.nursing.database.DatabaseManager;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.PumpingDatabase;
import fensano.application.nursing.exchange.CsvCodec;
import fensano.application.nursing.exchange.ExportImportManager;
import fensano.application.nursing.measurement.MeasurementType;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.MeasurementUnits;

import java.util.Date;
import java.util.Map;

public class PumpingEntry extends TimedEntry {

    private double amount = 0d;

    public PumpingEntry(long id, long parentId, Date startTime, Date endTime, EntryKind kind, double amount, long compositeId) {
        super(id, parentId, startTime, endTime, kind, compositeId);

        this.amount = amount;
    }

    public PumpingEntry(PumpingEntry entry) {
        super(entry);
        amount = entry.amount;
    }

    @Override
    protected int typeCode() {
        return 14;
    }

    @Override
    public Entry copy() {
        return new PumpingEntry(this);
    }

    public String getSideLabel() {
        // Only Pumping_Left and Pumping_Right get a side label. Every other kind yields an empty
        // string.
        return kind == EntryKind.Pumping_Left ? MyApplication.getAppContext().getResources().getString(R.string.label_left) :
                kind == EntryKind.Pumping_Right ? MyApplication.getAppContext().getResources().getString(R.string.label_right) : "";
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public String serialize() {
        // The parent line ends in a newline, so it is stripped before the amount is added to the
        // same line and then put back. The amount uses Double's default text, unquoted (for
        // example 120.0), and the importers parse items[7] directly without unmasking it.
        return super.serialize().replace("\n", "") + ";" + amount + "\n";
    }

    public static void importPumping(Map<Long, Long> map, String[] items) {
        // Lines with a field count other than eight are ignored.
        if (items.length == 8) {

            // 0:Type;1:StartDate;2:EndDate;3:EntryKind;4:RecordId;5:Name;6:ProfileId;7:Amount
            Date startTime = DateHelper.getInstance().parseImportDate(CsvCodec.unmaskFields(items[1]));
            Date endTime = DateHelper.getInstance().parseImportDate(CsvCodec.unmaskFields(items[2]));
            EntryKind kind = EntryKind.fromCode(Integer.parseInt(CsvCodec.unmaskFields(items[3])));
            Long recordId = Long.parseLong(CsvCodec.unmaskFields(items[4]));
            String[] names = CsvCodec.splitFields(CsvCodec.unmaskFields(items[5]));
            Category category = kind.getGroup();

            // resolveId turns the exported record id and its names into a name id within the
            // category of the entry's kind.
            long nameId = ExportImportManager.getInstance().resolveId(recordId, names, category);

            long oldProfileId = Long.parseLong(CsvCodec.unmaskFields(items[6]));
            // map.get returns a Long that is unboxed here. If the profile line was not imported
            // earlier, this throws a NullPointerException, so profiles must be processed before
            // pumping entries.
            long newProfileId = map.get(oldProfileId);

            double amount = Double.parseDouble(items[7]);

            PumpingDatabase.getInstance().saveEntry(new AmountIntervalRecord(-1, newProfileId, kind, startTime, endTime, nameId, amount), false);
        }
    }

    public static void importPumpingWithUnits(Map<Long, Long> map, String[] items) {
        if (items.length == 8) {

            DatabaseManager helper = DatabaseRegistry.getInstance().getSqlDatabase().getHelper();
            // The unit setting is read for each imported line, and the database is opened and
            // closed once per call.
            boolean ozUnit = SqlDatabase.isOzPumpingUnit(helper.openDatabase());
            helper.closeDatabase();

            // 0:Type;1:StartDate;2:EndDate;3:EntryKind;4:RecordId;5:Name;6:ProfileId;7:Amount
            Date startTime = DateHelper.getInstance().parseImportDate(CsvCodec.unmaskFields(items[1]));
            Date endTime = DateHelper.getInstance().parseImportDate(CsvCodec.unmaskFields(items[2]));
            EntryKind kind = EntryKind.fromCode(Integer.parseInt(CsvCodec.unmaskFields(items[3])));
            Long recordId = Long.parseLong(CsvCodec.unmaskFields(items[4]));
            String[] names = CsvCodec.splitFields(CsvCodec.unmaskFields(items[5]));
            Category category = kind.getGroup();

            long nameId = ExportImportManager.getInstance().resolveId(recordId, names, category);

            long oldProfileId = Long.parseLong(CsvCodec.unmaskFields(items[6]));
            long newProfileId = map.get(oldProfileId);

            double amount = Double.parseDouble(items[7]);

            // When the stored unit is ounces, the amount is converted with ouncesToGramsUk before
            // saving. Otherwise the parsed value is saved unchanged.
            if (ozUnit) {
                amount = MeasurementUnits.getInstance().ouncesToGramsUk(amount);
            }

            PumpingDatabase.getInstance().saveEntry(new AmountIntervalRecord(-1, newProfileId, kind, startTime, endTime, nameId, amount), false);
        }
    }

    public String getFormattedAmount() {
        return formatAmount(amount);
    }

    public static String formatAmount(double amount) {
        // Formatting is handed to MeasurementUnits with the Pumping measurement type, so the unit
        // and precision are decided there.
        return MeasurementUnits.getInstance().formatMeasurement(amount, MeasurementType.Pumping);
    }

    @Override
    public String getDescription() {
        return MyApplication.getAppContext().getResources().getString(R.string.label_pumping) + " " + DateHelper.getInstance().formatDateTime(startTime) + " - " + DateHelper.getInstance().formatDateTime(endTime);
    }
}
