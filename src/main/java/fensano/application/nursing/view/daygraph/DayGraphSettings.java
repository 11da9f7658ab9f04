/*
 * Holds one shared set of graph options: which entry types to show, the registry filter, whether
 * values are hourly averages or daily totals, and the time window. The window is an end date plus
 * a start date derived from it and the active time setting. setType, or the first
 * getTimeSettingLabel call, anchors the end date and recomputes the start. shiftTime moves the end
 * and recomputes the start. setTimeSetting only records the choice, so updateStartDate must follow
 * it for the range to change.
 */
package fensano.application.nursing.view.daygraph;

import android.content.res.Resources;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.summary.StatsRegistry;
import fensano.application.nursing.summary.types.EntryType;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayGraphSettings {
	public enum TimeSetting {
		All,
		Month_1,
		Week_1,
		Day_3,
		Today,
		Hour_24,
	}
	
	public enum ValueType {
		HourAverage,
		DayValue,
	}
	
	public enum RangeMode {
		Multiple,
		Single
	}

	/* Single instance. */
	private static DayGraphSettings instance = null;
	
	/* All available values. */
	private List<EntryType> values = new ArrayList<>();
	
	/**
	 * Created once with the settings and handed out by getFilter, so every caller shares and
	 * changes this same registry.
	 */
	private StatsRegistry filter = new StatsRegistry();

	/**
	 * Both dates stay null until setType or getTimeSettingLabel first runs; startDate is also null
	 * under the All setting.
	 */
	private Date startDate = null;
	private Date endDate = null;

	private ValueType type = ValueType.DayValue;
	private TimeSetting timeSetting = TimeSetting.Month_1;

	/**
	 * Creates the instance on the first call; every later call returns that same object, so all
	 * views see each change.
	 */
	public static DayGraphSettings getInstance() {
		if (instance == null)
			instance = new DayGraphSettings();
		return instance;
	}
	
	/**
	 * Sets the active time setting.
	 */
	public void setTimeSetting(TimeSetting timeSetting) {
		AppLogger.logError("setActiveTimeSetting: " + timeSetting);
		this.timeSetting = timeSetting;
	}

	public TimeSetting getTimeSetting() {
		return timeSetting;
	}
	
	/**
	 * Keeps the given list itself, so later changes to it show through getValues.
	 */
	public void setValues(List<EntryType> values) {
		this.values = values;
	}
	
	public StatsRegistry getFilter() {
		return filter;
	}
	
	/**
	 * Returns all values that should be displayed.
	 */
	public List<EntryType> getValues() {
		return values;
	}

	
	// -----------------------------------------------------------------------
	// TYPE/TIME SETTING & RANGE
	// -----------------------------------------------------------------------
	public ValueType getType() {
		return type;
	}

	/**
	 * Also resets the time setting to the type's default, so call setTimeSetting after this, not
	 * before. The end date is re-anchored for the new type; setTimeSetting leaves the range to
	 * updateStartDate.
	 */
	public void setType(ValueType type) {
		this.type = type;
		timeSetting = defaultTimeSetting(type);
		AppLogger.logError("setActiveType: " + type + " with time " + timeSetting);
		updateEndDate();
	}
	
	/**
	 * Returns the default time settings for the given type.
	 */
	private TimeSetting defaultTimeSetting(ValueType valueType) {
		return (valueType == ValueType.HourAverage) ? TimeSetting.Hour_24 : TimeSetting.Month_1;
	}
	
	public String getTypeLabel() {
		String label = "";
		Resources resources = MyApplication.getAppContext().getResources();
		if (type == ValueType.HourAverage) { label = resources.getString(R.string.label_average_hours); }
		else if (type == ValueType.DayValue) { label = resources.getString(R.string.label_values_daily); }
		return label;
	}

	/**
	 * Returns empty text while either date is null, e.g. under All. The end is exclusive, so one
	 * second is taken off before formatting: an end of the 5th at midnight shows as the 4th.
	 */
	public String getDateRangeText() {
		String date = "";
		if (startDate != null && endDate != null) {
			Calendar calEnd = Calendar.getInstance();
			calEnd.setTime(endDate);
			calEnd.add(Calendar.SECOND, -1);
			date = DateHelper.getInstance().formatDate(startDate) + " - " + DateHelper.getInstance().formatDate(calEnd.getTime());
		}
		return date;
	}
	
	/**
	 * Needs endDate set first. Single steps one day per direction unit. Multiple steps by the
	 * active window: with Month_1 and direction -1, an end of 1 March moves to 1 February, and the
	 * start then becomes 1 January. All and Today have no branch here, so in Multiple mode their
	 * end stays put.
	 */
	public void shiftTime(RangeMode mode, int direction) {
		Calendar calTime = Calendar.getInstance();
		calTime.setTime(endDate);
		if (mode == RangeMode.Single) {
			calTime.add(Calendar.DAY_OF_YEAR, direction);
		}
		else {
			TimeSetting timeSetting = getTimeSetting();
			if (timeSetting == TimeSetting.Month_1) {
				calTime.add(Calendar.MONTH, direction);
			}
			else if (timeSetting == TimeSetting.Week_1) {
				calTime.add(Calendar.DAY_OF_YEAR, 7 * direction);
			}
			else if (timeSetting == TimeSetting.Day_3) {
				calTime.add(Calendar.DAY_OF_YEAR, 3 * direction);
			}
			else if (timeSetting == TimeSetting.Hour_24) {
				calTime.add(Calendar.DAY_OF_YEAR, direction);
			}
		}
		endDate = calTime.getTime();

		updateStartDate();
	}

	
	/**
	 * Derives startDate from endDate by the span of the active setting; endDate must already be
	 * set for every setting except All.
	 */
	public void updateStartDate() {
		Calendar calendar = Calendar.getInstance();
		TimeSetting timeSetting = getTimeSetting();
		AppLogger.logError("timeSetting = " + timeSetting);
		if (timeSetting == TimeSetting.All) {
			startDate = null;
		}
		else if (timeSetting == TimeSetting.Month_1) {
			calendar.setTime(endDate);
			calendar.add(Calendar.MONTH, -1);
			startDate = calendar.getTime();
		}
		else if (timeSetting == TimeSetting.Week_1) {
			calendar.setTime(endDate);
			calendar.add(Calendar.DAY_OF_YEAR, -7);
			startDate = calendar.getTime();
		}
		else if (timeSetting == TimeSetting.Day_3) {
			calendar.setTime(endDate);
			calendar.add(Calendar.DAY_OF_YEAR, -3);
			startDate = calendar.getTime();
		}
		else if (timeSetting == TimeSetting.Hour_24) {
			calendar.setTime(endDate);
			calendar.add(Calendar.HOUR_OF_DAY, -24);
			startDate = calendar.getTime();
		}
		else if (timeSetting == TimeSetting.Today) {
			// Today starts at midnight of the day holding the last instant before endDate.
			calendar.setTime(endDate);
			// Backing off one millisecond keeps an end at exact midnight in the day before: an end
			// of the 5th at 00:00 yields the 4th at 00:00, while an end of 14:30 today yields
			// today's midnight.
			calendar.add(Calendar.MILLISECOND, -1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			startDate = calendar.getTime();
		}
		
		AppLogger.logError("startDate = " + DateHelper.formatDebug(startDate));
	}
	
	
	// -----------------------------------------------------------------------

	private void updateEndDate() {
		// HourAverage ends the window at the current moment; DayValue ends it at the start of
		// tomorrow so that today's entries fall inside. The start is then re-derived from that
		// end.
		ValueType type = getType();
		Calendar calEnd = Calendar.getInstance();
		if (type == ValueType.HourAverage) {
			endDate = calEnd.getTime();
		}
		else if (type == ValueType.DayValue) {
			endDate = DateHelper.getInstance().startOfNextDay(calEnd.getTime());
		}

		AppLogger.logError("endDate = " + DateHelper.formatDebug(endDate));
		
		updateStartDate();
	}

	
	// -----------------------------------------------------------------------
	// TIME SETTINGS
	// -----------------------------------------------------------------------

	/**
	 * Returns the label of the active time setting, initializing the date
	 * range on first use.
	 */
	public String getTimeSettingLabel() {
		String label = "";

		// The range is built on first use; setType re-anchors it. Later time changes keep the existing
		// endDate.
		if (endDate == null)
			updateEndDate();

		Resources resources = MyApplication.getAppContext().getResources();
		TimeSetting timeSetting = getTimeSetting();
		if (timeSetting == TimeSetting.All) { label = resources.getString(R.string.label_time_all); }
		else if (timeSetting == TimeSetting.Month_1) { label = resources.getString(R.string.label_time_1Month); }
		else if (timeSetting == TimeSetting.Week_1) { label = resources.getString(R.string.label_time_1Week); }
		else if (timeSetting == TimeSetting.Day_3) { label = resources.getString(R.string.label_time_3Days); }
		else if (timeSetting == TimeSetting.Hour_24) { label = resources.getString(R.string.label_time_24Hours); }
		else if (timeSetting == TimeSetting.Today) { label = resources.getString(R.string.label_view_day); }
		return label;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
