package fensano.application.nursing.sync.rest;

/**
 * Result enumeration for which hold synchronization status based on the operation performed and the result level.
 */

public enum SyncStatus {
    SuccessUnchanged,
    SuccessChanged,
    Error,
    WrongVersion,
    NotConnected,
    NotEnabled,
    result,
    ErrorInit,
    ErrorGeneral,
    ErrorUserAuth;

    /**
     * Only SuccessChanged makes callers refresh the profile and the widget.
     */
    public boolean isSuccessChanged() {
        return this == SyncStatus.SuccessChanged;
    }

    /**
     * Both success values count; every other value, including WrongVersion and result, counts as
     * failure.
     */
    public boolean isSuccess() {
        return this == SyncStatus.SuccessUnchanged || this == SyncStatus.SuccessChanged;
    }
}
