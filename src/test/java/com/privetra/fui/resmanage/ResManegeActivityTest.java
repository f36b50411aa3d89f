package com.privetra.fui.resmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.R;
import com.privetra.fui.bz.pickers.item.SortColorItem;
import com.privetra.fui.bz.resmanage.adapter.ResManageAdapter;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The texture manager from the resource dialog: one texture sent to the top, one deleted, the order saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class ResManegeActivityTest {

    private List<SortColorItem> textures;
    private List<SortColorItem> before;

    /** The repository and the store are process-wide: put them back for the tests that follow. */
    @After
    public void restore() {
        if (textures != null) {
            textures.clear();
            textures.addAll(before);
        }
        ResourceStore.getInstance().setKept(ResType.Texture, null);
        List<Local> removed = ResourceStore.getInstance().getRemoved(ResType.Texture);
        if (removed != null) removed.clear();
    }

    @Test
    public void reorderAndDeleteAreSaved() throws Exception {
        ResManegeActivity.start(RuntimeEnvironment.getApplication(), ResType.Texture);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResManegeActivity activity = Robolectric.buildActivity(ResManegeActivity.class, intent).setup().visible().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        // the list that the screen works on: a start's delayed material reload may replace the repository's own
        textures = ((ResManageAdapter) grid.getAdapter()).getItems();
        before = new ArrayList<>(textures);
        assertTrue(textures.size() >= 3);
        SortColorItem first = textures.get(0), second = textures.get(1), third = textures.get(2);

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.top).performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.option_more).performClick();
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(second, textures.get(0));
        assertEquals(first, textures.get(1));
        assertFalse(textures.contains(third));
        assertEquals(third.itemId, ResourceStore.getInstance().getRemoved(ResType.Texture).get(0).getId());
        assertEquals(second.itemId, ResourceStore.getInstance().getKept(ResType.Texture).get(0).getId());
    }
}
