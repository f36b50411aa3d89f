/*
 * Shows statuses as a two-column image grid in a RecyclerView, with a footer row supplied by
 * FooterAdapter. The adapter owns the status list, and each GalleryFlowHolder sizes its image from
 * the column width and the media's aspect ratio. The holder shows or hides author, title and like
 * count by sourceType, and sends image and like clicks back through the adapter to an external
 * OnFlowItemListener. Like and removal events reach the adapter only between registerObservers and
 * unregisterObservers, and they update the list and any visible rows in place. A short window
 * opened by setAnimState turns off scroll-in animations while rows are rebound after likes or
 * removals.
 */
package com.privetra.fui.bz.social.adapter;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import com.privetra.fui.biz.social.main.action.LikeEvent;
import com.privetra.fui.biz.social.main.action.SocialEvents;
import com.privetra.fui.biz.social.main.action.StatusRemovedEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.AnimationHelper;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.Media;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.list.base.BasicViewHolder;
import com.privetra.fui.bz.social.list.base.FooterAdapter;
import com.privetra.fui.biz.social.main.action.StatusDeleter;
import com.privetra.fui.bz.social.view.CountTextSwitcher;
import com.privetra.picasso.Picasso;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w.other.BaseViewHolder;
import com.privetra.account.login.LoginChecker;
import com.privetra.track.ButtonType;

import java.util.ArrayList;
import java.util.List;

public class GalleryFlowAdapter extends FooterAdapter implements OnFlowItemListener {

    /**
     * Both states turn off the scroll-in animation in bind, while animState 0 allows it.
     */
    private static final int STATE_ITEM_ANIM_LIKE = 1;
    private static final int STATE_ITEM_ANIM = 2;
    /**
     * Column width in pixels. It is static, so all adapter instances share the value computed by
     * the most recent constructor.
     */
    private static int itemWidth;
    private final int itemPadding;
    private final Picasso imageLoader;
    private RecyclerView recyclerView;
    private List<Status> statuses;
    private long sourceType;
    /**
     * Set back to 0 by resetAnimRunnable two seconds after the latest setAnimState call.
     */
    private int animState = 0;
    private final Handler animHandler = new Handler(Looper.getMainLooper());
    private final Runnable resetAnimRunnable = this::resetAnimState;
    /**
     * Position of the most recent bind that reached the animation check. It is static and so
     * shared across instances, and each constructor resets it to -1 so that the next animated bind
     * counts as moving up.
     */
    private static int lastPosition = -1;
    private OnFlowItemListener listener;

    public GalleryFlowAdapter(RecyclerView recyclerView,
                              Picasso imageLoader) {
        itemPadding = (int) FuiApplication.getInstance().getResources()
                .getDimension
                        (R.dimen.lib_gallery_flow_pic_padding);
        this.recyclerView = recyclerView;
        this.imageLoader = imageLoader;
        // Padding is counted four times across the screen width for two columns. For example, a
        // 1080 px screen with 8 px padding gives (1080 - 32) / 2 = 524 px per column.
        itemWidth = (DisplayUtil.screenWidth - itemPadding * 4) / 2;
        lastPosition = -1;
    }

    /**
     * The pending reset is cancelled before a new one is posted, so repeated calls extend the
     * window and animations stay off until 2000 ms after the last call.
     */
    public void setAnimState(int animState) {
        this.animState = animState;
        animHandler.removeCallbacks(resetAnimRunnable);
        animHandler.postDelayed(resetAnimRunnable, 2000);
    }

    private void resetAnimState() {
        animState = 0;
    }

    /**
     * Empties the held list in place rather than replacing it, so a list passed to setStatuses
     * with type 1 is cleared as well.
     */
    public void clear() {
        if (statuses == null) {
            return;
        }

        statuses.clear();
        notifyDataSetChanged();
    }

    public void removeStatus(Status status) {

        if (status == null) {
            return;
        }

        if (statuses == null) {
            return;
        }

        // indexOf and remove(Object) both use equals, so the first equal element is the one
        // removed and its index is the one notified.
        int index = statuses.indexOf(status);
        if (index < 0) {
            return;
        }

        // Set before the removal so that rows rebound as their neighbours shift do not play the
        // scroll-in animation.
        setAnimState(STATE_ITEM_ANIM_LIKE);
        statuses.remove(status);
        notifyItemRemoved(index);
    }

