/*
 * Holds the app-wide navigation state: the displayed session, the current view, the cached active
 * profile id and the listeners for session and view changes. start() moves between screens.
 * buildIntent corrects the requested session and view against the Show visibility settings, the
 * matching activity is launched, and dispatchChanges stores the corrected pair and notifies
 * listeners only for the parts that changed. The active profile id is read lazily from the
 * ACTIVE_PROFILE config entry and written back on every change. The ProfileUpdated notification is
 * held back while the busy flag is set.
 */
package fensano.application.nursing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import fensano.application.nursing.SessionListener.SessionType;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.TimelineActivity;
import fensano.application.nursing.activities.overviewactivity.OverviewActivity;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.dayactivity.DayPageAll;
import fensano.application.nursing.dayactivity.DayPageEvent;
import fensano.application.nursing.dayactivity.DayPageFood;
import fensano.application.nursing.dayactivity.DayPagePumping;
import fensano.application.nursing.dayactivity.DayPageSleeping;
import fensano.application.nursing.measurement.MeasurementGraphHeadActivity;
import fensano.application.nursing.measurement.MeasurementGraphLengthActivity;
import fensano.application.nursing.measurement.MeasurementGraphWeightActivity;
import fensano.application.nursing.measurement.MeasurementListActivity;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.view.daygraph.DayGraphActivity;
import fensano.library.utilities.common.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
Singleton that keeps which sessions are displayed (SessionType) and
the type of view (ViewType), tracks the active profile and
builds the intents to navigate between the views.
*/

public class Navigator {
    /**
     * Created lazily on the first getInstance call; the constructor reads visibility settings, so
     * Settings2 must be usable by then.
     */
    private static Navigator instance=null;

    /**
     * Replaced in the constructor by resolveDefaultSession, and afterwards only by
     * dispatchChanges.
     */
    private SessionType sessionType= SessionType.Nursing;

    private ViewType viewType = ViewType.DayView;
    /**
     * Null until first read or set; getActiveProfileId fills it from the database.
     */
    private Long activeProfileId=null;

    private List<SessionListener> sessionListeners = new ArrayList<>();
    private List<ViewListener> viewListeners = new ArrayList<>();

    /**
     * Only these five session types have an entry here. resolveDefaultSession looks up visibility
     * labels through this map.
     */
    private Map<SessionType,String> sessionLabels=new HashMap<>();
    /**
     * Set around bulk changes such as a database restore to suppress per-change profile
     * notifications; accessed only through the synchronized methods below.
     */
    private boolean busy=false;

    private Navigator(){
        sessionLabels.put(SessionType.Nursing,"ShowNursing");
        sessionLabels.put(SessionType.Pumping,"ShowPumping");
        sessionLabels.put(SessionType.Sleeping,"ShowSleeping");
        sessionLabels.put(SessionType.Event,"ShowEvent");
        sessionLabels.put(SessionType.Measurement,"ShowMeasurement");

        sessionType = resolveDefaultSession();
    }
    public static Navigator getInstance(){
        if(instance==null){
            instance=new Navigator();
        }
        return instance;
    }


    // Getters
    public SessionType getSessionType() {
        return sessionType;
    }
    public ViewType getViewType() {
        return viewType;
    }
    public long getActiveProfileId(){
        // The config stores the id as decimal text. When it is missing or empty, the first profile
        // is fetched or created and its id is cached only in memory here; nothing is written until
        // setActiveProfile runs.
        if(activeProfileId==null){
            SqlDatabase database = DatabaseRegistry.getInstance().getSqlDatabase();
            String activeProfile = database.getConfig("ACTIVE_PROFILE");
            if(activeProfile==null || activeProfile.isEmpty()) {
                EntryRecord profile = database.getOrCreateFirstProfile(true);
                activeProfileId = profile.getId();
            }else{
                activeProfileId=Long.parseLong(activeProfile);
            }
        }
        return activeProfileId;
    }

    public void setActiveProfile(long profileId){
        SqlDatabase database = DatabaseRegistry.getInstance().getSqlDatabase();
        this.activeProfileId = profileId;
        // Persisted on every call, even when the id is unchanged, so later startups read the same
        // profile.
        database.setConfig("ACTIVE_PROFILE",""+this.activeProfileId);
        if(!isBusy()){
            database.notifyObservers(EntryListener.Change.ProfileUpdated);
        }
    }

