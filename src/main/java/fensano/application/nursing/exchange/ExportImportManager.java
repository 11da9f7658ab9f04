package fensano.application.nursing.exchange;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.SessionListener;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.alarms.TodoAlarmManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.database.CompositeDatabase;
import fensano.application.nursing.database.EventDatabase;
import fensano.application.nursing.database.FoodEntryDatabase;
import fensano.application.nursing.database.SqlDatabase;
import fensano.application.nursing.database.SyncDatabase;
import fensano.application.nursing.measurement.MeasurementType;
import fensano.application.nursing.measurement.graph.MeasurementGraphView;
import fensano.application.nursing.measurement.graph.MeasurementGraphViewHead;
import fensano.application.nursing.measurement.graph.MeasurementGraphViewLength;
import fensano.application.nursing.measurement.graph.MeasurementGraphViewWeight;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.BreastfeedingEntry;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EventEntry;
import fensano.application.nursing.model.FeedingEntry;
import fensano.application.nursing.model.FoodItem;
import fensano.application.nursing.model.FoodSource;
import fensano.application.nursing.model.MeasurementEntry;
import fensano.application.nursing.model.PumpingEntry;
import fensano.application.nursing.model.Record;
import fensano.application.nursing.model.SleepingEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.application.nursing.services.CopyDatabaseService;
import fensano.application.nursing.view.graphview.NursingGraphView;
import fensano.application.nursing.widget.WidgetManager;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;
import fensano.library.utilities.common.ExceptionFormatter;
import fensano.library.utilities.common.FileHelper;
import fensano.library.utilities.dialog.CustomAlertDialog;
import fensano.library.utilities.filedialog.ProgressbarDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton handler that imports or exports records from/to csv and png files
 */
public class ExportImportManager implements CancelCheck {

	/**
	 * Pixel size of one exported chart page. In paged mode pageHeight also caps the bitmap height.
	 */
	private static int pageWidth = 1024;
	private static int pageHeight = 724;

	/**
	 * Created on first access by getInstance.
	 */
	private static ExportImportManager instance = null;
	private ProgressbarDialog progressDialog = null;
	/**
	 * Per category, maps group ids from the import file to the ids created for them. Cleared at
	 * the start of each import.
	 */
	private Map<Category, Map<Long, Long>> idCache = new HashMap<>();
	private Thread worker = null;
	private ProgressbarDialog.ProgressbarMode progressMode = ProgressbarDialog.ProgressbarMode.Import;
	private NursingGraphView chartView = null;

	/**
	 * Separate from the instance monitor, so requestStop and isStopRequested never wait for a
	 * synchronized method such as processImportLine.
	 */
	private final Object stopLock = new Object(); // to protect stopRequested
	/**
	 * At least three integer digits with grouping: 5 becomes "005", and from 1000 on a locale
	 * grouping separator is inserted.
	 */
	private DecimalFormat indexFormat = new DecimalFormat(",000");
	private boolean stopRequested = false;
	// set when a stop request was consumed during the current chart export
	private volatile boolean stopSeen = false;
	private SqlDatabase database = DatabaseRegistry.getInstance().getSqlDatabase();

	/**
	 * Access the singleton instance
	 * @return singleton instance
	 */
	public static ExportImportManager getInstance() {
		if (instance == null) {
			instance = new ExportImportManager();
		}
		return instance;
	}

	/**
	 * Hidden constructor for singleton
	 */
	private ExportImportManager() {}

