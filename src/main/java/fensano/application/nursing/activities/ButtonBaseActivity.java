/*
 * Shared base for the app's main screens. It wraps each subclass layout in a common page with
 * navigation, registers the screen as a database observer, and on every resume decides which
 * notice bars to show: storage permission, translation help, store review and Drive sync problems.
 * It also drives the export flow. The user picks an export type and configures it, the files are
 * written into a fresh subfolder of the export cache, and the result is shared through the app's
 * content provider with chooser intents. Each step is another activity whose result comes back
 * through onActivityResult, matched against the ordinal of an ActivityRequestCode value.
 */
package fensano.application.nursing.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import fensano.application.nursing.R;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.exchange.ExportImportManager;
import fensano.application.nursing.measurement.MeasurementType;
import fensano.application.nursing.model.EntryListener;
import fensano.application.nursing.navigation.ConfigureExportGraphActivity;
import fensano.application.nursing.navigation.ConfigureExportMeasurementGraphActivity;
import fensano.application.nursing.navigation.ExportSelectionActivity;
import fensano.application.nursing.navigation.NavigationController;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.sync.SyncHelper;
import fensano.application.nursing.sync.rest.DriveSyncHandler;
import fensano.application.nursing.sync.rest.SyncWriterThread;
import fensano.library.utilities.ActivityStack;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.FileHelper;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.filedialog.ChooseFile;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Abstract: subclasses supply the page body through getLayoutId and may override onSessionChanged.
 * Implementing EntryListener is what lets onCreate register the screen with the SQL database.
 */
public abstract class ButtonBaseActivity extends BaseActivity implements EntryListener {

	protected final ExportImportManager exportManager;
	/**
	 * Stays null until onCreate builds it, which is why onResume, onPause and onBackPressed check
	 * for null before using it.
	 */
	private NavigationController navigationHelper;
	/**
	 * True from onResume until onPause and false otherwise, including before the first resume.
	 */
	protected boolean resumed;
	private LanguageManager languageManager;

	public ButtonBaseActivity() {
		this.exportManager = ExportImportManager.getInstance();
		this.navigationHelper = null;
		this.resumed = false;
		// Shared singleton; the Settings2 passed here matters only if this is the first
		// getInstance call in the process.
		this.languageManager = LanguageManager.getInstance(Settings2.getInstance());
	}

	/**
	 * Passed to NavigationController in onCreate: the layout of this screen's page body.
	 */
	protected abstract int getLayoutId();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The common page frame is set before the NavigationController is created and asked to set
		// up views for the subclass layout.
		this.setContentView(R.layout.page_base);
		AppLogger.trackActivityStart(this);

		navigationHelper = new NavigationController(this, this.getLayoutId());
		navigationHelper.setUpViews();

		// Paired with removeObserver in onDestroy, so a destroyed screen is not left registered
		// with the database.
		DatabaseRegistry.getInstance().getSqlDatabase().addObserver(this);
		// Calls the subclass hook once at creation, so the screen fills itself as if the profile
		// had just been updated.
		this.onSessionChanged(EntryListener.Change.ProfileUpdated);

