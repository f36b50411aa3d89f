// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (uk.co.deanwild:materialshowcaseview),
// which no registry serves: shows its items one after another and remembers a finished sequence
// by its id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence implements IShowcaseListener {

    public interface OnSequenceItemShownListener {
        void onShow(MaterialShowcaseView itemView, int position);
    }

    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;
    private OnSequenceItemShownListener shownListener;
    private int position;

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        MaterialShowcaseView item = new MaterialShowcaseView(activity);
        item.setTarget(target);
        item.setContentText(content);
        item.setDismissText(dismissText);
        if (config != null) {
            item.applyConfig(config);
        }
        item.addShowcaseListener(this);
        items.add(item);
        return this;
    }

    public void setOnItemShownListener(OnSequenceItemShownListener listener) {
        this.shownListener = listener;
    }

    public int getItemCount() {
        return items.size();
    }

    /** Rewinds to the first item. */
    public void reset() {
        position = 0;
    }

    public boolean hasFired() {
        return MaterialShowcaseView.hasFired(activity, sequenceId);
    }

    public void start() {
        if (hasFired()) {
            return;
        }
        showNext();
    }

    private void showNext() {
        if (position < items.size() && !activity.isFinishing()) {
            items.get(position).show();
        } else {
            MaterialShowcaseView.setFired(activity, sequenceId);
        }
    }

    @Override
    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
        if (shownListener != null) {
            shownListener.onShow(showcaseView, position);
        }
    }

    @Override
    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
        position++;
        showNext();
    }
}
