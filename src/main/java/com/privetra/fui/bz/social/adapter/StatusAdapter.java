/*
 * Feeds a RecyclerView with a list of Status rows plus a footer, building one StatusHolder per row
 * and sending most button clicks to a StatusActionListener after a feature-block check and event
 * tracking. The list is replaced or appended through setStatuses and prepended through addStatus.
 * updateStatus, expandComments, refreshAuthor and updateUsers patch entries in place and rebind
 * only rows whose holders are currently attached. Like and removal events arrive through observers
 * that must be added with registerObservers and released with unregisterObservers on the same
 * adapter. A scroll listener schedules or cancels a comment expand on the lowest row whose comment
 * button lies fully inside the list.
 */
package com.privetra.fui.bz.social.adapter;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import com.privetra.fui.biz.social.main.action.LikeEvent;
import com.privetra.fui.biz.social.main.action.RelationManager;
import com.privetra.fui.biz.social.main.action.SocialEvents;
import com.privetra.fui.biz.social.main.action.StatusRemovedEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.account.entity.UserEntity;
import com.privetra.account.login.LoginChecker;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.favor.FlutteringLayout;
import com.privetra.common.widget.tagview.TagColors;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.entity.comment.Comment;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.list.base.BasicViewHolder;
import com.privetra.fui.bz.social.list.base.FooterAdapter;
import com.privetra.fui.biz.social.main.action.StatusDeleter;
import com.privetra.fui.bz.social.main.base.BaseListView;
import com.privetra.fui.bz.social.main.list.Users;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.prefs.AppPreferences;
import com.privetra.net.ResultCallback;
import com.privetra.picasso.Picasso;
import com.privetra.track.ButtonType;
import com.privetra.track.analytics.EventTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Content positions map straight onto indices of statuses, since binding reads
 * statuses.get(position); the footer row gets its holder from createFooterHolder.
 */
public class StatusAdapter extends FooterAdapter {

    /**
     * Used to find attached holders for targeted rebinding and to scroll to the top after
     * addStatus.
     */
    private RecyclerView recyclerView;
    /**
     * Null until the first addStatus or setStatuses, and every reader guards for that. A replace
     * in setStatuses keeps the caller's list object itself, so later appends and removals change
     * that same list.
     */
    private List<Status> statuses;
    /**
     * Set through setListener. The click handlers call it directly, so it must be set before any
     * row can be clicked.
     */
    private StatusActionListener listener;
    /**
     * Handed to every StatusHolder built in createContentHolder.
     */
    private final Picasso imageLoader;

    public StatusAdapter(RecyclerView recyclerView, Picasso imageLoader) {
        this.recyclerView = recyclerView;
        this.imageLoader = imageLoader;

        // Filled once, after the first layout pass, with the list's on-screen bounds, and shared
        // with findVisibleHolder as the containment test. Until the posted measurement runs the
        // rect is empty, and an empty Rect contains nothing, so no row can be chosen yet.
        final Rect rect = new Rect();
        recyclerView.post(() -> measureVisibleRect(recyclerView, rect));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (statuses == null) {
                    return;
                }

                // The cast assumes a LinearLayoutManager; any other manager type would throw
                // ClassCastException here.
                LinearLayoutManager layout = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layout == null) {
                    return;
                }

                // NO_POSITION (-1) comes back when nothing is laid out, so the search is skipped.
                int lastVisible = layout.findLastVisibleItemPosition();
                if (lastVisible < 0) {
                    return;
                }

                // first is the adapter position, used below to pick the matching status; second is
                // the holder to act on.
                Pair<Integer, StatusHolder> visibleHolder = findVisibleHolder(lastVisible);
                if (visibleHolder == null) {
                    return;
                }

                if (visibleHolder.second == null) {
                    return;
                }

