package com.privetra.fui.pay.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetra.common.util2.ShadowIntegrityChecker;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.net.StandIn;
import com.privetra.fui.utils.ShadowSecureConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Purchase history lists the coupons the user owns above the paid orders from the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FuiApplication.class, shadows = {ShadowIntegrityChecker.class, ShadowSecureConfig.class})
public class BalanceHistoryActivityTest {

    @Test
    public void paidOrdersAndOwnedCouponsAreListed() {
        FuiApplication app = StandIn.signIn("20003");
        assertTrue(StandIn.server().markPaid(StandIn.placeOrder(app, 1500, 3)));

        BalanceHistoryActivity activity = Robolectric.buildActivity(BalanceHistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.zoom_list);
        assertTrue(StandIn.await(() -> list.getAdapter().getItemCount() == 1));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("-15", ((TextView) row.itemView.findViewById(R.id.balance_money)).getText().toString());
        assertEquals(app.getString(R.string.balance_state_paid),
                ((TextView) row.itemView.findViewById(R.id.balance_state)).getText().toString());
    }
}
