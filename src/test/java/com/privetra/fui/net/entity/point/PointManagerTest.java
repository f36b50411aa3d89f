package com.privetra.fui.net.entity.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The point pack is loaded from the server; exchanging points the user lacks is refused by the
 * server (7501) and changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class PointManagerTest {

    @Test
    public void packLoadsAndAShortExchangeIsRefused() {
        FuiApplication app = StandIn.signIn("20005");
        ToClientPointPack[] pack = {null};
        PointManager.getInstance().loadPackAsync(app).subscribe(p -> pack[0] = p);
        assertTrue(StandIn.await(() -> pack[0] != null));
        assertNotNull(pack[0]);
        assertEquals(0L, PointManager.getInstance().getPointAll(app));

        boolean[] exchanged = {false};
        PointManager.getInstance().exchangeAsync(app, 1).subscribe(ok -> exchanged[0] = true);
        assertFalse(StandIn.await(() -> exchanged[0], 1000));
        assertEquals(0L, PointManager.getInstance().getPointAll(app));
    }
}
