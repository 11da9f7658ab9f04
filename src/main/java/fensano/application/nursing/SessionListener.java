/*
 * Callback for session changes, plus the SessionType enum that the intents and Navigator use.
 */
package fensano.application.nursing;

public interface SessionListener {
    void onSessionChanged(SessionType newSession);

    public enum SessionType{
            Nursing,
            Sleeping,
            All,
            Pumping,
            Event,
            Measurement;

        /**
         * Out-of-range ordinals such as 9 or -1 yield Nursing.
         */
        public static SessionType fromOrdinal(int ordinal){
            for(SessionType value: SessionType.values()){
                if(value.ordinal()==ordinal){
                    return value;
                }
            }
            return SessionType.Nursing;
        }
    }
}
