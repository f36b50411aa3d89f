// Stand-in for MaterialShowcaseView's ShowcaseConfig (uk.co.deanwild:materialshowcaseview), which
// no registry serves: the shared look and timing of a sequence's items.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long delay;
    long fadeDuration = 300;
    int maskColor = 0xDD000000;
    int contentTextColor = 0xFFFFFFFF;
    boolean renderOverNavigationBar;
    boolean dismissOnTouch;
    boolean dismissOnTargetTouch = true;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setFadeDuration(long fadeDuration) {
        this.fadeDuration = fadeDuration;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setContentTextColor(int contentTextColor) {
        this.contentTextColor = contentTextColor;
    }

    public void setRenderOverNavigationBar(boolean render) {
        this.renderOverNavigationBar = render;
    }

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    public void setDismissOnTargetTouch(boolean dismissOnTargetTouch) {
        this.dismissOnTargetTouch = dismissOnTargetTouch;
    }
}
