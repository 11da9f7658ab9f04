/*
 * Builds button backgrounds from plain colour rectangles, icons and layered drawables and installs
 * them on views. Most variants build a StateListDrawable with a pressed entry followed by a
 * catch-all entry. Colours are mostly resolved from theme attributes through ViewUtils, so the
 * same button follows the theme applied to its context. Private helpers make single-colour
 * rectangles, a colour layer beneath a drawable, and bordered two-colour layers.
 */
package fensano.library.utilities.icons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.R;
import fensano.library.utilities.common.ViewUtils;

public class ButtonBackgrounds
{
	public static void setDefaultButtonBackground(View view)
	{
		setDefaultButtonBackground(view, true);
	}

	public static void setDefaultButtonBackground(View view, boolean enabled)
	{
		// Colours come from the view context's theme, so the result depends on the theme the
		// activity applied.
		int color = ViewUtils.resolveThemeAttribute(R.attr.Color_Button_Background, view.getContext());
		int colorPressed = ViewUtils.resolveThemeAttribute(R.attr.Color_Button_Background_Pressed,
				view.getContext());
		setButtonBackground(view, enabled, color, colorPressed);
	}

	public static void setButtonBackground(View view, boolean enabled, int color, int colorPressed)
	{
		StateListDrawable drawable = createButtonDrawable(enabled, color, colorPressed);
		view.setBackgroundDrawable(drawable);
	}

	public static StateListDrawable createButtonDrawable(boolean enabled, int color, int colorPressed)
	{
		StateListDrawable drawable = new StateListDrawable();
		// A disabled button gets no pressed entry, so it keeps the default colour even while
		// pressed.
		if (enabled)
		{
			ShapeDrawable pressedDrawable = createColorShape(colorPressed);
			drawable.addState(new int[]
			{ android.R.attr.state_pressed }, pressedDrawable);
		}
		ShapeDrawable defaultDrawable = createColorShape(color);
		// An empty state set matches every state. StateListDrawable uses the first entry that
		// matches, so this entry must be added after the pressed one or it would hide it.
		drawable.addState(new int[]
		{}, defaultDrawable);
		return drawable;
	}

	public static void setPressedButtonBackground(View view)
	{
		int colorPressed = ViewUtils.resolveThemeAttribute(R.attr.Color_Button_Background_Pressed, view.getContext());
		ShapeDrawable pressedDrawable = createColorShape(colorPressed);
		// A plain shape with no state list, so the view looks pressed all the time.
		view.setBackgroundDrawable(pressedDrawable);
	}

	public static void setButtonBackgroundDrawable(View view, Drawable drawable)
	{
		StateListDrawable stateList = new StateListDrawable();
		// The pressed entry puts the pressed colour behind the drawable, and the default entry
		// puts the normal button colour behind it.
		LayerDrawable pressedDrawable = createLayeredBackground(
				R.attr.Color_Button_Background_Pressed, drawable, view.getContext(), view.getResources());
		stateList.addState(new int[]
		{ android.R.attr.state_pressed }, pressedDrawable);
		LayerDrawable defaultDrawable = createLayeredBackground(R.attr.Color_Button_Background, drawable,
				view.getContext(), view.getResources());
		stateList.addState(new int[]
		{}, defaultDrawable);
		view.setBackgroundDrawable(stateList);
	}

	public static void setButtonBackgroundWithText(View view, int colorBackground, Integer startTextId)
	{
		ShapeDrawable defaultDrawable = createColorShape(colorBackground);
		view.setBackgroundDrawable(defaultDrawable);
		// A null id leaves the text unchanged. A non-null id requires the view to be a TextView,
		// or the cast throws ClassCastException.
		if (startTextId != null)
		{
			TextView textView = (TextView) view;
			textView.setText(startTextId);
		}
	}

	public static void setButtonColorBackground(View view, int colorPressed)
	{
		// There is only a pressed entry, so in any other state nothing matches and no background
		// is drawn; the button shows colour only while pressed.
		StateListDrawable drawable = new StateListDrawable();
		ShapeDrawable defaultDrawable = createColorShape(colorPressed);
		drawable.addState(new int[]
		{ android.R.attr.state_pressed }, defaultDrawable);
		view.setBackgroundDrawable(drawable);
	}

	public static void setFlatButtonBackground(View view)
	{
		int colorPressed = ViewUtils.resolveThemeAttribute(R.attr.Color_Button_Background_Pressed, view.getContext());
		setButtonColorBackground(view, colorPressed);
	}

	public static void setIconButtonBackground(View view, int iconId, boolean theme)
	{
		// -1 means no scaling, since only a positive sizeDp triggers it.
		setIconButtonBackground(view, iconId, theme, -1);
	}

