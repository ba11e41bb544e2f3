/*
 * Shows an image stretched to fill the view at a height derived from the image's proportions.
 * loadAssetImage decodes a bitmap from assets, or reuses one from a per-view soft-reference cache
 * keyed by file name, and with a positive width passes the bitmap size to adjustHeight.
 * adjustHeight stores height over width as aspectRatio and requests layout; onMeasure then sets
 * the height to the measured width times that ratio.
 */
package com.valvato.wzhouhui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvato.wzhouhui.logic.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MResizableImageView extends ImageView {

	/**
	 * Height over width; 0 leaves measuring to ImageView.
	 */
	private double aspectRatio;
	private Context context;
	private Drawable drawable;

	public MResizableImageView(Context context) {
		super(context);
		init(context);
	}

	public MResizableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MResizableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		if (this.context == null) {
			this.context = context;
			// FIT_XY stretches the image to the box onMeasure computes from aspectRatio.
			setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}

	/**
	 * SoftReferences let the garbage collector reclaim cached bitmaps under memory pressure; the
	 * map belongs to this view only.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 按图片宽高和可用宽度计算控件的高宽比例
	 */
	public final void adjustHeight(int width, int height, int padding) {
        if(padding == 0) return;
        
		// padding is the available width less 12 dp: 724 px at density 2 leaves 700, and a 400x200
		// image then gives height 350 and ratio 0.5.
		int newPadding = padding - AppUtils.dpToPx(context, 12.0F);
		int newHeight = (int) (newPadding * height / Float.valueOf(width));
		ViewGroup.LayoutParams params = getLayoutParams();
		// Layout params must be set; they are only compared, and aspectRatio is what changes.
		if (params.height != newHeight) {
			this.aspectRatio = newHeight / Float.valueOf(newPadding);
			requestLayout();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
	}

	/**
	 * 从 assets 加载图片：命中缓存返回 1，新解码返回 2，失败返回 0
	 */
	public final int loadAssetImage(String fileName, int requiredWidth) {
		InputStream inputStream = null;
		Bitmap bitmap = null;
		SoftReference<Bitmap> bitmapSoftReference = bitmapCache.get(fileName);
		// A cached bitmap is reused only while still reachable and not recycled; otherwise the
		// asset is decoded again.
		if (bitmapSoftReference == null || bitmapSoftReference.get() == null || bitmapSoftReference.get().isRecycled()) {
			try {
				inputStream = getContext().getResources().getAssets().open(fileName);
				bitmap = BitmapFactory.decodeStream(inputStream);
				setImageBitmap(bitmap);
				bitmapCache.put(fileName, new SoftReference<Bitmap>(bitmap));
				if (requiredWidth > 0) {
					adjustHeight(bitmap.getWidth(), bitmap.getHeight(), requiredWidth);

				}
				return 2;
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				if (bitmap != null) {
					bitmap.recycle();
				}
				int result = 0;
				return result;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			setImageBitmap(bitmapSoftReference.get());
			if (requiredWidth > 0) {
				adjustHeight(bitmapSoftReference.get().getWidth(), bitmapSoftReference.get().getHeight(), requiredWidth);
			}
			return 1;

		}
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		if (aspectRatio > 0.0) {
			// Width comes from the spec; e.g. 700 with ratio 0.5 measures 700x350.
			int newWidth = MeasureSpec.getSize(wSpec);

			int newHeight = (int) (newWidth * aspectRatio);

			setMeasuredDimension(newWidth, newHeight);
		} else {
			super.onMeasure(wSpec, hSpec);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		this.drawable = drawable;
		// A null drawable also clears the view's tag.
		if (drawable == null) {
			setTag(null);
		}
	}
}
