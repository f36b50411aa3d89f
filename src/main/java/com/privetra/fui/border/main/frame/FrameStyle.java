/*
 * Holds one frame style: an integer type code, a storage kind fixed by the constructor used, crop
 * and repeat flags, and the bitmaps decoded for it. Each kind has its own load method:
 * loadNinePatch for resource lists, loadSubFrame for body and tail pairs, loadBackground for a
 * single nine-patch drawable, and loadBlur for overlay types read from the frame directory. The
 * matching getters return null or 0 until that load has run. apply builds a bordered or shadowed
 * mask of an image for a shape and caches it by the image hash and shape index, and resolveBitmap
 * hands that mask out in place of the image. release hides the style and recycles the bitmaps it
 * owns, and many public methods simply forward to the type and kind checks.
 */
package com.privetra.fui.border.main.frame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.NinePatch;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.privetra.common.graphics.IndexedBitmap;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.GeometryUtils;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ShapeBundle;
import com.privetra.fui.bz.bundle.util.FrameDrawablePair;
import com.privetra.fui.bz.bundle.util.NinePatchBitmapDrawable;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.image.ArcRegion;
import com.privetra.track.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressWarnings({ "FieldCanBeLocal", "unused" })
public class FrameStyle {
    
    // Shared by every instance: loadBlur divides the overlay bitmap height by it with integer
    // division to get the blur radius, so a change here affects only loads made after it.
    public static int blurDivisor = 4;
    
    private final int type;
    // Drawable id, set only by the nine-patch constructor and -1 otherwise; getResId uses it as a
    // fallback resource id and loadBackground decodes it.
    private int      value = -1;
    // One of the Kind constants, chosen by the constructor, and it decides which load method does
    // any work. The (String, int) constructor leaves it 0, which matches no kind.
    private int      kind;
    
    private int[]               resIds;
    private float width;
    private float height;
    private float depth;
    
    private NinePatchBitmapDrawable  ninePatch;
    
    private       Bitmap                      backgroundBitmap;
    private       FrameDrawablePair[]         subFrames;
    private       Pair<Integer,Integer>       sizeRange;
    private       Bitmap                      huakaTailBitmap;
    private       Bitmap                      huakaBodyBitmap;
    private       float                       scale         = 1.0F;
    private       boolean                     selected;
    // Bit set of Flags.FLAG_CROP and Flags.FLAG_REPEAT, changed only through setFlags.
    private       int                         flags;
    private       boolean                     mirrored;
    
    private       String                      name;
    private       Bitmap                      mainBitmap;
    private       BlurMaskFilter              blurFilter;
    
    private       IndexedBitmap               maskBitmap;            // 显示的图片（带阴影）
    private       int                         maskShapeIndex;        // shape the mask was built for
    
    // Volatile, so a write made by release() on one thread is seen by readers on another thread.
    private volatile boolean visible = true;
    
    //
    // //////////// //
    // Constructors //
    // //////////// //
    
    private FrameStyle(int type) {
        this.type = type;
    }
    
    FrameStyle(String name, int type) {
        this.type = type;
        this.name = name;
    }
    
    // Chains to the (int, String) constructor, which marks the style EXTRA, then overrides the
    // kind with NINE_PATCH and clears both flags.
    FrameStyle(int type, String name, int drawableId, float scale, Pair scaleRange) {
        this(type, name);
        value = drawableId;
        this.scale = scale;
        sizeRange = scaleRange;
        kind = Kind.NINE_PATCH;
        setFlags(false, false);
    }
    
    // Resource-list style: resIds are candidates ordered by index, and loadNinePatch decodes one
    // of them, falling back to lower indices. Width, height and depth are dp values that the px
    // getters convert.
    FrameStyle(int type, String name, float width, float height, float depth, int... resIds){
        this(type, name);
        this.resIds = resIds;
        this.width = width;
        this.height = height;
        this.depth = depth;
        kind = Kind.RES_LIST;
        setFlags(false, true);
    }
    
    FrameStyle(int type, boolean selected, boolean mirrored, String name, float width, float height, float depth, int... resIds) {
        this(type,
                name,
                width,
                height,
                depth,
                resIds);
        this.selected = selected;
        this.mirrored = mirrored;
    }
    