    public void addStatus(Status status) {
        if (status == null) {
            return;
        }

        if (statuses == null) {
            statuses = new ArrayList<>();
        }

        // New statuses go to the top, and every position shifts, so the whole list is refreshed.
        statuses.add(0, status);
        notifyDataSetChanged();
    }

    /**
     * Type 1 replaces the list with the caller's own list object, so later clear or remove calls
     * change that object. Any other type appends to the current list, which must already be set.
     */
    public void setStatuses(int type, List<Status> list) {

        if (list == null) {
            return;
        }
        if (type == 1) {
            this.statuses = list;
        } else {
            this.statuses.addAll(list);
        }

        notifyDataSetChanged();
    }

    public void setListener(OnFlowItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Footer rows come from createFooterHolder and are skipped here.
        if (!(holder instanceof GalleryFlowHolder)) {
            return;
        }

        Status status = statuses.get(position);
        ((GalleryFlowHolder) holder).bind(position, status);
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(View itemView) {
        return new BasicViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.social_item_flow, parent, false);
        // The adapter itself is passed as the holder's listener, so clicks go through onItemClick
        // and onItemLike below before they reach the external listener.
        return new GalleryFlowHolder(v, this);
    }

    @Override
    public int getContentCount() {
        return statuses == null ? 0 : statuses.size();
    }

    /**
     * Forwards to the listener set by setListener, and clicks are dropped while none is set.
     */
    @Override
    public void onItemClick(View view, View shareView, int statusPosition,
                            Status status, List<Status> statuses) {
        if (listener == null) {
            return;
        }
        listener.onItemClick(view, shareView, statusPosition, status, statuses);
    }

    @Override
    public void onItemLike(View view, Status status) {
        if (listener == null) {
            return;
        }
        listener.onItemLike(view, status);
    }

    public void setSourceType(long sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Binds one status to its image, author, title, like count and delete button, and turns clicks
     * into item, like or delete actions.
     */
    public class GalleryFlowHolder extends BaseViewHolder<Status> implements View.OnClickListener {
        private final OnFlowItemListener listener;
        private final ImageButton like;
        private final ImageView image;
        private final View root;
        private final View delete;
        private final TextView title;
        private final TextView name;
        private final ImageView avatar;
        private final CountTextSwitcher switcher;

        public GalleryFlowHolder(View v, OnFlowItemListener l) {
            super(v);
            listener = l;
            root = v;
            image = (ImageView) v.findViewById(R.id.image);
            delete = v.findViewById(R.id.delete);
            like = (ImageButton) v.findViewById(R.id.like);
            title = (TextView) v.findViewById(R.id.title);
            name = (TextView) v.findViewById(R.id.name);
            avatar = (ImageView) v.findViewById(R.id.avatar);
            switcher = (CountTextSwitcher) v.findViewById(R.id.switcher);

            image.setOnClickListener(this);
            like.setOnClickListener(this);
            switcher.setOnClickListener(this);
            delete.setOnClickListener(this);

            // Rounded corners need Lollipop or later. Special sources round only the image and
            // others round the whole item. sourceType is read here at creation, so holders made
            // before a later setSourceType keep the earlier choice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isSpecialSource()) {
                    ViewUtil.setRoundCorners(image, itemPadding * 1);
                } else {
                    ViewUtil.setRoundCorners(v, itemPadding * 1);
                }
            }
        }

