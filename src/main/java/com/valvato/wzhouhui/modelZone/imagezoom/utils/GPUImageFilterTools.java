/*
 * Turns a FilterType constant into a newly built GPUImage filter, and tells whether a filter's
 * strength can be adjusted. createFilter switches on the type: most cases construct a library
 * filter with fixed parameters, while the ACV_* and TONE_CURVE cases load a curve file from a raw
 * resource into a tone-curve filter. LOOKUP_AMATORKA decodes a lookup bitmap, and every BLEND_*
 * case goes through createBlendFilter, which builds the two-input filter by reflection and
 * attaches a second bitmap. Nothing is kept between calls, so each call returns an independent
 * filter. FilterAdjuster wraps one filter and answers canAdjust from its class alone.
 */
package com.valvato.wzhouhui.modelZone.imagezoom.utils;

import android.content.Context;
import android.graphics.PointF;

import com.valvato.wzhouhui.R;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLaplacianFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNonMaximumSuppressionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWeakPixelInclusionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds only static methods and nested types, so callers never need an instance.
 */
public class GPUImageFilterTools {

    /**
     * Every constant below has a matching case in createFilter; a constant added without a case
     * makes createFilter throw IllegalStateException.
     */
    public enum FilterType {
        /**
         * The ACV_* constants all yield a tone-curve filter and differ only in which raw curve
         * resource they load.
         */
        NORMAL, ACV_AIMEI, ACV_DANLAN, ACV_DANHUANG, ACV_FUGU,
        ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN, ACV_KEAI, ACV_LOMO,
        ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        /**
         * FILTER_GROUP yields a chain of three filters rather than a single effect.
         */
        CONTRAST, GRAYSCALE, SHARPEN, SEPIA, SOBEL_EDGE_DETECTION, THREE_X_THREE_CONVOLUTION, FILTER_GROUP,
        EMBOSS, POSTERIZE, GAMMA, BRIGHTNESS, INVERT, HUE, PIXELATION,
        SATURATION, EXPOSURE, HIGHLIGHT_SHADOW,
        MONOCHROME, OPACITY, RGB, WHITE_BALANCE,
        /**
         * Every BLEND_* constant maps to createBlendFilter, so each one decodes the same drawable
         * as its second input image.
         */
        VIGNETTE, TONE_CURVE, BLEND_COLOR_BURN, BLEND_COLOR_DODGE,
        BLEND_DARKEN, BLEND_DIFFERENCE, BLEND_DISSOLVE, BLEND_EXCLUSION,
        BLEND_SOURCE_OVER, BLEND_HARD_LIGHT, BLEND_LIGHTEN, BLEND_ADD,
        BLEND_DIVIDE, BLEND_MULTIPLY, BLEND_OVERLAY, BLEND_SCREEN, BLEND_ALPHA,
        BLEND_COLOR, BLEND_HUE, BLEND_SATURATION, BLEND_LUMINOSITY,
        BLEND_LINEAR_BURN, BLEND_SOFT_LIGHT, BLEND_SUBTRACT, BLEND_CHROMA_KEY,
        /**
         * LOOKUP_AMATORKA is the one type that yields a lookup filter, fed from a drawable
         * resource.
         */
        BLEND_NORMAL, LOOKUP_AMATORKA, GAUSSIAN_BLUR, CROSSHATCH, BOX_BLUR,
        CGA_COLORSPACE, DILATION, KUWAHARA, RGB_DILATION, SKETCH, TOON,
        SMOOTH_TOON, BULGE_DISTORTION, GLASS_SPHERE, HAZE, LAPLACIAN,
        NON_MAXIMUM_SUPPRESSION, SPHERE_REFRACTION, SWIRL,
        WEAK_PIXEL_INCLUSION, FALSE_COLOR, COLOR_BALANCE
    }

