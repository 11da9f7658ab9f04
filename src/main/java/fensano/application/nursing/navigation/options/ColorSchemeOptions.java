/*
 * Lets the user pick a primary and an accent color for either the day or the night theme, using
 * swatch panels in the host activity plus a recolored preview picture. The constructor fixes the
 * swatch list, and refresh() builds both panels, draws the preview and marks the stored colors. A
 * click on a primary swatch stores it and rebuilds the accent panel from that swatch's accents and
 * from shades of the new primary. The custom buttons open ColorPickerDialog, whose result only
 * takes effect if the host forwards it to onActivityResult. Every choice is written through
 * ThemeColors and read back from it, so that is the one shared state.
 */
package fensano.application.nursing.navigation.options;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.activities.ActivityResultCode;
import fensano.application.nursing.layout.ColorPickerDialog;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.layout.color.ColorShades;
import fensano.library.utilities.BaseActivity;
import fensano.library.utilities.common.ViewUtils;
import fensano.library.utilities.icons.ButtonBackgrounds;
import fensano.library.utilities.icons.ColorIconFactory;
import fensano.library.utilities.icons.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class ColorSchemeOptions {

	private final BaseActivity host;
	private final ThemeMode mode;
	/**
	 * Each IntValueGroup pairs one primary color (getValue) with its suggested accents
	 * (getValues); the list order is the order of the primary panel.
	 */
	private List<IntValueGroup> swatches = new ArrayList<IntValueGroup>();
	/**
	 * Views and colors of each panel are kept in step: the view lists are what highlightSelected
	 * scans, and the color lists only serve to skip duplicates in addColorView.
	 */
	private List<View> primaryViews = new ArrayList<View>();
	private List<View> accentViews = new ArrayList<View>();
	private List<Integer> primaryColors=new ArrayList<Integer>();
	private List<Integer> accentColors=new ArrayList<Integer>();
	
	public ColorSchemeOptions(BaseActivity host, ThemeMode mode) {
		this.host = host;
		this.mode = mode;

		// Generate swatches
		Resources res = MyApplication.getAppContext().getResources();
		
		// With this setting on, six extra pairs come before the standard ones, so they appear
		// first in the panel.
		if (Settings2.getInstance().getBoolean(Settings2.KeyAddOldColors)) {		
			swatches.add(new IntValueGroup(Color.parseColor("#3f51b5"), new Integer[] { Color.parseColor("#009688") }));
			swatches.add(new IntValueGroup(Color.parseColor("#0079BF"), new Integer[] { Color.parseColor("#4691BC") }));
			swatches.add(new IntValueGroup(Color.parseColor("#757575"), new Integer[] { Color.parseColor("#9e9e9e") }));
			swatches.add(new IntValueGroup(Color.parseColor("#00796b"), new Integer[] { Color.parseColor("#009688") }));
			swatches.add(new IntValueGroup(Color.parseColor("#1A2352"), new Integer[] { Color.parseColor("#009688") }));
			swatches.add(new IntValueGroup(Color.parseColor("#424242"), new Integer[] { Color.parseColor("#26a69a") }));
		}
		
		// Only the first and last standard pairs come from color resources, so they follow the
		// app's resource values; the rest are fixed literals.
		swatches.add(new IntValueGroup(res.getColor(R.color.Color_Default), new Integer[] { res.getColor(R.color.Color_Default_Accent) }));		
		swatches.add(new IntValueGroup(Color.parseColor("#3B8ABD"), new Integer[] { Color.parseColor("#47AAEA") }));
		swatches.add(new IntValueGroup(Color.parseColor("#981F57"), new Integer[] { Color.parseColor("#CA2872") }));
		swatches.add(new IntValueGroup(Color.parseColor("#9D5C9E"), new Integer[] { Color.parseColor("#CB77CC") }));
		swatches.add(new IntValueGroup(Color.parseColor("#54357C"), new Integer[] { Color.parseColor("#764AAF") }));
		swatches.add(new IntValueGroup(Color.parseColor("#346D4F"), new Integer[] { Color.parseColor("#4CA074") }));

		swatches.add(new IntValueGroup(Color.parseColor("#6E7F11"), new Integer[] { Color.parseColor("#9AB217") }));
		swatches.add(new IntValueGroup(res.getColor(R.color.Color_Default_Night), new Integer[] { res.getColor(R.color.Color_Default_Accent_Night) }));
	}

	/**
	 * The order matters: buildPrimaryPanel empties the accent panel, so the accent panel must be
	 * rebuilt after it, and highlights run last because they need the freshly built views.
	 */
	public void refresh() {
		buildPrimaryPanel();
		buildAccentPanel(null);
		updatePreview();
		updateHighlights();
	}

	/**
	 * The stored colors are read per mode; in None mode both stay 0, so only a view tagged with
	 * color 0 would be marked.
	 */
	private void updateHighlights() {

		int primary = 0, accent = 0;

		if (mode == ThemeMode.Day) {
			primary = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorPrimary);
			accent = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorAccent);
		}
		else if (mode == ThemeMode.Night) {
			primary = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorPrimaryNight);
			accent = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorAccentNight);
		}

		highlightSelected(primaryViews, primary);
		highlightSelected(accentViews, accent);
	}

	private void updatePreview() {

		// Returns early for None mode, so the preview keeps whatever it showed before.
		ImageView view = (ImageView) host.findViewById(R.id.PreviewView);
		int primary = 0, accent = 0;

		if (mode == ThemeMode.Day) {
			primary = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorPrimary);
			accent = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorAccent);
		}
		else if (mode == ThemeMode.Night) {
			primary = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorPrimaryNight);
			accent = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorAccentNight);
		}
		else
			return;
		
		// With enough memory the sample picture is decoded, scaled to 200 x 355 dp ((int) (200 *
		// 1.7777...) truncates to 355) and recolored pixel by pixel; otherwise a generated
		// two-color icon is used.
		if (ViewUtils.hasEnoughMemory()) {
			int width = ViewUtils.dpToPx(200);
			int height = ViewUtils.dpToPx((int) (200 * 1.7777777777777777));
			// Skips recoloring if the dp conversion yields zero, but forceLayout still runs.
			if (width > 0 && height > 0) {
				Bitmap bitmap = null;
				if (mode == ThemeMode.Day) {
					bitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.example_day_de);
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				}
				else if (mode == ThemeMode.Night) {
					bitmap = BitmapFactory.decodeResource(host.getResources(), R.drawable.example_night_de);
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				}
				// Stride equals width, so the buffer holds the whole bitmap row by row;
				// BitmapRecolor rewrites it in place, using the chosen primary, the accent and
				// Color.CYAN.
				int[] pixels = new int[width * height];
				bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
				BitmapRecolor.recolorBitmap(pixels, width, height, primary, accent, Color.CYAN);
				bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				view.setImageBitmap(bitmap);
			}
			view.forceLayout();
		}
		else {
			// On low memory a generated two-color icon of size 84 replaces the decoded picture, so
			// no large bitmap is allocated.
			ColorIconFactory.setTwoColorIcon(view, primary, accent, 84);
		}
	}

	private String getCustomLabel() {

		Resources res = MyApplication.getAppContext().getResources();
		// Each space becomes a line break, so a two-word label such as "Custom color" is drawn as
		// two stacked lines on the small button.
		return res.getString(R.string.label_custom_color).replace(" ", "\n");
	}

	private void buildPrimaryPanel() {

		// Build panel color swatches
		ViewGroup panel = (ViewGroup) host.findViewById(R.id.DefaulColorPanel);
		// Views and both lists are cleared together so repeated refresh calls don't duplicate
		// swatches or leave stale views for highlighting.
		panel.removeAllViews();
		this.primaryViews.clear();
		this.primaryColors.clear();

		// The swatch itself is passed along, so clicking this primary later fills the accent panel
		// with that swatch's own accents.
		for (IntValueGroup swatch : swatches)
			this.addColorView(this.primaryColors, this.primaryViews, panel, swatch, swatch.getValue(), ActivityRequestCode.ChangePrimaryColor);

		// Build custom color button				
		View button = ThemeManager.getInstance().inflateLayout(R.layout.button_color, panel, false);
		((TextView) button).setText(getCustomLabel());
		panel.addView(button);
		ButtonBackgrounds.setFlatButtonBackground(button);
		// The picker starts from the currently stored primary; its result returns through
		// onActivityResult under ChangePrimaryColor.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int primary = mode == ThemeMode.Day ? ThemeColors.getInstance().getOptionColor(Settings2.KeyColorPrimary) : ThemeColors.getInstance()
						.getOptionColor(Settings2.KeyColorPrimaryNight);
				ColorPickerDialog.start(host, primary, 0, ActivityRequestCode.ChangePrimaryColor);
			}
		});

		// Clear accent panel
		panel = (ViewGroup) host.findViewById(R.id.DefaulColorPanel_Accent);
		// Only the accent views are removed here; accentViews and accentColors are reset when
		// buildAccentPanel runs next, as refresh does.
		panel.removeAllViews();
	}

	/**
	 * With a swatch, its accents come first and then six shades of the stored primary; with null,
	 * only the shades are shown.
	 */
	private void buildAccentPanel(IntValueGroup primarySwatch) {

		// The primary is read from stored settings, not passed in, so callers must store a new
		// primary before calling this.
		int primary = 0;
		if (mode == ThemeMode.Day)
			primary = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorPrimary);
		else if (mode == ThemeMode.Night)
			primary = ThemeColors.getInstance().getOptionColor(Settings2.KeyColorPrimaryNight);

		// Build panel color swatches
		ViewGroup panel = (ViewGroup) host.findViewById(R.id.DefaulColorPanel_Accent);
		panel.removeAllViews();
		this.accentViews.clear();
		this.accentColors.clear();
		
		if (primarySwatch != null) {
			for (Integer color : primarySwatch.getValues())
				this.addColorView(this.accentColors, this.accentViews, panel, null, color, ActivityRequestCode.ChangeAccentColor);
		}

		// Six brightness steps, from 0.4 down to -0.2, are derived from the primary by
		// ColorShades.adjustBrightness; any that equal an earlier color are dropped by
		// addColorView.
		this.addColorView(this.accentColors, this.accentViews, panel, null, ColorShades.adjustBrightness(primary, 0.4), ActivityRequestCode.ChangeAccentColor);
		this.addColorView(this.accentColors, this.accentViews, panel, null, ColorShades.adjustBrightness(primary, 0.3), ActivityRequestCode.ChangeAccentColor);
		this.addColorView(this.accentColors, this.accentViews, panel, null, ColorShades.adjustBrightness(primary, 0.2), ActivityRequestCode.ChangeAccentColor);
		this.addColorView(this.accentColors, this.accentViews, panel, null, ColorShades.adjustBrightness(primary, 0.1), ActivityRequestCode.ChangeAccentColor);
		this.addColorView(this.accentColors, this.accentViews, panel, null, ColorShades.adjustBrightness(primary, -0.1), ActivityRequestCode.ChangeAccentColor);
		this.addColorView(this.accentColors, this.accentViews, panel, null, ColorShades.adjustBrightness(primary, -0.2), ActivityRequestCode.ChangeAccentColor);

		// Build custom color button
		View button = ThemeManager.getInstance().inflateLayout(R.layout.button_color, panel, false);
		((TextView) button).setText(getCustomLabel());
		panel.addView(button);

		ButtonBackgrounds.setFlatButtonBackground(button);

		// The picker starts from the stored accent; its result returns through onActivityResult
		// under ChangeAccentColor.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int accent = mode == ThemeMode.Day ? ThemeColors.getInstance().getOptionColor(Settings2.KeyColorAccent) : ThemeColors.getInstance().getOptionColor(
						Settings2.KeyColorAccentNight);
				ColorPickerDialog.start(host, accent, 0, ActivityRequestCode.ChangeAccentColor);
			}
		});
	}

	/**
	 * Adds one clickable swatch to a panel, records it in the given lists and wires its click to
	 * store the color for the current mode.
	 */
	private void addColorView(List<Integer> colors, final List<View> previousViews, ViewGroup panel, final IntValueGroup primarySwatch, final int color,
			final ActivityRequestCode requestCode) {
		// A color already in this panel is skipped, so each color has one view and
		// highlightSelected can mark at most one match.
		if(colors.contains(color)) return;
		
		final View view = ThemeManager.getInstance().inflateLayout(R.layout.part_color_view, panel, false);
		previousViews.add(view);

		ImageView imageView = (ImageView) view.findViewById(R.id.IconView);
		ColorIconFactory.setTextIcon(false, imageView, "", color);
		// The color kept in this tag is what highlightSelected compares against.
		imageView.setTag(R.id.Key, color);
		
		colors.add(color);

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The request code tells the two panels apart, since both share this method.
				if (requestCode == ActivityRequestCode.ChangePrimaryColor) {
					if (mode == ThemeMode.Day)
						ThemeColors.getInstance().setPrimaryColor(color);
					else if (mode == ThemeMode.Night)
						ThemeColors.getInstance().setAccentColor(color);

					updatePreview();

					// highlight
					buildAccentPanel(primarySwatch);
					highlightSelected(previousViews, color);
				}
				else {
					// Accent clicks leave the primary and accent panels as they are and only
					// update the preview and the accent highlight.
					if (mode == ThemeMode.Day)
						ThemeColors.getInstance().setSecondaryColor(color);
					else if (mode == ThemeMode.Night)
						ThemeColors.getInstance().setSelectedColor(color);

					updatePreview();

					// highlight
					highlightSelected(accentViews, color);
				}
			}
		});
		panel.addView(view);
	}

	/**
	 * The host activity must forward its results here; request and result codes are compared by
	 * enum ordinal.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == ActivityRequestCode.ChangePrimaryColor.ordinal() && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
			// If the "NewColor" extra is missing, white is used.
			int color = data.getIntExtra("NewColor", Color.WHITE);
			if (mode == ThemeMode.Day)
				ThemeColors.getInstance().setPrimaryColor(color);
			else if (mode == ThemeMode.Night)
				ThemeColors.getInstance().setAccentColor(color);

			updatePreview();
			// Null is passed because a picked color belongs to no swatch, so the accent panel
			// shows only shades of it.
			buildAccentPanel(null);

			highlightSelected(primaryViews, color);
		}
		else if (requestCode == ActivityRequestCode.ChangeAccentColor.ordinal() && resultCode == ActivityResultCode.Ok_Pressed.ordinal()) {
			int color = data.getIntExtra("NewColor", Color.WHITE);
			if (mode == ThemeMode.Day)
				ThemeColors.getInstance().setSecondaryColor(color);
			else if (mode == ThemeMode.Night)
				ThemeColors.getInstance().setSelectedColor(color);

			updatePreview();

			highlightSelected(accentViews, color);
		}
	}

	/**
	 * Marks every view whose tagged color equals the given one with the theme's selected-item
	 * color and gives all others the transparent background.
	 */
	void highlightSelected(List<View> views, int color) {

		Resources res = MyApplication.getAppContext().getResources();
		int transparent = res.getColor(R.color.Background_Transparent);
		int selected = ViewUtils.resolveThemeAttribute(R.attr.Color_Selected_Item, host);

		for (int i = 0; i < views.size(); i++) {
			View iconView = views.get(i).findViewById(R.id.IconView);
			View mainView = views.get(i).findViewById(R.id.MainView);

			// The cast relies on addColorView having set an Integer tag on every view in these
			// lists.
			int testColor = (Integer) iconView.getTag(R.id.Key);
			if (testColor == color)
				mainView.setBackgroundColor(selected);
			else
				mainView.setBackgroundColor(transparent);
		}
	}
}
