// Stand-in for MaterialShowcaseView's ShowcaseConfig (uk.co.deanwild.materialshowcaseview), which no
// registry here serves: only the settings the app's tutorials set.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long delay;
    long fadeDuration;
    int maskColor = 0xdd000000;
    int contentTextColor = 0xffffffff;
    boolean renderOverNavigationBar;
    boolean dismissOnTouch;
    boolean targetTouchable;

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

    public void setRenderOverNavigationBar(boolean renderOverNavigationBar) {
        this.renderOverNavigationBar = renderOverNavigationBar;
    }

    public void setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    public void setTargetTouchable(boolean targetTouchable) {
        this.targetTouchable = targetTouchable;
    }
}
