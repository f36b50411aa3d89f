/*
 * Lists users with avatar, name, a description and a follow button, above a footer row from
 * FooterAdapter. Each UserViewHolder binds one UserEntity. Follow clicks go to RelationManager,
 * whose result updates the entity's relationship and follower count through applyRelation.
 * updateUserRelation applies the same change when a relationship is altered elsewhere, and it
 * refreshes the visible button text. Row clicks go to an OnItemClickListener that is captured when
 * each holder is created.
 */
package com.privetra.fui.bz.social.adapter;

import android.content.Context;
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
import com.privetra.fui.R;
import com.privetra.fui.bz.social.list.base.BasicViewHolder;
import com.privetra.fui.bz.social.list.base.FooterAdapter;
import com.privetra.fui.bz.social.main.list.Users;
import com.privetra.fui.bz.social.view.LoadingButton;
import com.privetra.fui.biz.social.main.action.RelationManager;
import com.privetra.fui.utils.image.MaskShape;
import com.privetra.picasso.Picasso;
import com.privetra.account.AccountManager;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.other.BaseViewHolder;

import java.util.List;

public class UserAdapter extends FooterAdapter {

    private final Picasso imageLoader;
    private Context context;
    private List<UserEntity> entities;
    private OnItemClickListener listener;

    public UserAdapter(Context context, Picasso imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(View itemView) {
        return new BasicViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.social_item_user, parent, false);
        // The listener is read now, so one set later through setOnItemClickListener reaches only
        // holders created after that call.
        return new UserViewHolder(itemView, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (!(holder instanceof UserViewHolder))
            return;

        // A null entry leaves the row showing whatever it was last bound to.
        UserEntity entity = entities.get(position);
        if (entity == null) {
            return;
        }

        ((UserViewHolder) holder).bind(position, entity);
    }

    public class UserViewHolder extends BaseViewHolder<UserEntity> {
        @BindView(R.id.user_item_root)
        View root;

        @BindView(R.id.avatar)
        ImageView avatar;

        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.describe)
        TextView describe;

        @BindView(R.id.relation)
        LoadingButton relation;

        private void onRelationClick(View v) {
            toggleFollow(relation, getData());
        }

        public UserViewHolder(View itemView, OnItemClickListener l) {
            super(itemView);
            // ButterKnife fills the @BindView fields, so click listeners can be attached only
            // after this call.
            ButterKnife.bind(this, itemView);
            relation.setOnClickListener(v -> onRelationClick(v));
            root.setOnClickListener(v -> onRootClick(l, v));
        }

        private void onRootClick(OnItemClickListener l, View v) {
            EventTracker.track(getContext(), ButtonType.UItem);
            if (l != null) {
                l.onItemClick(getData());
            }
        }


        @Override
        public void bind(int position, UserEntity entity) {
            super.bind(position, entity);
            // This holder is passed directly, so the relation button text is set on every bind.
            refreshRelationText(this, entity);
            name.setText(entity.nickName);
            // For example, a user with no description and 12 likes shows the profile_liked text
            // followed by ": 12".
            if (!TextUtils.isEmpty(entity.describe)) {
                describe.setText(entity.describe);
            } else {
                describe.setText(String.format("%s: %d", getString(R.string.profile_liked), entity
                        .likedCount));
            }
            // The launcher icon shows until the avatar loads, and MaskShape transforms the loaded
            // image.
            imageLoader.load(AccountManager.getAvatarUrl(entity))
                    .placeholder(R.mipmap.ic_launcher)
                    .transform(new MaskShape())
                    .into(avatar);
        }
    }

    private void toggleFollow(LoadingButton button, UserEntity entity) {

        // The lambda receives the relation chosen by RelationManager and applies it to this
        // entity.
        RelationManager.getInstance().toggleFollow(button, entity.inviteCode, entity.relationship, relation ->
                applyRelation(entity, relation));
    }

    private static void applyRelation(UserEntity userEntity, int relation) {
        // RelationManager.syncFollowState runs before the local entity changes.
        RelationManager.syncFollowState(relation);
        changeRelation(userEntity, relation);
    }

    /** Adjusts the follower count from the relationship held before, then stores the new one. */
    private static void changeRelation(UserEntity userEntity, int relation) {
        // Computed from the relationship before it is overwritten. Param 1 adds a follower, 2
        // removes one, and any other value leaves the count as it is.
        int param = RelationManager.toRelationParam(userEntity.relationship);
        if (param == 1) {
            userEntity.followerCount++;
        } else if (param == 2) {
            userEntity.followerCount--;
        }
        userEntity.relationship = relation;
    }

    public Users getUsers() {
        // Wraps the current list, which is null until setUsers has accepted a list.
        return new Users(entities);
    }

    @Override
    public int getContentCount() {
        return entities == null ? 0 : entities.size();
    }

    public void setUsers(int type, List<UserEntity> list) {

        if (list == null) {
            return;
        }

        // Type 1 keeps the caller's own list object, and other types append to a list that must
        // already be set.
        if (type == 1) {
            this.entities = list;
        } else {
            this.entities.addAll(list);
        }

        notifyDataSetChanged();
    }

    /**
     * Only the first entry with a matching invite code is updated. Its follower count is adjusted
     * from the relationship it held before, as applyRelation does.
     */
    public void updateUserRelation(RecyclerView recyclerView, UserEntity targetEntity) {

        if (AppUtils.isEmpty(entities) || targetEntity == null || recyclerView == null)
            return;

        UserEntity entity = null;

        for (int i = 0; i < entities.size(); i++) {
            UserEntity candidate = entities.get(i);
            if (AppUtils.equals(targetEntity.inviteCode, candidate.inviteCode)) {
                entity = candidate;
                break;
            }
        }

        if (entity == null) {
            return;
        }

        changeRelation(entity, targetEntity.relationship);

        // A holder exists only while the row is laid out. Otherwise null is passed, and only the
        // entity changes until the row is next bound.
        UserViewHolder holder = (UserViewHolder) recyclerView.findViewHolderForAdapterPosition(entities.indexOf
                (entity));
        refreshRelationText(holder, entity);
    }

    private void refreshRelationText(UserViewHolder holder, UserEntity targetEntity) {

        if (targetEntity == null) {
            return;
        }

        if (holder == null) {
            return;
        }

        holder.relation.setText(RelationManager.getRelationText(targetEntity.relationship));
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(UserEntity entity);
    }

}
