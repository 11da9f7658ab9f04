/*
 * Empties the activity's ContentView container. The summation result passed in plays no part; the
 * call only removes whatever views ContentView currently holds.
 */
package fensano.application.nursing.layout.summation;

import android.view.ViewGroup;

import fensano.application.nursing.R;
import fensano.application.nursing.summary.SummationResult;
import fensano.library.utilities.BaseActivity;

public class SummaryClearer {
	public void clearContent(BaseActivity activity, SummationResult result) {
		ViewGroup contentView = (ViewGroup) activity.findViewById(R.id.ContentView);
		contentView.removeAllViews();
	}
}