	/**
	 * Export all data into csv file
	 * @param targetDirectory directory to write to
	 */
	public synchronized void exportAllCsv(final File targetDirectory) {
		// Read by confirmCancel to pick the export or import message.
		progressMode = ProgressbarDialog.ProgressbarMode.Export;
		worker = new Thread() {
			public void run() {
				super.run();
				// wait till the progress dialog, that shows the progress, was initialized
				while (progressDialog == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (progressDialog != null) {
					progressDialog.setLabel(MyApplication.getAppContext().getResources().getString(R.string.label_export_title));
				}
				OutputStream ostream = null;
				try {
					// open file
					int count = 0;
					String filename = FileHelper.buildExportFileName("csv");
					String path = targetDirectory.getAbsoluteFile() + File.separator + filename;
					ostream = new FileOutputStream (path);

					// write food items and sources
					FoodEntryDatabase fdb = FoodEntryDatabase.getInstance();
					// Food items come first, each followed by its own sources. The importer
					// accepts a file only if its first line is type 13, 7 or 18. Lines are
					// imported in file order, and item and source lines share foodItemIdMap.
					for (FoodItem item : fdb.getAllItems()) {
						ostream.write(item.serialize().getBytes());
						for (FoodSource source : fdb.getUnits(item.getId())) {
							ostream.write(source.serialize().getBytes());
						}
					}

					List<Record> todoList = new ArrayList<>();
					List<Entry> entries = new ArrayList<>();
					// write data of each profile
					for (EntryRecord profile : database.getAllProfiles()) {
						if (profile != null) {
							// write profile
							ostream.write(profile.toLine().getBytes());
							// collect entries
							entries.addAll(DatabaseRegistry.getInstance().getEntryRouter()
									.getEntries(profile.getId(), new Category[]{Category.Food, Category.Sleeping,
											Category.Pumping, Category.Event, Category.Measurement}));
							// collect todo
							todoList.addAll(TodoAlarmManager.getInstance().getAlarmsForProfile(profile.getId()));
						}
					}

					// write events and activities
					for (Baby activity : EventDatabase.getInstance().getEventTypes(-1)) {
						ostream.write(activity.serialize().getBytes());
					}
					// write todo
					for (Record todo : todoList) {
						ostream.write(todo.serialize().getBytes());
					}

					// write entries
					int entryCount = entries.size();
					for (Entry entry : entries) {
						// check user break
						if (isStopRequested()) {
							ostream.flush();
							ostream.close();
							return;
						}
						// update progress
						int progressValue = Math.min(99, Math.max(0,(int)((double)count/entryCount*100.0) ));
						if (progressDialog != null) {
							progressDialog.updateProgress(progressValue);
						}

						// write line to file
						ostream.write(entry.serialize().getBytes());
						count ++;
					}
					// finish export and notify activity to show final message
					ostream.flush();
					ostream.close();
					if (progressDialog != null) {
						progressDialog.updateProgress(100);
					}
				} catch (Exception ex) {
					ExceptionFormatter.logException(ex);
					if (ostream != null) {
						try {
							ostream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		worker.start();
	}

	/**
	 * Store page charts as png files into directory
	 * @param targetDirectory target dir for files
	 * @param typeWeek true: one image for the whole range, false: one image per page
	 * @param startDate first date of range
	 * @param endDate last date of range
	 * @param sessionType type of sessions to include
	 * @param profileId selected profile
	 */
	public synchronized void exportChartPages(final File targetDirectory, final boolean typeWeek, final Date startDate,
					final Date endDate, final SessionListener.SessionType sessionType, final long profileId) {
		stopSeen = false;
		// start export thread
		progressMode = ProgressbarDialog.ProgressbarMode.Export;
		worker = new Thread() {
			public void run() {
				super.run();
				// wait till the progress dialog, that shows the progress, was initialized
				while (progressDialog == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (progressDialog != null) {
					progressDialog.setLabel(MyApplication.getAppContext().getResources().getString(R.string.label_export_title));
				}
				// write pages
				try {
					// Kept in a field so setProgressDialog can hand a later dialog to the running
					// chart.
					chartView = new NursingGraphView(MyApplication.getAppContext());
					chartView.loadRecords(sessionType);
					chartView.setProgressbarDialog(progressDialog);
					// Lets the chart poll isStopRequested while drawing.
					chartView.setCheckStopFlag(ExportImportManager.this);
					// initialize chart dimensions
					int lineHeight = chartView.getLineHeight();
					int headlineHeight = chartView.getHeadlineHeight();
					int legendHeight = chartView.getLegendHeight();
					// Height left for chart lines on one page.
					int graphHeight = pageHeight - legendHeight - headlineHeight;
					int numberLines = DateHelper.getInstance().daysBetween(startDate, endDate);
					// set positions
					int bitmapHeight = numberLines * lineHeight + legendHeight + headlineHeight;
					int linesOnPage;
					int startLine;
					// With typeWeek the do-while body runs exactly once. startLine stays -1 and -1
					// < -1 is false, so one bitmap of the full height holds every line.
					if (typeWeek) {
						// a single image with all lines
						numberLines = -1;
						linesOnPage = 0;
						startLine = -1;
					} else {
						// Counts whole lines that fit below headline and legend. For example, page
						// 724, headline 50, legend 54 and line height 20 give 620 / 20 = 31 lines
						// per page.
						linesOnPage = (int) Math.floor((double) graphHeight / lineHeight);
						bitmapHeight = Math.min(pageHeight, bitmapHeight);
						startLine = 0;
					}
					// write one or more pages
					int pageIndex = 0;
					String currentFile;
					String exportFile;
					String filename = FileHelper.buildExportFileName("");
					// Pages advance by linesOnPage until startLine reaches numberLines. For
					// example, 45 lines at 31 per page draw the ranges 0..31 and 31..62, giving
					// two files.
					do {
						// create a new bitmap...
						Bitmap image = Bitmap.createBitmap(pageWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
						// prepare for drawing
						Canvas canvas = new Canvas(image);
						canvas.drawColor(Color.WHITE);
						// layout and draw graph
						chartView.layout(0, 0, pageWidth, bitmapHeight);
						chartView.drawRange(canvas, startLine, startLine+linesOnPage, startDate, endDate, sessionType,
								profileId);
						// next page
						startLine = startLine + linesOnPage;
						// show infotext
						try {
							if (progressDialog != null) {
								progressDialog.setLabel(MyApplication.getAppContext().getResources()
										.getString(R.string.label_export_title) + " " + (pageIndex + 1));
							}
							// write file to filesystem
							currentFile = filename + "_" + indexFormat.format(pageIndex) + ".png";
							exportFile = targetDirectory.getAbsoluteFile() + File.separator + currentFile;
							FileOutputStream outStream = new FileOutputStream(exportFile);
							image.compress(Bitmap.CompressFormat.PNG, 90, outStream);
							outStream.close();
							// next page index
							pageIndex ++;
						} catch (Exception ex) {
							AppLogger.reportError("BaseActivity",
									"cannot create bitmap: " + ex.getLocalizedMessage());
						}
					} while (startLine < numberLines && !isStopRequested() && !stopSeen);
					// complete progress
					if (progressDialog != null) {
						progressDialog.updateProgress(100);
					}
					// Cleared so setProgressDialog no longer forwards to a finished chart.
					chartView = null;
				} catch (Exception ex) {
					ExceptionFormatter.logException(ex);
				}
			}
		};
		worker.start();
	}

	/**
	 * Export measurement history into png file
	 * @param targetDirectory directory to write to
	 * @param profileId selected profile
	 * @param type type of measurements
	 * @param years range of years
	 */
	public synchronized void exportMeasurementGraph(final File targetDirectory, final long profileId,
													final MeasurementType type, final int years) {
		// start export thread
		progressMode = ProgressbarDialog.ProgressbarMode.Export;
		worker = new Thread() {
			public void run() {
				super.run();
				Resources resources = MyApplication.getAppContext().getResources();
				// wait till the progress dialog, that shows the progress, was initialized
				while (progressDialog == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (progressDialog != null) {
					progressDialog.setLabel(MyApplication.getAppContext().getResources().getString(R.string.label_export_title));
				}
				// write pages
				try {
					// A missing profile or an unknown type ends the export in the last branch
					// without writing a file.
					EntryRecord baby = DatabaseRegistry.getInstance().getSqlDatabase().getProfile(profileId);
					String filename;
					MeasurementGraphView chart;
					if (baby != null && type == MeasurementType.Weight) {
						// if selected type is weight, create a weight graph
						chart = new MeasurementGraphViewWeight(MyApplication.getAppContext(), progressDialog);
						// For example, the label "Baby One" gives "baby_one_" followed by the type
						// name, the years and a time stamp.
						filename = baby.getLabel().toLowerCase().replace(" ", "_") + "_" +
								resources.getString(R.string.label_export_measurement_weight_name) + "_" + years +
								"_" + DateHelper.getInstance().formatFileStamp(new Date());
						if (progressDialog != null) {
							progressDialog.setLabel(
									resources.getString(R.string.label_export_measurement_weight_graph));
						}
					} else if (baby != null && type == MeasurementType.Length) {
						// if selected type is body length, create a length graph
						chart = new MeasurementGraphViewLength(MyApplication.getAppContext(), progressDialog);
						filename = baby.getLabel().toLowerCase().replace(" ", "_") + "_" +
								resources.getString(R.string.label_export_measurement_length_name) + "_" + years +
								"_" + DateHelper.getInstance().formatFileStamp(new Date());
						if (progressDialog != null) {
							progressDialog.setLabel(
									resources.getString(R.string.label_export_measurement_length_graph));
						}
					} else if (baby != null && type == MeasurementType.Head) {
						// if selected type is head circumference, create a head circumference graph
						chart = new MeasurementGraphViewHead(MyApplication.getAppContext(), progressDialog);
						filename = baby.getLabel().toLowerCase().replace(" ", "_") + "_" +
								resources.getString(R.string.label_head) + "_" + years +
								"_" + DateHelper.getInstance().formatFileStamp(new Date());
						if (progressDialog != null) {
							progressDialog.setLabel(
									resources.getString(R.string.label_export_measurement_head_graph));
						}
					} else {
						// if neither of them, skip export
						if (progressDialog != null) {
							progressDialog.updateProgress(100);
						}
						return;
					}
					// load data
					chart.loadChild(profileId, false);
					chart.setNumberYears(years);
					// A4
					int bitmapWidth = chart.dpToPx(842);
					int bitmapHeight = chart.dpToPx(595);
					// create a new bitmap...
					Bitmap image = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
					// prepare for drawing
					Canvas canvas = new Canvas(image);
					canvas.drawColor(Color.WHITE);
					// layout and draw graph
					chart.layout(0, 0, bitmapWidth, bitmapHeight);
					chart.drawInto(canvas);
					try {
						// write file to filesystem
						String exportFile = targetDirectory.getAbsoluteFile() + File.separator + filename + ".png";
						FileOutputStream outStream = new FileOutputStream(exportFile);
						image.compress(Bitmap.CompressFormat.PNG, 90, outStream);
						outStream.close();
					} catch (Exception ex) {
						AppLogger.reportError("BaseActivity",
								"cannot create bitmap: " + ex.getLocalizedMessage());
					}
				} catch (Exception ex) {
					ExceptionFormatter.logException(ex);
				}
				// complete progress
				if (progressDialog != null) {
					progressDialog.updateProgress(100);
				}
			}
		};
		worker.start();
	}

	/**
	 * Import or restore database
	 * @param file selected file
	 * @param activity parent activity
	 */
	public synchronized void importFile(final File file, final Activity activity) {
		progressMode = ProgressbarDialog.ProgressbarMode.Import;
		// disable tracking during import
		AppLogger.trackingEnabled = false;
		// cancel all notifications
		NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext().
				getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		Navigator.getInstance().setBusy(true);
		// start import thread
		worker = new Thread() {
			private BufferedReader reader;

			public void run() {
				super.run();
				// wait till the progress dialog, that shows the progress, was initialized
				while (progressDialog == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (progressDialog != null) {
					progressDialog.setLabel(MyApplication.getAppContext().getResources().getString(R.string.label_import_title));
				}
				// Group id mappings from an earlier import must not resolve ids of this file.
				clearIdCache();
				// open file
				try {
					boolean backupDone = false;
					// Counted once in advance, only to scale the progress.
					int lineCount = FileHelper.countLines(file);
					reader = new BufferedReader(new FileReader(file));

					// Fresh for each import, shared by all lines of this file and passed to the
					// per-type import methods.
					Map<Long, Long> profileIdMap = new HashMap<>();
					Map<Long, Long> eventTypeIdMap = new HashMap<>();
					Map<Long, Long> foodItemIdMap = new HashMap<>();
					Map<Long, Long> foodSourceIdMap = new HashMap<>();

					String line;
					int count = 0;
					int progressValue;
					while ((line = reader.readLine()) != null) {
						AppLogger.logMessage("import line: " + line);
						// backup before first line
						if (!backupDone) {
							// Only the first line decides the file type. It must start with the
							// quoted type 13, 7 or 18, that is the text "13", "7" or "18" in
							// double quotes as written by quoteInt. A SQLite file header replaces
							// the whole database instead, and anything else is only logged. Both
							// cases end here without a backup or any deletion.
							if (!line.startsWith(CsvCodec.quoteInt(13)) &&
									!line.startsWith(CsvCodec.quoteInt(7)) &&
									!line.startsWith(CsvCodec.quoteInt(18))) {
								if (line.startsWith("SQLite format")) {
									// the file is a complete database
									CopyDatabaseService.replaceDatabase(file);
								} else {
									AppLogger.logWarningAndStore("Trying to import invalid file: " + line);
								}
								// close stream
								reader.close();
								if (progressDialog != null) {
									progressDialog.updateProgress(100);
								}
								Navigator.getInstance().setBusy(false);
								// nothing was imported: tracking resumes and the active profile stays
								AppLogger.trackingEnabled = true;
								return;
							}
							// temporarily turn off sync
							SyncDatabase.getInstance().setSyncEnabled(false, "Import started");
							// create backup before import, as only valid files are imported
							CopyDatabaseService.copyAutomaticBackup();
							backupDone = true;
							// remove old entries
							DatabaseRegistry.getInstance().getEntryRouter().setSynced(
									new Category[]{Category.Food, Category.Sleeping, Category.Pumping,
											Category.Event, Category.Measurement}, false);
							// then profiles
							DatabaseRegistry.getInstance().getSqlDatabase().clearProfiles();
						}
						// check user break
						if (isStopRequested()) {
							break;
						}
						// update progress
						progressValue = (int) ((double) count / lineCount * 100.0);
						if (progressDialog != null) {
							progressDialog.updateProgress(progressValue);
						}
						// import line
						processImportLine(profileIdMap, eventTypeIdMap, foodItemIdMap, foodSourceIdMap, line);
						count ++;
					}

					// complete progress
					if (progressDialog != null) {
						progressDialog.updateProgress(100);
					}

					// close file
					reader.close();
				} catch (FileNotFoundException ex) {
					ex.printStackTrace();
					AppLogger.logWarningAndStore("Import failed: FileNotFoundException: " + ex);
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
					AppLogger.logWarningAndStore("Import failed: NumberFormatException: " + ex);
				} catch (IOException ex) {
					ex.printStackTrace();
					AppLogger.logWarningAndStore("Import failed: IOException: " + ex);
				} finally {
					try {
						if (reader != null) {
							reader.close();
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				// complete progress
				if (progressDialog != null) {
					progressDialog.updateProgress(100);
				}
				// run on ui thread
				Runnable runnableGui = new Runnable() {
					@Override
					public void run() {
						// enable tracking again
						AppLogger.trackingEnabled = true;
						// restore pending log data number
						Settings2.getInstance().setIntNotify("NumberDaysOnline", AppLogger.getPendingLogCount());

						// make sure, there is an active profile
						Long profileId = database.getOrCreateFirstProfile(false).getId();
						Navigator.getInstance().setBusy(false);
						Navigator.getInstance().setActiveProfile(profileId);

						// notify changes
						Settings2.getInstance().notifyListeners();

						// update widget
						WidgetManager.getInstance().buildGuiUpdate(true, true,
								"ExportImportHandler_updateAfterImport");

						AppLogger.reportErrorAndStore("InitialDayCount", "Import");
					}
				};
				activity.runOnUiThread(runnableGui);
			}
		};
		worker.start();
	}

	/**
	 * Set progress dialog object to get and update pending progress
	 * @param progressDialog progress dialog object to use
	 */
	public synchronized void setProgressDialog(ProgressbarDialog progressDialog) {
		this.progressDialog = progressDialog;
		// A dialog set while a chart export runs also reaches the chart that draws the pages.
		if (this.chartView != null) {
			this.chartView.setProgressbarDialog(progressDialog);
		}
	}

	/**
	 * Remove all cached id mappings
	 */
	public synchronized void clearIdCache() {
		idCache.clear();
	}

	/**
	 * Import one line: depending on the type in the first field, create food items, sources, profiles, event types,
	 * todos or entries and write them to the database
	 * @param line input line
	 * @see Entry#serialize()
	 * @see FoodItem#serialize()
	 * @see FoodSource#serialize()
	 * @see Record#serialize()
	 */
	public synchronized void processImportLine(Map<Long, Long> profileIdMap, Map<Long, Long> eventTypeIdMap, Map<Long, Long>
			foodItemIdMap, Map<Long, Long> foodSourceIdMap, String line) {
		// Separators written inside a field as "";"" are masked first, so split only cuts between
		// fields.
		String[] elements = CsvCodec.maskSemicolons(line).split(";");
		// Three fields without a leading food item type is the layout of breastfeeding entries
		// without a source. A food item line with three fields goes to the switch instead.
		if (elements.length == 3 && !elements[0].startsWith(CsvCodec.quoteInt(18))) {
			// line with three fields: breastfeeding entry without source
			BreastfeedingEntry.importBreastfeedingNoSource(elements);
		} else if (elements.length > 0) {
			try {
				String tempCount = elements[0];
				// The type field is normally quoted, e.g. "13" in quotes is unmasked to 13. A
				// single unquoted digit is parsed as it is.
				int entryType = Integer.parseInt(tempCount.length() > 1 ? CsvCodec.unmaskFields(tempCount) : tempCount);
				// These numbers are the line types of the file format and must match what the
				// serialize methods write. Unknown types are ignored.
				switch (entryType) {
					case 0: {
						BreastfeedingEntry.importBreastfeeding(elements);
						break;
					}
					case 1: {
						FeedingEntry.importLegacyFeeding(elements);
						break;
					}
					case 2: {
						BreastfeedingEntry.importAuto(elements);
						break;
					}
					case 3: {
						FeedingEntry.importFeedingWithSource(elements);
						break;
					}
					case 4: {
						SleepingEntry.importWithRef(profileIdMap, elements);
						break;
					}
					case 5: {
						BreastfeedingEntry.importWithRef(profileIdMap, elements);
						break;
					}
					case 6: {
						FeedingEntry.importFeedingWithoutEnd(profileIdMap, elements);
						break;
					}
					case 7: {
						EntryRecord.importShort(profileIdMap, elements);
						break;
					}
					case 8: {
						PumpingEntry.importPumpingWithUnits(profileIdMap, elements);
						break;
					}
					case 9: {
						EventEntry.importEvent(profileIdMap, eventTypeIdMap, elements);
						break;
					}
					case 10: {
						Baby.parseBaby(profileIdMap, eventTypeIdMap, elements);
						break;
					}
					case 11: {
						Record.importShortRecord(profileIdMap, eventTypeIdMap, elements);
						break;
					}
					case 12: {
						MeasurementEntry.parseMeasurement(profileIdMap, elements);
						break;
					}
					case 13: {
						EntryRecord.importFull(profileIdMap, elements);
						break;
					}
					case 14: {
						PumpingEntry.importPumping(profileIdMap, elements);
						break;
					}
					case 15: {
						FeedingEntry.importFeedingWithDate(profileIdMap, elements);
						break;
					}
					case 16: {
						Record.importRecord(profileIdMap, eventTypeIdMap, elements);
						break;
					}
					case 17: {
						FeedingEntry.importFeeding(profileIdMap, foodItemIdMap, foodSourceIdMap, elements);
						break;
					}
					case 18: {
						FoodItem.parseFoodItem(foodItemIdMap, elements);
						break;
					}
					case 19: {
						FoodSource.parseFoodSource(foodItemIdMap, foodSourceIdMap, elements);
						break;
					}
					default:
						break;
				}
			} catch (Exception ex) {
				AppLogger.logWarningAndStore("ImportException: " + ex.getMessage());
			}
		}
	}

	/**
	 * Return cached id or create new, if not cached yet
	 * @param originalId id in backup
	 * @param comments comments of composite entry
	 * @param category type of composite entry to resolve id for
	 * @return id of existing entry or new entry
	 */
	public synchronized long resolveId(long originalId, String[] comments, Category category) {
		// This local variable shadows the database field.
		CompositeDatabase database = DatabaseRegistry.getInstance().getCompositeDatabase(category);
		Map<Long, Long> idCache;
		if (this.idCache.containsKey(category)) {
			idCache = this.idCache.get(category);
		} else {
			idCache = new HashMap<>();
			this.idCache.put(category, idCache);
		}
		long newId;
		// The first reference to an originalId creates a group with the given comments. Later
		// references return the same group and ignore their comments, so backup group 42 used by
		// three entries becomes one new group.
		if (idCache.containsKey(originalId)) {
			// restore id from cache:
			newId = idCache.get(originalId);
		} else {
			// create new element and global id mapping to handle multiple recreations:
			newId = database.createGroup();
			// comments must not be null; an empty array creates a group without comments.
			for (String comment : comments) {
				database.addComment(newId, comment, true, false);
			}
			// store id mapping
			idCache.put(originalId, newId);
		}
		return newId;
	}

	@Override
	public boolean isStopRequested() {
		// Consumes the request: true is returned once, the flag is reset and the progress is set
		// to 100, so a second call returns false.
		boolean stop = false;
		synchronized (stopLock) {
			if (stopRequested) {
				if (progressDialog != null) {
					progressDialog.updateProgress(100);
				}
				stopRequested = false;
				stop = true;
				stopSeen = true;
			}
		}
		return stop;
	}

	/**
	 * Ask user whether to stop the process
	 * @param activity owner activity to get ui thread
	 */
	public void confirmCancel(final BaseActivity activity) {
		Runnable runnableGui = new Runnable() {
			@Override
			public void run() {
				// progressMode belongs to the last started job.
				final int confirmStringId = progressMode == ProgressbarDialog.ProgressbarMode.Export ?
						R.string.label_break_export : R.string.label_break_import;
				CustomAlertDialog.show(activity, R.string.label_cancel, confirmStringId,
						ActivityRequestCode.CancelImportExport, false, true, true);
			}
		};
		activity.runOnUiThread(runnableGui);

	}

	/**
	 * Stop export or import thread
	 */
	public void requestStop() {
		synchronized (stopLock) {
			// Ignored until a job has been started. A set flag stays until the next
			// isStopRequested call consumes it.
			if (worker != null) {
				stopRequested = true;
			}
		}
	}
}
