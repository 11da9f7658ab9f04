/*
 * Single-method contract for anything that can rebuild its layout on request.
 */
package fensano.application.nursing.navigation.options;

public interface Refreshable {
    void updateLayout();
}