        @Override
        public void bind(int position, Status status) {
            super.bind(position, status);

            // The delete button is shown only for sourceType 1.
            delete.setVisibility(sourceType == 1L ? View.VISIBLE : View.GONE);
            boolean specialSource = isSpecialSource();
            switcher.setVisibility(specialSource ? View.GONE : View.VISIBLE);
            title.setVisibility(specialSource ? View.GONE : View.VISIBLE);
            name.setVisibility(specialSource ? View.GONE : View.VISIBLE);
            avatar.setVisibility(specialSource ? View.GONE : View.VISIBLE);
            if (specialSource) {
                // Special sources put the background colour on the image itself, while others
                // colour the whole row and fill in likes, title and author.
                image.setBackgroundColor(Media.getImageBgColor(status.getImageMedia()));
            } else {
                root.setBackgroundColor(Media.getImageBgColor(status.getImageMedia()));
                switcher.setCount(status.getLikedCount());
                String t = StatusHolder.formatTitle(status.getTitle());
                if (TextUtils.isEmpty(t)) {
                    title.setVisibility(View.GONE);
                } else {
                    title.setText(t);
                    title.setVisibility(View.VISIBLE);
                }
                UserEntity userEntity = status.author;
                if (userEntity != null) {
                    String n = userEntity.nickName;
                    name.setText(StatusHolder.formatName(n));
                    StatusHolder.loadAvatar(imageLoader, avatar, AccountManager.getAvatarUrl
                            (userEntity));
                } else {
                    // Without an author the name is cleared and the avatar loaded with no url.
                    name.setText("");
                    StatusHolder.loadAvatar(imageLoader, avatar, null);
                }
            }

            // Runs for every source, so the like icon is updated even when the other like views
            // are hidden.
            StatusHolder.setLikeIcon(like, status.iLike);
            Media media = status.getImageMedia();
            // Without media the image keeps its previous size and no load is started.
            if (media == null) return;
            // For example, 800 x 1200 media gives a ratio of about 0.667, so a 524 px column gets
            // a height of 786 px.
            float imageRatio = (float) media.getWidth() / media.getHeight();
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            lp.width = itemWidth;
            lp.height = (int) (lp.width / imageRatio);

            // The animation runs only when the image view already holds a drawable, as on a reused
            // row.
            if (image.getDrawable() != null) {
                int animRes = 0;
                if (animState == STATE_ITEM_ANIM || animState == STATE_ITEM_ANIM_LIKE) {

                } else {
                    // Moving to a higher position than the last checked one plays the upward
                    // animation, and otherwise the downward one plays.
                    if (position > lastPosition) {
                        animRes = R.anim.gallery_flow_up;
                    } else {
                        animRes = R.anim.gallery_flow_down;
                    }
                }

                if (animRes != 0) {
                    Animation a = AnimationHelper.loadScaledAnimation(getContext(), animRes);
                    // Clearing first stops any animation still running on a reused row before the
                    // new one starts.
                    itemView.clearAnimation();
                    itemView.startAnimation(a);
                }
                // Updated even when the animation is turned off, so the direction is measured from
                // the latest bind that had a drawable.
                lastPosition = position;
            }

            String path = media.getUrl();
            // An empty URL is replaced with a fixed string before the scheme check.
            if (TextUtils.isEmpty(path)) {
                path = "123";
            }

            if (!path.toLowerCase().startsWith("http")) {
                path = "file://" + path;
            }

            // RGB_565 uses two bytes per pixel with no alpha, and resizing to the computed layout
            // size keeps decoded bitmaps at column size.
            imageLoader.load(path)
                    .config(Bitmap.Config.RGB_565)
                    .resize(lp.width, lp.height)
                    .into(image);
        }

        // Source types whose items show only the image, without title, author and like count.
        private boolean isSpecialSource() {
            return sourceType == 1L
                    || sourceType == 11L
                    || sourceType == 3L
                    || sourceType == 2L;
        }

        @Override
        public void onClick(View v) {
            Status status = getData();
            // Image clicks open the item along with the adapter's current list, and delete clicks
            // go to StatusDeleter. The remaining registered views, like and the count switcher,
            // toggle the like.
            if (v == image) {
                EventTracker.track(getContext(), ButtonType.FWhole);
                int statusPosition = getAdapterPosition();
                View shareView = image;
                listener.onItemClick(v, shareView, statusPosition, status, statuses);
            } else if (v == delete) {
                StatusDeleter.getInstance().deleteStatus(status);
            } else {

                // When LoginChecker.check() returns false, the click is dropped before any
                // tracking or change to the view.
                if (!LoginChecker.check()) {
                    return;
                }

                EventTracker.track(getContext(), ButtonType.FLike);
                // The icon and count change at once from the status's current state. The status
                // object is not changed here, and refreshLike later redraws from it.
                boolean like = !status.iLike;
                StatusHolder.setLikeIcon(this.like, like);

                // For example, a status with 10 likes that is not yet liked shows 11, and one that
                // is already liked shows 9.
                switcher.setCountAnimated(status.getLikedCount() + (like ? 1 : -1), like);

                listener.onItemLike(v, status);
            }
        }

