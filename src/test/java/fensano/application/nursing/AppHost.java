/*
 * Stands in for the system when the app's activities run under Robolectric. Each launch, and each
 * activity the app starts for a result, becomes an entry on a stack, built through an
 * ActivityController and taken through create, start and resume. settle is the loop every action
 * ends with: it idles the main looper, pushes newly started activities, removes finishing ones and
 * delivers their results, then restarts or resumes the new top. freshProcess and startAccepted
 * reset static app state between tests. The click, back and lookup helpers act only on the top
 * activity and then settle.
 */
package fensano.application.nursing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fensano.library.utilities.BaseActivity;

/**
 * The host's part of running the app under Robolectric: it keeps the task's activity stack, starts
 * each activity the app asks for, pauses and resumes the ones below, and hands the result of a
 * finished activity to the one that asked for it. It decides nothing for the app.
 */
public class AppHost {
    /**
     * One stacked activity. It holds its controller and the activity that asked for it, with the
     * request code (-1 for a launch, so no result is delivered). It also holds the intent and
     * whether a full-screen activity above it has stopped it.
     */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity requester;
        int requestCode;
        Intent intent;
        boolean stopped;
    }

    /** The app's process-wide singletons (and the static fields that hold on to one). */
    private static final String[] PROCESS_STATE = {
            "fensano.application.nursing.data.DatabaseRegistry", "fensano.application.nursing.data.DatabaseUtils",
            "fensano.application.nursing.database.FoodEntryDatabase", "fensano.application.nursing.database.SleepingDatabase",
            "fensano.application.nursing.database.PumpingDatabase", "fensano.application.nursing.database.EventDatabase",
            "fensano.application.nursing.database.MeasurementDatabase", "fensano.application.nursing.database.FoodCompositeDatabase",
            "fensano.application.nursing.database.SleepingCompositeDatabase", "fensano.application.nursing.database.PumpingCompositeDatabase",
            "fensano.application.nursing.database.EventCompositeDatabase", "fensano.application.nursing.database.SyncDatabase",
            "fensano.application.nursing.navigation.options.Settings2", "fensano.application.nursing.Navigator",
            "fensano.application.nursing.alarms.TodoAlarmManager", "fensano.application.nursing.billing.LicenseManager",
            "fensano.application.nursing.actions.SelectionManager", "fensano.application.nursing.services.ListenerHub",
            "fensano.application.nursing.services.UpdateScheduler", "fensano.application.nursing.widget.WidgetManager",
            "fensano.application.nursing.exchange.ExportImportManager", "fensano.application.nursing.layout.ThemeColors",
            "fensano.application.nursing.activities.LanguageManager", "fensano.application.nursing.wizard.WizardStartActivity",
            "fensano.library.utilities.ActivityStack", "fensano.library.utilities.icons.ThemeManager",
            "fensano.library.utilities.common.MeasurementUnits", "fensano.library.utilities.common.StatusDisplay",
            "fensano.library.utilities.common.AppLogger", "fensano.library.utilities.EventTypeManager",
            "fensano.application.nursing.widget.event.EntryChangeTracker", "fensano.application.nursing.sync.rest.SyncWriterThread",
            "fensano.application.nursing.sync.SyncIdMapper", "fensano.application.nursing.view.daygraph.DayGraphSettings"};

    /**
     * A fresh app process, as after an install or a restart: the singletons of the previous run
     * are dropped (Robolectric keeps static state from test to test), and the application context
     * is the current one (Robolectric creates the manifest's receivers, and with them the database,
     * before Application.onCreate).
     */
    public static void freshProcess() {
        // The sync thread is ended before any static field is cleared below.
        endSyncThread();
        // Set before the loop, since the SqlDatabase fetched in the loop is reached through
        // DatabaseRegistry after that class's own static fields have been cleared.
        MyApplication.appContext = RuntimeEnvironment.getApplication();
        for (String name : PROCESS_STATE) {
            try {
                Class<?> cls = Class.forName(name);
                for (java.lang.reflect.Field f : cls.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    // Only non-final static fields are touched; final ones cannot be reset this
                    // way, and instance fields belong to objects, not to the process.
                    if (!java.lang.reflect.Modifier.isStatic(mod) || java.lang.reflect.Modifier.isFinal(mod)) {
                        continue;
                    }
                    f.setAccessible(true);
                    // A static field of the class's own type is taken as its singleton and set to
                    // null. Fields of other types are left as they are, except SqlDatabase ones.
                    if (f.getType() == cls) {
                        f.set(null, null);
                    } else if (f.getType().getName().equals("fensano.application.nursing.database.SqlDatabase")) {
                        // Static SqlDatabase fields are pointed at the database of the current
                        // registry instead of being nulled.
                        f.set(null, fensano.application.nursing.data.DatabaseRegistry.getInstance().getSqlDatabase());
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A name that no longer resolves fails the test at once, instead of leaving old
                // state behind.
                throw new IllegalStateException(name, e);
            }
        }
    }

    /**
     * The old process's background sync thread ends with it; left running, it would meet the new
     * process's singletons while they are being built.
     */
    private static void endSyncThread() {
        try {
            Class<?> cls = Class.forName("fensano.application.nursing.sync.rest.SyncWriterThread");
            // The private instance and running fields are read by reflection.
            java.lang.reflect.Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            Thread thread = (Thread) instance.get(null);
            if (thread != null) {
                java.lang.reflect.Field running = cls.getDeclaredField("running");
                running.setAccessible(true);
                // Clearing running and interrupting wakes a thread that is sleeping or blocked, so
                // it can leave its loop.
                running.set(thread, false);
                thread.interrupt();
                // Waits up to ten seconds; if the thread is still alive after that, the reset goes
                // on anyway.
                thread.join(10000);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            // A missing field or an interrupt while waiting fails the test.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ordered bottom to top; the last entry is the top activity.
     */
    private final List<Entry> stack = new ArrayList<Entry>();
    /**
     * Simple class names of every pushed activity in start order, including ones that finished at
     * once.
     */
    private final List<String> started = new ArrayList<String>();
    private final List<Intent> external = new ArrayList<Intent>();
    /**
     * Set by printing(); it echoes started activities and external intents to stdout.
     */
    private boolean log = false;

    public AppHost printing() {
        log = true;
        return this;
    }

    public Activity launch(Class<? extends Activity> activityClass) {
        // A MAIN/LAUNCHER intent, the same as a start from the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), activityClass);
        return launch(intent);
    }

    public Activity launch(Intent intent) {
        // No requester and code -1, so nothing receives the launched activity's result.
        push(intent, null, -1);
        settle();
        return top();
    }

    /** Lets the app's posted handlers run for the given time, following what they start or finish. */
    public Activity runFor(long millis) {
        // Advances the clock in 50 ms steps and settles after each one. That way an activity
        // started by one handler is followed before the next delayed handler runs. 120 ms gives
        // steps at 0, 50 and 100, so 150 ms pass; 0 gives none.
        long step = 50;
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            settle();
        }
        return top();
    }

    /**
     * Waits (real time) for the app to start an activity from a background thread, as its
     * restart through ActivityStack does, then lets its handlers run for the given time.
     */
    public Activity awaitRestart(long timeoutMillis, long runMillis) throws InterruptedException {
        // The loop runs at least once and polls every 50 ms of real time. It waits only while the
        // stack is empty, then runs the handlers whether or not anything appeared.
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            Thread.sleep(50);
            settle();
        } while (top() == null && System.currentTimeMillis() < end);
        return runFor(runMillis);
    }

    public Activity click(int viewId) {
        View view = top().findViewById(viewId);
        if (view == null) {
            // A missing view fails with its id and the activity, not with a NullPointerException.
            throw new IllegalStateException("no view " + viewId + " on " + top());
        }
        view.performClick();
        settle();
        return top();
    }

    public Activity back() {
        // Calls the activity's own onBackPressed, so overrides such as ProgressbarDialog's stop
        // confirmation run.
        top().onBackPressed();
        settle();
        return top();
    }

    /** A fresh process with the EULA accepted and a first profile, started from the launcher. */
    public static AppHost startAccepted() {
        freshProcess();
        // The database is prepared directly, before any activity exists.
        fensano.application.nursing.database.SqlDatabase db =
                fensano.application.nursing.data.DatabaseRegistry.getInstance().getSqlDatabase();
        db.acceptEula();
        db.checkVersion();
        db.getOrCreateFirstProfile(false);
        AppHost host = new AppHost();
        host.launch(ApplicationInititalizeActivity.class);
        // Runs the start activity's posted handlers for 200 ms, following whatever they start.
        host.runFor(200);
        return host;
    }

    /** The value fields of the time picker on the top activity, in order. */
    public List<android.widget.EditText> timeFields() {
        List<android.widget.EditText> fields = new ArrayList<android.widget.EditText>();
        // Walks depth first from MainView, so the fields come in layout order.
        collectFields(top().findViewById(R.id.MainView), fields);
        return fields;
    }

    private static void collectFields(View view, List<android.widget.EditText> fields) {
        // A matched field is not searched further.
        if (view.getId() == R.id.DateTimePicker_ValueField) {
            fields.add((android.widget.EditText) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectFields(((android.view.ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** Clicks the first view under the top activity's content whose text is the given string. */
    public Activity clickText(int stringId) {
        return clickText(top().getString(stringId));
    }

    public Activity clickText(String text) {
        // The search starts at the decor view and takes the first match in depth-first order.
        View view = findText(top().getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalStateException("no text '" + text + "' on " + top());
        }
        // Climbs from the matched text to the nearest ancestor with a click listener, such as a
        // label inside a clickable row. Without one it stops at the outermost View.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
        return top();
    }

    /** Taps the row of the top activity's list that shows the given text. */
    public Activity clickListItem(String text) {
        android.widget.ListView list = findList(top().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares String.valueOf of each item, which matches adapters of plain strings such
            // as ChooseFile's rows "..", or a folder name with its separator.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                // A freshly built row view goes to performItemClick, which reaches the list's
                // OnItemClickListener as a tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                settle();
                return top();
            }
        }
        throw new IllegalStateException("no row '" + text + "' on " + top());
    }

    private static android.widget.ListView findList(View root) {
        if (root instanceof android.widget.ListView) return (android.widget.ListView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.ListView found = findList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View findText(View root, String text) {
        // contentEquals compares characters, so styled or spanned text matches too.
        if (root instanceof android.widget.TextView
                && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public Activity top() {
        // May still be a finishing activity until settle removes it.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    public List<Activity> activities() {
        List<Activity> list = new ArrayList<Activity>();
        for (Entry e : stack) list.add(e.controller.get());
        return list;
    }

    public List<String> started() {
        // Returns the live list, which keeps growing with later starts.
        return started;
    }

    /** The implicit intents the app started (share, mail, links), in order. */
    public List<Intent> external() {
        return external;
    }

    /** Runs due handlers and follows started and finished activities until nothing changes. */
    public void settle() {
        // At most 200 rounds, so an app that keeps starting or finishing activities cannot hang
        // the test; after that settle returns quietly.
        for (int round = 0; round < 200; round++) {
            // idle runs only tasks that are due now; delayed ones wait for runFor.
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            ShadowActivity.IntentForResult forResult;
            while ((forResult = app.getNextStartedActivityForResult()) != null) {
                // Takes the matching entry from the plain started-activity queue as well, keeping
                // the two queues in step.
                app.getNextStartedActivity();
                Intent next = forResult.intent;
                if (next.getComponent() == null) {
                    // an implicit intent (share, view a link): nothing of the app's own to start
                    if (log) System.out.println("external intent: " + next);
                    external.add(next);
                    continue;
                }
                // The requester is the topmost activity that is not finishing when the start is
                // seen.
                Entry requester = topAlive();
                push(next, requester == null ? null : requester.controller.get(), forResult.requestCode);
                changed = true;
            }
            // Scans from the top and removes only one finishing entry per round; the next round
            // looks again.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().isFinishing()) {
                    finishEntry(i);
                    changed = true;
                    break;
                }
            }
            // Only once nothing was pushed or finished is the top restarted if stopped, then
            // resumed. After a resume the round repeats, since onResume may post handlers or start
            // activities.
            if (!changed) {
                Entry top = topAlive();
                if (top != null && top.stopped) {
                    top.controller.restart();
                    top.stopped = false;
                }
                if (top != null && !isResumed(top)) {
                    top.controller.resume();
                    continue;
                }
                // Done once the top is resumed or the stack is empty.
                return;
            }
        }
    }

    private Entry topAlive() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).controller.get().isFinishing()) return stack.get(i);
        }
        return null;
    }

    private boolean isResumed(Entry e) {
        // A finishing activity counts as resumed, so settle never resumes one that is about to go.
        return e.controller.get().isResumed()
                || e.controller.get().isFinishing();
    }

    private void push(Intent intent, Activity requester, int requestCode) {
        Entry below = topAlive();
        // The activity below is paused before the new one is created, in lifecycle order.
        if (below != null && below.controller.get().isResumed()) {
            below.controller.pause();
        }
        Entry e = new Entry();
        e.intent = intent;
        e.requester = requester;
        e.requestCode = requestCode;
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        // Recorded before create, so an activity that finishes in onCreate still shows in started.
        started.add(cls.getSimpleName());
        if (log) System.out.println("started: " + cls.getSimpleName());
        e.controller = Robolectric.buildActivity(cls, intent);
        stack.add(e);
        // Start, postCreate, resume and visible each follow only while the activity has not
        // finished in an earlier step.
        e.controller.create();
        if (!e.controller.get().isFinishing()) {
            e.controller.start().postCreate(null);
            if (!e.controller.get().isFinishing()) e.controller.resume().visible();
        }
        // Only a full-screen activity stops the one below. Under a dialog it stays paused but not
        // stopped, and settle later resumes it without a restart.
        if (below != null && !below.controller.get().isFinishing() && !isDialog(e.controller.get())) {
            below.controller.stop();
            below.stopped = true;
        }
    }

    private static boolean isDialog(Activity activity) {
        // Activities not derived from BaseActivity count as full screen.
        return activity instanceof BaseActivity && ((BaseActivity) activity).isDialog();
    }

    private void finishEntry(int index) {
        // Taken off the stack first, so contains below no longer finds it.
        Entry e = stack.remove(index);
        Activity activity = e.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        if (activity.isResumed()) e.controller.pause();
        // Stop is skipped if an activity above has already stopped it.
        if (!e.stopped) e.controller.stop();
        e.controller.destroy();
        // A result is delivered only to an activity that started this one for a result (code 0 or
        // more) and that is still alive and on the stack. It gets the original intent, the result
        // code and any result intent.
        if (e.requestCode >= 0 && e.requester != null && !e.requester.isFinishing()
                && contains(e.requester)) {
            shadowOf(e.requester).receiveResult(e.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    private boolean contains(Activity activity) {
        // Compares by identity, not equals.
        for (Entry e : stack) if (e.controller.get() == activity) return true;
        return false;
    }
}
