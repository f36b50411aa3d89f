/*
 * Lists received private-message conversations and keeps a running total of unread changes.
 * Selecting a conversation opens PMDetailActivity for a result; that result updates the matching
 * row through PMListModel.updateDetail. Adapter callbacks add to unreadOffset, and finish() hands
 * the total back as unread_offset. The list model fetches only while the screen is resumed.
 */
package com.privetra.fui.bz.social.main.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;

import com.privetra.account.entity.UserEntity;
import com.privetra.activity.DefaultAnimCompatActivity;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.adapter.PMListAdapter;
import com.privetra.fui.bz.social.entity.comment.PMAbstract;
import com.privetra.fui.bz.social.entity.comment.PMDetail;
import com.privetra.fui.bz.social.main.list.PMListModel;
import com.privetra.fui.bz.social.main.profile.ProfileActivity;

import java.io.Serializable;

public class PMListActivity extends DefaultAnimCompatActivity implements PMListAdapter.MessageListener {
    @BindView(R.id.list)
    PMListModel messageModel;
    /**
     * Running sum of the minus values reported through onUnreadChanged; it is returned unchanged
     * as unread_offset when the screen finishes.
     */
    private long unreadOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_activity_pm_list);
        setTitle(R.string.received_pm);
        messageModel.onSelectedChanged(false);
        // The list is loaded with an empty bundle, so the model gets no extra arguments.
        messageModel.load(new Bundle());
        messageModel.setItemClickListener(this);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("unread_offset", unreadOffset);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public void onUnreadChanged(int minus) {
        unreadOffset += minus;
    }

    @Override
    public void onUserClicked(UserEntity user) {
        if (user == null) {
            return;
        }
        ProfileActivity.start(this, user);
    }

    @Override
    public void onMessageClicked(PMAbstract item) {
        // The conversation id goes in as origin_pm_uid and comes back in the result intent because
        // PMDetailActivity returns its own launch intent.
        PMDetailActivity.startWithPmUid(this, item.getId(), item.getOther());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each guard drops the result silently: no data, not RESULT_OK, another request code, no
        // PMDetail under last_pm, an id below 1, or an unread decrease of 0 or less.
        if (data == null) {
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode != 12350) {
            return;
        }
        Serializable entity = data.getSerializableExtra("last_pm");
        if (!(entity instanceof PMDetail)) {
            return;
        }
        long pmId = data.getLongExtra("origin_pm_uid", -1);
        if (pmId < 1) {
            return;
        }
        // This local is separate from the unreadOffset field, which changes only through
        // onUnreadChanged. Example: last_pm present, origin_pm_uid 42 and unread_minus_count 3
        // lead to updateDetail(42, pm, 3); with unread_minus_count 0 the row is not updated even
        // though last_pm is set.
        long unreadOffset = data.getLongExtra("unread_minus_count", -1);
        if (unreadOffset <= 0) {
            return;
        }
        messageModel.updateDetail(pmId, (PMDetail) entity, unreadOffset);
    }

    @Override
    protected boolean onHomeAction(View view) {
        finish();
        return true;
    }

    @Override
    protected boolean onMoreAction(View view) {
        return false;
    }

    @Override
    protected boolean isMoreHidden() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching is paired with stopFetching in onPause, so the list polls only while visible.
        messageModel.startFetching();
    }

    @Override
    protected void onPause() {
        super.onPause();
        messageModel.stopFetching();
    }
}
