/*
 * Draws a two-dot loading animation. Each frame, onDraw grows or shrinks the dots' diameters by a
 * fixed step and draws them as filled circles centred in the view. It then calls invalidate(), so
 * drawing repeats with no end. The constructor reads the radius, spacing and a duration attribute,
 * derives the per-frame step from them, and creates the two Dot records that onDraw changes. When
 * not given an exact size, onMeasure sizes the view to fit both dots.
 */
package com.valvato.wzhouhui.ui.loading;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valvato.wzhouhui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义控件
 * MonIndicator
 */
public class MonIndicator extends View {

	/**
	 * Per-dot animation state in pixels: size is the current diameter, which moves by step in the
	 * sign of direction (+1 or -1) and is capped at maxSize. baseSize is the diameter the dot
	 * starts from.
	 */
	private final class Dot {
		private int baseSize;
		private int maxSize;
		private int size;
		private int direction;
	}

	private IndicatorDefaults defaults = new IndicatorDefaults(getContext());

	private int dotRadius;
	private int dotSpacing;
	private List<Dot> dots;

	/**
	 * Fill colours as ARGB ints; onDraw uses only the first two entries, and setColors overwrites
	 * them in place.
	 */
	private int colors[] = {-7067383, -11043956, -14675319, -8511364,
			-13060791};

	private Paint paint = new Paint();
	private RectF rect = new RectF();

	/**
	 * Pixels added to or removed from a dot's diameter per frame; the constructor replaces this
	 * value and never leaves it below 2.
	 */
	private int step = 2;

	public MonIndicator(Context context) {
		// This constructor builds radius, spacing and dots through the attribute constructor,
		// with no attributes set.
		this(context, null);
	}

	public MonIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取属性信息
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.monindicator);
		dotRadius = (int) a.getDimension(0, defaults.getDotRadius());

		dotSpacing = (int) a.getDimension(1, defaults.getDotSpacing());

		step = a.getInt(2, 2000);

		// Half the duration in ms is turned into a frame count at 83 per second, and the step is
		// the diameter divided by that count. With the default 2000 and dotRadius 10, that is 1000
		// ms, or 83 frames, and 20.0/83 truncates to 0, which the clamp below raises to 2.
		step = step / 2;

		// 设置步长
		step = (int) (dotRadius * 2.0 / (int) (step * 1.0d / 1000d * 83));

		// The floor of 2 keeps the dots moving when the truncated division gives 0 or 1.
		step = step > 2 ? step : 2;

		// 初始化
		dots = new ArrayList<Dot>();
		int tempDotRadius = dotRadius * 2;

		// 初始化两个点
		Dot odot = new Dot();
		// The first dot starts at full diameter and shrinks, while the second starts at a quarter
		// of it (5 px for radius 10) and grows, so the two pulse out of phase.
		odot.maxSize = tempDotRadius;
		odot.baseSize = tempDotRadius;
		odot.size = odot.baseSize;
		odot.direction = -1;
		dots.add(odot);

		Dot tdot = new Dot();
		tdot.maxSize = tempDotRadius;
		tdot.baseSize = (int) (tempDotRadius * 0.25);
		tdot.size = tdot.baseSize;
		tdot.direction = 1;
		dots.add(tdot);

	}

	/**
	 * A dimension that is not EXACTLY is sized to its content and capped by the parent's size
	 * under AT_MOST. For dotRadius 10 and dotSpacing 8, the content is 2*20 + 8 = 48 px wide and
	 * 20 px high.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 横向
		int finalWidth = 0;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		if (widthMode == MeasureSpec.EXACTLY) {
			finalWidth = widthSize;
		} else {
			// 2个圆的宽度+中间空隙
			finalWidth = dotRadius * 2 * dots.size() + (dots.size() - 1)
					* dotSpacing;
			if (widthMode == MeasureSpec.AT_MOST) {
				finalWidth = Math.min(finalWidth, widthSize);
			}
		}

		// 竖向
		int finalHeight = 0;
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (heightMode == MeasureSpec.EXACTLY) {
			finalHeight = heightSize;
		} else {
			// 高度=圆的直径
			finalHeight = dotRadius * 2;
			if (heightMode == MeasureSpec.AT_MOST) {
				finalHeight = Math.min(finalHeight, heightSize);
			}
		}

		// 设置宽高
		setMeasuredDimension(finalWidth, finalHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int i;
		int cx, cy;
		int width;

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colors[0]);

		i = 0;
		Dot dot = dots.get(i);
		dot.size += dot.direction * step;
		if (dot.size >= dot.maxSize) {
			dot.direction = -1;
			dot.size = dot.maxSize;
		}
		// The lower bound is a fixed 20 px, not derived from dotRadius; this check runs after the
		// maxSize check, so it takes effect when both apply.
		if (dot.size <= 20) {
			dot.direction = 1;
			dot.size = 20;
		}
		// 圆也可以看做一个矩形
		width = dotRadius * 2 * dots.size() + (dots.size() - 1) * dotSpacing;
		// The left edge of the centred two-dot block plus one radius gives the first dot's centre.
		// The rect is the size-by-size square around that centre, and drawArc over 360 degrees
		// fills it as a circle.
		cx = (getWidth() / 2 - width / 2) + dotRadius;
		cy = getHeight() / 2;

		rect.left = cx - dot.size / 2;
		rect.top = cy - dot.size / 2;
		rect.right = rect.left + dot.size;
		rect.bottom = rect.top + dot.size;
		canvas.drawArc(rect, 0, 360, false, paint);

		// 第二个点
		i = 1;
		paint.setColor(colors[i]);
		dot = dots.get(i);
		Dot lastDot = dots.get(i - 1);
		// The first dot's baseSize equals its maxSize, so the second dot drops back to its quarter
		// size each time the first dot is at full size.
		if (lastDot.size == lastDot.baseSize) {// 第一个点回到初始大小时，第二个点复位
			dot.size = dot.baseSize;
		} else {
			dot.size += dot.direction * step;
			if (dot.size >= dot.maxSize) {
				dot.direction = -1;
				dot.size = dot.maxSize;
			}
			if (dot.size <= 20) {
				dot.direction = 1;
				dot.size = 20;
			}
		}
		// 圆也可以看做一个矩形
		width = dotRadius * 2 * dots.size() + (dots.size() - 1) * dotSpacing;
		// The second centre is one diameter (maxSize is 2 * dotRadius) plus the spacing to the
		// right of the first.
		cx = (getWidth() / 2 - width / 2) + (dot.maxSize + dotSpacing) * i
				+ dotRadius;
		cy = getHeight() / 2;

		rect.left = cx - dot.size / 2;
		rect.top = cy - dot.size / 2;
		rect.right = rect.left + dot.size;
		rect.bottom = rect.top + dot.size;
		canvas.drawArc(rect, 0, 360, false, paint);

		// Requests the next draw at once, so the dots advance one step per frame for as long as
		// the view is drawn.
		invalidate();
	}

	// 外部传入颜色
	public final void setColors(int pColors[]) {
		// Null or empty input leaves the colours unchanged. Entries past the array's length are
		// ignored, and a shorter array replaces only the leading entries.
		if (pColors == null || pColors.length == 0) {
			return;
		}
		for (int i = 0; i < pColors.length && i < colors.length; i++) {
			colors[i] = pColors[i];
		}
	}

}
