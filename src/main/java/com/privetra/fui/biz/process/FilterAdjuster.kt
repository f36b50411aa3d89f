package com.privetra.fui.biz.process

import jp.co.cyberagent.android.gpuimage.a.a_2
import jp.co.cyberagent.android.gpuimage.a.b_2
import jp.co.cyberagent.android.gpuimage.a.c_2
import jp.co.cyberagent.android.gpuimage.a.d_2
import jp.co.cyberagent.android.gpuimage.a.f
import jp.co.cyberagent.android.gpuimage.a.g
import jp.co.cyberagent.android.gpuimage.a.h
import jp.co.cyberagent.android.gpuimage.a.j
import jp.co.cyberagent.android.gpuimage.a.k
import jp.co.cyberagent.android.gpuimage.a.l
import jp.co.cyberagent.android.gpuimage.a.m
import jp.co.cyberagent.android.gpuimage.a.o
import jp.co.cyberagent.android.gpuimage.a.p
import jp.co.cyberagent.android.gpuimage.a.q
import jp.co.cyberagent.android.gpuimage.a.r

class FilterAdjuster(filter: d_2) {
    /**
     * Only the first matching branch is used, so a type that extends another listed type must come
     * before it. Any other filter gets no adjuster, and applyProgress then does nothing.
     */
    private val adjuster = when (filter) {
        is l -> ExposureAdjuster(filter)
        is c_2 -> ContrastAdjuster(filter)
        is f -> GammaAdjuster(filter)
        is a_2 -> VignetteAdjuster(filter)
        is k -> SharpnessAdjuster(filter)
        is h -> PixelSizeAdjuster(filter)
        is g -> HueAdjuster(filter)
        is j -> SaturationAdjuster(filter)
        is q -> TemperatureAdjuster(filter)
        is p -> HighlightAdjuster(filter)
        is b_2 -> ShadowHighlightAdjuster(filter)
        is m -> BlurAdjuster(filter)
        is r -> OpacityAdjuster(filter)
        is o -> LevelAdjuster(filter)
        else -> null
    }

    fun applyProgress(progress: Int) {
        adjuster?.apply(progress)
    }

    private abstract inner class AdjusterBase<out T: d_2>(protected val filter: T) {
        /**
         * Progress is read as a percentage: 0 gives start and 100 gives end. It is not clamped, so
         * values outside 0..100 go past either end. For example, gamma at 50 gives 1.0 + 1.2 * 0.5
         * = 1.6.
         */
        protected fun interpolate(progress: Int, start: Float, end: Float) = start + (end - start) * progress / 100f
        abstract fun apply(progress: Int)
    }

    private inner class ExposureAdjuster(filter: l) : AdjusterBase<l>(filter) {
        override fun apply(progress: Int) = filter.a(interpolate(progress, 0.0f, 4.0f))
    }

    private inner class ContrastAdjuster(filter: c_2) : AdjusterBase<c_2>(filter) {
        override fun apply(progress: Int) = filter.a(interpolate(progress, 1.0f, 2.0f))
    }

    private inner class GammaAdjuster(filter: f) : AdjusterBase<f>(filter) {
        override fun apply(progress: Int) = filter.a(interpolate(progress, 1.0f, 2.2f))
    }

    private inner class VignetteAdjuster(filter: a_2) : AdjusterBase<a_2>(filter) {
        override fun apply(progress: Int) = filter.a(interpolate(progress, 0.0f, 0.4f))
    }

    private inner class SharpnessAdjuster(filter: k) : AdjusterBase<k>(filter) {
        override fun apply(progress: Int) = filter.a(interpolate(progress, 1.0f, 3.0f))
    }

    private inner class PixelSizeAdjuster(filter: h) : AdjusterBase<h>(filter) {
        /**
         * toInt drops the fraction, so progress 0..16 gives 0, 17..33 gives 1, and only 100
         * reaches 6.
         */
        override fun apply(progress: Int) = filter.a(interpolate(progress, 0f, 6f).toInt())
    }

    private inner class HueAdjuster(filter: g) : AdjusterBase<g>(filter) {
        override fun apply(progress: Int) {
            // Both setters receive the same value from a single progress.
            filter.b(interpolate(progress, 0.0f, 1.0f))
            filter.a(interpolate(progress, 0.0f, 1.0f))
        }
    }

    private inner class SaturationAdjuster(filter: j) : AdjusterBase<j>(filter) {
        override fun apply(progress: Int) = filter.a(interpolate(progress, 0.0f, 1.0f))
    }

    private inner class TemperatureAdjuster(filter: q) : AdjusterBase<q>(filter) {
        /**
         * Progress 50 gives 7500.
         */
        override fun apply(progress: Int) = filter.a(interpolate(progress, 5000.0f, 10000.0f))
    }

    private inner class HighlightAdjuster(filter: p) : AdjusterBase<p>(filter) {
        /**
         * This range runs downward: progress 0 gives 0.8 and progress 100 gives 0.0.
         */
        override fun apply(progress: Int) = filter.a(interpolate(progress, 0.8f, 0.0f))
    }

    private inner class ShadowHighlightAdjuster(filter: b_2) : AdjusterBase<b_2>(filter) {
        override fun apply(progress: Int) {
            // Both values come from one progress. At 50 they are 0.6 and 0.3.
            filter.a(interpolate(progress, 0.5f, 0.7f))
            filter.b(interpolate(progress, 0.0f, 0.6f))
        }
    }

    private inner class BlurAdjuster(filter: m) : AdjusterBase<m>(filter) {
        override fun apply(progress: Int) = filter.b(interpolate(progress, 0.0f, 2.0f))
    }

    private inner class OpacityAdjuster(filter: r): AdjusterBase<r>(filter) {
        override fun apply(progress: Int) = filter.a(interpolate(progress, 0.0f, 1.0f))
    }

    private inner class LevelAdjuster(filter: o): AdjusterBase<o>(filter) {
        override fun apply(progress: Int) = filter.a(interpolate(progress, 0.0f, 3.0f))
    }
}
