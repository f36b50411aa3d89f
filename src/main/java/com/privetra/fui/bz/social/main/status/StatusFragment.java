/*
 * Feed screen built as a view: it shows a status list through statusModel, with a title bar, a
 * reply box and a filter panel. On attach it routes list clicks to its StatusActionListener
 * methods, subscribes to the reply, order and panel-visibility streams, adds a scroll listener and
 * loads the list from its arguments; on detach it removes that wiring. Arguments choose the title
 * and, with can_click, enable reloading when the filter changes. Actions on a status open other
 * screens, go to shared helpers such as RelationManager and StatusLiker, or return through
 * onActivityResult into statusModel.
 */
package com.privetra.fui.bz.social.main.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ExifHelper;
import com.privetra.common.util.FrequencyLimiter;
import com.privetra.common.util.PersistUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.model.StatusCopy;
import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.fui.bz.bundle.saving.SavingHelper;
import com.privetra.fui.crop.CropBuilder;
import com.privetra.fui.bz.main.bottom.template.TemplateStore;
import com.privetra.fui.bz.main.bottom.template.entity.Template;
import com.privetra.fui.bz.social.adapter.StatusAdapter;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.comment.CommentRef;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.SocialActivity;
import com.privetra.fui.bz.social.main.UserActivity;
import com.privetra.fui.biz.social.main.action.RelationManager;
import com.privetra.fui.biz.social.main.action.StatusLiker;
import com.privetra.fui.bz.social.main.base.BaseView;
import com.privetra.fui.bz.social.main.list.StatusModel;
import com.privetra.fui.bz.social.main.list.Users;
import com.privetra.fui.bz.social.main.message.MessageListActivity;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;
import com.privetra.fui.bz.social.view.SocialTitleBar;
import com.privetra.fui.bz.social.view.reply.ReplyDraft;
import com.privetra.fui.bz.social.view.reply.ReplyVisibilityListener;
import com.privetra.fui.bz.social.view.reply.ReplyView;
import com.privetra.fui.splash.welcome.WelcomeFlow;
import com.privetra.fui.utils.PermissionUtils;
import com.privetra.fui.utils.image.ImageSaver;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.rxpermission.PermissionHelper;
import com.privetra.saving.Saving;
import com.privetra.share.ShareIntents;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class StatusFragment extends BaseView implements StatusAdapter.StatusActionListener {

    @BindView(R.id.llAddComment)
    ReplyView addCommentRoot;

    @BindView(R.id.base_model)
    StatusModel statusModel;

    @BindView(R.id.appbar)
    SocialTitleBar title;

    // What onAttachedToWindow subscribes and adds is let go at detach, so a second attach does
    // not run each handler twice.
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Kept so onDetachedFromWindow removes the same listener instance that was added.
     */
    private RecyclerView.OnScrollListener scrollListener;

    public StatusFragment(Context context) {
        super(context);
    }

    public StatusFragment(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        statusModel.setClickListener(this);

        // Each reply posted in the reply box is merged into its status and redrawn through
        // onReplyPublished.
        disposables.add(addCommentRoot.getReplyPublisher().doOnNext(this::onReplyPublished).subscribe());

        // Offset at the moment a fling starts; shared with the listener, which reads it when
        // scrolling stops.
        final AtomicInteger lastScrollOffset = new AtomicInteger(0);
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    addCommentRoot.hide();
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    lastScrollOffset.set(recyclerView.computeVerticalScrollOffset());
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int newOffset = recyclerView.computeVerticalScrollOffset();
                    // Positive when the list moved back toward the top during the fling. For
                    // example, settling starts at 3000 px and stops at 1000 px, giving 2000; if
                    // dpToPx(500) is 1500 on that screen, the title animation plays. A drag that
                    // ends without a fling never records an offset, so the stored 0 makes this
                    // zero or negative and nothing plays.
                    int scrollUpDis = lastScrollOffset.get() - newOffset;

                    if (scrollUpDis > DisplayUtil.dpToPx(500) && title != null) {
                        title.playShopAnimation();
                    }
                    // Reset so the next stop without a fling cannot reuse a stale start offset.
                    lastScrollOffset.set(0);
                }
            }
        };
        statusModel.getRecyclerView().addOnScrollListener(scrollListener);

        Bundle arguments = getArguments();
        setTitle(arguments);
        // Loads with the same arguments that set the title; the panel subscription below reloads
        // with them too.
        statusModel.load(arguments);

        if (title != null && arguments != null && arguments.getBoolean("can_click")) {
            disposables.add(title.getOrderChangePublisher().subscribe(this::onOrderChanged));

            // Snapshot of the filter taken when the panel opens, compared with the stored values
            // when it closes.
            final AtomicLong category = new AtomicLong(0);
            final AtomicInteger order = new AtomicInteger();
            // Counts visibility events so each turns the unfold arrow a further 180 degrees,
            // giving 180, 360, 540 and so on rather than a fixed angle.
            AtomicInteger angle = new AtomicInteger();

            View unfold = title.findViewById(R.id.unfold);

            // Reload only when the filter changed while the order panel was open
            disposables.add(title.getVisibilityChangePublisher().subscribe(shown -> {
                int newOrder = AppPreferences.getStatusOrder(getContext());
                long newCategory = AppPreferences.getStatusFetchCategory(getContext());

                // The count only advances while the arrow is shown, so hidden-arrow events do not
                // change its rotation.
                if (unfold.getVisibility() == View.VISIBLE) {
                    unfold.animate().rotation(angle.incrementAndGet() * 180).start();
                }

                if (shown) {
                    category.set(newCategory);
                    order.set(newOrder);
                } else {
                    if (newCategory == category.get() && newOrder == order.get()) {
                        return;
                    }

                    statusModel.load(arguments);
                }
            }));
        }

        statusModel.onAttached();

        ViewGroup.LayoutParams params = addCommentRoot.getLayoutParams();
        // Lifts the reply box above the bottom navigation only inside SocialActivity and only when
        // it sits in a RelativeLayout.
        if (getContext() instanceof SocialActivity && (params instanceof RelativeLayout.LayoutParams)) {
            int height = DisplayUtil.getDimen(R.dimen.bottom_navigation_height);
            ((RelativeLayout.LayoutParams) params).bottomMargin = height;
        }
    }

    private void onReplyPublished(ReplyDraft replyDraft) {
        Status status = replyDraft.status;
        // Adds the new comment to the status, passing replyTo along, then asks statusModel to
        // redraw that status.
        status.addComment(replyDraft.comment, replyDraft.replyTo);

        statusModel.notifyStatusChanged(status);
    }

    /**
     * Any order change closes the filter panel; the emitted value is not read here.
     */
    private void onOrderChanged(Integer integer) {
        title.dismissStatus();
    }

    /**
     * Null arguments leave the title bar untouched. Type 35 shows the search title, 40 the message
     * title and 36 a title from resolveTitle using key_name; other types keep the current title.
     */
    private void setTitle(Bundle args) {
        if (args == null) {
            return;
        }

        title.setUnfoldVisible(args.getBoolean("can_click"));

        int type = args.getInt("type");
        if (type == 35) {
            title.setTitle(getContext().getString(R.string.search_detail));
        } else if (type == 36) {
            String tag = args.getString("key_name");

            title.setTitle(resolveTitle(tag, args));
        } else if (type == 40) {
            title.setTitle(getContext().getString(R.string.message_detail));
        }
    }

    /**
     * Builds the title from subtype: 1, 2 and 3 format the publish, comment and like strings with
     * the R.string.my word, 11 formats the publish string with the given tag text, and any other
     * subtype yields an empty string.
     */
    private String resolveTitle(String title, Bundle args) {
        long subtype = args.getLong("subtype");

        if (subtype == 2L) {
            return String.format(getContext().getString(R.string.profile_d_comment), getContext().getString(R.string.my));
        } else if (subtype == 3L) {
            return String.format(getContext().getString(R.string.profile_d_like), getContext().getString(R.string.my));
        } else if (subtype == 1L) {
            return String.format(getContext().getString(R.string.profile_d_publish), getContext().getString(R.string.my));
        } else if (subtype == 11L) {
            return String.format(getContext().getString(R.string.profile_d_publish), title);
        } else {
            return "";
        }
    }

    public void setReplyViewVisibilityChangeListener(ReplyVisibilityListener replyViewVisibilityListener) {
        if (addCommentRoot == null) {
            return;
        }

        addCommentRoot.setVisibilityChangeListener(replyViewVisibilityListener);
    }

    @Override
    public void onLoad() {
        if (statusModel == null) {
            return;
        }

        statusModel.scrollToPosition(0);
    }

    @Override
    public void replyToStatus(View v, Status status) {
        // The reply box always opens for the status; the checks below only decide whether it
        // targets a specific comment instead.
        addCommentRoot.show(status, 1);

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        Serializable replyToComment = args.getSerializable("key_reply_to_comment");
        if (!(replyToComment instanceof CommentRef)) {
            return;
        }

        long statusId = status.getId();
        CommentRef commentRef = (CommentRef) replyToComment;
        // Only a comment that belongs to this status becomes the reply target; a CommentRef from
        // another status is ignored.
        if (statusId != commentRef.getRootID()) {
            return;
        }

        // reply comment
        addCommentRoot.setReplyTo(commentRef);
    }

    @Override
    public void onSelectedChanged(boolean selected) {
        if (addCommentRoot == null) {
            return;
        }

        // Deselection leaves the reply box as it is; only selection hides it.
        if (selected) {
            addCommentRoot.hide();
        }
    }

    @Override
    public void openLikers(View v, Status status) {
        UserActivity.launchWithSubtype(getActivity(), status.getId(), 1, status.getTitle());
    }

    @Override
    public void openComments(View v, Status status) {
        Intent intent = new Intent(getContext(), MessageListActivity.class);
        intent.putExtra("data", status);
        Log.e("JoeyFui", "status put:" + status);

        // Request code 12000 brings the status back through onActivityResult.
        getActivity().startActivityForResult(intent, 12000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null result is ignored for every request code, including RESULT_OK ones.
        if (data == null) {
            return;
        }

        // Codes 12200, 12300 and 12000 are handled whatever resultCode is; the remaining codes
        // need RESULT_OK.
        if (requestCode == 12200) {
            UserEntity u = (UserEntity) data.getSerializableExtra("user");
            if (u == null || statusModel == null) {
                return;
            }

            statusModel.refreshAuthor(u);
        } else if (requestCode == 12300) {
            Users users = (Users) data.getSerializableExtra("users");
            if (users == null || statusModel == null) {
                return;
            }

            statusModel.updateUsers(users);
        } else if (requestCode == 12000) {
            Status status = (Status) data.getSerializableExtra("data");
            statusModel.updateStatus(status);
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5000) {
                if (data.getData() == null) {
                    return;
                }

                // Forwards the picked media to cropping with the through_media_param extra that
                // cropStatusImage attached, keeping the same request code.
                CropBuilder.startCropWithMedia(getActivity(), data.getData(), data.getSerializableExtra("through_media_param"), requestCode);
            } else if (requestCode == 5211) {
                WelcomeFlow.startMainActivityForResult(getActivity(), data);
            }
        }
    }

    @Override
    public void followAuthor(View v, Status status) {
        if (status.author == null) {
            return;
        }

        // The follow result arrives in a callback, which writes it onto the author, refreshes that
        // author in the list and syncs the follow state.
        RelationManager.getInstance().follow(status.author.inviteCode, relation -> applyRelationship(status, relation));
    }

    private void applyRelationship(Status status, int relation) {
        status.author.relationship = relation;

        statusModel.refreshAuthor(status.author);

        RelationManager.syncFollowState(relation);
    }

    @Override
    public void saveAsTemplate(View v, Status status, Bitmap bitmap) {
        if (status == null) {
            return;
        }

        // A status whose media SavingHelper cannot turn into a Saving is not stored as a template.
        Saving s = SavingHelper.fromMedia(status.getImageMedia());
        if (s == null) {
            return;
        }

        Template template = new Template(s);

        TemplateStore.saveStatusTemplate(getActivity(), template, bitmap);
    }

    @Override
    public void onApplyClick(View v, Status status) {
        final AppCompatActivity activity = (AppCompatActivity) getContext();
        // Cropping starts from the permission callback; errors go to PermissionHelper.handleError.
        PermissionHelper.of(activity)
                .request(PermissionUtils.getRequiredPermissions(activity))
                .subscribe(isGranted -> onPermissionGranted(status, isGranted), StatusFragment::onPermissionError);
    }

    private void onPermissionGranted(Status status, Boolean isGranted) {
        showHintThenCrop(status);
    }

    private static void onPermissionError(Throwable t) {
        PermissionHelper.handleError(t);
    }

    private void showHintThenCrop(Status status) {
        if (status == null) {
            return;
        }

        // When FrequencyLimiter allows the hint, a long toast explains the step and the picker
        // waits 3000 ms so it can be read; otherwise the picker starts at once.
        int delayMillis = 0;

        if (FrequencyLimiter.tryConsume(FrequencyLimiter.LimitKey.StatusImageApplyHint)) {
            delayMillis = 3000;

            ToastUtils.showLong(getActivity(), R.string.status_image_apply_hint);
        }

        FuiApplication.getInstance().runInBackgroundDelayed(() -> cropStatusImage(status), delayMillis);
    }

    private void cropStatusImage(Status status) {
        if (status == null) {
            return;
        }

        // The delay can outlast the activity, so the picker only starts while the activity is
        // alive.
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }

        CropBuilder.pickFromIntent(getActivity(), CropBuilder.createBatchPickerIntent().putExtra("through_media_param", status.getImageMedia()));
    }

    @Override
    public void onShareClick(View v, Status status, Bitmap bitmap) {
        // The bitmap is written to a file first; a null result means saving failed, and nothing is
        // shared.
        ImageBundle payload = ImageSaver.createOriginalImage(getContext(), bitmap);
        if (payload == null) {
            ToastUtils.show(R.string.saving_to_sdcard_fail);
            return;
        }

        File file = payload.getFile();
        ActivityUtils.scanFile(getActivity(), file);

        Uri dataUri = Uri.fromFile(file);
        ShareIntents.share(getContext(), dataUri, getContext().getString(R.string.status_image_share));

        // EXIF tags are written in the background after the share starts, so sharing does not wait
        // for them.
        FuiApplication.getInstance().runAsync(() -> writeExifTags(status, file, payload));
    }

    private static void writeExifTags(Status status, File file, ImageBundle payload) {
        // Joins the status id and the account user id with '!', so status 42 and user 7 give 42!7.
        String value = status.getId() + String.valueOf('!') + AccountManager.getInstance().getUserId();

        ExifHelper.setStatus(file.getAbsolutePath(), value);

        ExifHelper.setPro(file.getAbsolutePath(), SavingHelper.toSavingKey(status.getImageMedia()));

        // The bitmap is recycled only after both tags are written.
        ImageUtils.recycleBitmapArray(new Bitmap[]{payload.getBitmap()});
    }

    @Override
    public void openAuthorProfile(View v, Status status) {
        ProfileActivity.start(getActivity(), status.author);
    }

    @Override
    public void likeStatus(View v, Status status) {
        StatusLiker.getInstance().like(status);
    }

    @Override
    public void onCommentClick(View v, Status status, Comment comment) {
        if (comment == null) {
            return;
        }

        addCommentRoot.show(status, 1);

        addCommentRoot.setReplyTo(new CommentRef(comment));
    }

    /**
     * A status was just published: the feed reloads from its first page to show it.
     */
    public void onPublished(StatusCopy statusCopy) {
        if (statusModel == null) {
            return;
        }
        statusModel.onRefresh(true);
    }

    @Override
    public void onStatusUpdated(Status status) {
        if (statusModel == null) {
            return;
        }

        statusModel.updateStatus(status);
    }

    @Override
    public void onUserChanged(UserEntity user, long changeFlag) {
        // Only a change that includes flag 2048, as tested by PersistUtil.hasFlag, reloads the
        // title bar avatar.
        if (PersistUtil.hasFlag(changeFlag, 2048L)) {
            if (title != null) {
                title.loadAvatar(user);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Undoes what onAttachedToWindow set up before the base class detaches; clear() rather
        // than dispose() lets the same CompositeDisposable accept new subscriptions on the next
        // attach.
        if (statusModel != null) {
            statusModel.onDetached();
            statusModel.getRecyclerView().removeOnScrollListener(scrollListener);
        }
        disposables.clear();

        super.onDetachedFromWindow();
    }

    /**
     * Sets the reply box's bottom margin to the navigation height while the navigation bar is
     * visible and to 0 when it is hidden, under the same SocialActivity and RelativeLayout
     * conditions as on attach.
     */
    public void updateBottomMargin(boolean visible, int bottomNavigationHeight) {
        ViewGroup.LayoutParams params = addCommentRoot.getLayoutParams();
        if (getContext() instanceof SocialActivity && (params instanceof RelativeLayout.LayoutParams)) {
            int height = !visible ? 0 : DisplayUtil.getDimen(R.dimen.bottom_navigation_height);
            ((RelativeLayout.LayoutParams) params).bottomMargin = height;
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.social_status_fragment;
    }
}
