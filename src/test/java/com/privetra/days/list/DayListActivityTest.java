package com.privetra.days.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.privetra.common.util.ContextHolder;
import com.privetra.concurrent.BackgroundRunner;
import com.privetra.days.R;
import com.privetra.days.entity.Entity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The day list keeps the days the user put in order: a drag in edit mode is saved when edit mode
 * ends, and a new start of the screen shows the same order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DayListActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ContextHolder.setContext(app);
    }

    /** Lets the background runner finish what was posted so far, then runs the main looper. */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundRunner.post(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (Entity e : ((DayListAdapter) list.getAdapter()).getEntities()) titles.add(e.title);
        return titles;
    }

    @Test
    public void threeDaysKeepTheirOrderAcrossARestart() throws Exception {
        List<Entity> days = new ArrayList<>();
        days.add(new Entity(1577836800000L, 1L, "New year", 11L));
        days.add(new Entity(1583020800000L, 2L, "Birthday", 12L));
        days.add(new Entity(1893456000000L, 32L, "Exam", 13L));
        EntityStorage.save(app, days);

        ActivityController<DayListActivity> first = Robolectric.buildActivity(DayListActivity.class).setup();
        settle();
        RecyclerView list = first.get().findViewById(R.id.list_view);
        assertEquals(Arrays.asList("New year", "Birthday", "Exam"), titles(list));

        // edit mode, then drag the last day up to the top the way ItemTouchHelper reports it
        first.get().findViewById(R.id.edit).performClick();
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        ItemMoveCallback drag = new ItemMoveCallback((DayListAdapter) list.getAdapter());
        RecyclerView.ViewHolder exam = list.findViewHolderForAdapterPosition(2);
        assertNotNull(exam);
        drag.onMove(list, exam, list.findViewHolderForAdapterPosition(1));
        drag.onMove(list, exam, list.findViewHolderForAdapterPosition(0));
        // leaving edit mode saves the list
        first.get().findViewById(R.id.edit).performClick();
        settle();
        first.pause().stop().destroy();

        ActivityController<DayListActivity> second = Robolectric.buildActivity(DayListActivity.class).setup();
        settle();
        RecyclerView again = second.get().findViewById(R.id.list_view);
        assertEquals(Arrays.asList("Exam", "New year", "Birthday"), titles(again));
        again.measure(0, 0);
        again.layout(0, 0, 480, 1600);
        TextView firstTitle = again.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("Exam", firstTitle.getText().toString());
    }
}
