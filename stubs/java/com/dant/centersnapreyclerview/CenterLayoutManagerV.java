// Stand-in for the CenterSnapRecyclerView library (not served by any registry): vertical centring list.
package com.dant.centersnapreyclerview;

import android.content.Context;

public class CenterLayoutManagerV extends CenterLayoutManager {
    public CenterLayoutManagerV(Context context) {
        super(context, VERTICAL);
    }
}