    /**
     * Call this function to start a new activity or to refresh the current one
     */
    public void start(Activity ca, ViewType view_type, SessionType session_type){
        NavigationTarget target = buildIntent(ca,view_type, session_type);
        // REORDER_TO_FRONT brings an existing instance of the target activity forward instead of
        // stacking a new one. Together with NO_ANIMATION and the zero transition below, a view
        // switch shows no animation.
        target.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        ca.startActivityForResult(target.intent,ActivityRequestCode.Undefined.ordinal());
        ca.overridePendingTransition(0, 0);
        // Uses the corrected session and view from buildIntent, not the arguments, so listeners
        // see what is actually shown.
        dispatchChanges(target.sessionType,target.viewType);
    }

    /*
    Falls back to the first visible session if the requested one is not shown,
    picks a view that fits the session and builds the intent for it.
     */

    private static NavigationTarget buildIntent(Context ca, ViewType view_type, SessionType session_type){
        // A single session is valid when its Show flag is set. All is valid only when more than
        // one of the Nursing, Pumping, Sleeping and Event flags is set; the measurement flag is
        // not counted. Example: with only ShowNursing and ShowMeasurement set, All is invalid and
        // falls back to Nursing.
        boolean validSession=true;
        if(session_type!=SessionType.All) {
            String label = "";
            if (session_type == SessionType.Nursing) {
                label = "ShowNursing";
            } else if (session_type == SessionType.Pumping) {
                label = "ShowPumping";
            } else if (session_type ==SessionType.Sleeping) {
                label = "ShowSleeping";
            } else if (session_type == SessionType.Event) {
                label = "ShowEvent";
            } else if (session_type == SessionType.Measurement) {
                label = "ShowMeasurement";
            }
            validSession=Settings2.getInstance().getBoolean(label);
        }else{
            int countVisible = 0;
            if (Settings2.getInstance().getBoolean("ShowNursing")) {
                countVisible++;
            }
            if (Settings2.getInstance().getBoolean("ShowPumping")) {
                countVisible++;
            }
            if (Settings2.getInstance().getBoolean("ShowSleeping")) {
                countVisible++;
            }
            if (Settings2.getInstance().getBoolean("ShowEvent")) {
                countVisible++;
            }
            if(countVisible > 1){
                validSession = true;
            }else{
                validSession = false;
            }
        }
        // The fallback takes the first visible session in the order Nursing, Pumping, Sleeping,
        // Event, Measurement. If no flag is set, the requested session is kept unchanged.
        if(!validSession){
            if (Settings2.getInstance().getBoolean("ShowNursing")) {
                session_type = SessionType.Nursing;
            } else if (Settings2.getInstance().getBoolean("ShowPumping")) {
                session_type = SessionType.Pumping;
            } else if (Settings2.getInstance().getBoolean("ShowSleeping")) {
                session_type = SessionType.Sleeping;
            } else if (Settings2.getInstance().getBoolean("ShowEvent")) {
                session_type = SessionType.Event;
            } else if (Settings2.getInstance().getBoolean("ShowMeasurement")) {
                session_type = SessionType.Measurement;
            }
        }
        // Views are forced to fit the session. A measurement session gets Measurement_List unless
        // a measurement view was requested. Any other session gets DayView unless a day, graph,
        // day-graph or overview view was requested. Example: Pumping with Measurement_Graph_Weight
        // becomes Pumping with DayView.
        if (session_type==SessionType.Measurement) {
            boolean isMeasurementView = view_type == ViewType.Measurement_List
                    || view_type == ViewType.Measurement_Graph_Length
                    || view_type == ViewType.Measurement_Graph_Weight
                    || view_type == ViewType.Measurement_Graph_Head;
            if (!isMeasurementView) {
                view_type = ViewType.Measurement_List;
            }
        }
        if (session_type != SessionType.Measurement) {
            boolean isDayLikeView = view_type == ViewType.DayView
                    || view_type == ViewType.GraphView
                    || view_type == ViewType.DayGraphView
                    || view_type == ViewType.Overview;
            if (!isDayLikeView) {
                view_type = ViewType.DayView;
            }
        }

        Intent intent=null;

        // Only DayView depends on the session; each other view opens the same activity whatever
        // the session.
        if(view_type == ViewType.DayView){

            if(session_type == SessionType.All)
                intent = new Intent(ca,DayPageAll.class);
            else if(session_type == SessionType.Nursing)
                intent = new Intent(ca,DayPageFood.class);
            else if(session_type ==SessionType.Sleeping)
                intent = new Intent(ca,DayPageSleeping.class);
            else if(session_type ==SessionType.Pumping)
                intent = new Intent(ca,DayPagePumping.class);
            else if(session_type ==SessionType.Event)
                intent = new Intent(ca,DayPageEvent.class);

        }else if (view_type == ViewType.GraphView){
            intent = new Intent(ca,TimelineActivity.class);
        }else if (view_type == ViewType.DayGraphView){
            intent = new Intent(ca,DayGraphActivity.class);
        }else if (view_type == ViewType.Overview){
            intent = new Intent(ca,OverviewActivity.class);
        }else if (view_type == ViewType.Measurement_List){
            intent = new Intent(ca,MeasurementListActivity.class);
        }else if (view_type == ViewType.Measurement_Graph_Weight){
            intent = new Intent(ca,MeasurementGraphWeightActivity.class);
        }else if (view_type == ViewType.Measurement_Graph_Length){
            intent = new Intent(ca,MeasurementGraphLengthActivity.class);
        }else if (view_type == ViewType.Measurement_Graph_Head){
            intent = new Intent(ca,MeasurementGraphHeadActivity.class);
        }


        // Logged only; the target is still returned with a null intent.
        if(intent==null){
            AppLogger.reportError("ControlActivity","getIntent returns null: "+session_type+" - "+view_type);
        }

        final NavigationTarget target = new NavigationTarget();
        target.intent=intent;
        target.viewType=view_type;
        target.sessionType=session_type;

        return target;
    }