    // Huaka style: each pair holds a body and a tail resource id, and loadSubFrame decodes one
    // pair at a time.
    FrameStyle(int type, String name, FrameDrawablePair... subFrames) {
        this(type, name);
        this.subFrames = subFrames;
        kind = Kind.HUAKA;
        setFlags(false, true);
    }
    
    // Sets the kind to EXTRA and takes the name from the Type constant whose value equals type;
    // resolveName leaves the name as it was when no constant matches.
    FrameStyle(int type, String name) {
        this(type);
        kind = Kind.EXTRA;
        setFlags(false, false);
        resolveName(type);
    }
    
    /** Looks up the name of the int constant in {@link Type} whose value equals the given type. */
    private void resolveName(int type) {
        try {
            Field[] allFields = Type.class.getDeclaredFields();
            for(Field f: allFields) {
                if(f.getType().equals(int.class)) {
                    // getInt ignores its argument for static fields; an IllegalAccessException is
                    // swallowed and leaves the name unchanged.
                    int value = f.getInt(Type.class);
                    if(value == type) {
                        name = f.getName();
                        return;
                    }
                }
            }
        } catch(IllegalAccessException ignored) {}
    }
    
    FrameStyle(int type, String name, boolean crop, boolean repeat) {
        this(type, name);
        kind = Kind.EXTRA;
        setFlags(crop, repeat);
    }
    
    //
    // //////// //
    // Flags    //
    // //////// //
    
    public boolean isCropped() {
        return (flags & Flags.FLAG_CROP) != 0;
    }
    
    public boolean isRepeated() {
        return (flags & Flags.FLAG_REPEAT) != 0;
    }
    
    // Each bit is set or cleared on its own and other bits are left alone; for example, flags 0
    // with (true, false) becomes 0x4, and then (false, true) gives 0x2.
    public void setFlags(boolean crop, boolean repeat) {
        if(crop) {
            flags |= Flags.FLAG_CROP;
        } else {
            flags &= ~Flags.FLAG_CROP;
        }
        if(repeat) {
            flags |= Flags.FLAG_REPEAT;
        } else {
            flags &= ~Flags.FLAG_REPEAT;
        }
    }
    
    // True only for a resource-list style with at least one id that was built with selected set,
    // which only the eight-argument constructor does.
    public boolean isUsable() {
        return hasResIds() && selected;
    }
    
    //
    // //////////// //
    // Get
    // //////////// //
    
    public int getType() {
        return type;
    }
    
    public String getName() {
        return name;
    }
    
    public int getValue() {
        return value;
    }
    
    // An index past the end logs and falls back to value, which is -1 for resource-list styles
    // because only the nine-patch constructor sets it.
    private int getResId(int index) {
        if(hasResIds() && index < resIds.length) {
            return resIds[index];
        } else {
            Logger.error("JoeyFui", "Error:" + index);
            return getValue();
        }
    }
    
    /** 计算缺省宽度. */
    public int getDefaultWidth(Context context) {
        // A 13 dp fallback, returned when this is not a huaka style or when no body image reports
        // a size.
        int defaultWidth = DisplayUtil.dpToPx(13);
        if(hasSubFrames() && subFrames != null && subFrames.length > 0) {
            int maxHeight = 0;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only bounds are decoded, so no pixels are allocated; outWidth and outHeight receive
            // the size.
            options.inJustDecodeBounds = true;
        
            for(FrameDrawablePair p: subFrames) {
                Resources resources = context.getResources();
                BitmapFactory.decodeResource(resources, p.getBodyResId(), options);
                if(options.outHeight > 0 && options.outWidth > 0 && options.outHeight > maxHeight) {
                    maxHeight = options.outHeight;
                }
            }
            if(maxHeight <= 0) {
                return defaultWidth;
            }
        
            // The tallest body height divided by three, times screen density; for example, a 90 px
            // body at density 2 gives 60.
            return (int) (maxHeight / 3.0F * DisplayUtil.density);
        } else {
            return defaultWidth;
        }
    }
    
    // Number of selectable variants: sub-frame pairs for huaka, resource ids for resource lists,
    // and 1 otherwise.
    public int getCount() {
        return hasSubFrames() ? subFrames != null ? subFrames.length : 1 : hasResIds() && resIds != null ? resIds.length : 1;
    }
    
