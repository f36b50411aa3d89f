/*
 * Shows one Status post in a feed row. This includes author name, avatar and VIP badge, the main
 * image sized to the screen width, title, an optional audio bubble, like and comment counts, and
 * up to two comment previews. bind runs bindStatus, which calls bindLikes, bindFooter and
 * loadImages; those pieces can also be called alone to refresh part of a row. Comment previews
 * stay hidden until the Status's hasExpandComment flag is set. scheduleExpand posts a delayed
 * message, the handler slides the previews open through animateComment, then sets the flag and
 * divider margin so later binds show them at once. cancelExpand drops a pending expansion.
 */
package com.privetra.fui.bz.social.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.audio.ui.AudioBubble;
import com.privetra.common.graphics.TimingHandler;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.TextWidthUtils;
import com.privetra.common.widget.favor.FlutteringLayout;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.biz.social.main.action.RelationManager;
import com.privetra.common.widget.TouchImageView;
import com.privetra.fui.bz.social.SocialDimens;
import com.privetra.fui.bz.social.entity.Media;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.view.CountTextSwitcher;
import com.privetra.fui.utils.image.MaskShape;
import com.privetra.picasso.Picasso;
import com.privetra.track.Logger;
import com.privetra.w.other.BaseViewHolder;

public class StatusHolder extends BaseViewHolder<Status> {
    @BindView(R.id.main_image)
    public TouchImageView mainImage;
    @BindView(R.id.btnComments)
    public ImageButton addComment;
    @BindView(R.id.btnLike)
    public ImageButton btnLike;
    @BindView(R.id.btnRate)
    public ImageButton btnRate;
    @BindView(R.id.btnDelete)
    public ImageButton btnDelete;
    @BindView(R.id.btnTemplate)
    public ImageButton btnTemplate;
    @BindView(R.id.btnApply)
    public ImageButton btnApply;
    @BindView(R.id.flutter)
    public FlutteringLayout flutter;
    @BindView(R.id.btnShare)
    public ImageButton btnShare;
    @BindView(R.id.btnRelation)
    public ImageButton btnRelation;
    @BindView(R.id.likeCount)
    public CountTextSwitcher likeCount;
    @BindView(R.id.commentCount)
    public CountTextSwitcher commentCount;
    @BindView(R.id.avatar)
    public ImageView avatar;
    @BindView(R.id.name)
    public TextView name;
    @BindView(R.id.vip_tag)
    public ShimmerFrameLayout vipTag;
    @BindView(R.id.vip_tag_inner)
    public ImageView vipTagInner;
    @BindView(R.id.time)
    public TextView time;
    @BindView(R.id.comment_1)
    public TextView comment1;
    @BindView(R.id.comment_2)
    public TextView comment2;
    @BindView(R.id.s_title)
    public TextView title;
    @BindView(R.id.s_audio)
    public AudioBubble audioBubble;
    @BindView(R.id.s_divider)
    public View divider;
    /**
     * Image loader for both the avatar and the main image.
     */
    private Picasso picasso;

    /**
     * Views are bound before the zoom reset because mainImage is only assigned by
     * ButterKnife.bind.
     */
    StatusHolder(final View view, final Picasso picasso) {
        super(view);
        this.picasso = picasso;
        ButterKnife.bind(this, view);
        this.mainImage.getZoomHelper().reset();
    }

    @Override
    public void bind(final int position, final Status data) {
        super.bind(position, data);
        bindStatus(data);
    }

