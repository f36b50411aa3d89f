package com.privetra.w.wave;

public final class R {

    public static final class id {
        private id() {
        }

        public static final int large = 2131296730;
        public static final int little = 2131296757;
        public static final int middle = 2131296781;
        public static final int normal = 2131296806;
        public static final int fast = 2131296638;
        public static final int slow = 2131297043;
    }

    public static final class attr {
        private attr() {
        }

        public static final int no_alpha = 2130969166;
        public static final int waveViewStyle = 2130969444;
        public static final int progress = 2130969194;
        public static final int blow_wave_color = 2130968665;
        public static final int above_wave_color = 2130968577;
        public static final int wave_hz = 2130969446;
        public static final int wave_height = 2130969445;
        public static final int wave_length = 2130969447;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] Themes = {2130969444};
        public static final int Themes_waveViewStyle = 0;

        public static final int[] WaveView = {
                2130968577, 2130968665, 2130969166,
                2130969194, 2130969445, 2130969446,
                2130969447
        };
        public static final int WaveView_above_wave_color = 0x00000000;
        public static final int WaveView_blow_wave_color = 0x00000001;
        public static final int WaveView_no_alpha = 0x00000002;
        public static final int WaveView_progress = 0x00000003;
        public static final int WaveView_wave_height = 0x00000004;
        public static final int WaveView_wave_hz = 0x00000005;
        public static final int WaveView_wave_length = 0x00000006;

    }
}
