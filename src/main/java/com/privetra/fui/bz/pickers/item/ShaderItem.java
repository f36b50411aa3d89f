/*
 * Describes a tiled shader texture by the path of a resource, its tile mode and its resource id.
 * The Context constructors resolve the path through ActivityUtils and pass it to the private one.
 * That constructor has MaterialRepository check the name before storing the fields, and the
 * four-argument form also sets itemId.
 */
package com.privetra.fui.bz.pickers.item;

import android.content.Context;
import android.graphics.Shader;

import com.privetra.common.util.ActivityUtils;
import com.privetra.fui.data.MaterialRepository;

public class ShaderItem extends SortColorItem {
    public final String assetPath;
    public final Shader.TileMode tileMode;
    public final int resourceId;

    public ShaderItem(Context context, Shader.TileMode repeat, int originalRawId, int itemId) {
        this(context, repeat, originalRawId);
        this.itemId = itemId;
    }

    public ShaderItem(Context context, Shader.TileMode tileMode, int resourceId) {
        this(ActivityUtils.getResourcePath(context, resourceId), tileMode, resourceId);
    }

    private ShaderItem(String assetPath, Shader.TileMode tileMode, int resourceId) {
        MaterialRepository.checkName(assetPath);
        this.assetPath = assetPath;
        this.tileMode = tileMode;
        this.resourceId = resourceId;
    }
}