    private FrameDrawablePair getSubFrame(int subTypeIndex) {
    	if(!hasSubFrames()) return null;
    	
        // Returns null for non-huaka styles or for an index at or past the end, and loadSubFrame
        // then only recycles the current pair.
        if(subTypeIndex >= subFrames.length) {
            Logger.error("JoeyFui", "huaka subTypeIndex out of array size.");
            return null;
        }
    
        return subFrames[subTypeIndex];
    }
    
    public float getScale() {
        return scale;
    }
    
		@Override
		public String toString() {
			return "";
		}
    
    public Pair<Integer,Integer> getSizeRange() {
        // Gives a fresh (0, 0) pair when no range was set, so callers never receive null.
        return sizeRange != null ? sizeRange : new Pair<>(0,0);
    }
        
    public int getWidthPx() {
        // Converts dp to px and then rounds; for example, 10 dp at density 2.75 is 27.5, which
        // rounds to 28.
        return Math.round(DisplayUtil.dpToPxF(width));
    }
    
    public int getHeightPx() {
        return Math.round(DisplayUtil.dpToPxF(height));
    }
    
    public int getDepthPx() {
        return Math.round(DisplayUtil.dpToPxF(depth));
    }
    
    //
    //////Is////////////////////////////////////
    //
    public boolean isSpecialType() {
    	return type == 33;
    }
    public boolean hasResIds() {
    	// The kind must be RES_LIST and the id array non-empty; an empty array counts as having no
    	// ids.
    	return kind == Kind.RES_LIST && resIds != null && resIds.length > 0;
    }
    public boolean hasSubFrames() {
        return kind == Kind.HUAKA && subFrames != null && subFrames.length > 0;
    }
    public boolean isNinePatchKind() {
    	return kind == Kind.NINE_PATCH;
    }
    public boolean isType34() {
    	return type == 34;
    }
    // The border, edge and corner checks all match exactly types 66 and 67.
    public boolean isBorderType() {
		return isType66() || isType67();
	}
	
	public boolean isEdgeType() {
    	return isType66() || isType67();
    }
    public boolean isCornerType() {
    	return isType66() || isType67();
    }
    private boolean isType66() {
    	return type == 66;
    }
    public boolean isType67() {
    	return type == 67;
    }
    public boolean isDecorated() {
		return isType40() || isBlurred();
	}
	public boolean isBlurred() {
		return isOverlay(type);
	}
    public boolean isType40() {
    	return type == 40;
    }
    // False for types 32 and 33; exportsMatteRect returns its negation.
    public boolean needsFrame() {
    	return !isType32() && type != 33;
    }
    public boolean isHuakaOrType34() {
		return isType32() || isType34();
	}
    public boolean isMirrored() {
    	// The mirrored setting counts only for resource-list styles that have ids.
    	return mirrored && hasResIds();
    }
    public boolean isType32() {
    	return type == 32;
    }
    
    private boolean isDefaultType() {
		return type == 39 || type == 33;
	}
	
