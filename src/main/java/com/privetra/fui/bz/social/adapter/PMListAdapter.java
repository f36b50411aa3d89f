/*
 * Feeds a RecyclerView with private-message dialog summaries, one row per PMAbstract, followed by
 * the footer rows that FooterAdapter adds. Callers change the data through updateItems,
 * updateDetail and clearItems. Replacing or appending rebuilds every row, while merges patch only
 * the content, time and unread dot of rows that are on screen, through refreshContent and
 * refreshUnRead. Row clicks, avatar clicks and net unread changes all go to the one
 * MessageListener. Each row holder receives the listener value current when it is created, so
 * setListener must come before rows are created.
 */
package com.privetra.fui.bz.social.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.account.entity.UserEntity;
import com.privetra.common.image.DateUtil;
import com.privetra.common.util.AppUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.comment.PMAbstract;
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.bz.social.entity.comment.SimpleMessage;
import com.privetra.fui.bz.social.list.base.BasicViewHolder;
import com.privetra.fui.bz.social.list.base.FooterAdapter;
import com.privetra.fui.utils.image.MaskShape;
import com.privetra.picasso.Picasso;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.other.BaseViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PMListAdapter extends FooterAdapter {
    /**
     * Used only to find the holder currently shown at a position, so merged updates can patch
     * on-screen rows without a full rebind.
     */
    private final RecyclerView recyclerView;
    /**
     * Null until the first replacing update; getContentCount treats null as zero rows. A type 1
     * update stores the caller's own list, so later appends and clearItems change that same list
     * object.
     */
    private List<PMAbstract> items;
    private final Picasso picasso;

    public PMListAdapter(final RecyclerView recyclerView, final Picasso picasso) {
        this.picasso = picasso;
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(final View view) {
        return new BasicViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(final ViewGroup parent, final int viewType) {
        final View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_message, parent, false);
        // The listener is handed over now, so a holder created while it is still null keeps null
        // for its whole life.
        return new MyViewHolder(view, listener);
    }

    @Override
    public int getContentCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    /**
     * Positions at or past the content count are footer rows; for example, with 5 items, position
     * 5 gets type 2 and positions 0 to 4 get type 0.
     */
    @Override
    public int getItemViewType(final int position) {
        if (position >= getContentCount()) {
            return 2;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Rows that the base class types as 2 are footer rows and carry no message data.
        if (super.getItemViewType(position) == 2) {
            return; // for footer
        }
        if (items == null) {
            return;
        }

        // Position is below the content count here, because footer positions returned above.
        final PMAbstract item = items.get(position);
        if (item == null) {
            return;
        }

        // Guards the cast below in case a footer holder reaches this point.
        if (!(holder instanceof MyViewHolder)) {
            return;
        }

        final MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.bind(position, item);
    }

    // type 1 replaces the list, 2 appends to it, 3 merges updates into the existing dialogs
    public void updateItems(final int type, final List<PMAbstract> items) {
        if (items == null) {
            return;
        }

        // Every incoming item gets state 2 before any branch runs, including type 3, where the
        // items only serve as sources of new values. A null list returns above with no change.
        for (final PMAbstract it : items) {
            it.state = 2;
        }

        if (type == 1) {
            this.items = items;
            this.notifyDataSetChanged();
        } else if (type == 2) {
            // Assumes an earlier type 1 call has already set the list.
            this.items.addAll(items);
            this.notifyDataSetChanged();
        } else if (type == 3) {
            // A merge only updates dialogs already present, so an empty or missing list has
            // nothing to match.
            if (AppUtils.isEmpty(this.items)) {
                return;
            }

            // Net total of the values returned by updateUnReadCount over all matched dialogs,
            // reported once after the loop.
            int unread = 0;
            for (int i = 0; i < this.items.size(); i++) {
                final PMAbstract ownItem = this.items.get(i);
                // For each existing dialog the first incoming item in the same dialog is applied.
                // The break skips any further incoming items for that dialog.
                for (final PMAbstract newItem : items) {
                    if (!ownItem.sameDialog(newItem)) {
                        continue;
                    }

                    // Content and time are rewritten on screen only when at least one of them
                    // actually changed.
                    final boolean refresh =
                            updateMessage(ownItem, newItem.content, newItem.getRawTime());
                    if (refresh) {
                        refreshContent(ownItem, i);
                    }

                    final long unreadChange = ownItem.updateUnReadCount(newItem.unReadCount);
                    if (unreadChange != 0) {
                        unread += unreadChange;
                        refreshUnRead(ownItem, i);
                    }
                    break;
                }
            }

            // The listener is called once per merge, and not at all when the changes sum to zero,
            // even if single dialogs changed.
            if (listener != null && unread != 0) {
                listener.onUnreadChanged(unread);
            }
        }
    }

    /**
     * Copies the new text and time into ownItem and returns true only if either differed. For
     * example, the same time with new text writes both fields and returns true; the same time and
     * text returns false and writes nothing.
     */
    private boolean updateMessage(final PMAbstract ownItem, final String message, final long time) {
        if (ownItem == null) {
            return false;
        }

        final boolean same_time = (ownItem.getRawTime() == time);
        final boolean same_content = AppUtils.equals(ownItem.content, message);
        if (same_time && same_content) {
            return false;
        }

        ownItem.setRawTime(time);
        ownItem.content = message;
        return true;
    }

    /**
     * Applies one opened dialog's state. It finds the first item whose getId equals otherId,
     * shifts its unread count by readCount, and takes the detail's latest message text and time.
     */
    public void updateDetail(final long otherId, final PMDetail newItem, final long readCount) {
        if (newItem == null) {
            return;
        }

        if (AppUtils.isEmpty(this.items)) {
            return;
        }

        int unread = 0;
        for (int i = 0; i < this.items.size(); i++) {
            final PMAbstract ownItem = this.items.get(i);

            if (ownItem.getId() != otherId) {
                continue;
            }

            // The value returned by offsetUnReadCount is summed and also decides whether the
            // unread dot is redrawn.
            final long unreadChange = ownItem.offsetUnReadCount(readCount);
            if (unreadChange != 0) {
                unread += unreadChange;
                refreshUnRead(ownItem, i);
            }

            final boolean refresh = updateMessage(ownItem, newItem.content, newItem.getRawTime());
            if (refresh) {
                refreshContent(newItem, i);
            }
            break;
        }
        // When no item matched otherId, unread stays 0 and the listener is not called.
        if (listener != null && unread != 0) {
            listener.onUnreadChanged(unread);
        }
    }

    /**
     * Updates only a row that is currently laid out. An off-screen row gets the new values at its
     * next bind, because the item itself was already changed. The cast expects a content row at
     * position i.
     */
    private void refreshContent(final SimpleMessage ownItem, final int i) {
        if (i < 0) {
            return;
        }

        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
        if (holder == null) {
            return;
        }

        final MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.content.setText(ownItem.content);
        viewHolder.time.setText(DateUtil.formatRelative(ownItem.getRawTime()));
    }

    /**
     * Shows or hides the unread dot of the visible row at i, going by the item's current unRead
     * state. Rows without a live holder are left to the next bind.
     */
    private void refreshUnRead(final PMAbstract ownItem, final int i) {
        if (i < 0) {
            return;
        }

        final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
        if (holder == null) {
            return;
        }

        final MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.unRead.setVisibility(ownItem.unRead() ? View.VISIBLE : View.GONE);
    }

    /**
     * Collects each distinct other-user id once. For example, dialogs with ids 7, 7 and 9 give an
     * array of length 2. The order follows HashSet iteration, so no particular order is set.
     */
    public long[] getOtherUids() {
        if (AppUtils.isEmpty(items)) {
            return new long[0];
        }

        final Set<Long> uids = new HashSet<>();
        for (final PMAbstract n : items) {
            uids.add(n.getOtherUID());
        }

        final long[] result = new long[uids.size()];
        int i = 0;
        for (final long o : uids) {
            result[i] = o;
            i++;
        }

        return result;
    }

    /**
     * Empties the list object itself rather than dropping the reference, so a list handed in by a
     * type 1 update is emptied as well.
     */
    public void clearItems() {
        if (this.items == null) {
            return;
        }

        items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Shared by the adapter's own unread callbacks and, through createContentHolder, by every row
     * holder.
     */
    private MessageListener listener;

    public void setListener(final MessageListener listener) {
        this.listener = listener;
    }

    /**
     * Receives row taps, avatar taps and net unread-count changes, where a positive or negative
     * sum comes from the merge and detail updates.
     */
    public interface MessageListener {

        void onMessageClicked(PMAbstract item);

        void onUserClicked(UserEntity other);

        void onUnreadChanged(int unread);
    }

    /**
     * Inner class so that bind can use the adapter's picasso instance.
     */
    public class MyViewHolder extends BaseViewHolder<PMAbstract> {
        @BindView(R.id.avatar)
        ImageView avatar;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.content)
        TextView content;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.n_unread_dot)
        TextView unRead;

        public MyViewHolder(final View view, final MessageListener listener) {
            super(view);
            ButterKnife.bind(this, view);
            // Text styling and click listeners are set once per holder; bind only changes the data
            // shown.
            content.setTextIsSelectable(false);
            content.setMaxLines(2);
            content.setTextColor(getColor(R.color.black_3));
            name.setTextColor(getColor(R.color.main_txt));
            view.setOnClickListener((v) -> onItemClick(listener, v));
            avatar.setOnClickListener((v) -> onAvatarClick(listener, v));
        }

        /**
         * Marks the row's current item with state 2 before handing it to the listener. getData
         * returns the item from the most recent bind.
         */
        private void onItemClick(final MessageListener listener, final View v) {
            EventTracker.track(getPageName(), ButtonType.MItem);
            getData().state = 2;
            if (listener != null) {
                listener.onMessageClicked(getData());
            }
        }

        /**
         * Hands the listener the dialog's other user from getOther, not the row item itself.
         */
        private void onAvatarClick(final MessageListener listener, final View v) {
            EventTracker.track(getPageName(), ButtonType.PMAAbstract);
            if (listener != null) {
                listener.onUserClicked(getData().getOther());
            }
        }

        @Override
        public void bind(final int position, final PMAbstract data) {
            super.bind(position, data);
            content.setText(data.content);
            name.setText(data.getShow());
            time.setText(data.getTime());
            // The unread dot is set on every bind so a reused holder never keeps the previous
            // dialog's dot.
            unRead.setVisibility(data.unRead() ? View.VISIBLE : View.GONE);
            // While loading, the launcher icon is shown; the loaded avatar is passed through
            // MaskShape before it is displayed.
            picasso.load(data.getShowUUrl())
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(new MaskShape())
                    .into(avatar);
        }
    }
}
