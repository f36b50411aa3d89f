/*
 * Opens a detail screen from a status list, a user, a comment reply or a bare id. Each static
 * starter packs its own "type", "subtype" and other keys into a Bundle and starts this activity in
 * a new task. onCreate passes those extras unchanged to a StatusFragment and shows the view it
 * returns.
 */
package com.privetra.fui.bz.social.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privetra.activity.DefaultAnimActivity;
import com.privetra.fui.bz.social.entity.comment.CommentRef;
import com.privetra.fui.bz.social.entity.status.Status;
import com.privetra.fui.bz.social.main.list.Statuses;
import com.privetra.fui.bz.social.main.status.StatusFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends DefaultAnimActivity {

    /**
     * Keeps the statuses from the given one to the end, so the detail list starts at the tapped
     * item. indexOf gives -1 when the status is absent, and max turns that into 0, keeping the
     * whole list. For example, a status at index 2 of 5 yields 3 entries.
     */
    private static Statuses buildStatuses(Status status, List<Status> statuses) {
        int index = statuses.indexOf(status);
        index = Math.max(0, index);
        List<Status> list = new ArrayList<>();
        for (int i = 0; i < statuses.size(); i++) {
            if (i >= index) {
                list.add(statuses.get(i));
            }
        }
        return new Statuses(list);
    }

    /**
     * NEW_TASK lets this be called with a non-activity context; sourceId is stored under
     * "subtype".
     */
    public static void startStatusDetail(Context context, Status status, List<Status> statuses, String key, long sourceId) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 35);
        bundle.putLong("subtype", sourceId);
        bundle.putString("key", key);
        bundle.putSerializable("statuses", buildStatuses(status, statuses));
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * status must be non-null, since its author supplies the display name stored under "key_name".
     */
    public static void startUserDetail(Context context, Status status, List<Status> statuses, long sourceId, Serializable user) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 36);
        bundle.putLong("subtype", sourceId);
        bundle.putSerializable("user", user);
        bundle.putSerializable("statuses", buildStatuses(status, statuses));
        bundle.putString("key_name", UserActivity.getDisplayName(status.author));
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * The comment goes in whole under "key_reply_to_comment", and its id also goes under
     * "base_id".
     */
    public static void startReplyDetail(Context context, CommentRef comment) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 40);
        bundle.putSerializable("key_reply_to_comment", comment);
        bundle.putLong("base_id", comment.getId());
        bundle.putLong("subtype", 30);
        intent.putExtras(bundle);

        context.startActivity(intent);

    }

    /**
     * Only the id is passed under "base_id"; there is no status list or comment.
     */
    public static void startById(Context context, long id) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putLong("base_id", id);
        bundle.putInt("type", 40);
        bundle.putLong("subtype", 31);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * The fragment is built around this activity, and setArguments returns the view used as the
     * whole content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusFragment statusFragment = new StatusFragment(this);
        View view = statusFragment.setArguments(getIntent().getExtras());
        setContentView(view);
    }
}
