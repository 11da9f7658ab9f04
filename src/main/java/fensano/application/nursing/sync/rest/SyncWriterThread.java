package fensano.application.nursing.sync.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.sync.SyncHelper;
import fensano.application.nursing.sync.SyncListener;
import fensano.application.nursing.widget.WidgetManager;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.LogLevel;

import java.util.Date;

/**
 * SyncWriter Thread
 * Runs Background sync automatically: on service event, on app events, on Ui events by timer
 *
 */

public class SyncWriterThread extends Thread {
  private  static int pollInterval = 30000; // poll for network interval (mobile or wifi) in milliseconds
  private  static int idleTimeout = 300000; // idle timeout for activity (immediate synchronization) in milliseconds
  private  static int wifiInterval = 300000; // after this interval wlan sync will be performed; default 300 seconds
  private  static int mobileInterval = 1800000; // after this interval mobile phone sync will be performed; default 1800 seconds
  /**
   * Computed once at class load: min(1800000, 300000) = 300000 ms, the five-minute floor used by
   * syncFromService.
   */
  private  static int minInterval = Math.min(mobileInterval, wifiInterval); // minimum interval between syncs triggered by the service

  private static SyncWriterThread instance = null;
  private static SyncListener listener = null;

  private static long lastCheckTime = -1;
  /**
   * -1 makes diffLastSync = now + 1, above idleTimeout, so the first pass syncs even off Wi-Fi.
   */
  long lastSyncTime = -1;

  private volatile boolean running = false;
  /**
   * Set true after each Thread.sleep and false once the sync step is done, so it is true while a
   * sync may be running; stop() defers stopping while it is true.
   */
  private volatile boolean sleeping = false;
  private volatile boolean stopOnSyncEnd = false;
  private static DriveSyncHandler syncHandler = new DriveSyncHandler();

  private SyncWriterThread(){

  }

  public static void setListener(SyncListener listener){
    SyncWriterThread.listener = listener;
  }

  public static void clearListener(){
    listener = null;
  }

  /** Starts synchronization thread which runs periodically
   */
  public static synchronized void start(String from){

   // check if sync is enabled
    if (!SyncDatabase.getInstance().isSyncEnabled()) {
      return;
    }

    // start instance, if not already running
    if (instance == null) {
      // Only one thread exists at a time; later calls reuse it and just clear stopOnSyncEnd.
      instance = new SyncWriterThread();
      instance.stopOnSyncEnd = false;
      instance.setRunning(true, from);
      instance.start();
      AppLogger.logWithLevel("Start SyncWriter Thread", LogLevel.LOW);
    } else {
      // thread already running => reset flag to not stop the thread in case,
      // one service event has been sent until thread was sleeping
      instance.stopOnSyncEnd = false;
      AppLogger.logWithLevel("Start SyncWriter Thread - thread already running - reset stopOnSyncEnd flag", LogLevel.LOW);
    }

    // init lastSync Time, so that next sync is triggered immediately
    instance.lastSyncTime = -1;
  }

  /**
   * Stops at once only when no deferred stop is asked for and no sync is under way; otherwise the
   * thread ends after its current pass. Clearing running does not interrupt the sleep, so the loop
   * ends within pollInterval (30 s).
   */
  public static synchronized void stop(boolean stopOnSyncEnd, String from){
    if(instance != null){
      if (!stopOnSyncEnd && !instance.sleeping) {
        instance.setRunning(false, "SyncOnce: " + stopOnSyncEnd + " from: " + from);
        // Clearing instance lets start() create a new thread while the old one may still be
        // sleeping.
        instance = null;
      } else {
        instance.stopOnSyncEnd = true; // remember to stop after the current sync -> see run()
      }

      AppLogger.logWithLevel("Stop SyncWriter Thread: " + stopOnSyncEnd + " from: " + from, LogLevel.LOW);

    }
  }

  /** Stops and clears the shared thread, under the same lock as start() and stop(). */
  private static synchronized void stopInstance(String from) {
    if (instance != null){
      instance.setRunning(false, from);
      instance = null;
    }
  }

  private void setRunning(boolean running, String from) {
    this.running = running;
    AppLogger.logWithLevel("Set Running SyncWriter Thread: " + running + " from " + from, LogLevel.LOW);
  }

  private boolean isRunning(){
    return running;
  }

