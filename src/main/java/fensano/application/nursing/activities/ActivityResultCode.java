/*
 * Result codes that dialogs set through setResultCodeWithIntent and that callers compare by
 * ordinal, so reordering them changes their integer values.
 */
package fensano.application.nursing.activities;

public enum ActivityResultCode
{
    Cancel_Pressed,
    Ok_Pressed,
    Negative_Pressed,
    Positive_Pressed,
    Select,
    Data,
    Graph,
    Undefined,
    Finish,
    FinishAll,
    Dump_Pressed,
    SendLogfile_Pressed,
    CopyDatabase_Pressed,
    MeasurementGraph,
    ResultCode,
    StartDayMode,
    StartNightMode,
    StartButton,
    SendSyncLogfile_Pressed,
    /**
     * ChangeTextAttributeActivity returns this when the user picks a different food type.
     */
    EntryTypeChanged,
    EditFoodComments,
    EditPumpingComments,
    EditSleepingComments,
    EditEventComments
}