	public static void setIconButtonBackground(View view, int iconId, boolean theme, int sizeDp)
	{
		BitmapDrawable drawable;
		if (theme)
		{
			// The cast requires the resource to be a BitmapDrawable; any other drawable type
			// throws ClassCastException.
			drawable = (BitmapDrawable) ViewUtils.getThemeDrawable(view.getContext(), iconId);
		}
		else
		{
			drawable = (BitmapDrawable) view.getResources().getDrawable(iconId);
		}
		if (sizeDp > 0)
		{
			Bitmap bitmap = drawable.getBitmap();
			int sizePx = ViewUtils.dpToPx(sizeDp);
			// Scales to a square, for example sizeDp 32 gives dpToPx(32) by dpToPx(32) pixels with
			// filtering. The original aspect ratio is not kept.
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, sizePx, sizePx, true);
			drawable = new BitmapDrawable(view.getResources(), scaledBitmap);
		}
		// With a gravity set, the bitmap is drawn at its own size and vertically centred instead
		// of being stretched to the view's bounds.
		drawable.setGravity(Gravity.CENTER_VERTICAL);
		setDrawableButtonBackground(view, drawable);
	}

	public static void setDrawableButtonBackground(View view, Drawable drawable)
	{
		StateListDrawable stateList = new StateListDrawable();
		LayerDrawable pressedDrawable = createLayeredBackground(
				R.attr.Color_Button_Background_Pressed, drawable, view.getContext(), view.getResources());
		stateList.addState(new int[]
		{ android.R.attr.state_pressed }, pressedDrawable);
		// In the normal state the icon is drawn with no colour layer behind it, and only the
		// pressed state adds a colour behind it.
		stateList.addState(new int[]
		{}, drawable);
		view.setBackgroundDrawable(stateList);
	}

	private static ShapeDrawable createColorShape(int color)
	{
		ShapeDrawable pressedDrawable = new ShapeDrawable(new RectShape());
		// A RectShape has no intrinsic size, so the rectangle fills whatever bounds it is given.
		pressedDrawable.getPaint().setColor(color);
		return pressedDrawable;
	}

	private static LayerDrawable createLayeredBackground(int colorId, Drawable drawable, Context context,
			Resources resources)
	{
		int background = ViewUtils.resolveThemeAttribute(colorId, context);
		// Layer order matters: the colour goes first and the drawable is painted on top of it.
		Drawable[] layers = new Drawable[]
		{ createColorShape(background), drawable };
		return new LayerDrawable(layers);
	}

	public static void setImageButtonBackground(ImageView view, int iconId)
	{
		Drawable drawable = ViewUtils.getThemeDrawable(view.getContext(), iconId);
		view.setBackgroundDrawable(drawable);
	}

	private static void applyTextColor(View view, int color)
	{
		// A TextView is coloured directly. For a ViewGroup, only descendants with the ids Button_1
		// and Button_2 that are TextViews are coloured. Any other view is left unchanged.
		if (view instanceof TextView)
		{
			((TextView) view).setTextColor(color);
		}
		else if (view instanceof ViewGroup)
		{
			View child1 = view.findViewById(R.id.Button_1);
			if (child1 != null && child1 instanceof TextView)
			{
				((TextView) child1).setTextColor(color);
			}
			View child2 = view.findViewById(R.id.Button_2);
			if (child2 != null && child2 instanceof TextView)
			{
				((TextView) child2).setTextColor(color);
			}
		}
	}

	public static void setTwoToneButtonBackground(View view, int fillIn)
	{
		applyTextColor(view, fillIn);

		StateListDrawable stateList = new StateListDrawable();
		// When pressed, the frame uses the fixed function-pressed colour. Normally the frame uses
		// fillIn, which is also the text colour applied above.
		Drawable pressedDrawable = createTwoColorLayer(view.getResources().getColor(
				R.color.Color_Function_Button_Pressed), ViewUtils.resolveThemeAttribute(R.attr.Color_Background,
				view.getContext()));
		stateList.addState(new int[]
		{ android.R.attr.state_pressed }, pressedDrawable);
		Drawable defaultDrawable = createTwoColorLayer(fillIn,
				ViewUtils.resolveThemeAttribute(R.attr.Color_Background, view.getContext()));
		stateList.addState(new int[]
		{}, defaultDrawable);
		view.setBackgroundDrawable(stateList);
	}

	private static Drawable createTwoColorLayer(int colorId1, int colorId2)
	{
		Drawable[] layers = new Drawable[2];
		ShapeDrawable drawable0 = new ShapeDrawable(new RectShape());
		drawable0.getPaint().setColor(colorId1);
		// In a LayerDrawable, the 2 dp padding of the bottom layer insets the top layer. The top
		// rectangle in the second colour therefore leaves a 2 dp border of the first colour around
		// it. Both arguments are colour values.
		drawable0.setPadding(ViewUtils.dpToPx(2.0), ViewUtils.dpToPx(2.0), ViewUtils.dpToPx(2.0), ViewUtils.dpToPx(2.0));
		layers[0] = drawable0;
		ShapeDrawable drawable1 = new ShapeDrawable(new RectShape());
		drawable1.getPaint().setColor(colorId2);
		layers[1] = drawable1;
		return new LayerDrawable(layers);
	}

	public static void setFunctionButtonBackground(View view, int colorId)
	{
		int textColor = view.getResources().getColor(R.color.TextColor_Primary_Dark);
		applyTextColor(view, textColor);
		// Function buttons get the dark primary text colour and the fixed function-pressed colour,
		// with colorId as the normal fill.
		setButtonBackground(view, true, colorId, view.getResources().getColor(R.color.Color_Function_Button_Pressed));
	}
}
