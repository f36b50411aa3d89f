/*
 * Hosts an inflated card layout whose whole view uses a CardDrawable as its background, sizes the
 * photo inside it, and reports rectangles for cropping. setImage lays the view out at the given
 * size and fits the photo width-first. If the card would then be too tall, it fits height-first
 * instead, and afterwards it sets the hint texts. computeSize records on the whole view's tag
 * whether the height limit applied, and getCropRect reads that tag to decide whether to centre
 * vertically. setMatte, setShadowColor and release forward to the drawable; after release these
 * calls do nothing.
 */
package com.privetra.common.widget.cardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.privetra.common.image.DateUtil;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.util.ShaderBundle;
import com.privetra.fui.bz.bundle.util.ValidBitmapDrawable;
import com.privetra.fui.bz.main.border.CropGeometry;
import com.privetra.fui.bz.pickers.item.ShaderItem;
import com.privetra.track.Logger;

public class CardView extends FrameLayout {

    /**
     * Read in field initialisers, which run after the FrameLayout constructor, so getContext is
     * already available.
     */
    private final int imagePadding = DisplayUtil.getDimen(R.dimen.frame_card_view_image_padding, getContext());
    private final int crackHeight = DisplayUtil.getDimen(R.dimen.card_view_crack_height, getContext());
    private final int writeSomethingHeight = DisplayUtil.getDimen(R.dimen.frame_card_view_write_something_height, getContext());
    private CardDrawable cardDrawable;
    private View wholeView;
    private int shadowRadius;
    private int padding;
    /**
     * How far padding exceeds the shadow radius, never negative; getCropRect shrinks the crop by
     * it on every side.
     */
    private int inset;

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // FrameLayout skips its own drawing by default; this flag keeps its draw pass enabled.
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.cardview_layout_implement, this, true);
        wholeView = findViewById(R.id.card_view_whole);
        ActivityUtils.setHardwareAccelerated(this, false);
        shadowRadius = DisplayUtil.getDimen(R.dimen.card_view_shadow_radius, getContext());
        // Padding sits halfway between the shadow radius and the image padding. With image padding
        // 20 and shadow radius 8 it is (20 - 8) / 2 + 8 = 14, and inset becomes 6.
        padding = (DisplayUtil.getDimen(R.dimen.frame_card_view_image_padding, getContext()) - shadowRadius) / 2 + shadowRadius;
        inset = Math.max(padding - shadowRadius, 0);
        setupBackground();
    }

    public void setMatte(int shadowColor, int key, ShaderItem shaderItem) {
        if (null == cardDrawable) {
            return;
        }
        cardDrawable.update(getContext(), shadowColor, key, shaderItem);
    }

    private void setupBackground() {
        // The drawable receives the same crack and writing heights that computeSize reserves below
        // the photo, so its bands line up with the layout.
        int rawCrackHeight = DisplayUtil.getDimen(R.dimen.card_view_crack_height, getContext());
        int rawTextHeight = DisplayUtil.getDimen(R.dimen.frame_card_view_write_something_height, getContext());
        cardDrawable = new CardDrawable(getContext(), padding, shadowRadius, rawCrackHeight, rawTextHeight);
        getWholeView().setBackground(cardDrawable);
    }

    public void setShadowColor(int shadowColor) {
        if (null == cardDrawable) {
            return;
        }
        cardDrawable.setShadowColor(shadowColor);
    }

    public int getMajorColor() {
        return cardDrawable != null ? cardDrawable.getColor() : Color.WHITE;
    }

    /**
     * Builds the card area in view coordinates from the drawable's bounds; it falls back to the
     * full view when there is no drawable or its bounds are empty.
     */
    public Rect getWholeRect() {
        if (cardDrawable == null || cardDrawable.getBoundsCopy() == null) {
            Logger.warn("JoeyFui", "backgroundDrawable empty!");
            return new Rect(0, 0, getWidth(), getHeight());
        }
        Rect rect = cardDrawable.getBoundsCopy();
        if (rect.width() < 1 || rect.height() < 1) {
            Logger.warn("JoeyFui", "backgroundDrawable bounds empty!");
            return new Rect(0, 0, getWidth(), getHeight());
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // A drawable narrower than the view is centred horizontally, otherwise vertically: bounds
        // 800 wide in a view 1000 wide move to x 100..900.
        if (rect.width() < viewWidth) {
            int paddingX = (viewWidth - rect.width()) / 2;
            rect.set(paddingX, rect.top, paddingX + rect.width(), rect.bottom);
        } else {
            int paddingY = (viewHeight - rect.height()) / 2;
            rect.set(rect.left, paddingY, rect.right, paddingY + rect.height());
        }
        // The result is shrunk by padding on each side to leave out the shadow margin.
        return insetRect(rect, padding);
    }

    private Rect insetRect(Rect rect, final int inset) {
        final int insetX2 = inset * 2;
        // A rectangle not both wider and taller than twice the inset comes back unchanged rather
        // than inverted.
        if (rect.width() > insetX2 && rect.height() > insetX2) {
            rect.set(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset);
        }
        return rect;
    }

    public ShaderBundle getTextureShader() {
        if (null == cardDrawable) {
            return null;
        }
        return cardDrawable.getTexture();
    }

    /**
     * Recomputes the photo and whole-view sizes for a new height limit, using the bitmap already
     * shown; nothing happens unless the photo has a valid ValidBitmapDrawable background.
     */
    public void fitImageHeight(int fitHeight) {
        View image = findViewById(R.id.card_image);
        if (image == null) {
            return;
        }
        Drawable drawable = image.getBackground();
        if (!(drawable instanceof ValidBitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((ValidBitmapDrawable) drawable).getBitmap();
        if (!ImageUtils.isValidBitmap(bitmap)) {
            return;
        }
        int[] sizes = computeSize(bitmap.getWidth(), bitmap.getHeight(), fitHeight);
        setImageSize(sizes[0], sizes[1]);
    }

    public void setImage(Bitmap bitmap, int wholeWidth, int wholeHeight) {
        applyImage(bitmap, wholeWidth, wholeHeight);
        updateHints();
    }

    private void applyImage(Bitmap bitmap, int wholeWidth, int wholeHeight) {
        layoutImage(bitmap.getWidth(), bitmap.getHeight(), wholeWidth, wholeHeight);
        View view = findViewById(R.id.card_image);
        view.setBackground(new ValidBitmapDrawable(getResources(), bitmap));
    }

    private void layoutImage(int imageWidth, int imageHeight, int wholeWidth, int wholeHeight) {
        // Laying out first makes getWidth inside computeSize return wholeWidth even before a
        // normal layout pass.
        layout(0, 0, wholeWidth, wholeHeight);
        int[] sizes = computeSize(imageWidth, imageHeight, wholeHeight);
        setImageSize(sizes[0], sizes[1]);
    }

    /**
     * Fits the photo to the view width minus image padding on both sides, then adds the crack,
     * writing area and both paddings below it. Example: width 1000, image padding 20, crack 20,
     * writing 60 and an 800×600 photo give 960×720 plus 120, so 840. With a limit of 800, the
     * photo is refit to 680 high and 906 wide, and the whole view becomes 946×800.
     */
    private int[] computeSize(int imageWidth, int imageHeight, int imageWholeHeight) {
        int width = getWidth();
        ViewGroup.LayoutParams viewParams = getWholeView().getLayoutParams();
        float rate = imageWidth / (float) imageHeight;
        int leftWidth = width - imagePadding * 2;
        int leftHeight = (int) (leftWidth / rate);
        int raw = crackHeight + writeSomethingHeight + imagePadding * 2;
        boolean isOverflowingHeight;
        if (leftHeight + raw > imageWholeHeight) {
            leftHeight = imageWholeHeight - raw;
            leftWidth = (int) (leftHeight * rate);
            isOverflowingHeight = true;
            if (leftWidth > width) { // 太宽了，放不下, must to reset wholeWidth.
                viewParams.height = imageWholeHeight;
                viewParams.width = width;
            } else {
                viewParams.height = imageWholeHeight;
                viewParams.width = imagePadding * 2 + leftWidth;
            }
        } else {
            viewParams.width = width;
            viewParams.height = leftHeight + raw;
            isOverflowingHeight = false;
        }
        // getCropRect casts this tag to Boolean, so it depends on computeSize having run first.
        getWholeView().setTag(isOverflowingHeight);
        getWholeView().setLayoutParams(viewParams);
        return new int[]{leftWidth, leftHeight};
    }

    private void setImageSize(int width, int height) {
        View image = findViewById(R.id.card_image);
        ViewGroup.LayoutParams params = image.getLayoutParams();
        params.width = width;
        params.height = height;
        image.setLayoutParams(params);
    }

    /**
     * Converts the whole view's visible rectangle to screen coordinates and shrinks it by inset.
     * It then passes the result, together with half the image padding and the view size, to
     * CropGeometry.inflateWithinBounds.
     */
    public Rect getCropRect() {
        View image = getWholeView();
        int[] locations = new int[2];
        image.getLocationOnScreen(locations);
        Rect rect = new Rect();
        image.getLocalVisibleRect(rect);
        int wholeCutTop;
        // When the photo was not height-limited, the whole view is taken as centred vertically, so
        // the offset is half the unused height.
        if ((Boolean) getWholeView().getTag()) {
            wholeCutTop = 0;
        } else {
            wholeCutTop = (getHeight() - rect.height()) / 2;
        }
        rect = new Rect(rect.left + locations[0] + inset,
                rect.top + wholeCutTop + inset,
                rect.right + locations[0] - inset,
                rect.bottom + wholeCutTop - inset);
        return CropGeometry.inflateWithinBounds(rect,
                (int) getResources().getDimension(R.dimen.frame_card_view_image_padding) / 2,
                new int[]{getWidth(), getHeight()});
    }

    private void updateHints() {
        String writeSomething = "Hello " + DateUtil.currentSeason();
        String signature = getContext().getResources().getString(R.string.card_view_signature);
        int textSize = getContext().getResources().getDimensionPixelSize(R.dimen.card_view_write_something_text_size);
        if (TextUtils.isEmpty(writeSomething)) {
            return;
        }
        // Hints are cleared when the whole view is not wider than the image padding plus one text
        // size per character; with text size 30 and a 12-character string, any width up to 20 +
        // 360 = 380 hides both.
        if (getWholeView().getLayoutParams().width <= DisplayUtil.getDimen(R.dimen.frame_card_view_image_padding, getContext()) + textSize * writeSomething.length()) {
            writeSomething = "";
            signature = "";
        }
        EditText writeSomethingView = (EditText) findViewById(R.id.write_something);
        EditText signatureView = (EditText) findViewById(R.id.card_signature);
        writeSomethingView.setHint(writeSomething);
        signatureView.setHint(signature);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * After this the drawable's paints and bitmap are gone. Later calls to setMatte,
     * setShadowColor and getTextureShader return without effect, and getMajorColor returns white.
     */
    public void release() {
        if (cardDrawable != null) {
            cardDrawable.recycle();
            cardDrawable = null;
        }
    }

    private View getWholeView() {
        return wholeView;
    }
}
