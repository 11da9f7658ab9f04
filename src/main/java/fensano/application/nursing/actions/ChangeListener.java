/*
 * Callback with no arguments that SelectionManager fires after each actual selection change.
 */
package fensano.application.nursing.actions;

public interface ChangeListener {

    void onChanged();

}
