/*
 * Defines the request codes that activities pass to startActivityForRequest and later compare by
 * ordinal, as in ChangeTextAttributeActivity, which compares requestCode with FoodType.ordinal().
 * The integer sent for a request is the constant's position in this list. Inserting, removing or
 * reordering a constant therefore changes the number of every constant after it.
 * nameForRequestCode turns such an integer back into its constant's name.
 */
package fensano.application.nursing.activities;

public enum ActivityRequestCode
{
    Export,
    SelectExportType,
    AcceptEula,
    Edit,
    Delete,
    Undefined,
    DebugDialog,
    Select,
    ShowDialog,
    Finish,
    PurchaseFeedingFromComment,
    Import,
    CloseAndUpdate,
    Close,
    EditDate,
    EditItem,
    EditAmount,
    EditUnit,
    CancelImportExport,
    ConfigureExportGraph,
    PurchaseSleeping,
    PurchaseProfile,
    PurchaseFeedingFromFeeding,
    PurchaseFeedingFromShop,
    PurchaseSleepingFromShop,
    PurchaseProfileFromShop,
    DeleteProfile,
    AddPumping,
    PurchasePumpingFromShop,
    PurchaseAllFromShop,
    PurchasePumping,
    EditName,
    EditColor,
    AddTodo,
    ChangeValue,
    PurchaseEvent,
    PurchaseEventFromShop,
    EditType,
    BillingFillDatabase,
    BillingPurchase,
    EditVolume,
    EditLength,
    EditWeight,
    ChangeWeight,
    ChangeLength,
    ChangeHead,
    ConfigureExportMeasurementGraph,
    PurchaseMeasurement,
    PurchaseMeasurementFromShop,
    ShowSideMenuBar,
    NewFolder,
    NewComment,
    ChangeAmountAndUnit,
    EditComment,
    EditRunning,
    EditLeft,
    EditRight,
    ChangeRed,
    ChangeBlue,
    ChangeGreen,
    NotificationWarning,
    ChangeHour,
    ChangeMinute,
    ChangeNursing,
    ChangePumping,
    AlarmEntryTypeChanged,
    IntervalChanged,
    EditHead,
    StartWizard,
    ChangePrimaryColor,
    ChangeAccentColor,
    ChangeColor,
    ResolveConnection,
    RequestAuthorization,
    RequestPermissions,
    ChooseAccount,
    PermissionExport,
    PermissionImport,
    PermissionSync,
    NoPermissionGranted,
    StartObserving,
    ShareData,
    ShareDataRunning,
    PermissionImportBackup,
    PurchaseSyncing,
    PurchaseSyncingFromShop,
    UserRecoveryException,
    UserRecoveryExceptionConnect,
    FoodType,
    ChangeVisibility,
    ChangeTime,
    Formula,
    Water,
    Mothermilk,
    /**
     * Adding a constant after this one keeps the ordinal of every existing constant unchanged.
     */
    PermissionImage;

    /**
     * Scans values() for the constant whose ordinal equals code and returns its name; for example,
     * 0 gives "Export" and 5 gives "Undefined".
     */
    public static String nameForRequestCode(int code)
    {
        for (ActivityRequestCode type : ActivityRequestCode.values())
        {
            if (type.ordinal() == code)
                return type.toString();
        }
        // Negative codes, or codes at or beyond the number of constants, end up here.
        return "UndefinedRequestCode";
    }
}
