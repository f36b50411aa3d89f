/*
 * Shows a fill level as a vertical stack: a WaveLayer drawing animated waves, then a WaveBackLayer
 * given the same Paint objects. Progress, from 0 to 100, becomes the wave layer's top margin, so
 * higher progress lifts the waves. Colors, wave size, length, speed and alpha are read from
 * attributes once, in the constructor. After that only progress changes, through setProgress,
 * window focus and restored state.
 */
package com.privetra.w.wave;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A WaveView
 */
public class WaveView extends LinearLayout {

    private final int defaultAboveColor = Color.parseColor("#f1f1f1");
    private final int defaultBlowColor = Color.parseColor("#e1e1e1");
    // Wave color for wave above of water.
    private int aboveWaveColor = defaultAboveColor;

    // Wave color for wave below of water.
    private int blowWaveColor = defaultBlowColor;

    // The default progress.
    private int progress = 60;

    // The wave height.
    private int waveHeight = 1;

    // The wave length.
    private int waveLength = 1;

    // The wave speed.
    private int waveHz = 1;

    private int topMargin;

    // The wave layer.
    private WaveLayer frontLayer;

    // The layer under the waves.
    private WaveBackLayer backLayer;

    // Whether add alpha color of background color for waves.
    private boolean noAlpha;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);

        loadAttributes(attrs);

        // Initial AboveLayer
        frontLayer = new WaveLayer(context, null);
        // configure gives the layer plain ViewGroup.LayoutParams: full width, and twice the
        // amplitude in height. With waveHeight 1 that is 16 * 2 = 32 px.
        frontLayer.configure(waveLength, waveHeight, waveHz);
        frontLayer.setAboveColor(aboveWaveColor);
        frontLayer.setBlowColor(blowWaveColor);
        frontLayer.setupPaints();

        // Initial the layer under the waves
        backLayer = new WaveBackLayer(context, null);
        // Hands over the front layer's own Paint objects; no copies are made here.
        backLayer.setAbovePaint(frontLayer.getAbovePaint());
        backLayer.setBlowPaint(frontLayer.getBlowPaint());

        // Add the waves
        addView(frontLayer);
        // Adding the layer makes LinearLayout convert its params to LinearLayout.LayoutParams.
        // updateTopMargin casts to that type, so setProgress must come after this.
        addView(backLayer);

        // Runs after setupPaints, overriding its alpha values of 50 and 30 with full opacity.
        if (noAlpha) {
            // Clear specific alpha
            resetLayerAlpha();
        }

        // default progress
        setProgress(progress);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    private void loadAttributes(AttributeSet attrs) {
        // Without attributes the field initializers stay in effect. These differ from the
        // attribute defaults below: waveHeight and waveHz are 1 there and 2 here.
        if (null == attrs) return;
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.WaveView, R.attr.waveViewStyle, 0
        );
        this.aboveWaveColor = typedArray.getColor(R.styleable.WaveView_above_wave_color, defaultAboveColor);
        this.blowWaveColor = typedArray.getColor(R.styleable.WaveView_blow_wave_color, defaultBlowColor);
        this.progress = typedArray.getInt(R.styleable.WaveView_progress, 60);
        this.waveHeight = typedArray.getInt(R.styleable.WaveView_wave_height, 2);
        this.waveLength = typedArray.getInt(R.styleable.WaveView_wave_length, 1);
        this.waveHz = typedArray.getInt(R.styleable.WaveView_wave_hz, 2);
        this.noAlpha = typedArray.getBoolean(R.styleable.WaveView_no_alpha, false);
        typedArray.recycle();
    }

    /**
     * @param progress from 0 to 100.
     */
    public WaveView setProgress(int progress) {
        // 防止最大进度超过100
        this.progress = progress > 100 ? 100 : progress;
        // Values above 100 were already capped, so 150 becomes 100. The margin is then recomputed
        // from the current height.
        updateTopMargin();
        return this;
    }

    /**
     * Resets transparent setting for Wave Layers
     */
    public WaveView resetLayerAlpha() {
        // Changes the same Paint objects that were passed to the back layer.
        frontLayer.resetAlpha();
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // In the constructor getHeight() is still 0, which leaves the margin at 0. Gaining focus
        // recomputes it once the height is known.
        if (hasWindowFocus) {
            updateTopMargin();
        }
    }

    // Update topMargin for aboveLayer according current progress
    private void updateTopMargin() {
        // Height 400 with progress 60 gives 400 * 0.4 = 160 px of margin above the waves.
        topMargin = (int) (getHeight() * (1 - progress / 100f));
        ViewGroup.LayoutParams params = frontLayer.getLayoutParams();
        if (params != null) {
            ((LayoutParams) params).topMargin = topMargin;
        }
        frontLayer.setLayoutParams(params);
    }

    //Saving parcelable data
    @Override
    public Parcelable onSaveInstanceState() {
        // Only progress is saved. Colors and wave settings come back from attributes when the view
        // is inflated again.
        Parcelable superState = super.onSaveInstanceState();
        WaveSavedState ss = new WaveSavedState(superState);
        ss.progress = progress;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state produced by onSaveInstanceState above; any other Parcelable fails this
        // cast.
        WaveSavedState ss = (WaveSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setProgress(ss.progress);
    }

    static private class WaveSavedState extends BaseSavedState {
        int progress;
        public static final Creator<WaveSavedState> CREATOR = new SavedStateCreator();

        WaveSavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads progress after the superclass fields, the same order that writeToParcel writes
         * them.
         */
        private WaveSavedState(Parcel in) {
            super(in);
            progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(progress);
        }

        private static class SavedStateCreator implements Creator<WaveSavedState> {
            @Override
            public WaveSavedState createFromParcel(Parcel source) {
                return new WaveSavedState(source);
            }

            @Override
            public WaveSavedState[] newArray(int size) {
                return new WaveSavedState[size];
            }
        }
    }
}
