/*
 * Reacts to a choice in the invoice format spinner by fading or restoring the format options row
 * and refreshing the activity's invoice preview. Position 2 disables the options and previews with
 * a null options map. Positions 0 and 1 first make the date options in the activity's shared
 * formatOptions map agree with the chosen format, then preview with that map.
 */
package com.evvivel.android.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;

import com.evvivel.android.model.SystemSettings;

class FormatSpinnerListener implements AdapterView.OnItemSelectedListener {
	final GenerateInvoiceFormatDetailActivity activity;

	FormatSpinnerListener(GenerateInvoiceFormatDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		boolean selected = position == 2;
		activity.formatOptionsRow.setClickable(!selected);

		final float alpha = 0.25f;
		final float toAlpha = selected ? alpha : 1.0f;
		// The start and end alpha are the same, the duration is zero and fill-after is on, so the
		// row jumps to 0.25 or 1.0 and stays there.
		AlphaAnimation anim = new AlphaAnimation(toAlpha, toAlpha);
		anim.setDuration(0);
		anim.setFillAfter(true);
		activity.formatOptionsRow.startAnimation(anim);

		final String selectedFormat = activity.positionToFormat(position);

		if (selected) {
			activity.invoicePreview.applyPreviewMode(selectedFormat, null);
		} else {
			// A missing map entry counts as false.
			Boolean timesWithDateRanges = activity.formatOptions.get(SystemSettings.DescriptionItem.DATE_RANGE) != null ?
					activity.formatOptions.get(SystemSettings.DescriptionItem.DATE_RANGE) : false;

			Boolean timesWithEntryDate = activity.formatOptions.get(SystemSettings.DescriptionItem.ENTRY_DATE) != null ?
					activity.formatOptions.get(SystemSettings.DescriptionItem.ENTRY_DATE) : false;

			// Example: at position 0 with DATE_RANGE true, ENTRY_DATE becomes true and DATE_RANGE
			// false. Position 1 does the reverse when ENTRY_DATE is set.
			if (position == 0 && timesWithDateRanges) {
				activity.formatOptions.put(SystemSettings.DescriptionItem.ENTRY_DATE, true);
				activity.formatOptions.put(SystemSettings.DescriptionItem.DATE_RANGE, false);
			} else if (position == 1 && timesWithEntryDate){
				activity.formatOptions.put(SystemSettings.DescriptionItem.DATE_RANGE, true);
				activity.formatOptions.put(SystemSettings.DescriptionItem.ENTRY_DATE, false);
			}
			activity.invoicePreview.applyPreviewMode(selectedFormat, activity.formatOptions);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
