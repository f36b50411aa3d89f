/*
 * Shows a private-message conversation as a list of bubbles with a trailing footer row. Older
 * history is reversed and put at the top, while fresh messages are marked read and appended.
 * Incoming unread ids are counted as history loads. The shared details list is read by the holders
 * in bind to decide whether to show the time label, so it must hold every row in display order.
 * The holders load both avatars once, when they are built, so the left-side user must be set
 * before the first row is created.
 */
package com.privetra.fui.bz.social.adapter;

import android.content.Context;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.bz.social.list.base.BasicViewHolder;
import com.privetra.fui.bz.social.list.base.FooterAdapter;
import com.privetra.fui.utils.image.MaskShape;
import com.privetra.picasso.Picasso;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.other.BaseViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PMDetailAdapter extends FooterAdapter {
    private final Picasso imageLoader;
    private AvatarClickListener listener;

    private List<PMDetail> details;
    /**
     * Ids of unread messages from the other side, filled only by history loads. Keying by id means
     * a message loaded twice counts once, and clearDetails leaves this set as it is.
     */
    private final LongSparseArray<Boolean> unreadIds = new LongSparseArray<>();
    /**
     * Shown on the left avatar and passed on left-avatar clicks. It is read only when a holder is
     * built, so a later change does not update rows that already exist.
     */
    private UserEntity selfUser;
    private Context context;

    public PMDetailAdapter(Context context, Picasso imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(View view) {
        return new BasicViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(
                R.layout.social_item_pm_dialog, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getContentCount() {
        if (details == null) {
            return 0;
        }
        return details.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Rows past the content are the footer. With 5 details, position 5 gives 2 and positions 0
        // to 4 give 0.
        if (position >= getContentCount()) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows carry no message, so nothing is bound.
        if (super.getItemViewType(position) == 2) {
            return;
        }
        if (details == null) {
            return;
        }
        PMDetail detail = details.get(position);
        if (detail == null) {
            return;
        }
        if (!(holder instanceof MyViewHolder)) {
            return;
        }
        ((MyViewHolder) holder).bind(position, detail);
    }

    /**
     * Mode 4 appends the list and returns true. Any other mode reverses the caller's list in
     * place, puts it at the top and returns false. When the adapter has no list yet it keeps the
     * caller's list object itself. Example: rows [c,d] with a non-4 list [b,a] are reversed to
     * [a,b], giving [a,b,c,d] and an insert of 2 at index 0.
     */
    public boolean addDetails(int mode, List<PMDetail> list) {
        if (AppUtils.isEmpty(list)) {
            return false;
        }
        if (mode == 4) {
            // These are marked read before they are shown, so no unread dot appears and they are
            // not counted.
            for (PMDetail detail : list) {
                detail.markRead();
            }
            if (this.details == null) {
                this.details = list;
                notifyDataSetChanged();
            } else {
                // The size is taken before addAll so that the insert range starts at the first new
                // row. With 3 rows and 2 new ones, that is an insert of 2 at index 3.
                final int oldSize = details.size();
                this.details.addAll(list);
                notifyItemRangeInserted(oldSize, list.size());
            }
            return true;
        } else {
            // older messages arrive newest first and go to the top
            Collections.reverse(list);
            if (this.details == null) {
                recordUnreadIds(list);
                this.details = list;
                notifyDataSetChanged();
            } else {

                recordUnreadIds(list);
                this.details.addAll(0, list);
                notifyItemRangeInserted(0, list.size());
            }
            return false;
        }
    }

    private void recordUnreadIds(List<PMDetail> list) {
        if (AppUtils.isEmpty(list)) {
            return;
        }
        // Only non-null, unread messages not sent by this user are counted.
        for (PMDetail detail : list) {
            if (detail == null) {
                continue;
            }
            if (!detail.unRead()) {
                continue;
            }
            if (detail.selfOwner()) {
                continue;
            }
            unreadIds.put(detail.getId(), true);
        }
    }

    public long getUnreadCount() {
        return unreadIds.size();
    }

    /**
     * The list is created on demand. The first row gets a full refresh, and later rows notify a
     * single insert at the last index.
     */
    public void addDetail(PMDetail detail) {
        if (detail == null) {
            return;
        }
        if (this.details == null) {
            this.details = new ArrayList<>();
        }
        details.add(detail);
        if (details.size() == 1) {
            notifyDataSetChanged();
        } else {
            notifyItemInserted(details.size() - 1);
        }
    }

    public PMDetail getLastDetail() {
        // Returns null when there is no list or it is empty.
        if (AppUtils.isEmpty(details)) {
            return null;
        }
        return details.get(details.size() - 1);
    }

    public void clearDetails() {
        if (details == null) {
            return;
        }
        // The list object is kept, so later loads take the branches that append or prepend.
        details.clear();
        notifyDataSetChanged();
    }

    public void setSelfUser(UserEntity selfUser) {
        this.selfUser = selfUser;
    }

    public void setListener(AvatarClickListener listener) {
        this.listener = listener;
    }

    public class MyViewHolder extends BaseViewHolder<PMDetail> {
        @BindView(R.id.avatar_l)
        ImageView avatarL;
        @BindView(R.id.avatar_r)
        ImageView avatarR;
        @BindView(R.id.content_l)
        TextView contentL;
        @BindView(R.id.content_r)
        TextView contentR;
        @BindView(R.id.pm_r)
        View pmR;
        @BindView(R.id.pm_l)
        View pmL;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.unread_dot)
        View unread;

        public MyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Both avatars are loaded here rather than in bind. The left uses the adapter's user
            // as it is at creation time, and the right uses the account's current avatar.
            imageLoader.load(AccountManager.avatarUrlOf(selfUser))
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(new MaskShape())
                    .into(avatarL);
            imageLoader.load(AccountManager.getInstance().
                    getAvatarUrl()).placeholder(R.mipmap.ic_launcher)
                    .transform(new MaskShape()).into(avatarR);
            avatarL.setOnClickListener(this::onOtherAvatarClick);
            avatarR.setOnClickListener(this::onSelfAvatarClick);
        }

        private void onOtherAvatarClick(View v) {
            // The click is tracked even when no listener is set.
            EventTracker.track(getContext(), ButtonType.PMADOther);
            if (listener == null) {
                return;
            }
            listener.onAvatarClick(selfUser);
        }

        private void onSelfAvatarClick(View v) {
            EventTracker.track(getContext(), ButtonType.PMADSelf);
            if (listener == null) {
                return;
            }
            listener.onAvatarClick(AccountManager.getInstance().getUser());
        }

        @Override
        public void bind(int position, PMDetail detail) {
            super.bind(position, detail);
            final boolean selfOwner = detail.selfOwner();
            // Only one side's bubble is visible, so the stale text left in the other side's view
            // stays hidden.
            pmL.setVisibility(selfOwner ? View.GONE : View.VISIBLE);
            pmR.setVisibility(selfOwner ? View.VISIBLE : View.GONE);
            // The dot shows only for unread messages from the other side.
            unread.setVisibility(!selfOwner && detail.unRead() ? View.VISIBLE : View.GONE);
            // With no previous row the gap stays at the maximum, so the first row always shows its
            // time. A later row shows it only when its raw time is more than DateUtil.MINUTE after
            // the row above.
            long interval = Long.MAX_VALUE;
            if (position >= 1) {
                final PMDetail lastDetail = details.get(position - 1);
                interval = detail.getRawTime() - lastDetail.getRawTime();
            }
            if (interval > DateUtil.MINUTE) {
                time.setVisibility(View.VISIBLE);
                time.setText(detail.getTime());
            } else {
                time.setVisibility(View.GONE);
            }

            if (selfOwner) {
                contentR.setText(detail.content);
            } else {
                contentL.setText(detail.content);
            }
        }
    }

    public interface AvatarClickListener {
        void onAvatarClick(UserEntity user);
    }
}
