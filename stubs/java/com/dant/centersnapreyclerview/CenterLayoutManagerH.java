// Stand-in for the CenterSnapRecyclerView library (not served by any registry): horizontal centring list.
package com.dant.centersnapreyclerview;

import android.content.Context;

public class CenterLayoutManagerH extends CenterLayoutManager {
    public CenterLayoutManagerH(Context context) {
        super(context, HORIZONTAL);
    }
}