        /**
         * Redraws count and icon from the status. onLikeEvent calls it for the holder that is
         * currently on screen.
         */
        void refreshLike(Status status) {
            switcher.setCount(status.getLikedCount());
            StatusHolder.setLikeIcon(this.like, status.iLike);
        }
    }

    /**
     * Kept in a field so that unregisterObservers can remove this same instance.
     */
    private final Observer<LikeEvent> likeObserver = event -> onLikeEvent(event);

    /**
     * Handles like events for the first status whose id matches. When action.isRemoved() is true, the
     * liked count is removed and copied to the author. Otherwise the like is toggled and the
     * visible row is refreshed.
     */
    private void onLikeEvent(LikeEvent action) {
        if (AppUtils.isEmpty(statuses)) {
            return;
        }

        Status status;
        int position = 0;
        for (int i = 0; i < statuses.size(); i++) {
            status = statuses.get(i);
            // Only the first status with a matching id is handled, and the loop breaks after it.
            if (status.getId() == action.getStatusId()) {
                if (action.isRemoved()) {
                    // The count returned by likeCountRemove is copied to the author of every
                    // loaded status whose invite code equals the event's author, not only the
                    // matched status.
                    long count = status.likeCountRemove(action.getAuthorLikedCount(), action.getStatusLikedCount());
                    UserEntity userEntity;
                    for (int j = 0; j < statuses.size(); j++) {
                        userEntity = statuses.get(j).author;
                        if (userEntity != null && AppUtils.equals(userEntity.inviteCode, action.getAuthor())) {
                            userEntity.setLikedCount(count);
                        }
                    }
                } else {
                    status.toggleLike(action.isLiked(), action.getAuthorLikedCount(), action.getStatusLikedCount());

                    position = i;
                    // Turns off scroll-in animations while the like rebinds rows.
                    setAnimState(STATE_ITEM_ANIM_LIKE);
                    // Only a row that is currently laid out has a holder. Rows off screen pick up
                    // the new values at their next bind.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder instanceof GalleryFlowHolder) {
                        ((GalleryFlowHolder) holder).refreshLike(status);
                    }
                }
                break;
            }
        }
    }

    private final Observer<StatusRemovedEvent> countObserver = event -> onStatusRemoved(event);

    /**
     * Handles count events by finding the status by id, copying the new status count to every
     * status by the same author, and removing that status's row. Events for which action.isSkipped() is
     * true are ignored.
     */
    private void onStatusRemoved(StatusRemovedEvent action) {
        if (action.isSkipped()) {
            return;
        }

        if (AppUtils.isEmpty(statuses)) {
            return;
        }

        Status target = action.getStatus();
        // Stays -1 when no loaded status shares the target's id, which ends handling below before
        // tracking.
        int position = -1;
        for (int i = 0; i < statuses.size(); i++) {
            if (statuses.get(i).getId() == target.getId()) {
                position = i;
                break;
            }
        }

        if (position < 0 || position > statuses.size() - 1) {
            return;
        }

        EventTracker.track(FuiApplication.getInstance(), ButtonType.FDelete);

        UserEntity userEntity;
        // statusCountRemove is called on the loaded status, not on the event's copy. Its result
        // goes to the author of every status that has the target author's invite code.
        long statusCount = statuses.get(position).statusCountRemove(action.getAuthorStatusCount());
        for (int j = 0; j < statuses.size(); j++) {
            userEntity = statuses.get(j).author;
            if (userEntity != null && target.author != null
                    && AppUtils.equals(userEntity.inviteCode, target.author.inviteCode)) {
                userEntity.setStatusCount(statusCount);
            }
        }

        // Unlike removeStatus, this removal does not open the animation window.
        statuses.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Registers the like and count observers; unregisterObservers removes them, so each call here
     * needs a matching unregisterObservers or events keep arriving.
     */
    public void registerObservers() {
        SocialEvents.likes().observeForever(likeObserver);
        SocialEvents.removals().observeForever(countObserver);
    }

    public void unregisterObservers() {
        // Removes the same field instances that registerObservers added.
        SocialEvents.removals().removeObserver(countObserver);
        SocialEvents.likes().removeObserver(likeObserver);
    }
}
