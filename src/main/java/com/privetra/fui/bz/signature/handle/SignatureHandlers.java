/*
 * Draws a dashed selection border with four round corner handles around a signature, and reports
 * taps on the handles as corner numbers through a PublishSubject. The layout is inflated in the
 * constructor, but the views are bound and styled only in onAttachedToWindow, so the handle fields
 * stay null until the view is attached. Touches that reach this layout go first to an optional
 * TouchInterceptor set through setCallback. Normal RelativeLayout handling runs only when that
 * interceptor declines the event.
 */
package com.privetra.fui.bz.signature.handle;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import io.reactivex.subjects.PublishSubject;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetra.common.image.ColorFilters;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.widget.verticaledittext.TouchInterceptor;
import com.privetra.fui.R;
import com.privetra.fui.utils.UiHelper;

/**
 * 边框 + 四个角的控制点
 */
public class SignatureHandlers extends RelativeLayout {

    @BindView(R.id.border)
    View border;

    @BindView(R.id.left_top)
    ImageView leftTop;
    @BindView(R.id.left_bottom)
    ImageView leftBottom;
    @BindView(R.id.right_top)
    ImageView rightTop;
    @BindView(R.id.right_bottom)
    ImageView rightBottom;

    /**
     * Emits 0 for left-top, 1 for right-top, 2 for left-bottom and 3 for right-bottom. Because it
     * is a PublishSubject, subscribers receive only the taps made after they subscribe.
     */
    private final PublishSubject<Integer> clickPublisher = PublishSubject.create();

    private TouchInterceptor touchListener;

    public SignatureHandlers(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.signature_handle, this, true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding happens here rather than in the constructor. The styling below dereferences the
        // bound views, so it must come after this call.
        ButterKnife.bind(this);
        int color = UiHelper.getAccentColor();
        int fgColor = UiHelper.getTitleTextColor();
        // One oval drawable, filled with the accent color and sized to handler_size, backs all
        // four handles. Their icons are tinted with the title text color instead.
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(color);
        int dimen = DisplayUtil.getDimension(R.dimen.handler_size);
        bg.setBounds(0, 0, dimen, dimen);

        ColorFilters.setTint(leftTop, fgColor);
        ColorFilters.setTint(leftBottom, fgColor);
        ColorFilters.setTint(rightTop, fgColor);
        ColorFilters.setTint(rightBottom, fgColor);

        leftTop.setBackground(bg);
        leftBottom.setBackground(bg);
        rightTop.setBackground(bg);
        rightBottom.setBackground(bg);

        leftTop.setOnClickListener(this::onLeftTopClick);
        leftBottom.setOnClickListener(this::onLeftBottomClick);
        rightTop.setOnClickListener(this::onRightTopClick);
        rightBottom.setOnClickListener(this::onRightBottomClick);

        // Expects the border view's background in the layout to be a GradientDrawable. Its stroke
        // is drawn in the accent color with 3dp dashes and 2dp gaps.
        GradientDrawable stroke = (GradientDrawable) border.getBackground();
        stroke.setStroke(UiHelper.getStrokeWidth(), color, DisplayUtil.dpToPx(3), DisplayUtil.dpToPx(2));
    }

    private void onLeftTopClick(View view) {
        clickPublisher.onNext(0);
    }

    private void onLeftBottomClick(View view) {
        clickPublisher.onNext(2);
    }

    private void onRightTopClick(View view) {
        clickPublisher.onNext(1);
    }

    private void onRightBottomClick(View view) {
        clickPublisher.onNext(3);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setCallback(TouchInterceptor touchListener) {
        this.touchListener = touchListener;
    }

    public void clearCallback() {
        this.touchListener = null;
    }

    public PublishSubject<Integer> getClickPublisher() {
        return clickPublisher;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the interceptor returns true, the event is consumed here and RelativeLayout never
        // sees it. With no interceptor, or a false result, the default handling decides.
        if (touchListener != null) {
            boolean intercepted = touchListener.onTouch(event);
            if (intercepted) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