                // Dragging cancels any pending expand, and coming to rest schedules one for the
                // chosen row. SCROLL_STATE_SETTLING changes nothing.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    visibleHolder.second.cancelExpand();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    visibleHolder.second.scheduleExpand(statuses.get(visibleHolder.first));
                }
            }

            // Walks back from the given position to the first status whose comment button lies fully inside the list.
            private Pair<Integer, StatusHolder> findVisibleHolder(int lastVisible) {
                StatusHolder statusHolder;
                Rect visibleRect;
                // The search walks upward from the bottom visible row. If that row is the footer,
                // its holder is not a StatusHolder and the search ends at once with no result.
                for (int index = lastVisible; index >= 0; index--) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
                    // Positions without an attached holder are skipped rather than ending the
                    // search.
                    if (viewHolder == null) {
                        continue;
                    }

                    if (!(viewHolder instanceof StatusHolder)) {
                        return null;
                    }

                    statusHolder = (StatusHolder) viewHolder;
                    View comment = statusHolder.addComment;
                    visibleRect = new Rect();
                    comment.getGlobalVisibleRect(visibleRect);
                    // The button counts only when all four edges of its visible rect fall within
                    // the list's rect. Otherwise the next row up is tried.
                    if (rect.contains(visibleRect)) {
                        return new Pair<>(index, statusHolder);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Writes into the rect shared with the scroll listener rather than returning a new one.
     */
    private static void measureVisibleRect(RecyclerView recyclerView, Rect rect) {
        recyclerView.getGlobalVisibleRect(rect);
    }

    @Override
    public RecyclerView.ViewHolder createFooterHolder(View itemView) {
        return new BasicViewHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so the parent only supplies layout params and the
        // RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.social_item_status, parent, false);

        StatusHolder statusHolder = new StatusHolder(itemView, imageLoader);

        // Listeners are attached once per holder. They read holder.getData() at click time, so a
        // recycled holder always acts on the status it was bound to last.
        bindClickListeners(itemView, statusHolder);

        return statusHolder;
    }

    /**
     * targetView is the row's root view. Handlers use it for the context and pass it to
     * openComments, openAuthorProfile and openLikers. The clicked child view goes to the other
     * listener calls.
     */
    private void bindClickListeners(View targetView, StatusHolder statusHolder) {
        statusHolder.addComment.setOnClickListener(view -> onAddCommentClick(targetView, statusHolder, view));
        statusHolder.btnTemplate.setOnClickListener(view -> onTemplateClick(targetView, statusHolder, view));
        statusHolder.btnApply.setOnClickListener(view -> onApplyClick(targetView, statusHolder, view));
        statusHolder.btnShare.setOnClickListener(view -> onShareClick(targetView, statusHolder, view));
        statusHolder.btnRelation.setOnClickListener(view -> onRelationClick(targetView, statusHolder, view));
        statusHolder.avatar.setOnClickListener(view -> onAvatarClick(targetView, statusHolder, view));
        statusHolder.commentCount.setOnClickListener(view -> onCommentCountClick(targetView, statusHolder, view));
        statusHolder.likeCount.setOnClickListener(view -> onLikeCountClick(targetView, statusHolder, view));
        statusHolder.btnLike.setOnClickListener(view -> onLikeClick(targetView, statusHolder, view));
        statusHolder.comment1.setOnClickListener(view -> onComment1Click(targetView, statusHolder, view));
        statusHolder.comment2.setOnClickListener(view -> onComment2Click(targetView, statusHolder, view));
        statusHolder.btnDelete.setOnClickListener(v -> onDeleteClick(statusHolder, v));
        statusHolder.btnRate.setOnClickListener(view -> onRateClick(targetView, statusHolder, view));
    }

    /**
     * A blocked feature returns before tracking, so no event is counted. The same id 113 also
     * guards the comment-count and both comment-row handlers.
     */
    private void onAddCommentClick(View parentView, StatusHolder holder, View view) {
        if (AppPreferences.isFeatureBlocked(parentView.getContext(), new int[]{113})) {
            return;
        }

        // Tracking happens before the data check, so a click on an unbound row is still counted.
        EventTracker.track(parentView.getContext(), ButtonType.SComment);
        Status status = holder.getData();
        if (status == null) {
            return;
        }

        // Once all comments are shown, the status itself opens. Otherwise the click goes to the
        // listener's openComments.
        if (status.hasShowAllComment()) {
            listener.replyToStatus(view, status);
        } else {
            listener.openComments(parentView, status);
        }
    }

    private void onTemplateClick(View parentView, StatusHolder holder, View view) {
        if (AppPreferences.isFeatureBlocked(parentView.getContext(), new int[]{123})) {
            return;
        }

        EventTracker.track(parentView.getContext(), ButtonType.STemplate);
        // The template bitmap comes from ViewCapture.capture, while share goes through
        // captureBitmap's drawing-cache capture.
        listener.saveAsTemplate(view, holder.getData(), ViewCapture.capture(holder.mainImage));
    }

    /**
     * Passes the bound status straight through, with no null check on the data.
     */
    private void onApplyClick(View parentView, StatusHolder holder, View view) {
        if (AppPreferences.isFeatureBlocked(parentView.getContext(), new int[]{116})) {
            return;
        }

        EventTracker.track(parentView.getContext(), ButtonType.SApply);
        listener.onApplyClick(view, holder.getData());
    }

    private void onShareClick(View parentView, StatusHolder holder, View view) {
        if (AppPreferences.isFeatureBlocked(parentView.getContext(), new int[]{115})) {
            return;
        }

        EventTracker.track(parentView.getContext(), ButtonType.SShare);
        listener.onShareClick(view, holder.getData(), captureBitmap(holder.mainImage));
    }

    /**
     * The relation button is passed to the listener's followAuthor.
     */
    private void onRelationClick(View parentView, StatusHolder holder, View view) {
        if (AppPreferences.isFeatureBlocked(parentView.getContext(), new int[]{114})) {
            return;
        }

        EventTracker.track(parentView.getContext(), ButtonType.SFollow);
        listener.followAuthor(view, holder.getData());
    }

    /**
     * The avatar has no feature check, is tracked with the same event as the add-comment button,
     * and is passed to openAuthorProfile.
     */
    private void onAvatarClick(View parentView, StatusHolder holder, View view) {
        EventTracker.track(parentView.getContext(), ButtonType.SComment);
        listener.openAuthorProfile(parentView, holder.getData());
    }

    private void onCommentCountClick(View parentView, StatusHolder holder, View view) {
        if (AppPreferences.isFeatureBlocked(parentView.getContext(), new int[]{113})) {
            return;
        }

        // The click is tracked even when there are no comments to open.
        EventTracker.track(parentView.getContext(), ButtonType.SCommentD);

        Status status = holder.getData();
        // With zero comments the click is tracked but nothing opens.
        if (status == null || status.getCommentCount() < 1) {
            return;
        }

        listener.openComments(parentView, status);
    }

    private void onLikeCountClick(View parentView, StatusHolder holder, View view) {
        if (AppPreferences.isFeatureBlocked(parentView.getContext(), new int[]{112})) {
            return;
        }

        EventTracker.track(parentView.getContext(), ButtonType.SLikeD);
        Status status = holder.getData();
        if (status == null || status.getLikedCount() < 1) {
            return;
        }

        // A like-count click is passed to the listener's openLikers, and only when there is
        // at least one like.
        listener.openLikers(parentView, status);
    }

    /**
     * Updates the UI before the listener call: the holder is flipped and the count adjusted from
     * the status's current values. Example: iLike false and 7 likes gives setLiked(true) and
     * setLikeCount(8, true). The Status fields themselves are not written here. Feature id 112 is
     * shared with the like-count click.
     */
    private void onLikeClick(View parentView, StatusHolder holder, View view) {
        if (AppPreferences.isFeatureBlocked(parentView.getContext(), new int[]{112})) {
            return;
        }

        EventTracker.track(parentView.getContext(), ButtonType.SLike);
        // Tracked before the login check, so clicks from logged-out users are counted too.
        if (!LoginChecker.checkLogin()) {
            return;
        }

        Status status = holder.getData();
        boolean like = !status.iLike;
        holder.setLiked(like);
        holder.setLikeCount(status.getLikedCount() + (like ? 1 : -1), like);
        listener.likeStatus(view, status);

        // The flutter effect plays only when the click turns a like on, never when it turns one
        // off.
        if (like) {
            showFlutterAnimation(holder.flutter);
        }
    }

    private void onComment1Click(View targetView, StatusHolder statusHolder, View view) {
        if (AppPreferences.isFeatureBlocked(targetView.getContext(), new int[]{113})) {
            return;
        }

        Status status = statusHolder.getData();
        if (status == null) {
            return;
        }

        // With every comment shown, the first comment row targets that comment; otherwise the
        // click opens the full comment list, as in onAddCommentClick.
        if (status.hasShowAllComment()) {
            listener.onCommentClick(view, statusHolder.getData(), status.getFirstComment());
        } else {
            listener.openComments(targetView, status);
        }
    }

    private void onComment2Click(View targetView, StatusHolder statusHolder, View view) {
        if (AppPreferences.isFeatureBlocked(targetView.getContext(), new int[]{113})) {
            return;
        }

        Status status = statusHolder.getData();
        if (status == null) {
            return;
        }

        // Same rule as the first comment row, but for the second comment.
        if (status.hasShowAllComment()) {
            listener.onCommentClick(view, statusHolder.getData(), status.getSecondComment());
        } else {
            listener.openComments(targetView, status);
        }
    }

    /**
     * No feature check or tracking. This handler does not remove the row; rows leave the list only
     * in onStatusRemoved.
     */
    private static void onDeleteClick(StatusHolder statusHolder, View view) {
        StatusDeleter.getInstance().deleteStatus(statusHolder.getData());
    }

    private void onRateClick(View targetView, StatusHolder statusHolder, View view) {
        // Each score the dialog emits is passed to rateStatus together with the clicked view and
        // the holder.
        DialogHelper.showScore(targetView.getContext())
                .subscribe((io.reactivex.functions.Consumer<Integer>) integer -> rateStatus(view, statusHolder, integer));
    }

    private void rateStatus(View targetView, StatusHolder statusHolder, Integer integer) {
        // Scores below 1 send no request.
        if (integer < 1) {
            return;
        }

        // Rates the status by id and shows the server's result string as a toast. Errors show
        // their toString, and a null error shows nothing.
        FuiApi.getInstance().rankStatus(targetView.getContext(), statusHolder.getData().getId(), integer, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                ToastUtils.show(data);
            }

            @Override
            public void onError(Throwable data) {
                if (data == null) {
                    return;
                }
                ToastUtils.show(data.toString());
            }
        });
    }

    // Occasionally skipped; otherwise emits a random number of flutter items scaled by screen size.
    private void showFlutterAnimation(FlutteringLayout flutterLayout) {
        // nextInt(20) < 1 is true only for 0, so about one like in twenty shows no effect.
        if (UiHelper.random.nextInt(20) < 1) {
            return;
        }

        // Example: screenWidth 1080 gives maxSize 10 and showCount 10 + nextInt(30), that is 10 to
        // 39 items, all in one random colour. It needs a screenWidth of at least 100, since
        // nextInt rejects a bound of 0.
        final int maxSize = DisplayUtil.screenWidth / 100;
        final int showCount = maxSize + UiHelper.random.nextInt(maxSize * 3);
        final int randomResource = TagColors.randomColor();
        for (int index = 0; index < showCount; ++index) {
            flutterLayout.addFlutter(randomResource);
        }
    }

    /**
     * Captures the view through its drawing cache.
     */
    private Bitmap captureBitmap(View targetView) {
        return ViewCapture.captureDrawingCache(targetView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Non-status holders such as the footer get no binding here.
        if (!(holder instanceof StatusHolder)) {
            return;
        }

        if (statuses == null) {
            return;
        }

        ((StatusHolder) holder).bind(position, statuses.get(position));
    }

    /**
     * Delegates unchanged, so view types come from FooterAdapter.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getContentCount() {
        // A null list counts as empty, so only the footer remains.
        return statuses == null ? 0 : statuses.size();
    }

    public void addStatus(Status status) {
        if (status == null) {
            return;
        }

        if (statuses == null) {
            statuses = new ArrayList<>();
        }
        // The new status goes in at position 0. The list then scrolls there so it is seen.
        statuses.add(0, status);
        notifyItemInserted(0);
        recyclerView.scrollToPosition(0);
    }

    /**
     * direction 1 replaces the whole list with the given one. Any other value appends after
     * BaseListView.removeExisting filters duplicates, and the append needs a list already loaded,
     * because it calls addAll on this.statuses.
     */
    public void setStatuses(int direction, List<Status> statuses) {
        if (statuses == null) {
            return;
        }

        if (direction == 1) {
            this.statuses = statuses;
        } else {
            BaseListView.removeExisting(this.statuses, statuses);
            this.statuses.addAll(statuses);
        }

        // Both paths refresh every row, since a replace can change any position.
        notifyDataSetChanged();
    }

    public void setListener(StatusActionListener listener) {
        this.listener = listener;
    }

    /**
     * Matches by id only, merges the incoming comments into the stored status, recounts from the
     * merged list, and rebinds only the comment area of an attached row.
     */
    public void updateStatus(Status status) {
        if (statuses == null) {
            return;
        }

        if (status == null) {
            return;
        }

        // indexOfStatusById returns -1 for a null list and -2 when no id matches; both stop here.
        int index = indexOfStatusById(status);
        if (index < 0) {
            return;
        }

        Status existingStatus = statuses.get(index);
        mergeComments(existingStatus, status);

        existingStatus.setCommentCount(existingStatus.getComments());

        StatusHolder holder = (StatusHolder) recyclerView.findViewHolderForAdapterPosition(index);
        if (holder == null) {
            return;
        }

        holder.bindComments(existingStatus);
    }

    // Keeps the comments present in both lists, appends the new ones and sorts by id, newest first.
    private void mergeComments(Status origin, Status fresh) {
        List<Comment> existingComments = new ArrayList<>();
        // With no stored comments, the stored status adopts the fresh list object itself,
        // unsorted.
        if (origin.getComments() == null) {
            origin.setComments(fresh.getComments());
            return;
        }

        // Example: stored ids [5, 3, 1] and fresh ids [6, 5, 3]. The intersection kept here is [5,
        // 3], so comment 1 is dropped.
        for (Comment comment1 : origin.getComments()) {
            for (Comment comment2 : fresh.getComments()) {
                if (comment1.getId() == comment2.getId()) {
                    existingComments.add(comment1);
                }
            }
        }
        origin.getComments().clear();
        origin.getComments().addAll(existingComments);

        // Continuing the example, removing shared ids leaves fresh as [6]. This changes the fresh
        // status's own list, and the iterator's remove avoids a ConcurrentModificationException.
        for (Iterator<Comment> iterator = fresh.getComments().iterator(); iterator.hasNext(); ) {
            Comment comment1 = iterator.next();
            for (Comment comment2 : existingComments) {
                if (comment1.getId() == comment2.getId()) {
                    iterator.remove();
                }
            }
        }
        origin.getComments().addAll(fresh.getComments());

        // The combined list [5, 3, 6] sorts to [6, 5, 3].
        Collections.sort(origin.getComments(), (o1, o2) -> compareCommentsById(o1, o2));
    }

    /**
     * Orders by descending id: compare(9, 4) returns -1, so 9 sorts before 4. Explicit comparisons
     * keep the result correct for any pair of long ids.
     */
    private static int compareCommentsById(Comment e, Comment e2) {
        final long id1 = e.getId();
        final long id2 = e2.getId();

        if (id1 == id2) {
            return 0;
        } else if (id1 < id2) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * The flag and count are set on the given object even when it is not in the list. Only the
     * footer area of an attached row is rebound.
     */
    public void expandComments(Status expandStatus) {
        if (statuses == null) {
            return;
        }

        if (expandStatus == null) {
            return;
        }

        expandStatus.hasExpandComment = true;
        expandStatus.setCommentCount(expandStatus.getComments());

        // Matches by identity first, then by id, so a copy with the same id still finds its row.
        int index = indexOfStatus(expandStatus);
        if (index < 0) {
            return;
        }

        StatusHolder holder = (StatusHolder) recyclerView.findViewHolderForAdapterPosition(index);
        if (holder == null) {
            return;
        }
        holder.bindFooter(expandStatus);
    }

    public void refreshAuthor(UserEntity entity) {
        // The lookup also updates each matching author's relationship and raises its followerCount
        // by one for a following relationship, or lowers it by one for a non-following one.
        // Calling this twice for one event therefore changes it by two.
        List<Status> statusesByInvite = findStatusesByInvite(entity);
        if (AppUtils.isEmpty(statusesByInvite)) {
            return;
        }
        for (Status status : statusesByInvite) {
            refreshStatusAuthor(status);
        }
    }

    /**
     * indexOf relies on Status equality. Only the relation area of an attached row is refreshed.
     */
    private void refreshStatusAuthor(Status targetStatus) {
        if (targetStatus == null) {
            return;
        }
        int targetIndex = statuses.indexOf(targetStatus);
        if (targetIndex < 0) {
            return;
        }
        StatusHolder holder = (StatusHolder) recyclerView.findViewHolderForAdapterPosition(targetIndex);
        if (holder == null) {
            return;
        }
        holder.bindRelation(targetStatus.author);
    }

    /**
     * Collects every status whose author's inviteCode matches the entity, and updates each
     * author's counts and relationship as it goes.
     */
    private List<Status> findStatusesByInvite(UserEntity entity) {
        List<Status> results = new ArrayList<>();
        if (AppUtils.isEmpty(statuses) || entity == null) {
            return results;
        }
        for (int index = 0; index < statuses.size(); ++index) {
            Status status = statuses.get(index);
            if (status == null) {
                continue;
            }
            // As in updateUsers, statuses without an author are skipped.
            if (status.author != null && AppUtils.equals(entity.inviteCode, status.author.inviteCode)) {
                // Follows the new relationship, since entity may be this same author, already
                // updated by the caller.
                int param = RelationManager.toRelationParam(entity.relationship);
                if (param == 2) {
                    status.author.followerCount++;
                } else if (param == 1) {
                    status.author.followerCount--;
                }
                status.author.relationship = entity.relationship;
                results.add(status);
            }
        }
        return results;
    }

    /**
     * Copies the counts of each listed user into every matching author. Only a relationship change
     * rebinds a row, so count-only changes show on the row's next bind.
     */
    public void updateUsers(Users users) {
        if (AppUtils.isEmpty(statuses)) {
            return;
        }

        if (users == null) {
            return;
        }

        List<UserEntity> userList = users.users;
        if (AppUtils.isEmpty(userList)) {
            return;
        }

        for (UserEntity entity : userList) {
            if (entity == null) {
                continue;
            }
            for (Status status : statuses) {
                if (status == null) {
                    continue;
                }
                UserEntity author = status.author;
                if (author == null) {
                    continue;
                }
                if (AppUtils.equals(author.inviteCode, entity.inviteCode)) {
                    author.followingCount = entity.followingCount;
                    author.followerCount = entity.followerCount;
                    author.likedCount = entity.likedCount;
                    // Compared before the overwrite on the next line; afterwards the two would
                    // always be equal.
                    boolean relationshipChanged = author.relationship != entity.relationship;
                    author.relationship = entity.relationship;

                    if (relationshipChanged) {
                        refreshStatusAuthor(status);
                    }
                }
            }
        }
    }

    /**
     * Returns -1 for a null list and -2 when nothing matches; callers treat any negative value as
     * absent.
     */
    private int indexOfStatus(Status status) {
        if (statuses == null) {
            return -1;
        }

        int index = 0;
        for (Status item : statuses) {
            if (item == status || item.getId() == status.getId()) {
                return index;
            }
            ++index;
        }

        return -2;
    }

    /**
     * Like indexOfStatus, but matches only by id.
     */
    private int indexOfStatusById(Status status) {
        if (statuses == null) {
            return -1;
        }

        int index = 0;
        for (Status item : statuses) {
            if (item.getId() == status.getId()) {
                return index;
            }
            ++index;
        }

        return -2;
    }

    /**
     * Kept in final fields so that registerObservers and unregisterObservers receive the same
     * observer instances. Each use of a method reference can create a new object.
     */
    private final Observer<LikeEvent> likeObserver = this::onLikeEvent;
    /**
     * Observers are final fields so registerObservers and unregisterObservers pass the same
     * instances.
     */
    private final Observer<StatusRemovedEvent> statusObserver = this::onStatusRemoved;

    /**
     * Acts only on the first status whose id matches, then stops at the break.
     */
    private void onLikeEvent(LikeEvent event) {
        if (AppUtils.isEmpty(statuses)) {
            return;
        }

        int index = 0;
        for (Status status : statuses) {
            // index counts only skipped statuses, so at the first status whose id equals event.getStatusId()
            // it holds that status's position.
            if (status.getId() != event.getStatusId()) {
                ++index;
                continue;
            }

            // When event.isRemoved() is true, the recomputed count is applied to every listed status whose
            // author inviteCode equals event.getAuthor(). No row is rebound in this branch.
            if (event.isRemoved()) {
                long fansCount = status.likeCountRemove(event.getAuthorLikedCount(), event.getStatusLikedCount());
                for (Status other : statuses) {
                    UserEntity author = other.author;
                    if (author != null && AppUtils.equals(author.inviteCode, event.getAuthor())) {
                        author.setLikedCount(fansCount);
                    }
                }
            } else {
                // The status takes the event's like state and counts, then an attached row rebinds
                // its like area.
                status.toggleLike(event.isLiked(), event.getAuthorLikedCount(), event.getStatusLikedCount());

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                if (holder instanceof StatusHolder) {
                    ((StatusHolder) holder).bindLikes(status);
                }
            }
            break;
        }
    }

    /**
     * Skipped events are ignored. Otherwise the status with the event's id is removed and its
     * author's status count is recomputed.
     */
    private void onStatusRemoved(StatusRemovedEvent event) {
        if (AppUtils.isEmpty(statuses)) {
            return;
        }

        if (event.isSkipped()) {
            return;
        }

        Status status = event.getStatus();

        // When no id matches, the loop ends with index equal to size. Example: 3 statuses and no
        // match give index 3 > 2, so the range check returns.
        int index = 0;
        for (Status item : statuses) {
            if (item.getId() == status.getId()) {
                break;
            }
            ++index;
        }
        if (index < 0 || index > statuses.size() - 1) {
            return;
        }

        Status target = statuses.get(index);
        // The count is computed once from the target and copied to every row by the same author,
        // because one author can own several rows.
        long statusCount = target.statusCountRemove(event.getAuthorStatusCount());
        for (Status item : statuses) {
            UserEntity author = item.author;
            if (author != null && status.author != null
                    && AppUtils.equals(author.inviteCode, status.author.inviteCode)) {
                author.setStatusCount(statusCount);
            }
        }
        // The removal comes before notifyItemRemoved so later positions shift up by one in step
        // with the adapter.
        statuses.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * observeForever is not tied to a lifecycle, so these observers stay active until
     * unregisterObservers runs.
     */
    public void registerObservers() {
        SocialEvents.likes().observeForever(likeObserver);
        SocialEvents.removals().observeForever(statusObserver);
    }

    public void unregisterObservers() {
        // Removes the same instances added in registerObservers; the order of removal has no
        // effect.
        SocialEvents.removals().removeObserver(statusObserver);
        SocialEvents.likes().removeObserver(likeObserver);
    }

    /**
     * Callbacks for row actions. targetView is either the clicked child or the whole row,
     * depending on the handler that calls it.
     */
    public interface StatusActionListener {

        void replyToStatus(View targetView, Status status);

        void saveAsTemplate(View targetView, Status status, Bitmap bitmap);

        void onCommentClick(View targetView, Status status, Comment comment);

        void onApplyClick(View targetView, Status status);

        void onShareClick(View targetView, Status status, Bitmap bitmap);

        void openComments(View targetView, Status status);

        void openLikers(View targetView, Status status);

        void followAuthor(View targetView, Status status);

        void openAuthorProfile(View targetView, Status status);

        void likeStatus(View targetView, Status status);
    }
}
