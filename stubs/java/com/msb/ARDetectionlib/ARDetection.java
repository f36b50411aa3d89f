// Stand-in for the ARDetection library (com.msb.ARDetectionlib), which no registry serves: it
// loaded the native perspective engine behind the adjust screen. Here AdjustImageView does the
// perspective crop in Java (the user places the corners), so load() reports the engine ready and
// the crop screen shows its "more" (adjust) action.
package com.msb.ARDetectionlib;

public class ARDetection {

    public static boolean load() {
        return true;
    }
}