		// The Undefined request code means no branch of onActivityResult reacts when the EULA
		// screen returns.
		if (CheckEulaActivity.needsEulaDialog()) {
			CheckEulaActivity.launchForResult(this, ActivityRequestCode.Undefined);
		}
	}

	@Override
	protected void onDestroy() {
		DatabaseRegistry.getInstance().getSqlDatabase().removeObserver(this);
		AppLogger.trackActivityStop(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Zero animation resources suppress the transition animation when moving between these
		// screens.
		this.overridePendingTransition(0, 0);
		resumed = true;
		AppLogger.flushLogStore();

		// the review part is only offered when no other info part is shown
		if (!(updateSdRightPart() || updateLanguagePart())) {
			// Reached only when neither bar was shown. Because || short-circuits,
			// updateLanguagePart is skipped whenever the storage bar is showing, and the language
			// bar keeps whatever visibility it had.
			updateReviewPart();
		}

		if (navigationHelper != null) {
			navigationHelper.startListening();
		}
		// Paired with SyncWriterThread.stop in onPause; onActivityResult also starts it after a
		// Drive reconnect.
		SyncWriterThread.start("ButtonBaseActivity: onResume");
		updateDriveSyncPart();
	}

	@Override
	protected void onPause() {
		// The writer is stopped before resumed is cleared and the navigation controller stops
		// listening.
		SyncWriterThread.stop(false, "ButtonBaseActivity: onPause");
		resumed = false;
		if (navigationHelper != null) {
			navigationHelper.stopListening();
		}
		super.onPause();
	}

	/**
	 * Shows the Drive bar only when there is a problem and a network connection. A problem is sync
	 * settings that disagree or a stored authentication error; otherwise the bar is hidden.
	 */
	private void updateDriveSyncPart() {
		final View connectDrivePart = this.findViewById(R.id.ConnectDrivePart);

		boolean errorAuth = Settings2.getInstance().getBoolean(Settings2.KeyErrorAuth);

		String currentSyncEmail = Settings2.getInstance().getString("SyncAccountName");
		boolean hasValidSyncEmail = currentSyncEmail != null && !currentSyncEmail.isEmpty();

		boolean settingEnabled = Settings2.getInstance().getBoolean("SyncEnabled");
		// True when exactly one of these holds: SyncEnabled, or a non-empty SyncAccountName. For
		// example, sync enabled with an empty name is invalid, and so is sync disabled while a
		// name is still stored.
		boolean invalidSyncState = (settingEnabled && !hasValidSyncEmail)
				|| (!settingEnabled && hasValidSyncEmail);
		// With no network the bar stays hidden even when there is a problem, since the reconnect
		// button could not work offline.
		if ((!invalidSyncState && !errorAuth) || !SyncHelper.isNetworkConnected()) {
			connectDrivePart.setVisibility(View.GONE);
		}
		else {
			connectDrivePart.setVisibility(View.VISIBLE);
			final View stopButton = connectDrivePart.findViewById(R.id.Button_Stop_Syncing);
			final View connectButton = connectDrivePart.findViewById(R.id.Button_Connect_Again);
			final View okButton = connectDrivePart.findViewById(R.id.Drive_OK);

			// An invalid state wins over an auth error. It offers only OK and turns sync off at
			// once, putting both setting values into the reason string.
			if (invalidSyncState) {
				stopButton.setVisibility(View.GONE);
				connectButton.setVisibility(View.GONE);
				okButton.setVisibility(View.VISIBLE);
				SyncDatabase.getInstance().setSyncEnabled(false, "InvalidSyncState: " + settingEnabled + " - " + currentSyncEmail);
			}
			else if (errorAuth) {
				stopButton.setVisibility(View.VISIBLE);
				connectButton.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.GONE);
			}

			// Listeners are attached to all three buttons, whichever of them is visible.
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					AppLogger.reportErrorAndStore("DriveAuth", "OKPressed");
					connectDrivePart.setVisibility(View.GONE);
				}
			});
			stopButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					AppLogger.reportErrorAndStore("DriveAuth", "StopPressed");
					SyncDatabase.getInstance().setSyncEnabled(false, "DriveAuth: StopSyncButtonPressed");
					// Clearing the error flag keeps the bar hidden on later resumes now that sync
					// is off.
					Settings2.getInstance().setBoolean(Settings2.KeyErrorAuth, false, false);
					connectDrivePart.setVisibility(View.GONE);
				}
			});
			connectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					AppLogger.reportErrorAndStore("DriveAuth", "ConnectAgainPressed");
					Settings2.getInstance().setBoolean(Settings2.KeyErrorAuth, false, false);

		            // connectToDrive runs on a separate thread, so the click handler returns at
		            // once and the bar is hidden without waiting for the connection.
		            Thread t = new Thread(new Runnable() {
		                @Override
		                public
		                void run() {
		        			DriveSyncHandler drive = new DriveSyncHandler();
		        			try {
								drive.connectToDrive();
		    				}
		        			catch (UserRecoverableAuthIOException e) {
								// The exception carries an intent the user can act on. Its result
								// returns under UserRecoveryExceptionConnect, which clears the
								// error flag, restarts the writer and redraws this bar.
								ButtonBaseActivity.this.startActivityForRequest(e.getIntent(), ActivityRequestCode.UserRecoveryExceptionConnect);
		                    }
		                }
		            });
		            t.start();
					connectDrivePart.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Returns true when the review bar is shown.
	 */
	private boolean updateReviewPart() {
		boolean updating = false;
		final View reviewPart = this.findViewById(R.id.ReviewPart);

		boolean showReviewPart = Settings2.getInstance().getBoolean("ShowReviewPart");

		if (showReviewPart) {
			final long rememberNextTime = Settings2.getInstance().getLong("ReviewNextRemember");
			if (rememberNextTime < 0) { // activated for the first time
				// A negative stored time means no reminder has been set yet. In that case the bar
				// waits until at least 300 entries exist: 299 entries keeps it hidden, 300 shows
				// it.
				final int entryCount = DatabaseRegistry.getInstance().getEntryRouter().countEntries();
				AppLogger.logMessage("entryCount = " + entryCount);
				if (entryCount < 300) {
					showReviewPart = false;
				}
			}
			else if (new Date(rememberNextTime).after(new Date())) {
				// A stored time still in the future means the user chose later and the seven days
				// have not yet passed.
				showReviewPart = false;
			}
		}

		if (showReviewPart) {
			reviewPart.setVisibility(View.VISIBLE);
			updating = true;

			final View remindLaterButton = this.findViewById(R.id.Button_Remember_Later);
			final View remindNeverButton = this.findViewById(R.id.Button_Remember_No);
			final View reviewButton = this.findViewById(R.id.Button_Review);

			remindLaterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DAY_OF_YEAR, 7); // set to 7 days from now on

					// Stored in milliseconds; on a later resume the bar reappears only once that
					// moment has passed.
					Settings2.getInstance().setLong("ReviewNextRemember", cal.getTime().getTime(), false);
					AppLogger.reportErrorAndStore("Review", "RememberLater");
					reviewPart.setVisibility(View.GONE);
				}
			});

			remindNeverButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Turning ShowReviewPart off hides the bar on every later resume, whatever the
					// reminder time.
					Settings2.getInstance().setBoolean("ShowReviewPart", false, false);
					AppLogger.reportErrorAndStore("Review", "Hide");
					reviewPart.setVisibility(View.GONE);
				}
			});

			reviewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ "fensano.application.nursing"));
					try {
						ButtonBaseActivity.this.startActivity(i);
					}
					catch (final ActivityNotFoundException e) {}
					// Runs even when no app can open the market URI, because that exception is
					// ignored. So the bar is not offered again after this button either way.
					Settings2.getInstance().setBoolean("ShowReviewPart", false, false);
					AppLogger.reportErrorAndStore("Review", "Review");
					reviewPart.setVisibility(View.GONE);
				}
			});
		}
		else {
			reviewPart.setVisibility(View.GONE);
		}
		return updating;
	}

	/**
	 * Returns true when the storage permission bar is shown. While ShowSDRightPart is on but fewer
	 * than 20 entries exist, nothing changes and it returns false.
	 */
	private boolean updateSdRightPart() {
		boolean updating = false;
		boolean showSdInfoPart = Settings2.getInstance().getBoolean("ShowSDRightPart");
		if (!showSdInfoPart) {
			findViewById(R.id.ShowSDRightPart).setVisibility(View.GONE);
		}
		else if (DatabaseRegistry.getInstance().getEntryRouter().countEntries() >= 20) {
			if (SyncHelper.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				// Permission already granted: the setting is switched off, so later resumes hide
				// the bar without counting entries.
				Settings2.getInstance().setBoolean("ShowSDRightPart", false, false);
				AppLogger.reportErrorAndStore("SDRight", "permission already set");
			}
			else {
				updating = true;
				final View showSDRightPart = this.findViewById(R.id.ShowSDRightPart);
				showSDRightPart.setVisibility(View.VISIBLE);

				final View btnNo = this.findViewById(R.id.Button_No);
				btnNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						Settings2.getInstance().setBoolean("ShowSDRightPart", false, false);
						AppLogger.reportErrorAndStore("SDRight", "false");
						showSDRightPart.setVisibility(View.GONE);
					}
				});

				final View btnYes = this.findViewById(R.id.Button_Yes);
				btnYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The request uses the Undefined code, so onRequestPermissionsResult
						// ignores its outcome. The setting below is cleared whether or not the
						// user grants the permission.
						SyncHelper.checkAndRequestPermissions(ButtonBaseActivity.this, ActivityRequestCode.Undefined,
								"android.permission.WRITE_EXTERNAL_STORAGE");

						Settings2.getInstance().setBoolean("ShowSDRightPart", false, false);
						AppLogger.reportErrorAndStore("SDRight", "true");
						showSDRightPart.setVisibility(View.GONE);
					}
				});
			}
		}
		return updating;
	}

	/**
	 * Returns true when the translation bar is shown. That needs ShowLanguage, at least 20
	 * entries, and a device language that checkTranslationState reports as under-translated.
	 */
	private boolean updateLanguagePart() {
		boolean updating = false;
		boolean showLanguagePart = Settings2.getInstance().getBoolean("ShowLanguage");
		if (!showLanguagePart) {
			findViewById(R.id.ShowLanguagePart).setVisibility(View.GONE);
		}
		else if (DatabaseRegistry.getInstance().getEntryRouter().countEntries() >= 20) {
			final String language = Locale.getDefault().getLanguage();
			// While no fresh status is stored, this returns false and starts a status fetch, so
			// the bar can only appear on a later resume.
			boolean needsTranslation = languageManager.checkTranslationState(language);
			if (needsTranslation) {
				updating = true;
				final View languagePart = this.findViewById(R.id.ShowLanguagePart);
				languagePart.setVisibility(View.VISIBLE);

				final TextView text = (TextView) this.findViewById(R.id.LanguageText);
				// Fills the {Language} placeholder with the English name held by LanguageManager,
				// for example French for fr.
				text.setText(this.getString(R.string.label_translate).replace("{Language}",
						languageManager.getLanguageName(language)));

				final View btnNo = this.findViewById(R.id.Language_Button_No);
				btnNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						Settings2.getInstance().setBoolean("ShowLanguage", false, false);
						AppLogger.reportErrorAndStore("Language", "No");
						languagePart.setVisibility(View.GONE);
					}
				});

				final View btnYes = this.findViewById(R.id.Language_Button_Yes);
				btnYes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						Settings2.getInstance().setBoolean("ShowLanguage", false, false);
						AppLogger.reportErrorAndStore("Language", "Yes");
						languagePart.setVisibility(View.GONE);
						try {
							final Intent intentLanguage = new Intent(Intent.ACTION_VIEW);
							// Opens the language's translation page in whatever app handles the
							// URL. A missing handler is ignored, and the setting has already been
							// cleared above.
							intentLanguage.setData(Uri.parse(languageManager.getTranslationUrl(language)));
							ButtonBaseActivity.this.startActivity(intentLanguage);
						}
						catch (final ActivityNotFoundException e) {}
					}
				});
			}
		}
		return updating;
	}

	/**
	 * Export sequence: empty the export cache directory and make a fresh named subfolder, let
	 * ExportImportManager write into it, then show the progress dialog under the Export request
	 * code, which onActivityResult handles.
	 */
	private void exportMeasurements(final boolean singleFile, final Date dateStart, final Date dateEnd,
			final SessionListener.SessionType sessionType, final long profileId) {
		AppLogger.reportErrorAndStore("export", "export measurement");
		final String exportPath = FileHelper.getExportCacheDirectory();
		final String folderName = FileHelper.buildExportName();
		// Nothing is exported when the cache directory is missing; createExportFolder has already
		// shown the error dialog.
		final boolean success = this.createExportFolder(exportPath, folderName);
		if (success) {
			exportManager.exportChartPages(new File(exportPath, folderName), singleFile, dateStart, dateEnd,
					sessionType, profileId);
			ProgressbarDialog.show(this, ProgressbarDialog.ProgressbarMode.Export, "text/csv", exportPath, folderName, ActivityRequestCode.Export);
		}
	}

	/**
	 * Same sequence as exportMeasurements, for one measurement type over the given number of
	 * years.
	 */
	private void exportMeasurementGraph(final long profileId, final MeasurementType measurementType, final int years) {
		AppLogger.reportErrorAndStore("export", "export measurement graph");
		final String exportPath = FileHelper.getExportCacheDirectory();
		final String folderName = FileHelper.buildExportName();
		final boolean success = this.createExportFolder(exportPath, folderName);
		if (success) {
			exportManager.exportMeasurementGraph(new File(exportPath, folderName), profileId, measurementType, years);
			ProgressbarDialog.show(this, ProgressbarDialog.ProgressbarMode.Export, "text/csv", exportPath, folderName, ActivityRequestCode.Export);
		}
	}

	/**
	 * Same sequence, writing the whole data set as CSV.
	 */
	private void exportDatabase() {
		AppLogger.reportErrorAndStore("dialog", "export data");
		final String exportPath = FileHelper.getExportCacheDirectory();
		final String folderName = FileHelper.buildExportName();
		final boolean success = this.createExportFolder(exportPath, folderName);
		if (success) {
			exportManager.exportAllCsv(new File(exportPath, folderName));
			ProgressbarDialog.show(this, ProgressbarDialog.ProgressbarMode.Export, "text/csv", exportPath, folderName, ActivityRequestCode.Export);
		}
	}

	/**
	 * Dispatches on the request code's enum ordinal. The first four branches are checked whatever
	 * data holds; the type-selection and share branches are reached only when data is non-null.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == ActivityRequestCode.UserRecoveryExceptionConnect.ordinal()) {
			// Clears the auth error, then redraws the Drive bar, which now shows only if the sync
			// settings still disagree.
			Settings2.getInstance().setBoolean(Settings2.KeyErrorAuth, false, false);
			SyncWriterThread.start("ConnectedAgain");
			updateDriveSyncPart();
		}
		else if (requestCode == ActivityRequestCode.Edit.ordinal()) {
			// Coming back from the edit screen re-runs the subclass refresh hook.
			this.onSessionChanged(EntryListener.Change.ProfileUpdated);
		}
		else if (requestCode == ActivityRequestCode.ConfigureExportGraph.ordinal()) {
			if (resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
				final boolean singleFile = data.getBooleanExtra("SingleFile", true);
				final long sDateTime = data.getLongExtra("StartTime", -1);
				final long eDateTime = data.getLongExtra("EndTime", -1);
				// A missing or non-positive time becomes null. For example, an absent StartTime
				// defaults to -1 and gives a null start date.
				final Date sDate = sDateTime > 0 ? new Date(sDateTime) : null;
				final Date eDate = eDateTime > 0 ? new Date(eDateTime) : null;
				// When the extras are absent, the session type falls back to Nursing and the
				// profile to the currently active one.
				final int sType = data.getIntExtra("SessionType", SessionListener.SessionType.Nursing.ordinal());
				SessionListener.SessionType sessionType = SessionListener.SessionType.fromOrdinal(sType);
				final long profileId = data.getLongExtra("Profile", Navigator.getInstance().getActiveProfileId());
				this.exportMeasurements(singleFile, sDate, eDate, sessionType, profileId);
			}
		}
		else if (requestCode == ActivityRequestCode.ConfigureExportMeasurementGraph.ordinal()) {
			if (resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
				// Defaults to 5 years and Weight. The type is carried as its getValue number and
				// decoded with fromValue.
				final int years = data.getIntExtra("NumberYears", 5);
				final int measurementOrdinal = data.getIntExtra("MeasurementType",
						MeasurementType.Weight.getValue());
				final MeasurementType measurementType = MeasurementType.fromValue(measurementOrdinal);
				long profileId = data.getLongExtra("Profile", Navigator.getInstance().getActiveProfileId());
				this.exportMeasurementGraph(profileId, measurementType, years);
			}
		}
		else if (data != null) {
			if (requestCode == ActivityRequestCode.SelectExportType.ordinal()) {
				// Data exports everything, MeasurementGraph opens its configuration, and any other
				// result code opens the chart configuration.
				if (resultCode == ActivityResultCode.Data.ordinal()) {
					exportDatabase();
				}
				else if (resultCode == ActivityResultCode.MeasurementGraph.ordinal()) {
					ConfigureExportMeasurementGraphActivity.start(this, ActivityRequestCode.ConfigureExportMeasurementGraph);
				}
				else {
					ConfigureExportGraphActivity.start(this, ActivityRequestCode.ConfigureExportGraph);
				}
			}
			else if (requestCode == ActivityRequestCode.Export.ordinal()) {
				// The progress dialog's result says where the files were written; they are shared
				// from that folder.
				final String baseExportPath = data.getStringExtra("BaseExportPath");
				final String folderName = data.getStringExtra("FolderName");
				final String mimeType = data.getStringExtra("MimeType");
				checkAndShareExport(baseExportPath, folderName, mimeType);
			}
		}
	}

	/**
	 * Decides by checking the permission again rather than reading grantResults. Other request
	 * codes, including Undefined, do nothing here.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == ActivityRequestCode.PermissionExport.ordinal()) {
			if (SyncHelper.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				ExportSelectionActivity.start(this, ActivityRequestCode.SelectExportType);
			}
		}
		else if (requestCode == ActivityRequestCode.PermissionImport.ordinal()) {
			if (SyncHelper.hasPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
				ChooseFile.start(this, ChooseFile.ChooseFileMode.Load, "csv");
			}
		}
	}

	/**
	 * An empty folder counts as a failed export. Exactly one file is shared with ACTION_SEND, and
	 * two or more with ACTION_SEND_MULTIPLE.
	 */
	private void checkAndShareExport(final String baseExportPath, final String folderName, final String mimeType) {
		final File pathFolder = new File(baseExportPath, folderName);
		if (!pathFolder.exists()) {
			AppLogger.reportError("BaseActivity", "ExportFailed: Folder for export was not created: "
							+ pathFolder.getAbsolutePath());
			CustomAlertDialog.show(
					this,
					R.string.label_error,
					R.string.label_error_export_failed,
					ActivityRequestCode.Undefined, true, false, false);
		}
		else {
			final String[] files = pathFolder.list();
			if (files.length == 0) {
				AppLogger.reportError("BaseActivity", "ExportFailed: No file was found in export folder: "
								+ pathFolder.getAbsolutePath());
				CustomAlertDialog.show(
						this,
						R.string.label_error,
						R.string.label_error_export_failed,
						ActivityRequestCode.Undefined, true, false, false);
			}
			else if (files.length == 1) {
				this.shareSingleFile(folderName, files[0], mimeType);
			}
			else {
				this.shareMultipleFiles(folderName, files, mimeType);
			}
		}
	}

	private void shareSingleFile(final String folderName, final String fileName, final String mimeType) {
		// The chooser lets the user pick the target app; the app name becomes the message subject.
		final Uri uri = getExportUri(folderName, fileName);
		final Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
		shareIntent.setType(mimeType);
		this.startActivity(Intent.createChooser(
				shareIntent, this.getResources().getText(R.string.label_export_title)));
	}

	private void shareMultipleFiles(final String folderName, final String[] files, final String mimeType) {
		final ArrayList<Uri> uris = new ArrayList<Uri>();
		// One content URI per file name, all in the same export subfolder.
		for (String file : files) {
			uris.add(getExportUri(folderName, file));
		}
		final Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.app_name));
		shareIntent.setType(mimeType);
		this.startActivity(Intent.createChooser(
				shareIntent, this.getResources().getText(R.string.label_export_title)));
	}

	private Uri getExportUri(final String folderName, final String fileName) {
		return Uri.parse("content://fensano.application.nursing.provider/"
				+ folderName + File.separator + fileName);
	}

	/**
	 * Requires the export cache directory to exist already; it is not created here. On success,
	 * every earlier export in it is deleted before the new subfolder is made.
	 */
	private boolean createExportFolder(final String exportPath, final String folderName) {
		boolean result = false;
		final File pathFolder = new File(exportPath);
		if (!pathFolder.exists()) {
			AppLogger.reportError("BaseActivity", "ExportFailed: Cannot create folder: "
							+ pathFolder.getAbsolutePath());
			CustomAlertDialog.show(
					this,
					R.string.label_error,
					R.string.label_error_export_failed,
					ActivityRequestCode.Undefined, true, false, false);
		}
		else {
			FileHelper.deleteContents(pathFolder);
			final String innerFolder = pathFolder.getAbsolutePath() + File.separator + folderName;
			final File innerFile = new File(innerFolder);
			innerFile.mkdirs();
			// Success is reported once mkdirs has been called; checkAndShareExport later shows the
			// error if the folder does not exist.
			result = true;
		}
		return result;
	}

	/**
	 * Empty default; subclasses override it to react to database or profile changes.
	 */
	@Override
	public void onSessionChanged(final EntryListener.Change type) {
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open navigation menu. Otherwise it finishes every activity tracked
		// by ActivityStack instead of returning to the previous screen.
		if (navigationHelper == null || !navigationHelper.closeMenuIfOpen()) {
			ActivityStack.getInstance().finishAll();
		}
	}
}