    //
    // The names MainView draws and lays out by, joined to the kinds above: bitmap frames are the
    // nine-patch resource lists, stamp frames the huaka body/tail pairs, patterns the nine-patch
    // backgrounds, shadow frames the downloaded overlays, page frames the curl.
    //
    public boolean isLoaded() {
        // The kind decides which bitmap proves the style is loaded; EXTRA styles that are not
        // overlay types count as loaded with nothing decoded.
        switch (kind) {
            case Kind.RES_LIST: return ninePatch != null;
            case Kind.HUAKA: return ImageUtils.isValidBitmap(huakaBodyBitmap);
            case Kind.NINE_PATCH: return ImageUtils.isValidBitmap(backgroundBitmap);
            default: return !isBlurred() || ImageUtils.isValidBitmap(mainBitmap);
        }
    }
    public boolean isPlain() {
        // EXTRA kind that is neither type 32 or 34 nor an overlay type.
        return kind == Kind.EXTRA && !isHuakaOrType34() && !isBlurred();
    }
    public boolean isBitmapFrame() {
        return hasResIds();
    }
    // Returns the selected setting unchanged.
    public boolean isOverlayFirst() {
        return selected;
    }
    // The index picks which resource id to decode, and the result is a Loader code from
    // loadNinePatch.
    public int loadBitmapSubFrame(Context context, int subTypeIndex) {
        return loadNinePatch(context, subTypeIndex);
    }
    public int getBiasX() {
        return getWidthPx();
    }
    public int getBiasY() {
        return getHeightPx();
    }
    public int getFrameWidth() {
        return getDepthPx();
    }
    public boolean isStampFrame() {
        return hasSubFrames();
    }
    public int loadStampSubFrame(Context context, int subTypeIndex) {
        return loadSubFrame(context, subTypeIndex);
    }
    public Bitmap getStampBody() {
        return getHuakaBody();
    }
    public Bitmap getStampTail() {
        return getHuakaTail();
    }
    public int getStampInset() {
        return getHuakaBodyHeight();
    }
    public int getStampPadding(Context context) {
        return getDefaultWidth(context);
    }
    public boolean hasPattern() {
        return isNinePatchKind();
    }
    public boolean isShadowFrame() {
        return isBlurred();
    }
    public int getShadowSize() {
        return getMainHeight();
    }
    public BlurMaskFilter getShadowBlur() {
        return getBlurFilter();
    }
    public Bitmap getTileBitmap() {
        return getMainBitmap();
    }
    public boolean isPageFrame() {
        return isType32();
    }
    public boolean hasCard() {
        return isSpecialType();
    }
    public boolean hasColorBorder() {
        return isBorderType();
    }
    public boolean hasInnerShadow() {
        return isEdgeType();
    }
    public boolean hidesHighlight() {
        return isCornerType();
    }
    public boolean hasCustomBackground() {
        return isDecorated();
    }
    public boolean supportsColor() {
        return isBorderType() || hasResIds() || hasSubFrames();
    }
    public boolean exportsMatteRect() {
        return !needsFrame();
    }
    public int getSubFrameCount() {
        return getCount();
    }
    public void setCropAndRepeat(boolean crop, boolean repeat) {
        setFlags(crop, repeat);
    }
    public boolean needsShape(Integer shape) {
        return isValidFor(shape);
    }
    public boolean applyShape(Context context, Bitmap bitmap, ShapeBundle shapeBundle) {
        return apply(context, bitmap, shapeBundle);
    }
    public Bitmap getCardBitmap(Bitmap currentBitmap) {
        return resolveBitmap(currentBitmap);
    }
    public static boolean isEngineFrame(int type) {
        return isOverlay(type);
    }

    //
    // Business logic
    //
    public boolean isValidFor(Integer cornerType) {
    	// With a null shape, only default types 39 and 33 are valid. Type 40 is also valid for
    	// shapes 1 to 4: type 40 with shape 3 is true and with shape 0 false, while type 39 is
    	// true for any shape.
    	if (cornerType == null) {
    		return isDefaultType();
    	}
    	if(type != 40 || (cornerType != 4 && cornerType != 3 && cornerType != 1  && cornerType != 2)){
    		return isDefaultType();
    	}
    	return true;
    }
    
    public boolean apply(Context context, Bitmap bitmap, ShapeBundle shapeBundle) {
    	if (!ImageUtils.isValidBitmap(bitmap)) {
    		return false;
    	}
    	
		// A null bundle is checked as shape 0 and shapeIndex stays 0, so the overlay branch runs
		// and shapeBundle is never dereferenced.
		boolean validFor = isValidFor(shapeBundle == null ? 0 : shapeBundle.index);
		
		if (validFor) {
			int shapeIndex = 0;
			if (shapeBundle != null) {
				shapeIndex = shapeBundle.index;
			}
			
			// Reuses the mask already built for a bitmap with the same hashCode and the same shape.
			if(maskBitmap != null && maskBitmap.getIndex() == bitmap.hashCode() && maskShapeIndex == shapeIndex) {
				return true;
			}
			
			// The old mask is recycled unless it is the very bitmap being processed, so the input
			// itself is not recycled here.
			if(maskBitmap != null && maskBitmap.getBitmap() != bitmap) {
				ImageUtils.recycleBitmapArray(new Bitmap[]{maskBitmap.getBitmap()});
			}
			// Shapes 0 and 6 get a bordered overlay with a 4 dp inset from the border drawable;
			// other shapes get a shadow that follows the clip path from computeOffsets.
			if(shapeIndex == 0 || shapeIndex == 6) {
				maskBitmap = BitmapUtils.drawOverlay(context, bitmap, R.drawable.smartisan_note_image_border, DisplayUtil.dpToPx(4));
			} else {
				Path path = new Path();
				ArrayList<PointF> points = shapeBundle.points;
				float[] offsets = computeOffsets(shapeIndex, path, bitmap.getWidth(), bitmap.getHeight(), points, shapeBundle.frame);
				// offsets holds {scale, centerX, centerY}, as computeOffsets returns them.
				PointF point = new PointF(offsets[1], offsets[2]);
				maskBitmap = BitmapUtils.addShadow(bitmap, path, point, offsets[0]);
			}
			// Stored with the mask as the second half of the reuse key.
			maskShapeIndex = shapeIndex;
			
		} else {
			// For an invalid shape the mask is recycled and its index reset to 0, so the reuse
			// check fails for any bitmap whose hashCode is nonzero; the reference itself is kept.
			if(maskBitmap != null) {
				maskBitmap.setIndex(0);
				ImageUtils.recycleBitmapArray(new Bitmap[]{maskBitmap.getBitmap()});
			}
		}
		
		return validFor;
	}
	
