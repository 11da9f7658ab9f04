/*
 * Renders round icons into bitmaps and sets them as an ImageView background. The public setters
 * turn babies, categories, entries or plain text into parallel lists of labels and colours.
 * applyIcon then picks a filled or bordered drawing from the theme's icon style and the selection
 * state. The draw methods paint one to three pie segments with their labels on a canvas sized with
 * scaledSize, which doubles every dp value, and then scale the result down to the final dp size.
 * All drawing shares one static Paint and one Resources fetched at class load, and a separate path
 * builds state-dependent icons that layer a coloured dot under a drawable resource.
 */
package fensano.library.utilities.icons;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.widget.ImageView;

import fensano.application.nursing.MyApplication;
import fensano.application.nursing.R;
import fensano.application.nursing.layout.ThemeColors;
import fensano.application.nursing.model.Baby;
import fensano.application.nursing.model.Entry;
import fensano.application.nursing.model.EntryKind;
import fensano.application.nursing.model.EventEntry;
import fensano.application.nursing.navigation.options.ItemTypeSettings;
import fensano.application.nursing.navigation.options.Settings2;
import fensano.library.utilities.common.TextFormatter;
import fensano.library.utilities.common.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ColorIconFactory {
	/**
	 * Factor applied by scaledSize. Shapes are drawn at twice their dp size and the finished
	 * bitmap is scaled back to the plain dp size with filtering, so coordinates in the draw
	 * methods are written in dp of the final icon.
	 */
	private static int scale = 2;
	
	/**
	 * Shared by every draw method. Each method sets only the colour, text size or stroke width it
	 * needs, so any other property carries over from earlier calls.
	 */
	private static Paint paint = new Paint();
	/**
	 * Resolved when the class is loaded, so MyApplication's app context must be available before
	 * any method here runs.
	 */
	private static Resources resources = MyApplication.getAppContext().getResources();
	/**
	 * Cache for setCheckIcon. It is built on the first call and then reused for every view.
	 */
	private static BitmapDrawable checkDrawable = null;
	
	/**
	 * Draws a single segment in the baby's colour, labelled with the first character of the name.
	 * An empty name gives an unlabelled circle.
	 */
	public static void setBabyIcon(boolean isSelected, ImageView imageView, Baby baby) {

		List<Integer> colors = new ArrayList<Integer>();
		colors.add(baby.getColor());
		String name = baby.getName();
		if (name.length() > 0) {
			name = name.substring(0, 1);
		}
		List<String> labels = new ArrayList<String>();
		labels.add(name);
	
		applyIcon(isSelected, imageView, labels, colors);
	}
	
	/**
	 * Keeps the order of first appearance while dropping duplicates, so [A, B, A] becomes two
	 * segments, A then B. Only one to three distinct categories produce segments, because the draw
	 * methods handle no other counts.
	 */
	public static void setCategoriesIcon(boolean isSelected, ImageView imageView, List<EntryKind> categories) {

		List<EntryKind> categoryList = new ArrayList<EntryKind>();
		for (EntryKind c : categories) {
			if (!categoryList.contains(c))
				categoryList.add(c);
		}
		
		List<Integer> colors = new ArrayList<Integer>();
		List<String> labels = new ArrayList<String>();
		for (EntryKind c : categoryList) {
			labels.add(ViewUtils.getTypeInitial(c));
			colors.add(colorOfCategory(c));
		}
		
		applyIcon(isSelected, imageView, labels, colors);
	}
	
	/**
	 * Draws a single segment with a caller-given label and colour.
	 */
	public static void setTextIcon(boolean isSelected, ImageView imageView, String text, int color) {

		List<Integer> colors = new ArrayList<Integer>();
		colors.add(color);
		List<String> labels = new ArrayList<String>();
		labels.add(text);
	
		applyIcon(isSelected, imageView, labels, colors);
	}

	/**
	 * Draws one slice per item type from ItemTypeSettings.getItemTypes(), in that order and
	 * coloured by itemTypeSettings. The first slice starts at the 9 o'clock position, since Canvas
	 * angles run clockwise from 3 o'clock.
	 */
	public static void setPieIcon(boolean isSelected, ImageView imageView, String text, 
			ItemTypeSettings itemTypeSettings, int sizeDp) {
		
		int sizeX = scaledSize(sizeDp);
		int sizeY = scaledSize(sizeDp);
		int radius = scaledSize(sizeDp/2);
		
		// The extra scaledSize(2) leaves a transparent strip on the right and bottom edges,
		// because shapes are laid out from the top-left corner within sizeX by sizeY.
		Bitmap dstBmp = Bitmap.createBitmap(sizeX + scaledSize(2), sizeY + scaledSize(2), 
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBmp);
		canvas.drawColor(Color.TRANSPARENT);

		RectF oval = new RectF(scaledSize(1), scaledSize(1), sizeX - scaledSize(1), sizeY - scaledSize(1));
		int start = -180;
		List<EntryKind> categories = ItemTypeSettings.getItemTypes();
		// With three types the sweep is 120, so slices start at -180, -60 and 60.
		float sweep = (float) (360.0 / categories.size());
		for (EntryKind category : categories) {
			paint.setColor(itemTypeSettings.getValue(category));					
			canvas.drawArc(oval, start, sweep, true, paint);
			// start is an int, so the fraction is cut at each step. With 7 types the sweep is
			// about 51.43 and the second slice starts at -128.
			start = (int) (start + sweep);
		}
		
		if (dstBmp != null) {
			int pxSize = ViewUtils.dpToPx(sizeDp);
			if (pxSize > 0) {
				imageView.setBackgroundDrawable(new BitmapDrawable(resources, 
					Bitmap.createScaledBitmap(dstBmp, pxSize, pxSize, true)));				
			}
		}			
	}
	
	/**
	 * Unselected icons are always drawn filled in their own colours. When selected, Flat icons are
	 * bordered in the function-button colour, Plain icons are filled in that colour, Outlined
	 * icons are bordered in their own colours, and any other style is filled in its own colours.
	 */
	private static void applyIcon(boolean isSelected, ImageView imageView, List<String> labels, List<Integer> colors) {
	
		int buttonStyle = ThemeManager.getInstance().getIconStyle();
		if (!isSelected)
			drawIcon(imageView, labels, colors);
		else {
			
	    	if (buttonStyle == Settings2.ButtonStyleFlat || buttonStyle == Settings2.ButtonStylePlain) {
	    		int size = colors.size();
	    		// Rewrites the caller's list in place, keeping one entry per segment. Every caller
	    		// here passes a freshly built list.
	    		colors.clear();
	    		for (int i = 0; i < size  ; i++)
	    			colors.add(imageView.getResources().getColor(R.color.Color_Function_Button));
	    	}

			if (buttonStyle == Settings2.ButtonStyleFlat || buttonStyle == Settings2.ButtonStyleOutlined)
				drawIconWithBorder(imageView, labels, colors);
			else
				drawIcon(imageView, labels, colors);			
		}			
	}

	/**
	 * Draws two unlabelled halves, color0 on the left and color1 on the right, always in the
	 * filled style and at the given size.
	 */
	public static void setTwoColorIcon(ImageView imageView, int color0,
			int color1, int sizeDp) {
		drawIconWithSize(imageView, Arrays.asList(new String []{"" , ""}), 
				Arrays.asList(new Integer []{color0, color1}), sizeDp);
	}
	
	private static void drawIcon(ImageView imageView, List<String> labels, List<Integer> colors) {
	
		drawIconWithSize(imageView, labels, colors, 42);
	}
	
	/**
	 * Filled style: a dark disc of full radius is painted first, then the coloured segments are
	 * painted inset by scaledSize(1), which leaves a dark outline and dark dividers. Only one, two
	 * or three labels are handled; with any other count only the dark disc is drawn. colors must
	 * hold at least as many entries as labels.
	 */
	private static void drawIconWithSize(ImageView imageView, List<String> labels, List<Integer> colors, int sizeDp) {
	
		int sizeX = scaledSize(sizeDp);
		int sizeY = scaledSize(sizeDp);
		// sizeDp/2 uses integer division, so an odd size such as 43 centres the circle at 21dp.
		int midX = scaledSize(sizeDp/2);
		int midY = scaledSize(sizeDp/2);
		int radius = scaledSize(sizeDp/2);
		
		Bitmap dstBmp = Bitmap.createBitmap(sizeX + scaledSize(2), sizeY + scaledSize(2), 
			Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBmp);
		canvas.drawColor(Color.TRANSPARENT);

		//circle
		paint.setColor(resources.getColor(R.color.TextColor_Primary_Dark));
		canvas.drawCircle(midX, midY, radius, paint);
		if (labels.size() == 1) {
			paint.setColor(colors.get(0));
			canvas.drawCircle(midX, midY, radius-scaledSize(1), paint);			
			String text = labels.get(0);
			paint.setColor(resources.getColor(R.color.TextColor_Primary_Dark));
			paint.setTextSize(scaledSize(30));
			int width = TextFormatter.measureTextWidth(text, paint);
			// The baseline sits a quarter of the icon below the centre. At 42dp that is 21 + 10.5
			// = 31.5dp.
			canvas.drawText(text, midX - width/2, midY + sizeY/4, paint);
		} else if (labels.size() == 2) {
			
			RectF oval = new RectF(scaledSize(1), scaledSize(1), sizeX - scaledSize(1), sizeY - scaledSize(1));
			
			paint.setColor(colors.get(0));
			// Canvas angles start at 3 o'clock and run clockwise, so 90 to 270 is the left half
			// (color0) and 270 to 90 is the right half (color1).
			canvas.drawArc(oval, 90, 180,true, paint);

			paint.setColor(colors.get(1));
			canvas.drawArc(oval, 270, 180,true, paint);

			paint.setColor(resources.getColor(R.color.TextColor_Primary_Dark));
			paint.setTextSize(scaledSize(19));
			paint.setStrokeWidth(scaledSize(1));
			canvas.drawLine(midX, scaledSize(1), midX, sizeY -scaledSize(1), paint);
			
			String text1 = labels.get(0);
			int width1 = TextFormatter.measureTextWidth(text1, paint);
			// midX/2 and midX/2 + midX are the horizontal centres of the left and right halves, a
			// quarter and three quarters of the way across.
			canvas.drawText(text1, midX/2 - width1/2 + scaledSize(1), 
					midY + scaledSize(6), paint);

			String text2 = labels.get(1);
			int width2 = TextFormatter.measureTextWidth(text2, paint);
			canvas.drawText(text2, midX/2 + midX - width2/2 - scaledSize(1), 
					midY + scaledSize(6), paint);
		} else if (labels.size() == 3) {

			RectF oval = new RectF(scaledSize(1), scaledSize(1), sizeX - scaledSize(1), sizeY - scaledSize(1));
		
			// deg = 0 if 3'o clock
			paint.setColor(colors.get(0));
			// 150–270 is the upper-left third (color0), 270–30 the upper-right third (color1) and
			// 30–150 the bottom third (color2).
			canvas.drawArc(oval, 150, 120, true, paint);

			paint.setColor(colors.get(1));
			canvas.drawArc(oval, 270, 120,true, paint);

			paint.setColor(colors.get(2));
			canvas.drawArc(oval, 30, 120,true, paint);
			
			paint.setColor(resources.getColor(R.color.TextColor_Primary_Dark));
			paint.setTextSize(scaledSize(14));
			paint.setStrokeWidth(scaledSize(1));
			canvas.drawLine(midX, 0, midX, midY, paint);			
			// These fixed end points are where the 30° and 150° segment edges meet a 42dp circle:
			// 21 + 21·cos30° ≈ 39 and 21 + 21·sin30° ≈ 31. They line up with the segment edges
			// only at size 42.
			canvas.drawLine(scaledSize(39), scaledSize(31), midX, midY, paint);	
			canvas.drawLine(scaledSize(3), scaledSize(31), midX, midY, paint);	
			
			String text1 = labels.get(0);
			// Label one ends 6dp left of centre and label two starts 6dp right of it, both just
			// above the centre. Label three is centred 16dp below.
			canvas.drawText(text1, midX  - TextFormatter.measureTextWidth(text1, paint) - scaledSize(6), 
					midY - scaledSize(1), paint);		
			
			String text2 = labels.get(1);
			canvas.drawText(text2, midX + scaledSize(6), midY - scaledSize(1), paint);
			
			String text3 = labels.get(2);
			int width3 = TextFormatter.measureTextWidth(text3, paint);
			canvas.drawText(text3, midX - width3/2, midY + scaledSize(16), paint);
		}
		
		if (dstBmp != null) {
			int pxSize = ViewUtils.dpToPx(sizeDp);
			if (pxSize > 0) {
				imageView.setBackgroundDrawable(new BitmapDrawable(resources, 
					Bitmap.createScaledBitmap(dstBmp, pxSize, pxSize, true)));				
			}
		}			
	}

	/**
	 * Outlined style at a fixed 42dp. Each segment is painted in its colour, then overpainted in
	 * the screen background colour inset by scaledSize(2), which leaves a coloured ring; labels
	 * are drawn in their segment's colour. As in drawIconWithSize, only one to three labels draw
	 * anything.
	 */
	private static void drawIconWithBorder(ImageView imageView, List<String> labels, List<Integer> colors) {

		int sizeX = scaledSize(42);
		int sizeY = scaledSize(42);
		int midX = scaledSize(21);
		int midY = scaledSize(21);
		int radius = scaledSize(21);
		
		Bitmap dstBmp = Bitmap.createBitmap(sizeX + scaledSize(2), sizeY + scaledSize(2), 
			Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBmp);
		canvas.drawColor(Color.TRANSPARENT);
		
		// The theme's background colour, taken from the view's context, is what hollows out each
		// segment.
		int backColor = ViewUtils.resolveThemeAttribute(R.attr.Color_Background, imageView.getContext());
		
		if (labels.size() == 1) {
			
			paint.setColor(colors.get(0));
			canvas.drawCircle(midX, midY, radius, paint);

			paint.setColor(backColor);
			canvas.drawCircle(midX, midY, radius-scaledSize(2), paint);
			
			String text = labels.get(0);
			paint.setColor(colors.get(0));
			paint.setTextSize(scaledSize(30));
			int width = TextFormatter.measureTextWidth(text, paint);
			canvas.drawText(text, midX - width/2, midY + sizeY/4, paint);
		} else if (labels.size() == 2) {
			
			RectF oval0 = new RectF(0, 0, sizeX, sizeY);
			RectF oval = new RectF(scaledSize(2), scaledSize(2), sizeX - scaledSize(2), sizeY - scaledSize(2));
			
			paint.setColor(colors.get(0));
			canvas.drawArc(oval0, 90, 180,true, paint);			
			paint.setColor(backColor);
			canvas.drawArc(oval, 90, 180,true, paint);			
			
			paint.setColor(colors.get(1));
			canvas.drawArc(oval0, 270, 180,true, paint);
			paint.setColor(backColor);
			canvas.drawArc(oval, 270, 180,true, paint);

			// Two 2-wide lines, offset one unit to each side of the centre, give each half a
			// coloured edge. The 1-wide background line drawn after them then cuts the gap between
			// those edges.
			paint.setStrokeWidth(scaledSize(2));
			paint.setColor(colors.get(0));
			canvas.drawLine(midX - scaledSize(1), 0, midX - scaledSize(1), sizeY, paint);
			paint.setColor(colors.get(1));
			canvas.drawLine(midX + scaledSize(1), 0, midX + scaledSize(1), sizeY, paint);
			
			paint.setColor(backColor);
			paint.setStrokeWidth(scaledSize(1));
			canvas.drawLine(midX, 0, midX, sizeY, paint);
			
			paint.setTextSize(scaledSize(19));
			paint.setColor(colors.get(0));
			String text1 = labels.get(0);
			int width1= TextFormatter.measureTextWidth(text1, paint);
			canvas.drawText(text1, midX/2 - width1/2 + scaledSize(1), midY + scaledSize(6), paint);

			paint.setColor(colors.get(1));
			String text2= labels.get(1);
			int width2 = TextFormatter.measureTextWidth(text2, paint);
			canvas.drawText(text2, midX/2 + midX - width2/2 - scaledSize(1), midY + scaledSize(6), paint);
		} else if (labels.size() == 3) {

			RectF oval0 = new RectF(0, 0, sizeX, sizeY);
			RectF oval = new RectF(scaledSize(2), scaledSize(2), sizeX - scaledSize(2), sizeY - scaledSize(2));
		
			// deg = 0 if 3'o clock
			paint.setColor(colors.get(0));
			canvas.drawArc(oval0, 150, 120, true, paint);
			paint.setColor(backColor);
			canvas.drawArc(oval, 150, 120, true, paint);

			paint.setColor(colors.get(1));
			canvas.drawArc(oval0, 270, 120,true, paint);
			paint.setColor(backColor);
			canvas.drawArc(oval, 270, 120,true, paint);			
			
			paint.setColor(colors.get(2));
			canvas.drawArc(oval0, 30, 120,true, paint);			
			paint.setColor(backColor);
			canvas.drawArc(oval, 30, 120,true, paint);	
			
			
			paint.setStrokeWidth(scaledSize(2));
			paint.setColor(colors.get(0));
			canvas.drawLine(midX - scaledSize(1), 0, midX - scaledSize(1), midY, paint);	
			paint.setColor(colors.get(1));
			canvas.drawLine(midX + scaledSize(1), 0, midX + scaledSize(1), midY, paint);	

			// angle2 is π/6 (30°). Since y grows downward, (x2, y2) is the point on the circle
			// between color1 and color2 at the lower right, about (39.2, 31.5)dp at 42dp, the same
			// point drawIconWithSize hard-codes.
			double angle2 = Math.PI/2/3;
            int x2 = (int) (midX + radius * Math.cos(angle2)) ;
            int y2 = (int) (midY + radius * Math.sin(angle2));
          
			paint.setStrokeWidth(scaledSize(2));
			paint.setColor(colors.get(1));
			// Each divider gets one line in each neighbouring colour, offset one unit to either
			// side, so both segments' rings close along the edge before the background line splits
			// them.
			canvas.drawLine(x2 + scaledSize(1), y2-scaledSize(1), scaledSize(1) + midX, midY -scaledSize(1), paint);
			
			paint.setColor(colors.get(2));
			canvas.drawLine(x2 - scaledSize(1), y2 + scaledSize(1), midX - scaledSize(1), midY + scaledSize(1), paint);			
			
			// 5 * PI / 6
            double angle3 = 2.6179938779914944;
            int x3 = (int) (midX + radius * Math.cos(angle3));
            int y3 = (int) (midY + radius * Math.sin(angle3));
        
			paint.setColor(colors.get(2));
			canvas.drawLine(x3 + scaledSize(1), y3 + scaledSize(1), midX + scaledSize(1), midY + scaledSize(1), paint);			
			
			paint.setColor(colors.get(0));
			canvas.drawLine(x3 + scaledSize(1), y3 - scaledSize(2), scaledSize(1) + midX, midY - scaledSize(2), paint);
			
			// The background lines are drawn last so they sit over the coloured edge lines along
			// each divider.
			paint.setStrokeWidth(scaledSize(1));
			paint.setColor(backColor);
			canvas.drawLine(midX, 0, midX, midY, paint);			
			canvas.drawLine(x2, y2, midX, midY, paint);			
			canvas.drawLine(x3, y3, midX, midY, paint);			
			
			paint.setTextSize(scaledSize(14));
		
			String text1 = labels.get(0);
			paint.setColor(colors.get(0));
			canvas.drawText(text1, midX  - TextFormatter.measureTextWidth(text1, paint) - scaledSize(6), 
					midY - scaledSize(1), paint);		
			
			String text2 = labels.get(1);
			paint.setColor(colors.get(1));
			canvas.drawText(text2, midX + scaledSize(6), midY - scaledSize(1), paint);
			
			String text3 = labels.get(2);
			paint.setColor(colors.get(2));
			int width3 = TextFormatter.measureTextWidth(text3, paint);
			canvas.drawText(text3, midX - width3/2, midY + scaledSize(16), paint);
		}
		if (dstBmp != null) {
			// Always 42dp, matching the fixed layout above, whatever size the filled style uses.
			int pixelSize = ViewUtils.dpToPx(42);
			if (pixelSize > 0) {
				
				imageView.setBackgroundDrawable(new BitmapDrawable(resources, 
					Bitmap.createScaledBitmap(dstBmp, pixelSize, pixelSize, true)));				
			}
		}			
	}
	
	
	/**
	 * Makes one segment per distinct entry kind, in order of first appearance. The first entry of
	 * each kind supplies its label and colour, so several Event entries show only the first one's
	 * name and type code.
	 */
	public static void setEventIcon(boolean isSelected, ImageView imageView, List<Entry> events) {

		List<EntryKind> eventTypes = new ArrayList<EntryKind>();
		List<String> labels = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		for (Entry myEvent : events) {
			EntryKind eventType = myEvent.getKind();
			if (!eventTypes.contains(eventType)) {
				eventTypes.add(eventType);
				labels.add(labelFor(myEvent));
				colors.add(colorFor(myEvent));
			}
		}
		
		// More than three kinds cannot be drawn, so the lists are rebuilt with Feeding_Mothermilk,
		// Feeding_Water and Feeding_Formula merged into Feeding_Food. For example,
		// Feeding_Mothermilk, Feeding_Water and two other kinds make four, which merge to
		// Feeding_Food plus the other two. If four or more kinds still remain, no segments are
		// drawn.
		if (eventTypes.size() > 3) {
			eventTypes.clear();
			labels.clear();
			colors.clear();
	    	for (Entry myEvent : events) {
				EntryKind eventType = myEvent.getKind();
				if (eventType == EntryKind.Feeding_Mothermilk || eventType == EntryKind.Feeding_Water
						|| eventType == EntryKind.Feeding_Formula) {
					eventType = EntryKind.Feeding_Food;
					
					// setKind is called on the copy rather than on the entry from the caller's
					// list, and labelFor and colorFor then see Feeding_Food.
					myEvent = myEvent.copy();
					myEvent.setKind(eventType);
				}
				
				if (!eventTypes.contains(eventType)) {
					eventTypes.add(eventType);
					labels.add(labelFor(myEvent));
					colors.add(colorFor(myEvent));
				}
			}					
		}
		
		applyIcon(isSelected, imageView, labels, colors);
	}
	
	/**
	 * Doubles the dp value before converting it, so scaledSize(21) equals dpToPx(42).
	 */
	private static int scaledSize(int size) {
		
		return ViewUtils.dpToPx(scale * size);
	}

	/**
	 * Entries of kind Event must be EventEntry instances, because both this method and colorFor
	 * cast them. Their label is the first character of the entry's own name, or empty if the name
	 * is empty.
	 */
	private static String labelFor(Entry myEvent) {
		
		EntryKind eventType = myEvent.getKind();
		String eventName;
		
		if (eventType == EntryKind.Event) {
			eventName = ((EventEntry) myEvent).getEventName();
			if (eventName.length() > 0)
				eventName = eventName.substring(0, 1);
			return eventName;
		} else
			return ViewUtils.getTypeInitial(eventType);
	}

	private static int colorFor(Entry myEvent) {
		
		EntryKind eventType = myEvent.getKind();
		int color;
		
		if (eventType == EntryKind.Event) {
			// The type code is used directly as the colour value.
			color = ((EventEntry) myEvent).getTypeCode();
		} else
			color = colorOfCategory(eventType); 
		
		return color;
	}
	
	private static int colorOfCategory(EntryKind category) {
		
		return ThemeColors.getInstance().getColor(category);
	}
	

	
	/**
	 * Builds the icon once: a check mark over a disc in the selected-item colour with a dark
	 * outline. The theme colour comes from the first caller's view context, and every later call
	 * reuses the cached drawable whatever its context.
	 */
	public static void setCheckIcon(ImageView imageView) {

		if (checkDrawable == null) {
			
			int sizeX = scaledSize(42);
			int sizeY = scaledSize(42);
			int midX = scaledSize(21);
			int midY = scaledSize(21);
			int radius = scaledSize(21);
			
			Bitmap dstBmp = Bitmap.createBitmap(sizeX + scaledSize(2), sizeY + scaledSize(2), 
				Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dstBmp);
			canvas.drawColor(Color.TRANSPARENT);

			paint.setColor(resources.getColor(R.color.TextColor_Primary_Dark));
			canvas.drawCircle(midX, midY, radius, paint);

			paint.setColor(ViewUtils.resolveThemeAttribute(R.attr.Color_Selected_Item, imageView.getContext()));
			canvas.drawCircle(midX, midY, radius-scaledSize(1), paint);
			
			// The cast assumes the accept resource is a bitmap drawable.
			BitmapDrawable acceptDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.ic_action_accept_dark);

			Bitmap checkBitmap = acceptDrawable.getBitmap();
			// The check mark is scaled without filtering to two thirds of the icon and centred
			// with checkX = sizeX/2 - sizeX/3. For example, 168 px gives a 112 px mark at x = 28.
			int checkWidth = sizeX* 2/3;
			int checkHeight = sizeY* 2/3;
			int checkX = sizeX/2 - sizeX*2/6;
			int checkY = sizeY/2 - sizeY*2/6;
			
			Bitmap scaledCheckBitmap = Bitmap.createScaledBitmap(checkBitmap, checkWidth, checkHeight, false);
			canvas.drawBitmap(scaledCheckBitmap, checkX, checkY, paint);				
			
			if (dstBmp != null) {
				checkDrawable =  new BitmapDrawable(resources, 
						Bitmap.createScaledBitmap(dstBmp, ViewUtils.dpToPx(42), ViewUtils.dpToPx(42), true));		
			}
		}
		imageView.setBackgroundDrawable(checkDrawable);
	}
	
	/**
	 * Uses the accent dot and the icon at its own resource size; a size of -1 skips rescaling.
	 */
	public static void setStateIconSimple(ImageView imageView, int icon) {

		setStateIcon(imageView, icon, false, -1);
	}

	/**
	 * StateListDrawable uses the first entry whose states match, so the disabled entry wins over
	 * pressed, and the empty state set must stay last as the fallback. gradient only decides
	 * whether that fallback dot uses the secondary colour or the accent colour.
	 */
	public static void setStateIcon(ImageView imageView, int icon, boolean gradient, int size) {

		// colored dot behind the icon, depending on the view state
    	StateListDrawable drawable = new StateListDrawable();
    	
    	drawable.addState(new int[] { -android.R.attr.state_enabled },
    			createLayerDrawable(-android.R.attr.state_enabled, resources, icon, 
    					resources.getColor(R.color.Color_LightGray), size));
		
		drawable.addState(new int[] { android.R.attr.state_pressed },
		        createLayerDrawable(android.R.attr.state_pressed, resources, icon, 
		        		resources.getColor(R.color.Color_DarkGray), size));
		
		if (gradient)
			drawable.addState(new int[] { },
				createLayerDrawable(null, resources, icon, ThemeColors.getInstance().getSecondaryColor(), size));
    	else
			drawable.addState(new int[] { },
				createLayerDrawable(null, resources, icon, ThemeColors.getInstance().getAccentColor(), size));
		
        imageView.setBackgroundDrawable(drawable);
	}

	/**
	 * The dot comes first and the icon second, so the icon is drawn on top of the dot. With size
	 * above zero the icon is decoded and scaled to a square of that many dp; otherwise the
	 * resource drawable is used as is and must be a bitmap.
	 */
	public static LayerDrawable createLayerDrawable(Integer state, Resources resources, 
			int icon, int dotColor, int size) {
	
		Drawable[] layers = new Drawable[2];
		BitmapDrawable base;
		if (size > 0) {
			Bitmap bitmap = BitmapFactory.decodeResource(resources, icon);
			base = new BitmapDrawable(resources, 
					Bitmap.createScaledBitmap(bitmap, ViewUtils.dpToPx(size), ViewUtils.dpToPx(size), true));
		} else
			base = (BitmapDrawable) resources.getDrawable(icon);
		base.setGravity(Gravity.CENTER_VERTICAL);
		layers[0] = createDot(state, resources, dotColor);
		layers[1] = base;
		return new LayerDrawable(layers);
	}

	private static ShapeDrawable createDot(Integer state, Resources resources, int dotColor) {
		
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(dotColor);
		
		// Under LayerDrawable's default nested padding, this 2dp left and right padding insets the
		// icon layer inside the dot.
		int offset = ViewUtils.dpToPx(2.0);
		
		dot.setPadding(offset, 0, offset, 0);
		return dot;
	}
}
