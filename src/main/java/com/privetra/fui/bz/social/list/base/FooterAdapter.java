/*
 * Adds a single loading-footer row after the content rows of a RecyclerView list; subclasses
 * supply the content count and both kinds of view holder. The footer row exists only while
 * `loading` is true, which changes both getItemCount and getItemViewType. A loading change takes
 * two calls: scheduleLoading stores a LoadingStateTask, and runPendingTask posts it to the
 * handler. When the task runs it sends removal notifications, sets `loading` and shows the footer
 * item. The last posted task is remembered so detaching cancels it and attaching posts it again.
 */
package com.privetra.fui.bz.social.list.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.graphics.TimingHandler;

public abstract class FooterAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * footerView is handed to createFooterHolder for every footer holder; footerItemView is the
     * itemView of the most recently created footer holder and is the view that gets shown or
     * hidden.
     */
    private View footerView;
    private View footerItemView;

    /**
     * Changed only inside LoadingStateTask.run; it decides whether the footer row is counted.
     */
    private boolean loading;

    /**
     * Counts the tasks posted by runPendingTask; the removal step in run happens only when this is
     * above zero.
     */
    private int pendingTasks;

    /**
     * pendingTask waits for runPendingTask and is replaced by any later scheduleLoading;
     * postedTask is the last task handed to the handler and is kept until it runs.
     */
    private FooterAdapter<VH>.LoadingStateTask pendingTask;
    private FooterAdapter<VH>.LoadingStateTask postedTask;
    private final TimingHandler handler = new TimingHandler();

    private final Object lock = new Object();

    /**
     * Only the first non-null view is stored; later calls are ignored, and a null argument leaves
     * the slot open for a later call.
     */
    final void setFooterView(View footerView) {
        if (this.footerView != null) {
            return;
        }
        this.footerView = footerView;
    }

    /**
     * Shows footerView while loading and hides it otherwise; does nothing before setFooterView.
     */
    void updateFooterView() {
        if (footerView == null) {
            return;
        }
        footerView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    void hideFooterView() {
        if (footerView == null) {
            return;
        }
        footerView.setVisibility(View.GONE);
    }

    /**
     * Only records the wanted state; nothing changes until runPendingTask posts it, and a second
     * call before that replaces the first.
     */
    final void scheduleLoading(boolean loading) {
        pendingTask = new LoadingStateTask(loading);
    }

    /**
     * Moves the pending task to the handler, remembers it as postedTask so attach and detach can
     * re-post or cancel it, then clears the pending slot so it is not posted twice.
     */
    final void runPendingTask() {
        if (pendingTask != null) {
            postedTask = pendingTask;
            handler.post(pendingTask);
            pendingTasks++;
            pendingTask = null;
        }
    }

    /**
     * A task that was removed on detach and has not run yet is posted again, so a loading change
     * made while detached is not lost.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (postedTask != null) {
            handler.post(postedTask);
        }
    }

    /**
     * Cancels the queued task but leaves postedTask set, so onAttachedToRecyclerView can post it
     * again.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        handler.removeCallbacks(postedTask);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH holder;
        // Type 2 comes from getItemViewType for the footer position; the holder is built from the
        // stored footerView rather than from parent.
        if (viewType == 2) {
            holder = createFooterHolder(footerView);
            footerItemView = holder.itemView;
            // 若列表无内容, 则隐藏
            if (getContentCount() == 0) {
                hideFooterItem();
            }
            // 若列表有内容, 但数据正在加载, 则显示
            if (loading && getContentCount() > 0) {
                showFooterItem();
            }
        } else {
            holder = createContentHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * With no content, position 0 is the footer (type 2) while loading and type 3 otherwise. With
     * content, only the last position while loading is the footer: 5 items plus loading gives 6
     * rows, and position 5 returns 2. Every other row returns 0, so createContentHolder receives 0
     * or 3.
     */
    @Override
    public int getItemViewType(int position) {
        // 若列表无内容, 则只显示footerView
        if (getContentCount() == 0) {
            // 若正在加载, 则显示
            if (position == 0 && loading) {
                return 2;
            } else {
                return 3;
            }
        }
        // 若列表有内容, 显示footerItemView
        if (getContentCount() > 0) {
            if (position == getItemCount() - 1 && loading) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * CAUTION: 需要考虑两种情况.
     * a) 若列表无内容, 则只支持显示footerView的情况;
     * b) 若列表有内容, 则支持显示footerView的同时, 也显示contentView.
     */
    @Override
    public int getItemCount() {
        // For example, 5 content items while loading gives 6 rows, and 5 rows once loading is
        // false.
        return getContentCount() + getFooterCount();
    }

    public abstract VH createFooterHolder(View view);

    public abstract VH createContentHolder(ViewGroup parent, int viewType);

    public abstract int getContentCount();

    private int getFooterCount() {
        if (loading) {
            return 1;
        }
        return 0;
    }

    /**
     * Acts only when there is no content. An adapter size of 1 is the lone footer row: it is
     * hidden and row 0 is reported removed. A size of 0 triggers a full refresh. Returns true when
     * a notification was sent.
     */
    private boolean onFooterEvent(int contentSize, int adapterSize) {
        if (contentSize == 0) {
            if (adapterSize == 2) {
                hideFooterItem();
            } else if (adapterSize == 1) {
                hideFooterItem();
                notifyItemRemoved(0);
                return true;
            } else if (adapterSize == 0) {
                notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    private void showFooterItem() {
        if (footerItemView == null) {
            return;
        }
        if (footerItemView.getVisibility() != View.VISIBLE) {
            footerItemView.setVisibility(View.VISIBLE);
        }
    }

    private void hideFooterItem() {
        if (footerItemView == null) {
            return;
        }
        if (footerItemView.getVisibility() != View.GONE) {
            footerItemView.setVisibility(View.GONE);
        }
    }

    /**
     * Carries the target loading state and applies it on the handler thread after the row
     * notifications.
     */
    private class LoadingStateTask implements Runnable {

        private final boolean loading;

        private LoadingStateTask(boolean loading) {
            this.loading = loading;
        }

        @Override
        public void run() {
            // Clears postedTask only when it still points at this task, so a later task's
            // reference is not dropped when an older one runs.
            if (postedTask == this) {
                postedTask = null;
            }
            // When loading turns off, the last row is reported removed before `loading` changes,
            // while getItemCount still counts the footer. For example, 5 items give a size of 6,
            // and position 5 is removed.
            if (!loading) {
                if (pendingTasks > 0 && footerView != null) {
                    int adapterSize = getItemCount();
                    int contentSize = getContentCount();
                    if (contentSize > 0) {
                        if (footerItemView != null) {
                            notifyItemRemoved(adapterSize - 1);
                        }
                    }
                    onFooterEvent(getContentCount(), getItemCount());
                }
            }
            // The new state is assigned only after the removal notifications above have used the
            // old item count.
            FooterAdapter.this.loading = loading;
            // 若footerView不存在, 数据也不存在
            if (loading && footerView == null) {
                FooterAdapter.this.loading = false;
            }
            // Turning loading on shows the footer item; hiding on the way off is done through
            // onFooterEvent.
            if (loading) {
                showFooterItem();
            }
        }
    }
}
