package com.privetra.fui.bz.social.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.widget.BadgeView;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.list.base.BasicViewHolder;
import com.privetra.fui.bz.social.list.base.FooterAdapter;
import com.privetra.fui.bz.social.main.message.MessageListActivity;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.image.MaskShape;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.picasso.Picasso;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.other.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Shows comments, with an optional header row at position 0 and footer rows after the content.
 * View type 0 is a comment, 1 is the header and 2 is a footer.
 */
public class MessageAdapter extends FooterAdapter {
    private List<Comment> comments;
    private final String[] likeTexts;

    private Context context;
    private List<Long> counts;

    private final Picasso imageLoader;

    private CommentListener commentListener;
    private MessageActionListener actionListener;
    private int unreadCount;

    private boolean showHeader;

    public MessageAdapter(Context context, Picasso imageLoader) {
        this.likeTexts = FuiApplication.getInstance().getResources().getStringArray(
                R.array.like_action);
        this.imageLoader = imageLoader;
        this.context = context;
    }

    public void setCounts(List<Long> counts) {
        this.counts = counts;
        notifyDataSetChanged();
    }

    /**
     * Turns the header row on. Nothing in this class turns it off again.
     */
    public void enableHeader() {
        showHeader = true;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first, so position 0 is the header whenever it is enabled.
        if (showHeader && position == 0) {
            return 1;
        }
        if (position >= getContentCount()) {
            return 2;
        }
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder createFooterHolder(View view) {
        return new BasicViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            final View view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.social_message_header, parent, false);
            return new HeaderViewHolder(view, actionListener);
        }
        final View view = LayoutInflater
                .from(context)
                .inflate(R.layout.social_item_message, parent, false);

        return new CommentViewHolder(view, commentListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows that the base class reports as type 2 have nothing to bind.
        if (super.getItemViewType(position) == 2) {
            return;
        }

        // This also returns before binding the header, so the counts appear only once some comment
        // list is set.
        if (comments == null) {
            return;
        }

        if (getItemViewType(position) == 1) {
            ((HeaderViewHolder) holder).bindCounts(counts);
        } else {
            // With the header on, the content count is one more than the list size, so row 3 shows
            // comments.get(2).
            int dataPos = position;
            // the header row takes the first position
            if (getContentCount() > comments.size()) {
                dataPos--;
            }
            Comment comment = comments.get(dataPos);
            if (comment == null) {
                return;
            }

            ((CommentViewHolder) holder).bind(dataPos, comment);
        }
    }

    @Override
    public int getContentCount() {
        if (showHeader) {
            if (comments == null) {
                return 1;
            }
            return comments.size() + 1;
        } else {
            if (comments == null) {
                return 0;
            }
            return comments.size();
        }
    }

    public void clearComments() {
        // Clears the stored list in place. That list may be the one a caller passed in.
        if (comments == null) {
            return;
        }
        comments.clear();
        notifyDataSetChanged();
    }

