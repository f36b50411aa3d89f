package com.privetra.fui.biz.social.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Observer;

import com.privetra.account.entity.UserEntity;
import com.privetra.common.util.ContextHolder;
import com.privetra.fui.bz.social.entity.status.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Like toggling counts, delivered to listeners through the like channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LikeEventTest {

    @Test
    public void likeThenUnlikeRestoresTheCounts() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        Status status = new Status(7L, "t");
        status.author = new UserEntity();
        status.author.inviteCode = "42";
        final LikeEvent[] seen = new LikeEvent[1];
        Observer<LikeEvent> observer = e -> seen[0] = e;
        SocialEvents.likes().observeForever(observer);
        try {
            LikeEvent like = new LikeEvent("42", 7L, 5L, 2, false, false);
            SocialEvents.likes().setValue(like);
            assertSame(like, seen[0]);
            status.toggleLike(seen[0].isLiked(), seen[0].getAuthorLikedCount(), seen[0].getStatusLikedCount());
            assertTrue(status.iLike);
            assertEquals(3, status.getLikedCount());
            status.toggleLike(true, status.author.likedCount, status.getLikedCount());
            assertEquals(2, status.getLikedCount());
            assertEquals(5L, status.author.likedCount);
        } finally {
            SocialEvents.likes().removeObserver(observer);
        }
    }
}
