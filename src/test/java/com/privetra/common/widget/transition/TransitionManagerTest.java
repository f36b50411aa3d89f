package com.privetra.common.widget.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The page warp between screens (welcome, search): the next screen plays the registered
 * transition in, and playing it back finishes the screen and drops the key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TransitionManagerTest {

    @Test
    public void playsInThenBackAndFinishes() {
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        View source = new View(first);
        ((ViewGroup) first.findViewById(android.R.id.content)).addView(source, 100, 100);
        TransitionManager.startActivityWithTransition(first, Activity.class, source, "welcome_transition");

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        View content = next.findViewById(android.R.id.content);
        List<String> events = new ArrayList<>();
        TransitionManager.showTransitionWithListener(next, "welcome_transition", android.R.id.content, 1,
                new TransitionCallback() {
                    @Override
                    public void onTransitionEnd(boolean finish) {
                        events.add("end " + finish);
                    }
                });
        assertEquals(View.INVISIBLE, content.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(List.of("end false"), events);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertFalse(next.isFinishing());

        TransitionManager.playReverse(next, "welcome_transition");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("end false", "end true"), events);
        assertTrue(next.isFinishing());
        assertNull(TransitionManager.getInstance().find("welcome_transition"));
    }

    @Test
    public void galleryHookWarpsInAndBack() {
        Activity stamp = Robolectric.buildActivity(Activity.class).setup().get();
        View screen = new View(stamp);
        ((ViewGroup) stamp.findViewById(android.R.id.content)).addView(screen, 100, 100);
        TransitionManager.getInstance().obtain("main_gallery_transition").prepare().capture(screen, null);

        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        View page = new View(gallery);
        ((ViewGroup) gallery.findViewById(android.R.id.content)).addView(page, 100, 100);
        Transition trans = TransitionManager.getInstance().find("main_gallery_transition");
        trans.getHolder().setHookFactory(page, holder -> {
            WarpView warp = new WarpView(gallery);
            warp.setDirection(1);
            holder.setHook(warp);
        });
        List<String> events = new ArrayList<>();
        trans.setCallback(new TransitionCallback() {
            @Override
            public void onTransitionEnd(Transition transition, boolean reverse) {
                events.add("end " + reverse);
            }

            @Override
            public void onTransitionBack(boolean reverse) {
                events.add("back " + reverse);
            }
        });
        trans.start();
        assertTrue(trans.getHolder().getParent().getTransitionView() instanceof WarpView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("end false", "back false"), events);

        trans.reverse();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("end false", "back false", "end true", "back true"), events);
        TransitionManager.getInstance().remove("main_gallery_transition");
    }

    @Test
    public void playingBackAnUnknownKeyFinishes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TransitionManager.playReverse(activity, "nothing_here");
        assertTrue(activity.isFinishing());
    }
}
