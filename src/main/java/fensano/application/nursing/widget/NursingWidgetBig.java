package fensano.application.nursing.widget;

/**
 * Second provider of the nursing widget, for its big layouts; its buttons send their actions to
 * NursingWidget, so it handles them the same way.
 */
public class NursingWidgetBig extends NursingWidget {
}
