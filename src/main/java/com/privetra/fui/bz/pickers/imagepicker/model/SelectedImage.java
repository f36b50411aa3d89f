/*
 * Parcelable record of one chosen image. The source uri and index are fixed at construction, while
 * the thumbnail uri, position and Swatch edit info can change. Parceling writes exactly these five
 * values, in the order thumbnail uri, uri, index, position, edit info. The Parcel constructor must
 * read them back in that same order, so a change to one side needs the same change on the other.
 */
package com.privetra.fui.bz.pickers.imagepicker.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.privetra.common.palette.Swatch;
import com.privetra.saving.item.SelectableItem;

/**
 * This class represents the selected image.
 */
public class SelectedImage extends SelectableItem implements Parcelable {

    public final int index;
    private Swatch editInfo;
    public final Uri uri;
    public Uri thumbnailUri;
    public int position = -1111;

    public SelectedImage(Uri uri, int index) {
        this.uri = uri;
        this.index = index;
    }

    /**
     * Reads in writeToParcel's order; reordering either method would assign one field's value to
     * another.
     */
    protected SelectedImage(Parcel in) {
        thumbnailUri = in.readParcelable(Uri.class.getClassLoader());
        uri = in.readParcelable(Uri.class.getClassLoader());
        index = in.readInt();
        position = in.readInt();
        editInfo = in.readParcelable(Swatch.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(thumbnailUri, flags);
        dest.writeParcelable(uri, flags);
        dest.writeInt(index);
        dest.writeInt(position);
        dest.writeParcelable(editInfo, flags);
    }

    @Override
    public int describeContents() {
        // Zero means none of the written values carries a file descriptor.
        return 0;
    }

    /**
     * The platform uses this to rebuild instances and arrays when unparceling, for example from
     * Intent extras.
     */
    public static final Creator<SelectedImage> CREATOR = new Creator<SelectedImage>() {
        @Override
        public SelectedImage createFromParcel(Parcel in) {
            return new SelectedImage(in);
        }

        @Override
        public SelectedImage[] newArray(int size) {
            return new SelectedImage[size];
        }
    };

    @Override
    public String toString() {
        return "";
    }

    public Swatch getEditInfo() {
        return editInfo;
    }

    public void setEditInfo(Swatch editInfo) {
        this.editInfo = editInfo;
    }
}
