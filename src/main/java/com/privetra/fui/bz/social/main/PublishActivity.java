/*
 * A screen that composes a post for a local image: a caption with mentions, an optional audio
 * recording and one category tag. onConfirmClick runs its checks in order: category chosen, daily
 * publish count, posting frequency, login and caption validity. It then calls
 * MediaPublisher.publishMedia and sends the result to onPublishResult. A success closes the
 * screen. finish deletes the recording unless onPublishResult marked it to be kept.
 */
package com.privetra.fui.bz.social.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.privetra.account.AccountManager;
import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.audio.AudioCache;
import com.privetra.audio.ui.AudioBubble;
import com.privetra.audio.ui.RecordingView;
import com.privetra.account.login.LoginChecker;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.util.TimestampSeries;
import com.privetra.fui.bz.gallery.GalleryActivity;
import com.privetra.fui.bz.social.entity.tag.TagEntry;
import com.privetra.fui.bz.social.entity.tag.TagHelper;
import com.privetra.fui.net.entity.product.ProductManager;
import com.privetra.fui.pay.limit.VipCounter;
import com.privetra.fui.utils.TextValidator;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.input.InputViewMention;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PublishActivity extends DefaultAnimCompatActivity implements RecordingView.RecordFileSource {

    @BindView(R.id.title)
    InputViewMention title;
    @BindView(R.id.thumb)
    ImageView thumb;
    @BindView(R.id.bubble)
    AudioBubble audioBubble;
    @BindView(R.id.recode)
    RecordingView recordingView;

    /**
     * Set only from pair.first in onPublishResult; finish reads it to decide whether the recording
     * file is deleted.
     */
    private boolean published;

    private final long placeholderId = 0;

    /**
     * The bitwise OR of the tag ids of the selected tag; zero means no category, which blocks
     * publishing.
     */
    private long categoryMask = 0x00;

    /**
     * @param imagePath 图片路径, 本地uri
     */
    public static void start(Context context, String imagePath) {
        // Returns silently when the feature is blocked. NEW_TASK is added only for non-activity
        // contexts, which Android needs to start an activity from outside an activity.
        if (AppPreferences.isFeatureBlocked(context, new int[]{111})) {
            return;
        }
        Intent intent = new Intent(context, PublishActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("image", imagePath);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity_publish);

        setTitle(R.string.publish_title);

        loadThumbnail();
        title.requestFocus();

        thumb.setOnClickListener(v -> openPreview(v));

        // This activity is passed as the RecordFileSource, so recordings are written to the file
        // from getRecordFile.
        recordingView.bind(audioBubble, this);

        updateLeftCount();

        buildTagGroups();
    }

    private void openPreview(View v) {
        EventTracker.track(this, ButtonType.PPreview);
        AppUtils.hideKeyboard(this, title.getInput());
        GalleryActivity.startPublish(this, getImagePath());
    }

    /**
     * Inflates one block per tag group, using the group key as the title string resource. Every
     * tag view from every group goes into the shared refs list, so selection is exclusive across
     * all groups.
     */
    private void buildTagGroups() {
        Map<Integer, List<TagEntry>> tags = TagHelper.getTagGroups();
        if (tags.isEmpty()) {
            return;
        }
        ViewGroup container = findViewById(R.id.categories);
        List<View> refs = new ArrayList<>();
        for (Integer group : tags.keySet()) {
            View categoryLayout = LayoutInflater.from(this).inflate(R.layout.social_activity_publish_category, null);
            TextView title = categoryLayout.findViewById(R.id.c_t);
            ViewGroup content = categoryLayout.findViewById(R.id.content);
            // 标题
            title.setText(group);
            // Tags
            List<TagEntry> tagList = tags.get(group);
            for (TagEntry t : tagList) {
                View layout = LayoutInflater.from(this).inflate(R.layout.social_activity_publish_category_item, null);
                layout.setBackgroundResource(R.drawable.capsule_black_s);
                TextView name = layout.findViewById(R.id.name);
                name.setText(t.getNameRes());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = DisplayUtil.dpToPx(4);
                content.addView(layout, lp);
                refs.add(layout);
                bindCategoryClick(refs, layout, t);
            }
            LinearLayout.LayoutParams cl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cl.bottomMargin = DisplayUtil.dpToPx(8);
            container.addView(categoryLayout, cl);
        }
    }

    private void bindCategoryClick(List<View> refs, View layout, TagEntry t) {
        layout.setOnClickListener(v -> onCategoryToggled(layout, refs, t, v));
    }

    /**
     * Tapping an unselected tag first clears every tag and resets the mask, then ORs in its id, so
     * at most one tag is selected. Tapping the selected tag removes its bits. For example, with
     * tag 4 selected the mask is 4; tapping tag 8 makes it 0 and then 8.
     */
    private void onCategoryToggled(View layout, List refs, TagEntry t, View v) {
        boolean selected = layout.isSelected();
        if (!selected) {
            for (Object l : refs) {
                View view = (View) l;
                categoryMask = 0x00;
                view.setSelected(false);
            }
        }
        if (selected) {
            categoryMask = categoryMask & ~t.getTagId();
        } else {
            categoryMask = categoryMask | t.getTagId();
        }
        layout.setSelected(!selected);
    }

    /**
     * count stays 0 when the elapsed value is not positive, so the label then reads 0 left. The
     * label appears only when fewer than 3 publishes remain.
     */
    private void updateLeftCount() {
        int count = 0;
        long elapsed = FuiApplication.getInstance().getElapsed();
        if (elapsed > 0) {
            count = AppPreferences.getRemainingPublishCount(this, DateUtil.formatDayStamp(elapsed), VipCounter.getPublishLimit());
        }
        TextView leftCount = findViewById(R.id.left_count);
        if (count < 3) {
            leftCount.setVisibility(View.VISIBLE);
            leftCount.setText(String.format(getString(R.string.publish_left), count));
        } else {
            leftCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is requested 500 ms after resume instead of at once.
        title.postDelayed(() -> showKeyboard(), 500);
    }

    private void showKeyboard() {
        AppUtils.showKeyboard(this, title.getInput());
    }

    private void loadThumbnail() {
        String path = getImagePath();
        PicassoHolder.picasso.load(path)
                .placeholder(R.mipmap.ic_launcher)
                .into(thumb);
    }

    private String getImagePath() {
        return getIntent().getStringExtra("image");
    }

    @Override
    protected boolean onCancelClick(View v) {
        finish();
        return true;
    }

    /**
     * The daily count is incremented here, after the category check but before the frequency,
     * login and caption checks, so it is consumed even when one of those stops the publish.
     * Privileged accounts see the limit toast and still continue.
     */
    @Override
    protected boolean onConfirmClick(View v) {
        AppUtils.hideKeyboard(this, title.getInput());
        // checking category
        if (categoryMask == 0) {
            ToastUtils.show(this, R.string.not_category_hint);
            return true;
        }
        long normal = System.currentTimeMillis();
        int publishLimit = VipCounter.getPublishLimit();
        String day = DateUtil.formatDayStamp(normal);
        boolean success = AppPreferences.tryIncrementPublishCount(this, day, publishLimit);
        if (!success) {
            String hint = "";
            if (!ProductManager.getInstance().hasActivePlan()) {
                hint = getString(R.string.no_vip);
            }
            ToastUtils.show(String.format(getString(R.string.publish_too_many), hint, publishLimit));
            if (!AccountManager.getInstance().isPrivileged()) {
                return true;
            }
        }
        // Resets counters for earlier days before the timestamps are checked.
        updateDraftDates(day);
        // The new time is added before isFrequent is checked, but it is saved only when the
        // publish goes ahead, so a rejected attempt is not stored.
        TimestampSeries publishes = AppPreferences.getPublishTime(this);
        if (publishes == null) {
            publishes = new TimestampSeries();
        }
        publishes.add(normal);
        if (publishes.isFrequent()) {
            if (!AccountManager.getInstance().isPrivileged()) {
                ToastUtils.show(R.string.publish_too_quick);
                return true;
            }
        }
        AppPreferences.setPublishTime(this, publishes);
        AppUtils.hideKeyboard(this, title.getInput());
        // A false return here leaves the screen open after a failed login or an invalid caption;
        // 2300 is handed to the result-code handler as is.
        if (!LoginChecker.checkLogin()) {
            return false;
        }
        if (!TextValidator.isValid(title.getText().trim())) {
            ResultCodeHandler.handleResultCode(2300);
            return false;
        }
        // The trimmed caption, the category mask, the image path and the recording data are sent.
        // The outcome arrives asynchronously in onPublishResult.
        MediaPublisher.publishMedia(this, title.getText().trim(), categoryMask, getImagePath(), audioBubble.getRecodeData())
                .subscribe((Consumer<Pair<Boolean, Boolean>>) this::onPublishResult);
        return true;
    }

    /**
     * first keeps the recording when the screen finishes, and second tells whether the upload
     * succeeded; only then does the screen close.
     */
    private void onPublishResult(Pair<Boolean, Boolean> pair) {
        // On failure the screen stays open, so the user can retry with the same content.
        if (!pair.second) {
            ToastUtils.show(R.string.publish_failed);
            return;
        }
        ToastUtils.show(R.string.publish_success);
        published = pair.first;
        finish();
    }

    /**
     * Days earlier than today by string comparison have their counters reset and are removed from
     * the stored set; today is then added and the set is saved.
     */
    private void updateDraftDates(String today) {
        Set<String> set = AppPreferences.getPublishDay(this);
        for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
            String day = iterator.next();
            if (day != null && day.compareTo(today) < 0) {
                AppPreferences.resetPublishCount(this, day);
                iterator.remove();
            }
        }
        set.add(today);
        AppPreferences.setPublishDay(this, set);
    }

    /**
     * Every way of leaving the screen through finish deletes the recording unless the publish
     * result asked to keep it.
     */
    @Override
    public void finish() {
        if (!published) {
            // keep data when published is true!
            recordingView.deleteRecord();
        }
        AppUtils.hideKeyboard(this, title.getInput());
        super.finish();
    }

    @OnClick(R.id.audio_remove)
    public void onAudioRemoved(View v) {
        recordingView.onDeleteClick(v);
    }

    /**
     * Recordings use the shared mix file from AudioCache.
     */
    @Override
    public File getRecordFile() {
        return AudioCache.getMixFile();
    }


    /**
     * Back is routed to confirmExit from the base class instead of finishing directly.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }
}