	/** Builds the clip path for the shape and returns {scale, centerX, centerY}. */
	public static float[] computeOffsets(final int shapeIndex, final Path path, int width, int height, ArrayList<PointF> points, ArcRegion arcRegion) {
		// Any shape not listed, such as 5, gives {1, 0, 0} and leaves the path untouched.
		PointF totalPoint = new PointF(0,0);
		float strategyParam = 1;;
		switch (shapeIndex) {
		case 1:
		case 2:
			// Shapes 1 and 2 both become an ellipse that fills the image, centred at its midpoint.
			totalPoint.set(width / 2.0f, height / 2.0f);
			path.addOval(new RectF(0,0,width,height), Path.Direction.CW);
			break;
		case 3:
			// The centre is the mean of the points; for example, (0,0), (10,0) and (0,10) give
			// (3.33, 3.33). With two or fewer points the path stays empty and the centre stays
			// (0,0).
			if (points != null && points.size() > 2) {
				for (PointF point : points) {
					totalPoint.offset(point.x, point.y);
				}
				totalPoint.x /= points.size();
				totalPoint.y /= points.size();
				path.set(GeometryUtils.toPath(path, points));
			}
			break;
		case 4:
			// Shape 4 halves the scale and needs a non-null arcRegion to build its arc path.
			strategyParam = 0.5f;
				
			totalPoint.set(width / 2.0f, height / 2.0f);
			path.addPath(arcRegion.buildPath());
			break;
		default:
			break;
		}
		float[] target = new float[3];
		target[0] = strategyParam;
		target[1] = totalPoint.x;
		target[2] = totalPoint.y;
		return target;
	}
	
	public Bitmap resolveBitmap(Bitmap currentBitmap) {
    	// The cached mask takes precedence while its bitmap is valid; otherwise the caller's
    	// bitmap is returned unchanged.
    	if (maskBitmap != null && ImageUtils.isValidBitmap(maskBitmap.getBitmap())) {
    		return maskBitmap.getBitmap();
		} else {
    		return currentBitmap;
		}
	}
	
	public void release() {
    	// The style is hidden first, then each owned bitmap is recycled; only ninePatch is set to
    	// null, and the other fields keep their recycled references.
    	setVisible(false);
		recycleHuaka();
		if (maskBitmap != null) {
			maskBitmap.setIndex(0);
    		ImageUtils.recycleBitmapArray(new Bitmap[]{maskBitmap.getBitmap()});
		}
		ImageUtils.recycleBitmapArray(new Bitmap[]{backgroundBitmap});
		if(ninePatch != null) {
			ImageUtils.recycleBitmapArray(new Bitmap[]{ninePatch.getBitmap()});
			ninePatch = null;
		}
		ImageUtils.recycleBitmapArray(new Bitmap[]{mainBitmap});
	}
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    public boolean isVisible() {
       return visible;
    }
	