  public void run() {
    long diffLastSync;

    // do-while: at least one pass runs even if running was cleared right after start.
    do {
      long now = new Date().getTime();
      diffLastSync = now - lastSyncTime;


      // sync on wifi or after idleTimeout milliseconds
      if (isSyncDue(diffLastSync)) {
        // stop this thread, if result was 'wrong version'
        if (SyncHelper.isBusy()) {
          // While SyncHelper.isBusy() is true the thread clears the instance, calls onSyncEnd and
          // exits without syncing.
          AppLogger.logWithLevel("wrong version -> stop SyncWriterThread", LogLevel.LOW);
          stopInstance("WrongVersion");

          if(listener != null) {
            listener.onSyncEnd();
          }

          return;
        }

        // stop this thread, if user is not initialized
        if (SyncHelper.hasAuthError()) {
          AppLogger.logWithLevel("user not initialized -> stop SyncWriterThread", LogLevel.LOW);
          stopInstance("user not initialized");

          if(listener != null) {
            listener.onSyncEnd();
          }

          return;
        }

        if(listener != null) {
          listener.onSyncStart();
        }

        // The time is stored before syncing, so syncFromService counts failed attempts too.
        Settings2.getInstance().setLong("SyncLastTime", now, false);
        lastSyncTime = now;

        // performSync is synchronized on the single static handler, so syncs never overlap.
        SyncStatus result = syncHandler.performSync();
        SyncHelper.setSyncState(result);

        if (result.isSuccessChanged()) {
          // update Widget if new tasks could be added
          final Handler handler = new Handler(Looper.getMainLooper());
          handler.post(new Runnable() {
            @Override
            public void run() {
              WidgetManager.getInstance().buildGuiUpdate(true, true, "SyncWriterThread: SuccessChanged");
            }
          });
        }

        AppLogger.logWithLevel("SyncWriterThread: Sync successfull: " + result + " running = " + running, LogLevel.LOW);
        if(listener != null) {
          listener.onSyncEnd();
        }
      }

      sleeping = false;

      // stop thread, if it was started via syncOnce
      synchronized (SyncWriterThread.class) {
        if (stopOnSyncEnd && instance == this){
          // The break skips the sleep, so a syncOnce thread ends right after its pass.
          setRunning(false, "StopOnSyncEnd");
          instance = null; // mark thread to be stopped
          break;
        }
      }

      try {
        // An interrupt is only logged; the loop then goes on to the running check.
        Thread.sleep(pollInterval);
      } catch (InterruptedException ex) {
        AppLogger.logExceptionFor(this, "InterruptedException - Sleep", ex);
      }

      sleeping = true;
    } while (running);

  }

  private boolean isSyncDue(long diffLastSync) {
    boolean onWifi = isOnWifi();
    // On Wi-Fi every pass syncs, about every 30 s; otherwise only after more than 300000 ms since
    // the last sync.
    return onWifi || diffLastSync > idleTimeout;
  }

  private static boolean isOnWifi() {
    boolean onWifi = false;
    Context context = MyApplication.getAppContext();

    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connMgr != null) {
      NetworkInfo info = connMgr.getActiveNetworkInfo();
      if (info != null){
        // Only TYPE_WIFI counts; mobile and all other network types do not.
        onWifi = (info.getType() == ConnectivityManager.TYPE_WIFI);
      }
    }
    return onWifi;
  }

  /**
   * If no thread runs, one is started and marked to stop after its first pass; a running thread
   * keeps its periodic loop. When sync is disabled start() does nothing and stop() finds no
   * instance.
   */
  public static synchronized void syncOnce(){
    // check if already running

    boolean alreadyRunning = instance != null && instance.isRunning();

    AppLogger.logWithLevel("***********************> SyncOnce", LogLevel.LOW);

    start("SyncOnce");

    if (!alreadyRunning){
      stop(true, "SyncOnce");
    }
  }

  public static synchronized void syncFromService(){
    if (!SyncDatabase.getInstance().isSyncEnabled()) {
      return;
    }

    if (instance != null && instance.isRunning()) {
      AppLogger.logWithLevel("***********************> SyncFromService => thread already running", LogLevel.LOW);
      return;
    }

    long diffLastSync, diffLastCheck;
    long now = new Date().getTime();
    diffLastCheck = now-lastCheckTime;

    // check quickly again if search is already running/was executed
    if (diffLastCheck <= minInterval) {
      AppLogger.logWithLevel("***********************> SyncFromService => diffLastCheck to low: " + diffLastCheck, LogLevel.LOW);
      return;
    }

    long lastSync = Settings2.getInstance().getLong("SyncLastTime");
    diffLastSync = now - lastSync;
    // Example: last sync 200000 ms ago is under 300000, so nothing happens.
    if (diffLastSync <= minInterval) {
      AppLogger.logWithLevel("***********************> SyncFromService => diffLastSync to low: " + diffLastSync, LogLevel.LOW);
      return;
    }

    boolean isWifi = isOnWifi();
    // Example: 360000 ms since the last sync syncs on Wi-Fi (> 300000), but on mobile more than
    // 1800000 ms are needed.
    if (isWifi && diffLastSync > wifiInterval) {
      AppLogger.logWithLevel("***********************> SyncFromService WLAN", LogLevel.LOW);
      syncOnce();
    } else if (!isWifi && diffLastSync > mobileInterval) {
      AppLogger.logWithLevel("***********************> SyncFromService MOBILE", LogLevel.LOW);
      syncOnce();
    } else {
      AppLogger.logWithLevel("***********************> SyncFromService isWifi: " + isWifi + ", diffLastSync: " + diffLastSync + " => do not sync yet", LogLevel.LOW);
    }
  }
}