    private void bindStatus(final Status data) {
        if (data == null) {
            return;
        }

        // Login state is checked on every bind, so the delete and rate buttons follow the current
        // session and not the state when the holder was created.
        btnDelete.setVisibility(AccountManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        btnRate.setVisibility(AccountManager.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);

        ((View) mainImage.getParent()).setBackgroundColor(Media.getImageBgColor(data.getImageMedia()));

        bindLikes(data);
        time.setText(data.getTime());

        final String statusTitle = data.getTitle();
        // Hidden for a null or empty title; formatTitle turns null into an empty string so setText
        // still gets a value.
        title.setVisibility(TextUtils.isEmpty(statusTitle) ? View.GONE : View.VISIBLE);
        title.setText(formatTitle(statusTitle));

        final Media audioMedia = data.getAudioMedia();
        // With no audio the bubble's URL is set to null as well, so a reused holder does not keep
        // the previous post's audio.
        audioBubble.setVisibility(audioMedia == null ? View.GONE : View.VISIBLE);
        audioBubble.setFetchUrl(audioMedia == null ? null : audioMedia.getUrl());
        audioBubble.hideDuration();

        bindFooter(data);

        // The apply and template buttons appear only when the image media reports the tag; a post
        // without image media hides both.
        final boolean tag = hasFuiTag(data);
        btnApply.setVisibility(tag ? View.VISIBLE : View.GONE);
        btnTemplate.setVisibility(tag ? View.VISIBLE : View.GONE);

        // Without an author the name, relation button and VIP tag are cleared, the images are
        // loaded with no avatar, and everything below is skipped.
        final UserEntity author = data.author;
        if (author == null) {
            name.setText("");
            btnRelation.setVisibility(View.GONE);
            vipTag.setVisibility(View.GONE);
            vipTag.stopShimmer();
            loadImages(this.picasso, data.getImageMedia(), null);
            return;
        }

        final String nickName = author.nickName;
        name.setText(formatName(nickName));

        // The relation button, avatar and VIP badge all come from the author, which is known to be
        // non-null here.
        bindRelation(author);
        loadImages(this.picasso, data.getImageMedia(), author.avatar);

        // Gold VIPs get one badge image and other VIPs the other. The shimmer is rebuilt with four
        // repeats and started on every bind; non-VIP rows stop it so a reused holder does not keep
        // animating.
        final boolean isVip = author.isVIP();
        vipTag.setVisibility(isVip ? View.VISIBLE : View.GONE);
        if (isVip) {
            vipTagInner.setImageResource(author.isGoldVIP() ? R.drawable.ic_v_vip_t_w : R.drawable.ic_v_vip_t_y);
            vipTag.setShimmer(new Shimmer.AlphaHighlightBuilder().setRepeatCount(4).setDropoff(0.5f).setBaseAlpha(0.7f).build());
            vipTag.startShimmer();
        } else {
            vipTag.stopShimmer();
        }
    }

    void bindLikes(final Status data) {
        setLiked(data.iLike);
        likeCount.setCount(data.getLikedCount());
    }

    /**
     * A null user returns without touching the button, so it keeps whatever visibility it had.
     */
    void bindRelation(final UserEntity data) {
        if (data == null) {
            return;
        }

        final boolean followable = RelationManager.isFollowable(data);
        btnRelation.setVisibility(followable ? View.VISIBLE : View.GONE);
    }

    private boolean hasFuiTag(final Status data) {
        if (data == null) {
            return false;
        }

        final Media main = data.getImageMedia();
        if (main == null) {
            return false;
        }

        return main.containFuiTag();
    }

    /**
     * The avatar is loaded first and always; a missing main image only skips the image load and
     * the height change.
     */
    private void loadImages(final Picasso picasso, final Media main, final String avatarUrl) {
        loadAvatar(picasso, avatar, avatarUrl);

        if (main == null) {
            return;
        }

        String imageUrl = main.getUrl();
        if (!imageUrl.toLowerCase().startsWith("http")) {
            imageUrl = "file://" + imageUrl;
        }

        // A target height of 0 makes Picasso keep the aspect ratio at screen width. RGB_565 stores
        // no alpha and uses half the memory of ARGB_8888.
        picasso
                .load(imageUrl)
                .resize(DisplayUtil.screenWidth, 0)
                .config(Bitmap.Config.RGB_565)
                .into(mainImage);

        // With unknown width or height the layout height is left as it was, which also avoids
        // dividing by zero below.
        if (main.getWidth() <= 0) {
            return;
        }

        if (main.getHeight() <= 0) {
            return;
        }

        final ViewGroup.LayoutParams layoutParams = mainImage.getLayoutParams();
        // Scales the stored size to the screen width. For example, a 720 x 960 image on a
        // 1080-wide screen gives 1080 / 720 x 960 = 1440. The container holding the title is then
        // given the same height.
        layoutParams.height = (int) (
                ((float) DisplayUtil.screenWidth / main.getWidth()) * main.getHeight()
        );
        final ViewGroup shell = (ViewGroup) title.getParent();
        shell.getLayoutParams().height = layoutParams.height;
    }

    /**
     * Static so other code can load an avatar into any ImageView in the same way. ARGB_8888 keeps
     * an alpha channel, unlike the RGB_565 main image.
     */
    static void loadAvatar(final Picasso picasso, final ImageView iv,
                           final String avatar) {
        picasso.load(avatar)
                .placeholder(R.mipmap.ic_launcher)
                .config(Bitmap.Config.ARGB_8888)
                .transform(new MaskShape())
                .into(iv);
    }

    /**
     * The divider margin and the comment views both depend on the comment count and the expand
     * flag, so they are refreshed together.
     */
    void bindFooter(final Status data) {
        updateDividerMargin(data);
        bindComments(data);
    }

    /**
     * Three cases: no comments hides both lines; one comment fills the first line and hides the
     * second; two or more fill both. Filled lines are visible only once the post's comments have
     * been expanded.
     */
    void bindComments(final Status data) {
        if (data == null) {
            return;
        }

        commentCount.setCount(data.getCommentCount());

        final int commentSize = data.getCommentSize();
        if (commentSize < 1) {
            comment1.setVisibility(View.GONE);
            comment2.setVisibility(View.GONE);
        } else if (commentSize == 1) {
            comment2.setVisibility(View.GONE);

            final Comment firstComment = data.getFirstComment();
            comment1.setText(formatComment(firstComment));
            comment1.setVisibility(data.hasExpandComment ? View.VISIBLE : View.GONE);
        } else {
            final Comment firstComment = data.getFirstComment();
            final Comment secondComment = data.getSecondComment();
            comment1.setText(formatComment(firstComment));
            comment2.setText(formatComment(secondComment));
            comment1.setVisibility(data.hasExpandComment ? View.VISIBLE : View.GONE);
            comment2.setVisibility(data.hasExpandComment ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The divider gets a top margin only when at least one comment is present and expanded. For
     * example, two comments that are not yet expanded give a margin of 0.
     */
    private void updateDividerMargin(final Status data) {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
        final boolean hasMargin = data.getCommentSize() >= 1 && data.hasExpandComment;
        params.topMargin = hasMargin ? SocialDimens.controlMargin : 0;
    }

    /**
     * Names and text are HTML-escaped before going into the markup, so characters such as < in
     * user text stay literal. A main comment renders as "from: content"; a reply places the reply
     * string and the gray recipient name between the two.
     */
    private static Spanned formatComment(final Comment data) {
        final String from = encodeText(data.getFromUName());
        final String content = encodeText(data.content);

        if (data.isMainComment()) {
            return Html.fromHtml(
                    wrapInGrayFont(from) + ": " + content
            );
        }

        final String to = encodeText(data.getToUName());
        final String text =
                wrapInGrayFont(from) +
                        FuiApplication.getInstance().getString(R.string.reply) +
                        wrapInGrayFont(to) +
                        ": " + content;
        return Html.fromHtml(text);
    }

    /**
     * Null passes through unchanged; everything else has its HTML special characters escaped.
     */
    private static String encodeText(final String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    public static String wrapInGrayFont(final String text) {
        return "<font color='#bbbbbb'>" + text + "</font>";
    }

    /**
     * Static so the like icon can be set on any button, not only this holder's.
     */
    public static void setLikeIcon(final ImageButton btnLike, final boolean isLiked) {
        btnLike.setImageResource(isLiked

                ? R.drawable.s_ic_heart_red
                : R.drawable.s_ic_heart_grey
        );
    }

    void setLiked(final boolean isLiked) {
        setLikeIcon(this.btnLike, isLiked);
    }

    /**
     * The up flag is passed to the counter to pick the direction of its animation.
     */
    public void setLikeCount(final int newLikeCount, final boolean up) {
        likeCount.setCountAnimated(newLikeCount, up);
    }

    /**
     * Returns null and changes nothing when the comment is null, its text is empty, or the view is
     * already visible. Otherwise the view starts at height 0 and grows to commentTextHeight over
     * 300 ms. The returned animator lets the caller hook the end of the expansion.
     */
    private ValueAnimator animateComment(final Comment comment, final TextView view) {
        if (comment == null) {
            return null;
        }

        if (TextUtils.isEmpty(comment.content)) {
            return null;
        }

        if (view.getVisibility() == View.VISIBLE) {
            return null;
        }

        view.setText(formatComment(comment));
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = 0;
        view.setVisibility(View.VISIBLE);

        final ValueAnimator animator = ValueAnimator.ofInt(0, SocialDimens.commentTextHeight).setDuration(300);
        animator.addUpdateListener(animation -> applyAnimatedHeight(params, view, animation));
        animator.start();
        return animator;
    }

    /**
     * Each frame writes the animated height into the shared params, then requests a layout so the
     * row grows smoothly.
     */
    private static void applyAnimatedHeight(final ViewGroup.LayoutParams params, final TextView view, final ValueAnimator animation) {
        final Integer value = (Integer) animation.getAnimatedValue();
        params.height = value;
        view.requestLayout();
    }

    /**
     * Tags expansion messages so cancelExpand and scheduleExpand remove only this kind of message.
     */
    private final int expandMessage = 1;
    private final TimingHandler expandHandler = new TimingHandler() {
        @Override
        public void handleMessage(final Message msg) {
            // The flag is checked again because the post may have been expanded during the delay.
            if (msg.what != expandMessage) { return; }

            final Status status = (Status) msg.obj;
            Logger.debug("JoeyFui", "get track" + status.getTitle() + "," + status);
            if (status.hasExpandComment) {
                return;
            }

            final int size = status.getCommentSize();
            if (size < 1) {
                return;
            }

            final Comment comment = status.getFirstComment();
            final ValueAnimator animator = animateComment(comment, comment1);
            if (animator == null) {
                return;
            }

            // The flag and divider margin change only after the first comment's animation ends, so
            // the margin does not jump while the text is still growing.
            animator.addListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    status.hasExpandComment = true;
                    updateDividerMargin(status);
                }
            });

            // The second comment animates at the same time as the first, with no end listener of
            // its own.
            if (status.getCommentSize() <= 1) {
                return;
            }
            animateComment(status.getSecondComment(), comment2);
        }
    };

    void cancelExpand() {
        expandHandler.removeMessages(expandMessage);
    }

    /**
     * Does nothing for posts already expanded or without comments. Any pending expansion is
     * removed first, so a holder waits on at most one post. For example, scheduling post A and
     * then post B within two seconds expands only B.
     */
    void scheduleExpand(final Status data) {
        if (data.hasExpandComment) {
            return;
        }

        if (data.getCommentSize() < 1) {
            return;
        }

        expandHandler.removeMessages(expandMessage);
        final Message msg = Message.obtain();
        msg.what = expandMessage;
        msg.obj = data;
        expandHandler.sendMessageDelayed(msg, 2000);
    }

    /**
     * Null becomes an empty string; other titles are cut to the width limit 16.0F as measured by
     * TextWidthUtils.
     */
    public static String formatTitle(final String title) {
        if (title == null) {
            return "";
        }
        return TextWidthUtils.truncateToWidth(title, 16.0F);
    }

    /**
     * Null or empty labels fall back to the R.string.he resource; others are cut to the width
     * limit 10.0F.
     */
    public static String formatLabel(final String label) {
        if (TextUtils.isEmpty(label)) {
            return FuiApplication.getInstance().getString(R.string.he);
        }

        return TextWidthUtils.truncateToWidth(label, 10.0F);
    }

    /**
     * Null becomes an empty string; others are cut to SocialDimens.maxNameLength.
     */
    public static String formatName(final String name) {
        if (name == null) {
            return "";
        }
        return TextWidthUtils.truncateToWidth(name, SocialDimens.maxNameLength);
    }
}
