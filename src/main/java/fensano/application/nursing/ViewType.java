/*
 * Screens the Navigator can open, passed between activities by ordinal.
 */
package fensano.application.nursing;

public enum ViewType {
    DayView,
    GraphView,
    DayGraphView,
    Overview,
    Measurement_List,
    Measurement_Graph_Weight,
    Measurement_Graph_Length,
    Measurement_Graph_Head;

    /**
     * Any ordinal outside 0 to 7 falls back to DayView.
     */
    public static ViewType fromOrdinal(int ordinal){
        for(ViewType value: ViewType.values()){
            if(value.ordinal()==ordinal){
                return value;
            }
        }
        return ViewType.DayView;
    }
}
