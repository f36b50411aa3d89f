// Stand-in for MaterialShowcaseView (uk.co.deanwild:materialshowcaseview), which no registry
// serves: a dimming overlay over the activity that cuts out the target view, shows a text and a
// dismiss button, and remembers single-use ids in shared preferences.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseView extends FrameLayout {

    static final String PREFS = "material_showcaseview_prefs";

    private final Activity activity;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView contentView;
    private final Button dismissButton;
    private final List<IShowcaseListener> listeners = new ArrayList<>();
    private View target;
    private int maskColor = 0xDD000000;
    private long delay;
    private String singleUseId;
    private boolean dismissOnTouch;
    private boolean dismissOnTargetTouch;
    private boolean circle = true;
    private boolean wasDismissed;

    public MaterialShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        contentView = new TextView(activity);
        contentView.setTextColor(0xFFFFFFFF);
        dismissButton = new Button(activity);
        dismissButton.setOnClickListener(v -> hide());
        box.addView(contentView);
        box.addView(dismissButton);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (dismissOnTouch) {
                hide();
            }
        });
    }

    void setTarget(View target) {
        this.target = target;
    }

    void setContentText(CharSequence text) {
        contentView.setText(text);
    }

    void setDismissText(CharSequence text) {
        dismissButton.setText(text);
    }

    void applyConfig(ShowcaseConfig config) {
        maskColor = config.maskColor;
        contentView.setTextColor(config.contentTextColor);
        delay = config.delay;
        dismissOnTouch = config.dismissOnTouch;
        dismissOnTargetTouch = config.dismissOnTargetTouch;
    }

    void addShowcaseListener(IShowcaseListener listener) {
        listeners.add(listener);
    }

    public boolean hasFired() {
        return singleUseId != null && hasFired(activity, singleUseId);
    }

    static boolean hasFired(Context context, String id) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(id, false);
    }

    static void setFired(Context context, String id) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(id, true).apply();
    }

    /** Shows the overlay after the delay; a fired single-use showcase shows nothing. */
    public boolean show() {
        if (hasFired()) {
            return false;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(() -> {
            if (getParent() != null || activity.isFinishing()) {
                return;
            }
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            for (IShowcaseListener listener : new ArrayList<>(listeners)) {
                listener.onShowcaseDisplayed(this);
            }
        }, delay);
        return true;
    }

    public void hide() {
        if (wasDismissed) {
            return;
        }
        wasDismissed = true;
        if (singleUseId != null) {
            setFired(activity, singleUseId);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        for (IShowcaseListener listener : new ArrayList<>(listeners)) {
            listener.onShowcaseDismissed(this);
        }
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_UP && dismissOnTargetTouch && target != null) {
            Rect rect = new Rect();
            target.getGlobalVisibleRect(rect);
            if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                hide();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(maskColor);
        if (target != null && target.isShown()) {
            Rect rect = new Rect();
            target.getGlobalVisibleRect(rect);
            if (circle) {
                canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(),
                        Math.max(rect.width(), rect.height()) / 2f + 10, clearPaint);
            } else {
                canvas.drawRect(rect, clearPaint);
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            this.view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.setTarget(target);
            return this;
        }

        public Builder setDismissText(int resId) {
            view.setDismissText(activity.getString(resId));
            return this;
        }

        public Builder setContentText(int resId) {
            view.setContentText(activity.getString(resId));
            return this;
        }

        public Builder setMaskColour(int color) {
            view.maskColor = color;
            return this;
        }

        public Builder setDelay(int delay) {
            view.delay = delay;
            return this;
        }

        public Builder withRectangleShape() {
            view.circle = false;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setDismissOnTargetTouch(boolean dismiss) {
            view.dismissOnTargetTouch = dismiss;
            return this;
        }

        public Builder singleUse(String id) {
            view.singleUseId = id;
            return this;
        }

        public Builder setListener(IShowcaseListener listener) {
            view.addShowcaseListener(listener);
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }

        public MaterialShowcaseView show() {
            view.show();
            return view;
        }
    }
}
