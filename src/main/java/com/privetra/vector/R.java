package com.privetra.vector;

public final class R {
    public static final class attr {
        public static final int use_legacy_parser = 2130969440;
        public static final int vector_src = 2130969441;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int VectorMasterView_use_legacy_parser = 0;
        public static final int VectorMasterView_vector_src = 1;
        public static final int[] VectorMasterView = new int[]{
            2130969440,
            2130969441
        };

        private styleable() {
        }
    }
}