	////////////Bitmap////////////////////////////////////////
	public BlurMaskFilter getBlurFilter() {
        return blurFilter;
    }
	 public int getMainHeight() {
        return this.mainBitmap == null ? 0 : mainBitmap.getHeight();
    }
	 public Bitmap getMainBitmap() {
        return mainBitmap;
    }
	// Works only for overlay types (bit 0x40000000). Returns false if the name is null or the
	// frame directory is missing or empty; once those checks pass it returns true, even when no
	// file name starts with the name.
	public boolean loadBlur(Context context) {
    	boolean blurred = isBlurred();
		if (blurred) {
			String name = this.name;
			if (name == null) {
				return false;
			}
			File frameDir = FilePaths.getFrameRawDir(context);
			if (!frameDir.exists()) {
				return false;
			}
			File[] files = frameDir.listFiles();
			if (files == null || files.length < 1) {
				return false;
			}
			float expectedHeight = DisplayUtil.dpToPx(26);
			// Only the first file whose name begins with the style name is used, and the loop
			// stops after it whether or not it decoded.
			for(File f: files) {
				if(!f.exists()) continue;
				if(!f.getName().startsWith(name)) continue;
				Bitmap bitmap = com.privetra.audio.ImageUtils.decodeImage(f.getAbsolutePath(), -1);
				if(!ImageUtils.isValidBitmap(bitmap)) {
					ImageUtils.recycleBitmapArray(new Bitmap[]{mainBitmap});
					ToastUtils.showToast(R.string.lvlin_frame_lost);
					break;
				}
				// Scales down to a 26 dp height but never up; for example, a 156 px image with a
				// 78 px target gives 0.5 and becomes 78 px high.
				float scale = expectedHeight / bitmap.getHeight();
				ImageUtils.recycleBitmapArray(new Bitmap[]{mainBitmap});
				if(scale < 1) {
					mainBitmap = BitmapUtils.scaleByFactor(bitmap, scale);
					if(bitmap != mainBitmap) {
						ImageUtils.recycleBitmapArray(new Bitmap[]{bitmap});
					}
				} else {
					mainBitmap = bitmap;
				}
				
				// Integer division: a 78 px height with divisor 4 gives a radius of 19, not 19.5.
				blurFilter = new BlurMaskFilter(mainBitmap.getHeight() / blurDivisor, BlurMaskFilter.Blur.OUTER);
				break;
			}
			return blurred;
		} else {
			// Non-overlay types drop any previous main bitmap and report false.
			ImageUtils.recycleBitmapArray(new Bitmap[]{mainBitmap});
			return blurred;
		}
	}
    
    // The old body and tail are recycled before decoding, so at most one pair is held. Returns
    // Loader.HUAKA for any huaka style, even when the index is out of range and nothing was
    // decoded.
    public int loadSubFrame(Context context, int subTypeIndex) {
        boolean can = hasSubFrames();
        if(can) {
    		FrameDrawablePair pair = getSubFrame(subTypeIndex);
    		
    		if (pair == null) {
    			recycleHuaka();
			} else {
				recycleHuaka();
				huakaBodyBitmap = BitmapFactory.decodeResource(context.getResources(), pair.getBodyResId());
	            huakaTailBitmap = BitmapFactory.decodeResource(context.getResources(), pair.getTailResId());
			}
        } else {
        	recycleHuaka();
        }
        return can? Loader.HUAKA: 0;
    }
    
    public int getHuakaHeight(Rect bounds) {
        // The bounds height divided by the scale, plus twice the body height, capped by the tail
        // height; bounds 200x100 and a 120x10 body give scale 2, then 50 + 20 = 70, which a 50 px
        // tail caps to 50. It is 0 when no body is loaded.
        return hasSubFrames() && ImageUtils.isValidBitmap(huakaBodyBitmap) 
				? Math.min((int) Math.floor(bounds.height() / getHuakaScale(bounds) + 2 * huakaBodyBitmap.getHeight()), ImageUtils.isValidBitmap(huakaTailBitmap) ? huakaTailBitmap.getHeight() : Integer.MAX_VALUE) : 0;
    }
    
    public float getHuakaScale(Rect bounds) {
        if (hasSubFrames() && huakaBodyBitmap != null) {
            // The bounds width over the body width less twice its height; for example, 200 / (120
            // - 20) = 2.
            return (float) bounds.width() / (huakaBodyBitmap.getWidth() - 2 * huakaBodyBitmap.getHeight());
        }
        Logger.error("JoeyFui", "getHuakaScaleFactor in-valid.");
        return 1;
    }
    
    // The fields are not cleared, so callers test validity rather than null.
    private boolean recycleHuaka() {
        ImageUtils.recycleBitmapArray(new Bitmap[]{huakaTailBitmap});
        ImageUtils.recycleBitmapArray(new Bitmap[]{huakaBodyBitmap});
        return false;
    }
    
    public Bitmap getHuakaTail(){
    	return huakaTailBitmap;
    }
	
