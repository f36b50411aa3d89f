/*
 * A RecyclerView adapter over a single list of BalanceItem rows, built on PullToZoomAdapter.
 * addItems inserts or appends and then refreshes. Each row's holder shows the item's name, time,
 * state, amount and avatar. A tap on the row or on its use button copies the item's ID to the
 * clipboard. The use button also closes the hosting activity.
 */
package com.privetra.fui.pay.history;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.util.ClipboardUtils;
import com.privetra.fui.R;
import com.privetra.fui.pay.history.entity.BalanceItem;
import com.privetra.fui.pay.history.widget.PullToZoomAdapter;
import com.privetra.fui.utils.image.MaskShape;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.w.other.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

class BalanceHistoryAdapter extends PullToZoomAdapter {
    /**
     * Created once and never replaced. Callers change it only through addItems.
     */
    private final List<BalanceItem> items = new ArrayList<>();

    BalanceHistoryAdapter(final Context context) {
        super(context);
    }

    /**
     * A non-negative index inserts the list there; for example, 0 places it before all existing
     * rows. List.addAll throws if the index is greater than the current size. A negative index
     * appends. notifyDataChanged then redraws the whole list.
     */
    void addItems(final int index, final List<BalanceItem> list) {
        if (index >= 0) {
            items.addAll(index, list);
        } else {
            items.addAll(list);
        }
        notifyDataChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public BalanceViewHolder createHolder(final ViewGroup parent, final int viewType) {
        // Inflated without attaching to the parent, because the RecyclerView attaches the row
        // itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.balance_history_item, parent, false);
        return new BalanceViewHolder(itemView);
    }

    public void bindHolder(final BalanceViewHolder holder, final int position) {
        holder.bind(position, items.get(position));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates BalanceViewHolder instances.
        bindHolder(((BalanceViewHolder) holder), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createHolder(parent, viewType);
    }

    class BalanceViewHolder extends BaseViewHolder<BalanceItem> {
        private View rootView;
        private View useButton;
        private TextView nameView;
        private TextView timeView;
        private TextView moneyView;
        private TextView stateView;
        private ImageView avatarView;

        private BalanceViewHolder(final View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.useButton = itemView.findViewById(R.id.balance_c_use);
            this.nameView = (TextView) itemView.findViewById(R.id.balance_name);
            this.timeView = (TextView) itemView.findViewById(R.id.balance_time);
            this.moneyView = (TextView) itemView.findViewById(R.id.balance_money);
            this.stateView = (TextView) itemView.findViewById(R.id.balance_state);
            this.avatarView = (ImageView) itemView.findViewById(R.id.balance_item_avatar);
            // Both listeners read the holder's current item at click time, so a recycled row
            // copies the ID of whatever it shows now. copyEntityId tells the row and the button
            // apart by view identity.
            itemView.setOnClickListener(v -> BalanceViewHolder.this.onRowClick(v));
            useButton.setOnClickListener(v -> BalanceViewHolder.this.onUseClick(v));
        }

        private void onRowClick(final View v) {
            copyEntityId(v, this.getItem());
        }

        private void onUseClick(final View v) {
            copyEntityId(v, this.getItem());
        }

        @Override
        public void bind(final int position, final BalanceItem item) {
            super.bind(position, item);
            // The use button appears only for items whose canShowUse returns true. Otherwise it is
            // GONE and takes no space.
            useButton.setVisibility((item.canShowUse()) ? View.VISIBLE : View.GONE);
            this.rootView.setTag(position);
            nameView.setText(item.getName());
            timeView.setText(item.getTime());
            stateView.setText(item.getState());
            moneyView.setText(item.getMoney());
            // Falls back to the launcher icon while loading and on error. MaskShape is applied to
            // the loaded image.
            PicassoHolder.picassoFallback.load(item.getAvatar()).placeholder(R.mipmap.ic_launcher_f).error(R.mipmap.ic_launcher_f).transform(new MaskShape()).into(avatarView);
        }

        /**
         * Does nothing when the ID is empty. From the use button it shows a warning and finishes
         * the context, which must therefore be an Activity. From the row it only shows a toast
         * naming the copied ID.
         */
        private void copyEntityId(final View v, final BalanceItem entity) {
            String id = entity.getID();
            if (TextUtils.isEmpty(id)) {
                return;
            }
            ClipboardUtils.copyText(v.getContext(), id);
            if (v == useButton) {
                ToastUtils.showWarning(rootView.getContext(), R.string.sys_coupon_copy_use);
                ((Activity) rootView.getContext()).finish();
            } else {
                ToastUtils.show(rootView.getContext(), rootView.getContext().getString(R.string.just_copy) + ":" + id);
            }
        }
    }
}