    private void dispatchChanges(SessionType session_type, ViewType view_type){
        boolean sessionChanged=false;
        boolean viewChanged=false;

        // Both fields are updated before any listener runs, so a listener calling getSessionType
        // or getViewType sees the new pair. View listeners are called before session listeners.
        if(sessionType!=session_type){
            sessionType = session_type;
            sessionChanged = true;
        }
        if(viewType!=view_type){
            viewType = view_type;
            viewChanged = true;
        }
        if(viewChanged){
            for(ViewListener listener:viewListeners){
                listener.onViewChanged(viewType);
            }
        }
        if(sessionChanged){
            for(SessionListener listener:sessionListeners){
                listener.onSessionChanged(sessionType);
            }
        }
    }


    /**
     * Walks SessionType in declaration order, where Sleeping precedes Pumping. With only
     * ShowSleeping and ShowPumping set it returns Sleeping, whereas buildIntent's fallback picks
     * Pumping. No visible session yields All.
     */
    public SessionType resolveDefaultSession(){
        ArrayList<SessionType> available=new ArrayList<>();
        for (SessionType type:SessionType.values()){
            if(Settings2.getInstance().getBoolean(sessionLabels.get(type))){
                available.add(type);
            }
        }
        if(available.isEmpty()){
            return SessionType.All;
        }else{
            return available.get(0);
        }
    }


    /**
     * Listeners are kept in a plain list: adding the same one twice notifies it twice, and remove
     * drops one occurrence.
     */
    public void addSessionListener(SessionListener listener){
        this.sessionListeners.add(listener);
    }
    public void removeSessionListener(SessionListener listener){
        this.sessionListeners.remove(listener);
    }
    public void addViewListener(ViewListener listener){
        this.viewListeners.add(listener);
    }
    public void removeViewListener(ViewListener listener){
        this.viewListeners.remove(listener);
    }

    public synchronized void setBusy(boolean busy){
        this.busy=busy;
    }
    public synchronized boolean isBusy(){
        return busy;
    }


    /**
     * Switches the active profile to whatever database.getNextProfile returns for the current one;
     * setActiveProfile then persists it and notifies observers unless busy.
     */
    public void refreshActiveProfile(){
        SqlDatabase database = DatabaseRegistry.getInstance().getSqlDatabase();
        EntryRecord profile = database.getProfile(getActiveProfileId());
        profile = database.getNextProfile(profile);
        getInstance().setActiveProfile(profile.getId());
    }


}
