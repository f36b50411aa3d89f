/*
 * Turns an integer progress value, read as a percentage, into a parameter on a GPUImage filter.
 * The constructor picks one inner adjuster by the filter's runtime type and keeps it. Each later
 * applyProgress call forwards to that adjuster. The adjuster maps progress onto a fixed float
 * range with the shared interpolate helper and passes the result to one or two setters on the same
 * filter instance. A filter of any other type gets no adjuster, so applyProgress does nothing for
 * it.
 */
package com.privetra.fui.biz.process

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBulgeDistortionFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSwirlFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVibranceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter

class FilterAdjuster(filter: GPUImageFilter) {
    /**
     * Kotlin takes the first matching is branch, so an instance of more than one listed type gets
     * the earliest one. The choice is made once here, and later calls change this same filter
     * object through the adjuster.
     */
    private val adjuster = when (filter) {
        is GPUImageBrightnessFilter -> ExposureAdjuster(filter)
        is GPUImageContrastFilter -> ContrastAdjuster(filter)
        is GPUImageGammaFilter -> GammaAdjuster(filter)
        is GPUImageVignetteFilter -> VignetteAdjuster(filter)
        is GPUImageSharpenFilter -> SharpnessAdjuster(filter)
        is GPUImageKuwaharaFilter -> PixelSizeAdjuster(filter)
        is GPUImageSwirlFilter -> HueAdjuster(filter)
        is GPUImageSaturationFilter -> SaturationAdjuster(filter)
        is GPUImageWhiteBalanceFilter -> TemperatureAdjuster(filter)
        is GPUImageHighlightShadowFilter -> HighlightAdjuster(filter)
        is GPUImageBulgeDistortionFilter -> ShadowHighlightAdjuster(filter)
        is GPUImageZoomBlurFilter -> BlurAdjuster(filter)
        is GPUImageLookupFilter -> OpacityAdjuster(filter)
        is GPUImageVibranceFilter -> LevelAdjuster(filter)
        else -> null
    }

    /**
     * The ?. call makes this a no-op when no adjuster was chosen. Progress is not clamped, so
     * values outside 0 to 100 extrapolate past the range ends.
     */
    fun applyProgress(progress: Int) {
        adjuster?.apply(progress)
    }

    private abstract inner class AdjusterBase<out T: GPUImageFilter>(protected val filter: T) {
        /**
         * Linear map where 0 gives start and 100 gives end. For example, progress 50 with start
         * 1.0 and end 2.2 gives 1.0 + 1.2 * 50 / 100 = 1.6. The Int progress is promoted to Float
         * when multiplied by the Float difference.
         */
        protected fun interpolate(progress: Int, start: Float, end: Float) = start + (end - start) * progress / 100f
        abstract fun apply(progress: Int)
    }

    private inner class ExposureAdjuster(filter: GPUImageBrightnessFilter) : AdjusterBase<GPUImageBrightnessFilter>(filter) {
        override fun apply(progress: Int) = filter.setBrightness(interpolate(progress, 0.0f, 1.0f))
    }

    private inner class ContrastAdjuster(filter: GPUImageContrastFilter) : AdjusterBase<GPUImageContrastFilter>(filter) {
        override fun apply(progress: Int) = filter.setContrast(interpolate(progress, 1.0f, 2.0f))
    }

    private inner class GammaAdjuster(filter: GPUImageGammaFilter) : AdjusterBase<GPUImageGammaFilter>(filter) {
        override fun apply(progress: Int) = filter.setGamma(interpolate(progress, 1.0f, 2.2f))
    }

    private inner class VignetteAdjuster(filter: GPUImageVignetteFilter) : AdjusterBase<GPUImageVignetteFilter>(filter) {
        override fun apply(progress: Int) = filter.setVignetteStart(interpolate(progress, 0.0f, 0.4f))
    }

    private inner class SharpnessAdjuster(filter: GPUImageSharpenFilter) : AdjusterBase<GPUImageSharpenFilter>(filter) {
        override fun apply(progress: Int) = filter.setSharpness(interpolate(progress, 1.0f, 3.0f))
    }

    private inner class PixelSizeAdjuster(filter: GPUImageKuwaharaFilter) : AdjusterBase<GPUImageKuwaharaFilter>(filter) {
        /**
         * Radius is an Int, so the interpolated value is truncated toward zero. Progress 40 gives
         * 2.4 and sets 2, and within 0 to 100 only progress 100 reaches 6.
         */
        override fun apply(progress: Int) = filter.setRadius(interpolate(progress, 0f, 6f).toInt())
    }

    private inner class HueAdjuster(filter: GPUImageSwirlFilter) : AdjusterBase<GPUImageSwirlFilter>(filter) {
        /**
         * Angle and radius follow the same 0 to 1 ramp, so at progress 30 each is set to 0.3.
         */
        override fun apply(progress: Int) {
            filter.setAngle(interpolate(progress, 0.0f, 1.0f))
            filter.setRadius(interpolate(progress, 0.0f, 1.0f))
        }
    }

    private inner class SaturationAdjuster(filter: GPUImageSaturationFilter) : AdjusterBase<GPUImageSaturationFilter>(filter) {
        override fun apply(progress: Int) = filter.setSaturation(interpolate(progress, 0.0f, 1.0f))
    }

    private inner class TemperatureAdjuster(filter: GPUImageWhiteBalanceFilter) : AdjusterBase<GPUImageWhiteBalanceFilter>(filter) {
        /**
         * Progress 30 sets 5000 + 5000 * 0.3 = 6500.
         */
        override fun apply(progress: Int) = filter.setTemperature(interpolate(progress, 5000.0f, 10000.0f))
    }

    private inner class HighlightAdjuster(filter: GPUImageHighlightShadowFilter) : AdjusterBase<GPUImageHighlightShadowFilter>(filter) {
        /**
         * The range runs downward: progress 0 sets 0.8 and progress 100 sets 0, so progress 25
         * gives 0.8 - 0.8 * 0.25 = 0.6.
         */
        override fun apply(progress: Int) = filter.setHighlights(interpolate(progress, 0.8f, 0.0f))
    }

    private inner class ShadowHighlightAdjuster(filter: GPUImageBulgeDistortionFilter) : AdjusterBase<GPUImageBulgeDistortionFilter>(filter) {
        /**
         * Radius and scale move together from one progress value; progress 50 sets radius 0.6 and
         * scale 0.3.
         */
        override fun apply(progress: Int) {
            filter.setRadius(interpolate(progress, 0.5f, 0.7f))
            filter.setScale(interpolate(progress, 0.0f, 0.6f))
        }
    }

    private inner class BlurAdjuster(filter: GPUImageZoomBlurFilter) : AdjusterBase<GPUImageZoomBlurFilter>(filter) {
        override fun apply(progress: Int) = filter.setBlurSize(interpolate(progress, 0.0f, 2.0f))
    }

    private inner class OpacityAdjuster(filter: GPUImageLookupFilter): AdjusterBase<GPUImageLookupFilter>(filter) {
        override fun apply(progress: Int) = filter.setIntensity(interpolate(progress, 0.0f, 1.0f))
    }

    private inner class LevelAdjuster(filter: GPUImageVibranceFilter): AdjusterBase<GPUImageVibranceFilter>(filter) {
        override fun apply(progress: Int) = filter.setVibrance(interpolate(progress, 0.0f, 3.0f))
    }
}
