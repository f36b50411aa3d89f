// Stand-in for the VectorMaster fork's vector model (com.sdsmdg.harjot.vectormaster.joey), which no
// registry serves: one seal frame read with Gson from the stamp asset.
package com.sdsmdg.harjot.vectormaster.joey;

import java.util.List;

public class Vector {
    /** Name; its prefix matches a stamp thumbnail. */
    public String n;
    public int id;
    /** Margin of the text inside the frame, as a share of the size. */
    public float m;
    /** Horizontal offset of the text, as a share of the size. */
    public float ox;
    public boolean yang;
    public float viewportWidth;
    public float viewportHeight;
    /** SVG path data of the frame. */
    public List<String> pathData;

    public boolean isYang() {
        return yang;
    }
}
