/*
 * Parcelable carrier for a swatch, an index, an arc frame and a list of points. writeToParcel
 * writes it out, and CREATOR rebuilds it by calling the Parcel constructor.
 */
package com.privetra.fui.bz.bundle.main;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.privetra.common.palette.Swatch;
import com.privetra.fui.utils.image.ArcRegion;

import java.util.ArrayList;

public class ShapeBundle implements Parcelable {

    public final Swatch source;
    public final int index;

    public final ArcRegion frame;

    /**
     * The list passed in is stored as given, so later changes the caller makes to it show through
     * this field.
     */
    public final ArrayList<PointF> points;

    public ShapeBundle(Swatch source, int index, ArcRegion frame, ArrayList<PointF> points) {
        this.source = source;
        this.index = index;
        this.frame = frame;
        this.points = points;
    }

    /**
     * Reads source, index, frame, then points, in the same order writeToParcel writes them;
     * changing one side without the other misreads the parcel.
     */
    protected ShapeBundle(Parcel in) {
        source = in.readParcelable(Swatch.class.getClassLoader());
        index = in.readInt();
        frame = in.readParcelable(ArcRegion.class.getClassLoader());
        // createTypedArrayList pairs with writeTypedList below and rebuilds each point through
        // PointF.CREATOR.
        points = in.createTypedArrayList(PointF.CREATOR);
    }

    public static final Creator<ShapeBundle> CREATOR = new Creator<ShapeBundle>() {
        @Override
        public ShapeBundle createFromParcel(Parcel in) {
            return new ShapeBundle(in);
        }

        @Override
        public ShapeBundle[] newArray(int size) {
            return new ShapeBundle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(source, flags);
        dest.writeInt(index);
        dest.writeParcelable(frame, flags);
        dest.writeTypedList(points);
    }
}
