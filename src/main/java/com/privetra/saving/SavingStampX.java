package com.privetra.saving;

/**
 * A saved stamp: the traced stamp parameters plus its cache id, vector id, thumbnail, the finger
 * strokes (region and point lists) and the matrix it was placed with.
 */
public class SavingStampX extends SavingStampTrace implements Cloneable {
    private static final long serialVersionUID = 2L;

    /**
     * Path of the default typeface, which TypefaceRegistry registers with an empty path.
     */
    public static final String DEFAULT_TYPEFACE = "";

    private int id;
    private int pid;
    private String thumbPath;
    private float[] region;
    private String pathX;
    private String pathY;
    private float[] show_matrix;

    public boolean needSave() {
        return applyIndex == APPLY_TO_ALL;
    }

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

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public float[] getRegion() {
        return region;
    }

    public void setRegion(float[] region) {
        this.region = region;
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

    public float[] getShow_matrix() {
        return show_matrix;
    }

    public void setShow_matrix(float[] show_matrix) {
        this.show_matrix = show_matrix;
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
