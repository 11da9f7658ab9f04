/*
 * Static helpers for views, themes and entry kinds: showing and hiding views, dp to pixel
 * conversion, theme attribute lookup, binding a left/right kind radio group and a date header, and
 * building a row of the day activity list through a ListItemBuilder. Row building chooses a
 * summary or pumping row for running entries and a composite row for the others, then may add a
 * difference view to the next entry of a compared kind found by findNextMatchingEntry. Further
 * helpers map an EntryKind to its settings key, default color and label, check API levels,
 * estimate free heap and build widget ids.
 */
package fensano.library.utilities.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.Navigator;
import fensano.application.nursing.R;
import fensano.application.nursing.actions.SelectionManager;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.data.LabeledValueEntry;
import fensano.application.nursing.data.PumpingEntry;
import fensano.application.nursing.data.StartObject;
import fensano.application.nursing.dayactivity.DayRowViews;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.layout.items.ListItemBuilder;
import fensano.application.nursing.layout.items.PumpingLayout;
import fensano.application.nursing.model.Category;
import fensano.application.nursing.model.CompositeEntry;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.RunningEntry;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ColorIconFactory;
import fensano.library.utilities.icons.ThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtils {
	
	/**
	 * Created once with the default locale and shared by every bindDateHeader call.
	 */
	private static SimpleDateFormat monthFormat = new SimpleDateFormat("MMM");
	private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	
    private static final AtomicInteger idCounter = new AtomicInteger(1);
    
	/**
	 * Null views are skipped so callers can pass optional views directly.
	 */
	public static void showViews(List<View> views) {
		for (View view : views) 
			if (view != null)
				view.setVisibility(View.VISIBLE);
	}
	
	public static void showViews(View... views) {
		for (View view : views) 
			if (view != null)
				view.setVisibility(View.VISIBLE);
	}
	
	/**
	 * GONE, not INVISIBLE, so hidden views also give up their layout space.
	 */
	public static void hideViews(List<View> views) {
		for (View view : views) 
			if (view != null)
				view.setVisibility(View.GONE);
	}

	public static void hideViews(View... views) {
		for (View view : views) 
			if (view != null)
				view.setVisibility(View.GONE);
	}

	/**
	 * Ids that are not found in the activity are ignored.
	 */
	public static void hideViewsById(BaseActivity activity, int... viewIds) {
		List<View> views = new ArrayList<>();
		for (int viewId : viewIds) {
			View view = activity.findViewById(viewId);
			if (view != null)
				views.add(view);
		}
		hideViews(views);
	}

	/**
	 * The cast truncates: 10 dp at density 1.5 gives 15 px, 1 dp at 0.75 gives 0.
	 */
	public static int dpToPx(double dp) {
		Resources r = MyApplication.getAppContext().getResources();
		return (int) (dp * r.getDisplayMetrics().density);
	}

	/**
	 * Needs R.id.TypeGroup, R.id.Left and R.id.Right in the activity's layout. The listener is
	 * removed first so that checking the initial button does not fire a callback that would
	 * rewrite the entry's kind.
	 */
	public static void bindTypeRadioGroup(BaseActivity activity, final Entry entry, final EntryKind leftKind, final EntryKind rightKind) {
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.TypeGroup);
		
		// reset current listener if exists
		group.setOnCheckedChangeListener(null);
		
		// dummy variables to be accessed in the listener, must be final
		final RadioButton leftButton = (RadioButton) activity.findViewById(R.id.Left);
		// If the entry's kind is neither of the two, neither button is checked here.
		RadioButton rightButton = (RadioButton) activity.findViewById(R.id.Right);

		// initialize
		if (entry.getKind() == leftKind)
			leftButton.setChecked(true);
		else if (entry.getKind() == rightKind)
			rightButton.setChecked(true);

		// set listener
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the left button's sets rightKind.
				if (checkedId == leftButton.getId())
					entry.setKind(leftKind);
				else
					entry.setKind(rightKind);
			}
		});
	}

	public static int resolveThemeAttribute(int attribute, Context context) {
		 
		TypedValue typedvalueattr = new TypedValue();
		context.getTheme().resolveAttribute(attribute, typedvalueattr, true);
		// With resolveRefs true, references are followed and data holds the final value, such as a
		// color int for a color attribute.
		return typedvalueattr.data;
	}

	/**
	 * Gets the drawable that the current theme assigns to the given attribute.
	 */
	public static Drawable getThemeDrawable(Context context, int attribute) {
	  int[] attrs = new int[] {attribute};
	  TypedArray ta = context.getTheme().obtainStyledAttributes(attrs);

	  Drawable drawableFromTheme = ta.getDrawable(0);
	  // The array goes back to the pool only after the drawable has been read from it.
	  ta.recycle();
	  return drawableFromTheme;
	}

	public static DayRowViews buildDayActivityView(ListItemBuilder builder, List<CompositeEntry> allEntries, CompositeEntry firstEntry, int index, ViewGroup parent, boolean evenOdd, String timeFormat,
			String durationFormat, EntryKind compareKind, Boolean showOuterSum, Boolean showGradientAtTopOfDay, Boolean showShortenedFirstEntry) {
		
		// index must be a valid position in allEntries, which holds the rows of one list in
		// display order.
		CompositeEntry entry = allEntries.get(index);
		
		// next and previous entries
		CompositeEntry nextEntry = null;
		// The next entry is fetched only when outer sums are shown; the last row never has one.
		if (showOuterSum && index < allEntries.size() -1)
			nextEntry = allEntries.get(index + 1);

		CompositeEntry prevEntry = null;
		// The first row has no previous entry, which isSameDay then treats as the current time.
		if (index > 0)
			prevEntry = allEntries.get(index-1);
		
		// view 
		DayRowViews views;
		if (entry.getKind() == EntryKind.CompositeRunning) {
			// special handling of different kinds of running entries
			StartObject runningEntry = ((RunningEntry) entry).getSource();
			
			if (runningEntry instanceof LabeledValueEntry) {
				LabeledValueEntry weightEntry = (LabeledValueEntry) runningEntry;
				// A labeled value is shown as a summary row with its own kind, label, note and
				// value.
				views = builder.createSummaryRow(parent, nextEntry, timeFormat, durationFormat, entry.getStartTime(), weightEntry.getKind(), weightEntry.getLabel(), weightEntry.getNote(), weightEntry.getValue());
				
			} else if (runningEntry instanceof PumpingEntry) {
				PumpingEntry pumpingEntry = (PumpingEntry) runningEntry;
				// A running pumping entry requires the builder to be a PumpingLayout, or the cast
				// throws.
				views = ((PumpingLayout) builder).createRow(parent, nextEntry, pumpingEntry);
				
			} else
				views = builder.createSummaryRow(parent, nextEntry, timeFormat, durationFormat, runningEntry.getDate(), runningEntry.getKind(), "", "", 0.);
			
			// Overrides the row background so running entries stand apart from finished ones.
			views.getRowView().setBackgroundColor(ThemeColors.getInstance().getOverlayColorValue());		// running entry has special background color
			
		} else {
			// usual entries
			boolean isFirstEntryInDay = (index == 0);
			boolean isLastEntryInDay = (index == allEntries.size()-1);
			
			// The top gradient is drawn when this entry falls on a different day than the previous
			// one; the shortened form is used only for entries that are not locked.
			views = builder.createCompositeRow(parent, entry, nextEntry, firstEntry, evenOdd, isFirstEntryInDay, isLastEntryInDay, (showGradientAtTopOfDay && !isSameDay(entry, prevEntry)), (showShortenedFirstEntry
					&& !entry.isLocked()));
			
			// add sum ?
			if (showOuterSum && compareKind != null && !entry.isLocked()) { 
				// get next entry of compared kind
				Entry nextCompareEntry = findNextMatchingEntry(allEntries, entry, index, compareKind);
				// nextCompareEntry is null when the entry does not match compareKind or no later
				// match exists.
				builder.bindDiffView(views.getRowView(), entry, nextCompareEntry, firstEntry, isFirstEntryInDay, isLastEntryInDay, R.id.OuterDiffViewSumLeft);
			}
		}
		
		return views;
	}

	/**
	 * A null entry or start time falls back to the current time, so two null entries count as the
	 * same day. Only the day of year is compared, so the year plays no part.
	 */
	public static boolean isSameDay(CompositeEntry entry1, CompositeEntry entry2) {
		Date date1 = new Date();
		if (entry1 != null && entry1.getStartTime() != null)
			date1 = entry1.getStartTime();
		
		Date date2 = new Date();
		if (entry2 != null && entry2.getStartTime() != null)
			date2 = entry2.getStartTime();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date1);
		int day1 = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTime(date2);
		int day2 = calendar.get(Calendar.DAY_OF_YEAR);

		return (day1 == day2);
	}
	
	/**
	 * If the given entry matches the given kind or is running, returns the first entry after the given index
	 * that matches the kind or is running; otherwise null.
	 */
	private static Entry findNextMatchingEntry(List<CompositeEntry> allEntries, Entry entry, int index, EntryKind kindToBeMatched) {
		
		// Running entries count as matches on both sides: for entries [Left, Sleeping, running]
		// and index 0 with kind Left, the running entry at index 2 is returned.
		if (entry.matchesKind(kindToBeMatched) || entry.getKind() == EntryKind.CompositeRunning)
			for (int i = (index+1); i < allEntries.size(); i++) {
				Entry nextEntry = allEntries.get(i);
				if (nextEntry.matchesKind(kindToBeMatched) || nextEntry.getKind() == EntryKind.CompositeRunning)
					return nextEntry;
			}
		
		return null;
	}

	public static void bindDateHeader(final Entry entry, Date day, View dateView, boolean activateSelection) {
		TextView monthView = (TextView) dateView.findViewById(R.id.DateTextViewMonth);
		monthView.setText(monthFormat.format(day));

		TextView yearView = (TextView) dateView.findViewById(R.id.DateTextViewYear);
		yearView.setText(yearFormat.format(day));

		// main icon
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		
		ImageView iconView = (ImageView) dateView.findViewById(R.id.Icon);
		// The day of month becomes the text of the icon, colored by month.
		ColorIconFactory.setTextIcon(true, iconView, Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)), getMonthColor(dateView.getResources(), calendar.get(Calendar.MONTH)));
		
		// age
		TextView ageView = (TextView) dateView.findViewById(R.id.AgeView);
		EntryRecord profile = null;
		// A negative id means no active profile, so no lookup is made.
		long profileId = Navigator.getInstance().getActiveProfileId();
		if (profileId > -1)				
			profile = DatabaseRegistry.getInstance().getSqlDatabase().getProfile(profileId);
		// The age line is hidden when there is no profile or it has no birth date.
		if (profile != null && profile.getBirthDate() != null) 
			ageView.setText(new PeriodFormatter().formatAge(profile.getBirthDate(), day));
		else
			ageView.setVisibility(View.GONE);
		
		// selection icon
		if (entry != null && activateSelection) {
			final ImageView selectedIcon = (ImageView) dateView.findViewById(R.id.SelectedIcon);
			ColorIconFactory.setCheckIcon(selectedIcon);
			// For a selected entry the date icon is swapped for the check icon; both icons toggle
			// the same entry when clicked.
			if (SelectionManager.getInstance().isSelected(entry)) {
				iconView.setVisibility(View.GONE);
				selectedIcon.setVisibility(View.VISIBLE);
			}

			// add listeners
			iconView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SelectionManager.getInstance().toggleSelection(entry);
				}
			});

			selectedIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SelectionManager.getInstance().toggleSelection(entry);
				}
			});
		}
	}
	
	/**
	 * Calendar.MONTH counts from 0, matching Color_Month_0 to Color_Month_11; any other value
	 * falls back to the first color.
	 */
	private static int getMonthColor(Resources r, int month) {		
		int color;
		switch (month) {
		case Calendar.JANUARY: color = r.getColor(R.color.Color_Month_0); break;
		case Calendar.FEBRUARY: color = r.getColor(R.color.Color_Month_1); break;
		case Calendar.MARCH: color = r.getColor(R.color.Color_Month_2); break;
		case Calendar.APRIL: color = r.getColor(R.color.Color_Month_3); break;
		case Calendar.MAY: color = r.getColor(R.color.Color_Month_4); break;
		case Calendar.JUNE: color = r.getColor(R.color.Color_Month_5); break;
		case Calendar.JULY: color = r.getColor(R.color.Color_Month_6); break;
		case Calendar.AUGUST: color = r.getColor(R.color.Color_Month_7); break;
		case Calendar.SEPTEMBER: color = r.getColor(R.color.Color_Month_8); break;
		case Calendar.OCTOBER: color = r.getColor(R.color.Color_Month_9); break;
		case Calendar.NOVEMBER: color = r.getColor(R.color.Color_Month_10); break;
		case Calendar.DECEMBER: color = r.getColor(R.color.Color_Month_11); break;
		default: color = r.getColor(R.color.Color_Month_0); 
		}
		return color;
	}

    /**
     * A missing button is ignored; the kind's theme color is applied with enforceSolidStyle false,
     * so it shows only in the colored and outlined styles.
     */
    public static void applyTypeTint(BaseActivity activity, int buttonId, EntryKind type) { 
    	TextView button = (TextView) activity.findViewById(buttonId);
    	if (button != null)
    		ViewUtils.applyButtonStyle(button, activity.getResources(), ThemeColors.getInstance().getColor(type), false, false, true);
    }

    public static void applyButtonTint(View button, Resources r, int color, boolean isTextOnly, boolean enforceSolidStyle) {   	    	
    	// color is read as a theme attribute when isTextOnly is set and as a color resource id
    	// otherwise.
    	final int finalColor = (isTextOnly ? resolveThemeAttribute(color, button.getContext()) : r.getColor(color));
    	
    	applyButtonStyle(button, r, finalColor, isTextOnly, enforceSolidStyle, true);
     }
    
    /**
     * Sets the button background according to the configured button style. The colored and plain styles use the
     * function button background, the others the two tone background. The given color is used for the colored and
     * outlined styles or when enforceSolidStyle is set, otherwise the default function button color.
     */
    public static void applyButtonStyle(View button, Resources r, int color, boolean isTextOnly, boolean enforceSolidStyle, boolean useColorChooserIfAvailable) { 
    	final int buttonStyle = ThemeManager.getInstance().getButtonStyle();
    	final boolean isColored = (enforceSolidStyle || buttonStyle == Settings2.ButtonStyleColored || buttonStyle == Settings2.ButtonStyleOutlined);
    	// For example, the outlined style without enforceSolidStyle gives a two-tone background in
    	// the given color, while the plain style gives the function background in the default
    	// color unless enforceSolidStyle is set.
    	final boolean isBackground = (buttonStyle == Settings2.ButtonStyleColored || buttonStyle == Settings2.ButtonStylePlain);
    	    	
    	if (isBackground && isColored)
    		ButtonBackgrounds.setFunctionButtonBackground(button, color);
    	else
	    	if (isBackground)
	    		ButtonBackgrounds.setFunctionButtonBackground(button, r.getColor(R.color.Color_Function_Button));
	    	else
	    		if (isColored) 
	    			ButtonBackgrounds.setTwoToneButtonBackground(button, color);	
	    		else
	    			ButtonBackgrounds.setTwoToneButtonBackground(button, r.getColor(R.color.Color_Function_Button));
     }

	public static String getTypeOptionKey(EntryKind kind) {
    	// Kinds not listed, such as running or composite kinds, map to an empty key.
    	return (kind == EntryKind.Nursing_Left ? Settings2.KeyColorNursingLeft : 
    		    kind == EntryKind.Nursing_Right ? Settings2.KeyColorNursingRight : 
    		    kind == EntryKind.Feeding_Food ? Settings2.KeyColorFeeding : 
    		    kind == EntryKind.Pumping_Left ? Settings2.KeyColorPumpingLeft : 
    		    kind == EntryKind.Pumping_Right ? Settings2.KeyColorPumpingRight : 
    		    kind == EntryKind.Pumping_Both ? Settings2.KeyColorPumpingBoth : 
    		    kind == EntryKind.Sleeping ? Settings2.KeyColorSleeping : 
    		    kind == EntryKind.Crying ? Settings2.KeyColorCrying : 
    		    kind == EntryKind.Feeding_Water ? Settings2.KeyColorFeedingWater : 
    		    kind == EntryKind.Feeding_Formula ? Settings2.KeyColorFeedingFormula : 
    		    kind == EntryKind.Feeding_Mothermilk ? Settings2.KeyColorFeedingMothermilk : 
    		    ""
    		    );
     }

	public static int getTypeColor(EntryKind kind) {
    	Resources r = MyApplication.getAppContext().getResources();
    	// Kinds not listed fall back to the function button color.
    	return (kind == EntryKind.Nursing_Left ? r.getColor(R.color.Color_Default_Nursing_Left) :
    			kind == EntryKind.Nursing_Right ? r.getColor(R.color.Color_Default_Nursing_Right) :
    			kind == EntryKind.Feeding_Food ? r.getColor(R.color.Color_Default_Feeding_Food) :
    			kind == EntryKind.Feeding_Formula ? r.getColor(R.color.Color_Default_Feeding_Formula) :
    			kind == EntryKind.Feeding_Mothermilk ? r.getColor(R.color.Color_Default_Feeding_Mothermilk) :
    			kind == EntryKind.Feeding_Water ? r.getColor(R.color.Color_Default_Feeding_Water) :
    			kind == EntryKind.Pumping_Left ? r.getColor(R.color.Color_Default_Pumping_Left) :
    			kind == EntryKind.Pumping_Right ? r.getColor(R.color.Color_Default_Pumping_Right) :
    			kind == EntryKind.Pumping_Both ? r.getColor(R.color.Color_Default_Pumping_Both) :
    			kind == EntryKind.Sleeping ? r.getColor(R.color.Color_Default_Sleeping) :
    			kind == EntryKind.Crying ? r.getColor(R.color.Color_Default_Crying) :
    			// default
    			r.getColor(R.color.Color_Function_Button));
    }
	
	public static String getTypeInitial(EntryKind kind) {
    	// A kind not listed in getTypeLabel yields a space; a label resource that is an empty
    	// string would make substring throw.
    	return getTypeLabel(kind).substring(0,1);
	}

	public static String getTypeLabel(EntryKind kind) {
    	Resources r = MyApplication.getAppContext().getResources();
    	// Starts as a single space so getTypeInitial still has one character for unlisted kinds
    	// such as Pumping_Both. Nursing and pumping share the left and right labels.
    	String label = " ";
    	if (kind == EntryKind.Nursing_Left)
    		label = r.getString(R.string.label_left);
    	else if (kind == EntryKind.Nursing_Right)
    		label = r.getString(R.string.label_right);
    	else if (kind == EntryKind.Feeding_Food)
    		label = r.getString(R.string.label_food);
    	else if (kind == EntryKind.Pumping_Left)
    		label = r.getString(R.string.label_left);
    	else if (kind == EntryKind.Pumping_Right)
    		label = r.getString(R.string.label_right);
    	else if (kind == EntryKind.Sleeping)
    		label = r.getString(R.string.label_sleeping);
    	else if (kind == EntryKind.Crying)
    		label = r.getString(R.string.label_crying);
    	else if (kind == EntryKind.Feeding_Water)
    		label = r.getString(R.string.label_water);
    	else if (kind == EntryKind.Feeding_Formula)
    		label = r.getString(R.string.label_formula);
    	else if (kind == EntryKind.Feeding_Mothermilk)
    		label = r.getString(R.string.label_mothermilk);

    	return label;
	}
	
	/*
	 * Builds an int id from a category and an app widget id by joining their digits behind a leading 1.
	 */
    public static int buildUniqueId(int category, long appWidgetId) {
    	// Category 3 and widget id 42 give "1342", so 1342. When the joined digits exceed the int
    	// range, or a negative id puts a minus sign inside the string, parseInt throws
    	// NumberFormatException.
    	return Integer.parseInt("1"+category+appWidgetId);
    }

    public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static int getLayoutColumns() {    	
    	// A single column only with at most two profiles on Lollipop or later; otherwise two.
    	return (DatabaseRegistry.getInstance().getSqlDatabase().countProfiles() <= 2 && ViewUtils.isLollipopOrLater() ? 1 : 2);
    }

    public static int getLayoutMode() {    	
    	return (ViewUtils.isLollipopOrLater() ? 0 : 2);
    }

	public static String getAddonLabel(Category category) {
    	Resources r = MyApplication.getAppContext().getResources();
    	// Categories not listed get an empty label.
    	String label = "";
    	if (category == Category.Food)
    		label = r.getString(R.string.label_addon_nursing_feeding);
    	else if (category == Category.Pumping)
    		label = r.getString(R.string.label_pumping);
    	else if (category == Category.Sleeping)
    		label = r.getString(R.string.label_addon_sleeping);
    	else if (category == Category.Event)
    		label = r.getString(R.string.label_addon_event);
    	else if (category == Category.Measurement)
    		label = r.getString(R.string.label_addon_measurement);
    	return label;
    }
	
    // true if more than 40 MB are still available
    public static boolean hasEnoughMemory() {
		float mb = getFreeMemoryMb();
    	// The limit is strict: exactly 40 MB counts as not enough.
    	return (mb > 40);
    }

    private static float megabyte = (1024.f * 1024.f);
    public static float getFreeMemoryMb() {
		// Used heap is the allocated total minus its free part; free is the maximum minus that.
		// With a 256 MB maximum, 100 MB allocated and 20 MB free, 80 MB are used and 176 MB are
		// reported free.
		float totalMb = ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / megabyte);

    	return getMaxMemoryMb() - totalMb;
    }

    public static float getMaxMemoryMb() {
		return (Runtime.getRuntime().maxMemory() / megabyte);
    }

    public static boolean isNougatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

	public static void updateNotificationProfile(RemoteViews views, Context context, EntryRecord profile) {
    	views.setTextViewText(R.id.ProfileName, profile.getLabel());
    	// load profile pictures
		Bitmap pictureOfBaby = DatabaseRegistry.getInstance().getSqlDatabase().getBitmap(profile.getId());
		// Without a stored picture the notification icon is used, which requires that drawable to
		// be a BitmapDrawable for the cast.
		views.setImageViewBitmap(R.id.ProfileImageView, (pictureOfBaby != null ? pictureOfBaby : ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon_nursing_notification)).getBitmap()));

		// The age text is set only on Nougat and later, and is empty when there is no birth date.
		if (isNougatOrLater()) {
			// the age is written as text
			String age = profile.getBirthDate() != null ? new PeriodFormatter().formatAge(profile.getBirthDate(), new Date()) : "";
			views.setTextViewText(R.id.Age, age);
		}
	}
}