	public int getHuakaBodyHeight() {
		return !ImageUtils.isValidBitmap(huakaBodyBitmap) ? 0 : huakaBodyBitmap.getHeight();
	}
	
	public Bitmap getHuakaBody() {
		return huakaBodyBitmap;
	}

    // referenceSize serves as an index into resIds. Returns 0 for non-resource-list styles,
    // NINE_PATCH_ERROR when nothing decodes or the image has no nine-patch chunk, and NINE_PATCH
    // otherwise.
    public int loadNinePatch(Context context, int referenceSize) {
        if (!hasResIds()) return 0;
        
        int currentResIdIndex = referenceSize;
    
        Bitmap bitmap = decodeFrame(context, currentResIdIndex);
        if(!ImageUtils.isValidBitmap(bitmap)){
            return Loader.NINE_PATCH_ERROR;
        }
    
        byte[] chunk = bitmap.getNinePatchChunk();
        // Only a valid chunk replaces the current drawable; on failure the decoded bitmap is
        // recycled and the previous ninePatch stays in place.
        if(NinePatch.isNinePatchChunk(chunk)) {
            if(ninePatch != null) {
                ImageUtils.recycleBitmapArray(new Bitmap[]{ninePatch.getBitmap()});
            }
            ninePatch = new NinePatchBitmapDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        } else {
            ImageUtils.recycleBitmapArray(new Bitmap[]{bitmap});
            return Loader.NINE_PATCH_ERROR;
        }
    
        return Loader.NINE_PATCH;
    }

    /** Decodes the resource at the index, falling back to lower indices until one decodes. */
    private Bitmap decodeFrame(Context context, int sizeIndex) {
        // The recursion ends at -1; for example, if index 2 fails and index 1 decodes, index 1's
        // image is returned, using at most index + 1 calls.
        if(sizeIndex < 0){
            return null;
        }
        int idx = sizeIndex - 1;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), getResId(sizeIndex));
        return ImageUtils.isValidBitmap(bitmap)
                ? bitmap
                : decodeFrame(context, idx);
    }
    
    public NinePatchBitmapDrawable getNinePatch() {
        return ninePatch;
    }
    
    // Nine-patch styles decode the background again from value after recycling the old one; other
    // kinds only recycle it. Returns Loader.BACKGROUND or 0.
    public int loadBackground(Context context) {
        boolean can = isNinePatchKind();
        if(can) {
            ImageUtils.recycleBitmapArray(new Bitmap[]{backgroundBitmap});
            backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), getValue());
        } else {
            ImageUtils.recycleBitmapArray(new Bitmap[]{backgroundBitmap});
        }
        return can? Loader.BACKGROUND: 0;
    }
    
    public Bitmap getBackground() {
        return backgroundBitmap;
    }
    
    ////////////////////////////////////////////////////////////////////////////////
    //
    //  Constants
    //
    ////////////////////////////////////////////////////////////////////////////////
    
    /**
     * The bit-like flags.
     */
    private static class Flags {
        public static final int FLAG_CROP = 0x4;
        /**
         * Tiled frame flag.
         */
        private static final int FLAG_REPEAT = 0x2;
    }

    // Mutually exclusive storage kinds; each style holds exactly one, set by its constructor.
    private static class Kind {
        private static final int HUAKA      = 0x10;
        private static final int NINE_PATCH = 0x8;
        private static final int RES_LIST   = 0x4;
        private static final int EXTRA      = 0x2;
    }
    
    // Return codes of the load methods; 0 means the style's kind did not apply.
    public static class Loader {
        public static final int BACKGROUND = 0x8;
        public static final int HUAKA = 0x10;
        public static final int NINE_PATCH_ERROR = -4;
        public static final int NINE_PATCH = 0x4;
    }
    
    public static boolean isSpecialFrame(int type) {
        return type == 4 ||
                type == 3 ||
                type == 9 ||
                type == 7 ||
                type == 6 ||
                type == 5 ||
                type == 25 ||
                type == 23 ||
                type == 50;
    }
    
    // Overlay types carry bit 30 (0x40000000) in the type code, and isBlurred and isEngineFrame
    // rely on it.
    public static boolean isOverlay(int type) {
        return (type & 0x40000000) != 0;
    }
    
    // True for types 32 and 34.
    public static boolean isStrip(int type) {
        return 34 == type || type == 32;
    }
    
    public static boolean isTypeB(int type) {
    	return type == 32;
    }
}
