/*
 * Draws a CharSequence as a Drawable, styled from the theme's textAppearance at construction and
 * adjustable through setters. Each setter that changes the text, size or typeface rebuilds a
 * StaticLayout in updateLayout, and that layout's size becomes the intrinsic width and height.
 * Color comes from a ColorStateList that is resolved again whenever the drawable's state changes.
 * draw translates the canvas to the assigned bounds and paints the layout or, when textPath is
 * non-null, the text along that path.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextDrawable extends Drawable {
	private static final int[] textAppearanceAttrs = new int[] { android.R.attr.textAppearance };
	/**
	 * The indexes 0 to 3 in the constructor's switch are positions in this array, because
	 * TypedArray.getIndex returns positions in the requested attribute array.
	 */
	private static final int[] textAttrs = new int[] { android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor };

	private Resources resources;

	private TextPaint paint;
	private Path textPath;
	private StaticLayout layout;
	private CharSequence text = "";
	private Rect bounds;

	private ColorStateList textColors;
	private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

	public TextDrawable(Context context) {
		resources = context.getResources();

		bounds = new Rect();

		paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.density = resources.getDisplayMetrics().density;
		paint.setDither(true);

		TypedArray themeAttrs = context.getTheme().obtainStyledAttributes(textAppearanceAttrs);
		// The value is -1 when the theme defines no textAppearance. That skips the style lookup
		// and keeps the defaults below.
		int textAppearance = themeAttrs.getResourceId(0, -1);
		themeAttrs.recycle();

		TypedArray appearance = null;
		if (textAppearance != -1) {
			appearance = context.obtainStyledAttributes(textAppearance, textAttrs);
		}

		// These defaults apply where the appearance lacks an attribute: a size of 15 raw pixels
		// with no density scaling, black from the null color, and -1 for style and typeface, which
		// leaves the platform default.
		int textSize = 15;
		ColorStateList textColor = null;
		int textStyle = -1;
		int typeface = -1;

		if (appearance != null) {
			for (int i = 0; i < appearance.getIndexCount(); ++i) {
				int index = appearance.getIndex(i);

				switch (index) {
				default:
					break;
				case 0:
					textSize = appearance.getDimensionPixelSize(index, textSize);
					break;
				case 1:
					typeface = appearance.getInt(index, typeface);
					break;
				case 2:
					textStyle = appearance.getInt(index, textStyle);
					break;
				case 3:
					textColor = appearance.getColorStateList(index);
					break;
				}
			}
			appearance.recycle();
		}

		setTextColor(textColor == null ? ColorStateList.valueOf(Color.BLACK) : textColor);
		setRawTextSize((float) textSize);

		Typeface tf = null;

		// Any value outside 1 to 3 leaves tf null, so setTypefaceStyle falls back to the default
		// family.
		switch (typeface) {
		case 1:
			tf = Typeface.SANS_SERIF;
			break;

		case 2:
			tf = Typeface.SERIF;
			break;

		case 3:
			tf = Typeface.MONOSPACE;
			break;
		}

		setTypefaceStyle(tf, textStyle);
	}

	public void setText(CharSequence text) {
		this.text = text != null ? text : "";
		updateLayout();
	}

	/**
	 * Converts the size to pixels with the display metrics. For example, 10 in
	 * TypedValue.COMPLEX_UNIT_DIP at density 3.0 becomes 30 px.
	 */
	public void setTextSize(int unit, float size) {
		setRawTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));
	}

	private void setRawTextSize(float textSize) {
		// Skips the relayout when the size is unchanged.
		if (textSize != paint.getTextSize()) {
			paint.setTextSize(textSize);
			updateLayout();
		}
	}

	public void setTypeface(Typeface typeface) {
		if (paint.getTypeface() != typeface) {
			paint.setTypeface(typeface);
			updateLayout();
		}
	}

	public void setTypefaceStyle(Typeface typeface, int style) {
		if (style > 0) {
			Typeface tf = null;

			if (typeface == null) {
				tf = Typeface.defaultFromStyle(style);
			} else {
				tf = Typeface.create(typeface, style);
			}

			setTypeface(tf);
			// 字体本身不支持的样式用假粗体和倾斜补上
			int need = style & ~(tf != null ? tf.getStyle() : 0);
			// For example, asking for BOLD_ITALIC when the created face is only bold leaves need
			// equal to ITALIC. The text is then skewed by -0.25 but not faked bold.
			paint.setFakeBoldText((need & Typeface.BOLD) != 0);
			paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);

		} else {
			paint.setFakeBoldText(false);
			paint.setTextSkewX(0);
			setTypeface(typeface);
		}
	}

	public void setTextColor(int color) {
		setTextColor(ColorStateList.valueOf(color));
	}

	public void setTextColor(ColorStateList textColors) {
		this.textColors = textColors;
		updateColor(getState());
	}

	private void updateLayout() {
		if (textPath != null) {
			layout = null;
			bounds.setEmpty();

		} else {
			// The width is the widest line rounded up, so 42.3 px gives a 43 px layout, and lines
			// break only at explicit line breaks.
			double ceil = Math.ceil(Layout.getDesiredWidth(text, paint));

			layout = new StaticLayout(text, paint, (int) ceil, alignment, 1.0f, 0.0f, false);
			// bounds holds the intrinsic size until onBoundsChange overwrites it with the assigned
			// bounds, and it is set again by the next updateLayout.
			bounds.set(0, 0, layout.getWidth(), layout.getHeight());
		}

		invalidateSelf();
	}

	private boolean updateColor(int[] state) {
		// Returns true only when the resolved color differs, which is what onStateChange reports
		// as needing a redraw.
		int textColor = textColors.getColorForState(state, -1);

		if (paint.getColor() != textColor) {
			paint.setColor(textColor);
			return true;
		}

		return false;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		this.bounds.set(bounds);
	}

	@Override
	public boolean isStateful() {
		return textColors.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		return updateColor(state);
	}

	@Override
	public int getIntrinsicHeight() {
		// -1 tells callers there is no intrinsic size, as when updateLayout cleared bounds for
		// path drawing.
		return bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
	}

	@Override
	public int getIntrinsicWidth() {
		return bounds.isEmpty() ? -1 : bounds.right - bounds.left;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// save and restoreToCount undo the translate, so later drawing on the same canvas is not
		// shifted.
		int saved = canvas.save();

		canvas.translate(bounds.left, bounds.top);

		if (textPath == null) {
			layout.draw(canvas);
		} else {
			canvas.drawTextOnPath(text.toString(), textPath, 0, 0, paint);
		}
		canvas.restoreToCount(saved);
	}

	@Override
	public void setAlpha(int alpha) {
		if (paint.getAlpha() != alpha) {
			paint.setAlpha(alpha);
		}
	}

	@Override
	public int getOpacity() {
		return paint.getAlpha();
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		if (paint.getColorFilter() != filter) {
			paint.setColorFilter(filter);
		}
	}
}
