package fensano.application.nursing.widget;

/**
 * Second provider of the sleeping widget, for its big layouts; its buttons send their actions to
 * SleepingWidget, so it handles them the same way.
 */
public class SleepingWidgetBig extends SleepingWidget {
}
