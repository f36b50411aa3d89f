// Stand-in for the ARDetection library (com.msb.ARDetectionlib), which no registry serves: it
// loads the native perspective-detection engine. No engine is bundled, so load() reports false
// and the crop screen hides its "more" (adjust) action.
package com.msb.ARDetectionlib;

public class ARDetection {
    private static boolean loaded;

    public static boolean load() {
        if (!loaded) {
            try {
                System.loadLibrary("ARDetection");
                loaded = true;
            } catch (Throwable e) {
                loaded = false;
            }
        }
        return loaded;
    }
}
