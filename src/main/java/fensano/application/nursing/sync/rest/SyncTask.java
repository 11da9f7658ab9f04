/*
 * Base for the sync background tasks: each instance carries the calling sync activity and its
 * Google credential, and builds its own Drive client. Subclasses report outcomes through
 * activity.onSyncResult. They read progressDialog, which stays null until
 * SyncProgressbarDialog.onCreate calls setProgressDialog.
 */
package fensano.application.nursing.sync.rest;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.sync.SyncHelper;

import java.util.List;

public abstract class SyncTask extends AsyncTask<Void, Void, List<String>> {
    protected final SyncBaseActivity activity;
    protected final GoogleAccountCredential credential;
    protected Drive drive = null;
    SyncProgressbarDialog progressDialog = null;

    public SyncTask(GoogleAccountCredential credential, SyncBaseActivity activity) {
        this.activity = activity;
        this.credential = credential;
        final HttpTransport transport = AndroidHttp.newCompatibleTransport();
        final JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        // The client uses Android's compatible HTTP transport, Jackson for JSON, the credential
        // for authorization, the app name from resources, and a root URL applied by
        // SyncHelper.withRootUrl.
        this.drive = SyncHelper.withRootUrl(new Drive.Builder(transport, jsonFactory, credential).setApplicationName(MyApplication.getAppContext().getString(R.string.app_name))).build();
    }

    public void setProgressDialog(SyncProgressbarDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

}
