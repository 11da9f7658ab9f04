/*
 * Callback that Navigator invokes after the current view changes.
 */
package fensano.application.nursing;

public interface ViewListener {
    void onViewChanged(ViewType newView);
}
