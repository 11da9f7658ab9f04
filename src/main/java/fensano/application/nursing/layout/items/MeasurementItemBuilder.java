/*
 * Inflates one row of measurement history showing the weight, length and head values, each of
 * which can be tapped to open the editor for that measurement type. Each value also gets a diff
 * line against an earlier entry. The caller supplies the earlier entry for each type. createView
 * fills the values through setValueText and the diffs through setDiffText, and each diff text
 * joins the formatted change with the whole days elapsed.
 */
package fensano.application.nursing.layout.items;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.layout.PluralForms;
import fensano.application.nursing.measurement.EditMeasurementActivity;
import fensano.application.nursing.measurement.MeasurementType;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.model.MeasurementEntry;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.MeasurementUnits;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ThemeManager;

public class MeasurementItemBuilder {
	
	private BaseActivity context = null;	
	
	public MeasurementItemBuilder(BaseActivity context) {
		super();
		this.context = context;
	}

    public View createView(
    	ViewGroup parent,
    	final MeasurementEntry item, 
    	MeasurementEntry previousWeightItem,
    	MeasurementEntry previousLengthItem,
  		MeasurementEntry previousHeadItem,
  		EntryRecord record) {
    	Resources resources = context.getResources();

    	// set the DateTime
 		View rowView = ThemeManager.getInstance().inflateLayout(R.layout.listitem_measurement, parent, false);
 		// The date header is bound from the measurement date, not from the entry start time that
 		// the diff day counts use.
 		ViewUtils.bindDateHeader(item, item.getMeasurementDate(), rowView, true);

 		// set the weight:
 		TextView weightView = (TextView)rowView.findViewById(R.id.WeightView);
 		setValueText(resources, weightView, item, MeasurementType.Weight, R.color.Background_ListItem_Weight, true);
 		
 		// set the length:
 		TextView lengthView = (TextView)rowView.findViewById(R.id.LengthView);
 		setValueText(resources, lengthView, item, MeasurementType.Length, R.color.Background_ListItem_Length, false);
 		
 		// set the head:
 		TextView headView = (TextView)rowView.findViewById(R.id.HeadView);
 		setValueText(resources, headView, item, MeasurementType.Head, R.color.Background_ListItem_Head, false);

 		// set the differences:
 		TextView weightDiffView = (TextView)rowView.findViewById(R.id.WeightDiffView);
 		TextView lengthDiffView = (TextView)rowView.findViewById(R.id.LengthDiffView);
 		TextView headDiffView = (TextView)rowView.findViewById(R.id.HeadDiffView);
 		
 		// When there is no earlier entry of any type, all three diff views are hidden. Otherwise,
 		// a diff view whose earlier entry or current value is missing is left as inflated.
 		if (previousWeightItem == null && previousLengthItem == null && previousHeadItem == null) {
 			weightDiffView.setVisibility(View.GONE);
 			lengthDiffView.setVisibility(View.GONE);
 			headDiffView.setVisibility(View.GONE);
 		} else {
 			if (previousWeightItem != null && item.getWeight() != null) {
 				setDiffText(weightDiffView, MeasurementType.Weight, item, previousWeightItem, true);
 			}
 			
 			if (previousLengthItem != null && item.getLength() != null) {
 				setDiffText(lengthDiffView, MeasurementType.Length, item, previousLengthItem, false);
 			}
 			
 			if (previousHeadItem != null && item.getHead() != null) {
 				setDiffText(headDiffView, MeasurementType.Head, item, previousHeadItem, false);
 			}
 		}

        return rowView; 
    }
    
    /**
     * The listener captures the entry and the type, so the editor opens on this entry's id with
     * the type's numeric value and the Edit request code.
     */
    private void setEditOnClick(TextView textView, final MeasurementEntry item, final MeasurementType type) {
        textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditMeasurementActivity.start(
					item.getId(), type.getValue(), context, ActivityRequestCode.Edit);
			}
        });
    	
    }
    
    private void setDiffText(
    	TextView diffView, MeasurementType type, MeasurementEntry item, MeasurementEntry previousWeightItem, boolean colorized) {
		Resources resources = context.getResources();
		// The change is signed: a weight that drops from 4.2 to 4.0 gives -0.2, which is then
		// formatted in the current units.
		double diffValue = item.getValue(type) - previousWeightItem.getValue(type);
		// The milliseconds between the two start times are divided down to days and truncated, so
		// 36 hours gives 1 and anything under a day gives 0.
		int nbrOfDays = (int)((item.getStartTime().getTime() - previousWeightItem.getStartTime().getTime()) / 1000/ 60 / 60 / 24);
		String diff = MeasurementUnits.getInstance().formatMeasurement(diffValue, type) + 
			" | " + PluralForms.formatDays(nbrOfDays, false);
		diffView.setText(diff);
    }
    
    private void setValueText(
    	Resources resources,
    	TextView valueView, MeasurementEntry item, MeasurementType type, int visibilityResId, boolean colorized) {
 		Double value = item.getValue(type);
 		// INVISIBLE rather than GONE keeps the view's space in the layout. No click listener is
 		// attached, so an absent value cannot be opened for editing from this row.
 		if (value == null) {
 			valueView.setVisibility(View.INVISIBLE);
 		} else {
 			valueView.setText(MeasurementUnits.getInstance().formatMeasurement(value, type));
 			setEditOnClick(valueView, item, type);
 		}
    }
}
