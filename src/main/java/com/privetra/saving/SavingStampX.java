package com.privetra.saving;

/**
 * A stamp placed on the photo: its stamp_* state (SavingStampTrace), the id of the stamp it was
 * made from, the drawn path data and the 3x3 matrix it is shown with.
 */
public class SavingStampX extends SavingStampTrace implements Cloneable {
    private static final long serialVersionUID = 2L;

    /**
     * No typeface path: the default system typeface.
     */
    public static final String DEFAULT_TYPEFACE = "";

    private int id;
    private int pid;
    private String pathX;
    private String pathY;
    private float[] region;
    private float[] show_matrix;
    private String thumbPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getPathX() {
        return pathX;
    }

    public void setPathX(String pathX) {
        this.pathX = pathX;
    }

    public String getPathY() {
        return pathY;
    }

    public void setPathY(String pathY) {
        this.pathY = pathY;
    }

    public float[] getRegion() {
        return region;
    }

    public void setRegion(float[] region) {
        this.region = region;
    }

    public float[] getShow_matrix() {
        return show_matrix;
    }

    public void setShow_matrix(float[] show_matrix) {
        this.show_matrix = show_matrix;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    /**
     * Only stamps shown on every image are written into a saving, like stickers and signatures.
     */
    public boolean needSave() {
        return applyIndex == APPLY_TO_ALL;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