    public void appendComments(List<Comment> list) {
        if (list == null) {
            return;
        }
        // Marks every incoming comment with state 2, changing the caller's objects.
        for (Comment comment : list) {
            comment.state = 2;
        }

        if (comments == null) {
            // The first list is adopted as given, so duplicates inside it stay.
            comments = list;
        } else {
            comments.addAll(list);

            // drop duplicates, keeping the last occurrence of each id
            final ListIterator<Comment> iterator =
                    comments.listIterator(comments.size());

            Set<Long> set = new HashSet<>();
            while (iterator.hasPrevious()) {

                final Comment comment = iterator.previous();
                if (set.contains(comment.getId())) {
                    iterator.remove();
                } else {
                    set.add(comment.getId());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Mode 1 replaces the list. Any other mode appends, so a list must already be loaded. Neither
     * mode removes duplicates.
     */
    public void loadComments(int mode, List<Comment> comments) {
        if (comments == null) {
            return;
        }
        for (Comment comment : comments) {
            // unreadCount only grows here. It adds up state-1 comments over every call.
            if (comment.state == 1) {
                unreadCount++;
            }
        }
        if (mode == 1) {
            this.comments = comments;
        } else {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    public void addComment(Comment comment) {
        if (comment == null) {
            return;
        }
        // With the header on, the newest comment sits at adapter position 1, not 0.
        int pos = 0;
        if (showHeader) {
            pos = 1;
        }
        if (comments == null) {
            comments = new ArrayList<>();
        }
        comments.add(0, comment);
        if (comments.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(pos);
        }
    }

    public void setActionListener(MessageActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCommentListener(CommentListener commentListener) {
        this.commentListener = commentListener;
    }

    /**
     * The counts list keeps likes at index 0 and private messages at index 2, the same slots
     * bindCounts reads. It needs at least three entries.
     */
    public void addUnreadPm(long count){
        addCount(count,2);
    }

    public void addUnreadLike(long count){
        addCount(count,0);
    }

    private void addCount(long count,int pos){
        // A zero count changes nothing, so it also skips the redraw. Negative counts are still
        // added.
        if (count == 0){
            return;
        }
        if (counts == null) {
            return;
        }
        if (counts.isEmpty()){
            return;
        }
        final Long countAt = counts.get(pos);
        if (countAt == null){
            return;
        }

        final Long newCount = countAt + count;
        // This writes into the list given to setCounts, so that list must be mutable.
        counts.set(pos,newCount);
        notifyDataSetChanged();
    }

    /**
     * Returns the running unread total collected by loadComments.
     */
    public int getUnreadCount() {
        return unreadCount;
    }

    public void updateAuthorRelation(UserEntity relation) {
        if (AppUtils.isEmpty(comments)) {
            return;
        }
        if (relation == null) {
            return;
        }
        // Authors are matched by invite code, and every match adds one follower. For example,
        // three comments by one author add three. No redraw is requested here.
        for (int i = 0; i < comments.size(); i++) {
            final Comment comment = comments.get(i);
            if (AppUtils.equals(relation.inviteCode, comment.author.inviteCode)) {
                comment.author.relationship = relation.relationship;
                ++comment.author.followerCount;
            }
        }
    }

    /**
     * Static holder for the header row. The listener is captured when the holder is built, so
     * setActionListener must be called before the header row is created.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private final BadgeView pmDot;
        private final BadgeView likeDot;


        public HeaderViewHolder(View itemView, final MessageActionListener listener) {
            super(itemView);
            itemView.findViewById(R.id.new_follower).setOnClickListener(
                    (v) -> {
                        // A blocked feature returns before the click is tracked or the listener is
                        // called.
                        if (AppPreferences.isFeatureBlocked(itemView.getContext(),
                                new int[]{118}
                        )) {
                            return;
                        }

                        EventTracker.track(itemView.getContext(), ButtonType.MNFollow);
                        listener.onFollowerClick(v);
                    }
            );
            itemView.findViewById(R.id.new_like).setOnClickListener(
                    (v) -> {
                        if (AppPreferences.isFeatureBlocked(itemView.getContext(),
                                new int[]{117})) {
                            return;
                        }
                        EventTracker.track(itemView.getContext(), ButtonType.MNLike);
                        listener.onLikeClick(v);
                    }
            );
            itemView.findViewById(R.id.new_pm).setOnClickListener(
                    (v) -> {
                        if (AppPreferences.isFeatureBlocked(itemView.getContext(),
                                new int[]{122})) {
                            return;
                        }
                        EventTracker.track(itemView.getContext(), ButtonType.MNPM);
                        listener.onPmClick(v);
                    }
            );

            likeDot = createBadge(itemView.findViewById(R.id.like_dot_target));
            pmDot = createBadge(itemView.findViewById(R.id.pm_dot_target));
        }

        private void bindCounts(List<Long> counts) {
            // A null or empty list hides both badges. Otherwise entries 0 and 2 must exist.
            if (counts == null || counts.isEmpty()) {
                likeDot.hide();
                pmDot.hide();
                return;
            }
            final Long likeCount = counts.get(0);
            bindBadge(likeDot, likeCount);
            final Long pmCount = counts.get(2);
            bindBadge(pmDot, pmCount);
        }

        private static void bindBadge(BadgeView dot, Long count) {
            // A null count or a count below 1 hides the badge.
            if (count == null || count < 1) {
                dot.hide();
            } else {
                dot.setText(String.valueOf(count));
                dot.setShown(!dot.isShown());
            }
        }

        /**
         * Badges are built with the application's base context, not the row's context, and start
         * hidden.
         */
        private static BadgeView createBadge(View target) {
            BadgeView dot = new BadgeView(FuiApplication.getInstance().getBaseContext(),
                    target);
            dot.setBadgeBackgroundColor(FuiApplication.getInstance().getResources()
                    .getColor(R.color.main_red));
            dot.setBadgePosition(5);
            dot.setTextSize(8f);
            dot.hide();
            return dot;
        }
    }

    /**
     * Inner class because binding uses the adapter's image loader and like texts. The listener is
     * captured when the holder is built, so setCommentListener must come first.
     */
    public class CommentViewHolder extends BaseViewHolder<Comment> {
        View itemView;
        @BindView(R.id.avatar)
        ImageView avatar;

        @BindView(R.id.cover)
        ImageView cover;

        @BindView(R.id.time)
        TextView time;

        @BindView(R.id.content)
        TextView content;


        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.unread_dot)
        View dot;


        public CommentViewHolder(final View view, final CommentListener listener) {
            super(view);
            ButterKnife.bind(this, view);
            itemView = view;
            avatar.setOnClickListener(
                    (v) -> onAvatarClick(listener, v)
            );
            view.setOnClickListener(
                    (v) -> onItemClick(listener, v)
            );

            // Rounded corners are applied only on API 21 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewUtil.setRoundCorners(cover, DisplayUtil.dpToPx(4));
            }
        }

        /**
         * getItem() is read at click time, so a recycled row reports the comment it shows now.
         */
        private void onAvatarClick(CommentListener listener, View v) {
            if (listener != null) {
                listener.onAvatarClick(getItem().author);
            }
        }

        private void onItemClick(CommentListener listener, View v) {
            EventTracker.track(getContext(), ButtonType.MItem);
            if (listener != null) {
                listener.onCommentClick(getItem());
            }
        }

        @Override
        public void bind(int position, Comment comment) {
            super.bind(position, comment);

            this.content.setTextIsSelectable(false);

            final boolean isMessageList = getContext() instanceof MessageListActivity;
            // Replies shown in MessageListActivity get a prefix with the target name. The whole
            // string is parsed as HTML, including the comment text.
            if (!comment.isMainComment() && isMessageList) {

                content.setText(Html
                        .fromHtml(getContext().getString(R.string.reply) +
                                StatusHolder
                                        .wrapInGrayFont(comment.getToUName()) +
                                ": " +
                                comment.content));
            } else {
                content.setText(comment.content);
            }
            name.setText(comment.getFromUName());

            time.setText(comment.getTime());

            imageLoader.load(comment.getFromUUrl())
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(new MaskShape())
                    .into(avatar);

            // Without the "data" extra, the text set above is replaced by a random like text. A
            // new text is picked on every bind.
            if (isMessageList &&
                    !((MessageListActivity) getContext()).getIntent().hasExtra(
                            "data")) {
                content.setText(
                        likeTexts[UiHelper.random.nextInt(likeTexts.length)]);
            }

            if (TextUtils.isEmpty(comment.cover)) {
                cover.setVisibility(View.GONE);
            } else {
                cover.setVisibility(View.VISIBLE);
                imageLoader.load(comment.cover)
                        .placeholder(R.mipmap.ic_launcher)
                        .into(cover);
                dot.setVisibility(comment.state != 1 ?
                        View.INVISIBLE : View.VISIBLE);
            }
        }

    }

    public interface CommentListener {
        void onCommentClick(Comment comment);

        void onAvatarClick(UserEntity user);
    }

    public interface MessageActionListener {
        void onLikeClick(View v);

        void onFollowerClick(View v);

        void onPmClick(View v);
    }
}
