package fensano.application.nursing.widget;

/**
 * Second provider of the pumping widget, for its big layouts; its buttons send their actions to
 * PumpingWidget, so it handles them the same way.
 */
public class PumpingWidgetBig extends PumpingWidget {
}
