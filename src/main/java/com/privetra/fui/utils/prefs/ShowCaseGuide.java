/*
 * Shows first-run tutorial overlays with MaterialShowcaseView and reports progress through RxJava
 * Observables. A lazily built singleton holds two tables, social and main, each mapping an integer
 * key to a list of (view id, hint string id) pairs. showGuide combines the hints of every key
 * newer than the newest key whose sequence has already fired, and starts the result only if
 * FrequencyLimiter grants a slot. Its Observable emits false when nothing new exists and true once
 * the last step is shown. Two static helpers show one-off hints around a given view or a temporary
 * corner anchor, and emit true when the hint is dismissed.
 */
package com.privetra.fui.utils.prefs;

import android.app.Activity;
import android.graphics.Color;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.common.util.AppUtils;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.R;
import com.privetra.track.Logger;

import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ShowCaseGuide {

    private static final String TAG = ShowCaseGuide.class.getSimpleName();
    /**
     * Maps a social table key to its ordered hints. The key also forms the suffix of the sequence
     * id "social_<key>", under which the library records whether that sequence has fired.
     */
    private final Map<Integer, List<Pair<Integer, Integer>>> socialHints = new HashMap<>();
    private final Map<Integer, List<Pair<Integer, Integer>>> mainHints = new HashMap<>();

    private ShowCaseGuide() {
        initSocialHints();
        initMainHints();
    }

    /**
     * Each pair links a view id in the activity to the string resource shown beside it; key 193
     * carries two hints.
     */
    private void initSocialHints() {
        final List<Pair<Integer, Integer>> hints187 = new ArrayList<>();
        hints187.add(new Pair<Integer, Integer>(R.id.frame, R.string.sb_f_hint));
        socialHints.put(182, hints187);

        final List<Pair<Integer, Integer>> hints188 = new ArrayList<>();
        hints188.add(new Pair<Integer, Integer>(R.id.video, R.string.video_hint));
        socialHints.put(183, hints188);

        final List<Pair<Integer, Integer>> hints198 = new ArrayList<>();
        hints198.add(new Pair<Integer, Integer>(R.id.fab, R.string.social_tool_hint));
        hints198.add(new Pair<Integer, Integer>(R.id.days, R.string.days_hint));
        socialHints.put(193, hints198);
    }

    private void initMainHints() {
        final List<Pair<Integer, Integer>> mainHints188 = new ArrayList<>();
        mainHints188.add(new Pair<Integer, Integer>(R.id.toggle_square_bg, R.string.square_bg_hint));
        mainHints188.add(new Pair<Integer, Integer>(R.id.lamp, R.string.light_hint));
        mainHints.put(183, mainHints188);
    }

    public void showSocialGuide(Activity activity) {
        // Unlike showMainGuide, the Observable is not handed to the caller; it is subscribed here.
        createGuideObservable(activity, "social_", socialHints, FrequencyLimiter.LimitKey.ShowCaseSocial).subscribe();
    }

    /**
     * Nothing runs until the caller subscribes. The work then runs on the subscribing thread,
     * which must be the UI thread because it looks up and decorates views.
     */
    public Observable<Boolean> showMainGuide(Activity activity) {
        return createGuideObservable(activity, "main_", mainHints, FrequencyLimiter.LimitKey.ShowCaseMain);
    }

    private Observable<Boolean> createGuideObservable(final Activity activity, final String category, final Map<Integer, List<Pair<Integer, Integer>>> hints, final FrequencyLimiter.LimitKey key) {
        // Creation is deferred, so each subscription builds and checks the guide again.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> ShowCaseGuide.this.showGuide(activity, category, hints, key, emitter));
    }

    private void showGuide(Activity activity, String category, Map hints, FrequencyLimiter.LimitKey key, ObservableEmitter<Boolean> emitter) {
        final MaterialShowcaseSequence guide = buildGuide(activity, category, hints);
        if (guide != null) {
            final int totalStep = guide.getItemCount();
            // The step listener is attached only when a guide exists; it emits true when the last
            // item appears.
            guide.setOnItemShownListener((showcaseView, position) -> onStepShown(totalStep, emitter, showcaseView, position));
        } else {
            // There is no new hint to show, so false is emitted at once, and the steps below still
            // run.
            emitter.onNext(false);
        }

        // When the limiter refuses, nothing is started: a guide built above is never shown and its
        // listener never fires.
        if (!FrequencyLimiter.tryConsume(key)) return;

        MaterialShowcaseSequence guideView = guide;

        if (guide == null) {
            // With no guide, an empty sequence is started under the id formed from the highest key
            // in the table.
            final int version = maxKey(hints.keySet());
            guideView = new MaterialShowcaseSequence(activity, category + version);
        }

        if (guideView == null) return;

        guideView.start();
    }

    private static void onStepShown(int totalStep, ObservableEmitter<Boolean> emitter, MaterialShowcaseView guide, int currentStep) {
        Logger.log(TAG, " %d:, %s", currentStep, guide);
        // Treats the position as zero-based. With totalStep 3, true is emitted at position 2 or
        // later.
        if (currentStep >= totalStep - 1) {
            emitter.onNext(true);
        }
    }

    private int maxKey(Set<Integer> integers) {
        // Starts at Integer.MIN_VALUE (the cast of -2^31), so any key replaces it; an empty set
        // returns that value.
        int max = (int) -Math.pow(2, 31);
        for (Integer integer : integers) {
            if (integer == null) continue;
            if (integer > max) {
                max = integer;
            }
        }

        return max;
    }

    /**
     * Walks the keys from newest to oldest, collecting hints until it reaches a key whose sequence
     * has fired. It then builds one sequence holding those hints, named after the newest key
     * included. Once that sequence fires, later builds stop at that key and return null until a
     * newer key is added to the table.
     */
    private MaterialShowcaseSequence buildGuide(Activity activity, String category, Map<Integer, List<Pair<Integer, Integer>>> hints) {
        // Newest versions first
        final Set<Integer> set = new TreeSet<>((first, second) -> compareDescending(first, second));
        set.addAll(hints.keySet());

        final List<Pair<Integer, Integer>> pairs = new ArrayList<>();
        Integer minVersion = null;
        for (Integer integer : set) {
            if (integer == null) continue;
            // This probe sequence exists only to ask the library whether this key's id has already
            // fired; it is never shown.
            final MaterialShowcaseSequence guide = new MaterialShowcaseSequence(activity, category + integer);
            // Stops at the newest version that has already fired, so that version and all older
            // ones add no hints.
            if (guide.hasFired()) break;
            final List<Pair<Integer, Integer>> hint = hints.get(integer);
            if (AppUtils.isEmpty(hint)) continue;
            Collections.reverse(hint);
            pairs.addAll(hint);
            if (minVersion == null) {
                minVersion = integer;
            }
        }

        // Returns null when the newest key has already fired, or when every unfired key has an
        // empty list.
        if (minVersion == null || AppUtils.isEmpty(pairs)) return null;

        // Reversing the collected list puts the oldest key's hints before the newer ones.
        Collections.reverse(pairs);

        // minVersion holds the first key that added hints, which is the highest one because the
        // set iterates newest first.
        final String showCaseId = category + minVersion;

        final MaterialShowcaseSequence guideView = new MaterialShowcaseSequence(activity, showCaseId);
        final ShowcaseConfig options = new ShowcaseConfig();
        // Each item waits 200 ms and fades almost instantly. A touch anywhere, or on the target
        // itself, dismisses the step.
        options.setDelay(200L);
        options.setFadeDuration(1L);
        options.setRenderOverNavigationBar(false);
        options.setDismissOnTouch(true);
        options.setDismissOnTargetTouch(true);
        options.setContentTextColor(Color.parseColor("#cccccc"));
        options.setMaskColor(Color.parseColor("#cc000000"));

        guideView.setConfig(options);

        final String got_it = activity.getString(R.string.got_it);
        for (Pair<Integer, Integer> id : pairs) {
            final View targetView = activity.findViewById(id.first);
            // Pairs whose view is absent from the current layout are skipped, so the sequence can
            // hold fewer items than pairs; totalStep in showGuide counts the items actually added.
            if (targetView == null) continue;
            guideView.addSequenceItem(targetView, activity.getString(id.second), got_it);
        }
        guideView.reset();
        return guideView;
    }

    private static int compareDescending(Integer i1, Integer i2) {
        // Reversing the natural order makes the TreeSet yield 193, 183, 182 for the social table.
        return i2.compareTo(i1);
    }

    /**
     * On subscription, shows a rectangular hint around anchor. Because the singleUse id includes
     * the current time, it differs on every call, so the hint can appear each time.
     */
    public static Observable<Boolean> createViewGuide(Activity activity, View anchor) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> showViewGuide(activity, anchor, emitter));
    }

    private static void showViewGuide(Activity activity, View anchor, final ObservableEmitter<Boolean> emitter) {
        new MaterialShowcaseView.Builder(activity)
                .setTarget(anchor)
                .setDismissText(R.string.got_it)
                .withRectangleShape()
                .setContentText(R.string.signature_input_mask_hint)
                .setMaskColour(Color.parseColor("#cc000000"))
                .setDelay(1)
                .setDismissOnTouch(true)
                .setDismissOnTargetTouch(true)
                .singleUse(String.valueOf(anchor.getId()) + System.currentTimeMillis())
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                        // The emitter gets true only on dismissal; display emits nothing.
                        emitter.onNext(true);
                    }
                })
                .show();
    }

    public static Observable<Boolean> createFullScreenGuide(Activity activity) {
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> showFullScreenGuide(activity, emitter));
    }

    private static void showFullScreenGuide(Activity activity, final ObservableEmitter<Boolean> emitter) {
        // Invisible anchor placed just above the top end corner of the content view
        final View view = new View(activity);
        final int size = ViewUtil.getActionBarSize(activity);
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        // A top margin of minus its own size, for example -56 px for a 56 px bar, lifts the square
        // fully above the content view's top edge.
        params.topMargin = -size;
        params.gravity = Gravity.END;
        content.addView(view, params);

        new MaterialShowcaseView.Builder(activity)
                .setTarget(view)
                .setDismissText(R.string.got_it)
                .setContentText(R.string.setting_t_dialog_message_batch_save)
                .setMaskColour(Color.parseColor("#cc000000"))
                .setDelay(1)
                .setDismissOnTouch(true)
                .setDismissOnTargetTouch(true)
                .singleUse(String.valueOf(System.currentTimeMillis()))
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {

                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
                        // The temporary anchor is removed before dismissal is reported, so
                        // repeated guides do not leave extra views behind.
                        content.removeView(view);
                        emitter.onNext(true);
                    }
                })
                .show();
    }

    public static ShowCaseGuide getInstance() {
        // The holder class is loaded on the first call, so both hint tables are built once, with
        // thread safety coming from class initialisation.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final ShowCaseGuide INSTANCE = new ShowCaseGuide();
    }
}