    /**
     * The type must be non-null, because switching on a null enum throws NullPointerException. The
     * context is dereferenced only by the tone-curve, ACV_*, lookup and blend cases, which read
     * resources. Each call builds new filter objects, so the caller owns the result and may change
     * its parameters without affecting filters from other calls.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        GPUImageFilter filter;
        // Allocated on every call, whatever the type. The ACV_* cases configure and return this
        // same instance, while every other case leaves it unused.
        GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
        GPUImageLookupFilter lookupFilter;
        switch (type) {
            case SHARPEN:
                // The variable is typed as the base filter, so a setter specific to the subclass
                // needs a cast before the break.
                filter = new GPUImageSharpenFilter();
                ((GPUImageSharpenFilter) filter).setSharpness(2.0f);
                break;

            case THREE_X_THREE_CONVOLUTION:
                // The kernel weights sum to zero, since (-1 - 2 - 1) + (1 + 2 + 1) = 0. A region
                // of constant colour therefore maps to zero, and only a change in intensity across
                // the horizontal direction gives a non-zero response.
                filter = new GPUImage3x3ConvolutionFilter();
                ((GPUImage3x3ConvolutionFilter) filter).setConvolutionKernel(new float[]{
                        -1.0f, 0.0f, 1.0f,
                        -2.0f, 0.0f, 2.0f,
                        -1.0f, 0.0f, 1.0f
                });
                break;

            case GRAYSCALE:
                // Grayscale and sepia use their no-argument constructors; of the two, only the
                // sepia class is in the canAdjust list.
                filter = new GPUImageGrayscaleFilter();
                break;

            case SEPIA:
                filter = new GPUImageSepiaToneFilter();
                break;

            case CONTRAST:
                // Contrast, gamma and brightness are built with fixed constructor values, and
                // canAdjust reports true for all three classes.
                filter = new GPUImageContrastFilter(2.0f);
                break;

            case GAMMA:
                filter = new GPUImageGammaFilter(2.0f);
                break;

            case BRIGHTNESS:
                filter = new GPUImageBrightnessFilter(1.5f);
                break;

            case SOBEL_EDGE_DETECTION:
                // Sobel edge detection, emboss and posterize use their no-argument constructors,
                // yet they are also in the canAdjust list.
                filter = new GPUImageSobelEdgeDetectionFilter();
                break;

            case EMBOSS:
                filter = new GPUImageEmbossFilter();
                break;

            case POSTERIZE:
                filter = new GPUImagePosterizeFilter();
                break;

            case FILTER_GROUP:
                // The group runs its filters in list order: contrast first, then directional Sobel
                // edges on the contrasted image, then grayscale on the edge output. All three use
                // no-argument constructors, and reordering the adds changes the result.
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                // The group class is not among the classes canAdjust checks, so an adjuster for it
                // reports false.
                filter = new GPUImageFilterGroup(filters);
                break;

            case SATURATION:
                // Saturation, exposure, highlight/shadow, monochrome, opacity, RGB and white
                // balance start from fixed constructor values, and all of them are in the
                // canAdjust list.
                filter = new GPUImageSaturationFilter(1.0f);
                break;

            case EXPOSURE:
                filter = new GPUImageExposureFilter(0.0f);
                break;

            case HIGHLIGHT_SHADOW:
                filter = new GPUImageHighlightShadowFilter(0.0f, 1.0f);
                break;

            case MONOCHROME:
                filter = new GPUImageMonochromeFilter(1.0f, new float[]{0.6f, 0.45f, 0.3f, 1.0f});
                break;

            case OPACITY:
                filter = new GPUImageOpacityFilter(1.0f);
                break;

            case RGB:
                filter = new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
                break;

            case WHITE_BALANCE:
                filter = new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
                break;

            case VIGNETTE:
                // The centre (0.5, 0.5) lies halfway across and halfway down in the normalised
                // 0..1 coordinates the filter uses, so the darkening is centred on the image. The
                // colour 0, 0, 0 is black.
                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                filter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f);
                break;

            case TONE_CURVE:
                // Unlike the ACV_* cases, this case replaces the preallocated instance with a
                // fresh one before loading the sample curve.
                toneCurveFilter = new GPUImageToneCurveFilter();
                // The curve points are read from the raw resource stream during this call, before
                // the filter is ever drawn.
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.tone_cuver_sample));
                filter = toneCurveFilter;
                break;

            case BLEND_COLOR_BURN:
                // Each BLEND_* case differs only in the class literal it passes on. The helper
                // returns null when construction fails, so these cases can hand null back to the
                // caller.
                filter = createBlendFilter(context, GPUImageColorBurnBlendFilter.class);
                break;

            case BLEND_COLOR_DODGE:
                filter = createBlendFilter(context, GPUImageColorDodgeBlendFilter.class);
                break;

            case BLEND_DARKEN:
                filter = createBlendFilter(context, GPUImageDarkenBlendFilter.class);
                break;

            case BLEND_DIFFERENCE:
                filter = createBlendFilter(context, GPUImageDifferenceBlendFilter.class);
                break;

            case BLEND_DISSOLVE:
                filter = createBlendFilter(context, GPUImageDissolveBlendFilter.class);
                break;

            case BLEND_EXCLUSION:
                filter = createBlendFilter(context, GPUImageExclusionBlendFilter.class);
                break;

            case BLEND_SOURCE_OVER:
                filter = createBlendFilter(context, GPUImageSourceOverBlendFilter.class);
                break;

            case BLEND_HARD_LIGHT:
                filter = createBlendFilter(context, GPUImageHardLightBlendFilter.class);
                break;

            case BLEND_LIGHTEN:
                filter = createBlendFilter(context, GPUImageLightenBlendFilter.class);
                break;

            case BLEND_ADD:
                filter = createBlendFilter(context, GPUImageAddBlendFilter.class);
                break;

            case BLEND_DIVIDE:
                filter = createBlendFilter(context, GPUImageDivideBlendFilter.class);
                break;

            case BLEND_MULTIPLY:
                filter = createBlendFilter(context, GPUImageMultiplyBlendFilter.class);
                break;

            case BLEND_OVERLAY:
                filter = createBlendFilter(context, GPUImageOverlayBlendFilter.class);
                break;

            case BLEND_SCREEN:
                filter = createBlendFilter(context, GPUImageScreenBlendFilter.class);
                break;

            case BLEND_ALPHA:
                filter = createBlendFilter(context, GPUImageAlphaBlendFilter.class);
                break;

            case BLEND_COLOR:
                filter = createBlendFilter(context, GPUImageColorBlendFilter.class);
                break;

            case BLEND_HUE:
                filter = createBlendFilter(context, GPUImageHueBlendFilter.class);
                break;

            case BLEND_SATURATION:
                filter = createBlendFilter(context, GPUImageSaturationBlendFilter.class);
                break;

            case BLEND_LUMINOSITY:
                filter = createBlendFilter(context, GPUImageLuminosityBlendFilter.class);
                break;

            case BLEND_LINEAR_BURN:
                filter = createBlendFilter(context, GPUImageLinearBurnBlendFilter.class);
                break;

            case BLEND_SOFT_LIGHT:
                filter = createBlendFilter(context, GPUImageSoftLightBlendFilter.class);
                break;

            case BLEND_SUBTRACT:
                filter = createBlendFilter(context, GPUImageSubtractBlendFilter.class);
                break;

            case BLEND_CHROMA_KEY:
                filter = createBlendFilter(context, GPUImageChromaKeyBlendFilter.class);
                break;

            case BLEND_NORMAL:
                filter = createBlendFilter(context, GPUImageNormalBlendFilter.class);
                break;

            case LOOKUP_AMATORKA:
                // The lookup table image is decoded from a drawable resource and attached as the
                // filter's second input before the filter is returned.
                lookupFilter = new GPUImageLookupFilter();
                lookupFilter.setBitmap(NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                filter = lookupFilter;
                break;

            case INVERT:
                filter = new GPUImageColorInvertFilter();
                break;

            case PIXELATION:
                filter = new GPUImagePixelationFilter();
                break;

            case HUE:
                // Hue is built with a fixed 90.0 argument, and its class is one that canAdjust
                // accepts.
                filter = new GPUImageHueFilter(90.0f);
                break;

            case GAUSSIAN_BLUR:
                // From here to COLOR_BALANCE, each case builds its filter with the no-argument
                // constructor, so the effect strength is whatever that constructor sets.
                filter = new GPUImageGaussianBlurFilter();
                break;

            case CROSSHATCH:
                filter = new GPUImageCrosshatchFilter();
                break;

            case BOX_BLUR:
                filter = new GPUImageBoxBlurFilter();
                break;

            case CGA_COLORSPACE:
                filter = new GPUImageCGAColorspaceFilter();
                break;

            case DILATION:
                filter = new GPUImageDilationFilter();
                break;

            case KUWAHARA:
                filter = new GPUImageKuwaharaFilter();
                break;

            case RGB_DILATION:
                filter = new GPUImageRGBDilationFilter();
                break;

            case SKETCH:
                filter = new GPUImageSketchFilter();
                break;

            case TOON:
                filter = new GPUImageToonFilter();
                break;

            case SMOOTH_TOON:
                filter = new GPUImageSmoothToonFilter();
                break;

            case BULGE_DISTORTION:
                filter = new GPUImageBulgeDistortionFilter();
                break;

            case GLASS_SPHERE:
                filter = new GPUImageGlassSphereFilter();
                break;

            case HAZE:
                filter = new GPUImageHazeFilter();
                break;

            case LAPLACIAN:
                filter = new GPUImageLaplacianFilter();
                break;

            case NON_MAXIMUM_SUPPRESSION:
                filter = new GPUImageNonMaximumSuppressionFilter();
                break;

            case SPHERE_REFRACTION:
                filter = new GPUImageSphereRefractionFilter();
                break;

            case SWIRL:
                filter = new GPUImageSwirlFilter();
                break;

            case WEAK_PIXEL_INCLUSION:
                filter = new GPUImageWeakPixelInclusionFilter();
                break;

            case FALSE_COLOR:
                filter = new GPUImageFalseColorFilter();
                break;

            case COLOR_BALANCE:
                filter = new GPUImageColorBalanceFilter();
                break;

            case NORMAL:
                // NORMAL builds the base filter, which passes the image through unchanged.
                // canAdjust reports false for it, since it is none of the listed subclasses.
                filter = new GPUImageFilter();
                break;

            case ACV_AIMEI:
                // Loads the curve into the instance allocated before the switch. Every ACV_* case
                // follows this pattern with a different raw resource id.
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.aimei));
                // The instance was created during this call, so two ACV_* results never share one
                // filter object.
                filter = toneCurveFilter;
                break;
            case ACV_DANLAN:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.danlan));
                filter = toneCurveFilter;
                break;
            case ACV_DANHUANG:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.danhuang));
                filter = toneCurveFilter;
                break;
            case ACV_FUGU:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.fugu));
                filter = toneCurveFilter;
                break;
            case ACV_GAOLENG:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.gaoleng));
                filter = toneCurveFilter;
                break;
            case ACV_HUAIJIU:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.huaijiu));
                filter = toneCurveFilter;
                break;
            case ACV_JIAOPIAN:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.jiaopian));
                filter = toneCurveFilter;
                break;
            case ACV_KEAI:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.keai));
                filter = toneCurveFilter;
                break;
            case ACV_LOMO:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.lomo));
                filter = toneCurveFilter;
                break;
            case ACV_MORENJIAQIANG:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.morenjiaqiang));
                filter = toneCurveFilter;
                break;
            case ACV_NUANXIN:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.nuanxin));
                filter = toneCurveFilter;
                break;
            case ACV_QINGXIN:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.qingxin));
                filter = toneCurveFilter;
                break;
            case ACV_RIXI:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.rixi));
                filter = toneCurveFilter;
                break;
            case ACV_WENNUAN:
                toneCurveFilter.setFromCurveFileInputStream(
                        context.getResources().openRawResource(R.raw.wennuan));
                filter = toneCurveFilter;
                break;

            default:
                // Not reachable with the current constants, since each one has a case. It catches
                // any constant that lacks one.
                throw new IllegalStateException("No filter of that type!");
        }
        return filter;
    }

    /**
     * Builds the two-input blend filter by reflection and gives it its second input image, decoded
     * from the R.drawable.icon resource; the image being filtered is the first input. If
     * newInstance throws, the stack trace is printed and null is returned. If decoding or
     * setBitmap throws after construction has succeeded, the filter is returned without a second
     * image.
     */
    private static GPUImageFilter createBlendFilter(Context context, Class<? extends GPUImageTwoInputFilter> filterClass) {
        GPUImageTwoInputFilter filter = null;
        try {
            // Class.newInstance calls the no-argument constructor. It throws a checked exception
            // when that constructor is missing or not accessible, and the catch below absorbs it.
            filter = filterClass.newInstance();
            filter.setBitmap(
                    NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.icon));
        } catch (Exception e) {
            // Exceptions are only printed, not rethrown, so callers of createFilter see no error
            // for a failed blend type.
            e.printStackTrace();
        }
        return filter;
    }

    /**
     * Tells whether a filter has a strength that can be adjusted (sharpen, sepia, contrast, gamma,
     * brightness, edges, emboss, posterize, hue, exposure, saturation, highlight/shadow, monochrome,
     * opacity, RGB, white balance, vignette).
     */
    public static class FilterAdjuster {
        /**
         * Final and set once, so canAdjust always answers for the filter given to the constructor.
         */
        private final GPUImageFilter filter;

        /**
         * The adjuster keeps the reference it is given and does not copy or configure the filter.
         */
        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Uses instanceof, so subclasses of the listed classes also count and a null filter gives
         * false. The check reads only the class, never the filter's current parameters. Filters
         * from the BLEND_*, ACV_*, TONE_CURVE, FILTER_GROUP and NORMAL types fall outside the list
         * and give false.
         */
        public boolean canAdjust() {
            return filter instanceof GPUImageSharpenFilter || filter instanceof GPUImageSepiaToneFilter
                    || filter instanceof GPUImageContrastFilter || filter instanceof GPUImageGammaFilter
                    || filter instanceof GPUImageBrightnessFilter || filter instanceof GPUImageSobelEdgeDetectionFilter
                    || filter instanceof GPUImageEmbossFilter || filter instanceof GPUImagePosterizeFilter
                    || filter instanceof GPUImageHueFilter || filter instanceof GPUImageExposureFilter
                    || filter instanceof GPUImageSaturationFilter || filter instanceof GPUImageHighlightShadowFilter
                    || filter instanceof GPUImageMonochromeFilter || filter instanceof GPUImageOpacityFilter
                    || filter instanceof GPUImageRGBFilter || filter instanceof GPUImageWhiteBalanceFilter
                    || filter instanceof GPUImageVignetteFilter;
        }
    }
}
