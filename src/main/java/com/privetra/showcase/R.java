package com.privetra.showcase;

public final class R {
	public static final class layout {

		public static final int showcase_content = 2131493078;

		private layout() {
		}

	}

	public static final class id {

		public static final int content_box = 2131296558;
		public static final int tv_content = 2131297180;

		public static final int tv_dismiss = 2131297183;
		public static final int tv_skip = 2131297184;
		public static final int tv_title = 2131297185;

		private id() {
		}

	}
}
