/*
 * Drives the gallery's full-screen ViewPager for a GalleryView. bind creates a PhotoPagerAdapter
 * over the gallery's image URIs at the current index, with a touch listener built there. When
 * listening is on, page selections are copied into the gallery's current index. A tap toggles the
 * action bar. A remove runs a particle effect, then deletes the image through the gallery,
 * refreshes the pager and fades the next page in. Color painting stays suppressed from the delete
 * until that fade ends.
 */
package com.privetra.fui.browse.gallery.pager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privetra.common.graphics.ScaledSizes;
import com.privetra.common.widget.effect.ParticleAnimator;
import com.privetra.common.widget.effect.ParticleView;
import com.privetra.common.widget.effect.particle.Particle;
import com.privetra.common.widget2.AnimatorEndListener;
import com.privetra.common.widget.TouchImageView;
import com.privetra.fui.R;
import com.privetra.fui.bz.gallery.GalleryView;
import com.privetra.fui.utils.UiHelper;

import java.util.ArrayList;

/**
 * Manages {@link ViewPager}, the page of the gallery.
 */

public class PagerController {

    /**
     * Null until bind; methods that check it do nothing before then.
     */
    private ViewPager viewPager;
    private GalleryView gallery;

    /**
     * Registered only through setListening(true) and removed by setListening(false) or release.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (position < 0 || viewPager == null) {
                return;
            }
            // Re-applies the selected position to the pager, copies it to the gallery with true,
            // then restarts the bar-hide timer.
            viewPager.setCurrentItem(position);
            gallery.setCurrentIndex(position, true);
            gallery.scheduleHideBars();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public void release() {
        if (viewPager == null) {
            return;
        }

        // The touch state is reset before the listener is cleared, because resetTouchState calls
        // onRelease, which takes the particle view off the content view.
        viewPager.clearAnimation();
        ((PhotoPagerAdapter) viewPager.getAdapter()).resetTouchState();
        ((PhotoPagerAdapter) viewPager.getAdapter()).setTouchListener(null);
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.setAdapter(null);
    }

    public void setListening(boolean listening) {
        if (viewPager == null) {
            return;
        }

        if (!listening) {
            viewPager.removeOnPageChangeListener(pageListener);
            return;
        }

        // The pager jumps to the gallery's index before the listener is added, so that jump is not
        // reported back as a selection.
        int currentItem = gallery.getCurrentIndex();
        viewPager.setCurrentItem(currentItem, false);
        viewPager.addOnPageChangeListener(pageListener);
    }

    public void bind(Activity activity, GalleryView gallery, ViewPager viewPager) {
        this.viewPager = viewPager;
        this.gallery = gallery;

        TouchImageView.OnTouchImageViewListener touchListener = new TouchImageView.OnTouchImageViewListener() {

            // Attached to the activity once per bind; onRelease removes it from
            // android.R.id.content and nulls it.
            private ParticleView particleView;
            {
                particleView = ParticleView.attachToActivity(activity);
            }

            @Override
            public void onRelease() {
                if (particleView != null) {
                    final ViewGroup container = (ViewGroup) activity
                            .findViewById(android.R.id.content);
                    container.removeView(particleView);
                    particleView = null;
                }
            }

            @Override
            public void onTap(ImageView imageView) {
                // toggleActionBar's result decides whether bar hiding is rescheduled.
                boolean isFinishing = gallery.toggleActionBar();

                if (isFinishing) {
                    gallery.scheduleHideBars();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRemove(final ImageView imageView) {
                // Removal runs only while the gallery allows its bars to show.
                if (!gallery.canShowBars()) {
                    return;
                }

                // Reads the tag of the image's parent layout. When that layout is the one given to
                // PhotoPagerAdapter.applyColor, the tag is the page's background color int. A
                // non-Integer tag becomes 0, and setBackgroundFromTag later paints 0 as a
                // transparent color.
                Object tag = ((LinearLayout) imageView.getParent()).getTag();
                final int tagValue = tag instanceof Integer ? (Integer) tag : 0;
                Particle particle = UiHelper.randomParticle();
                ParticleAnimator particleAnimator = particleView.animateView(imageView, particle);
                // With no animator, both values are 0: removal is posted without delay and the
                // next page's entrance starts at once.
                long startDelay = particleAnimator == null ? 0 : particleAnimator.getStartDelay();
                long duration = particleAnimator == null ? 0 : particleAnimator.getDuration();

                // The delete runs when the particle effect starts, and the effect's duration is
                // passed on to time the next page's entrance.
                gallery.getTimingHandler().postDelayed(() -> remove(imageView, tagValue, duration), startDelay);
            }

            private void remove(ImageView imageView, int position, long duration) {
                if (imageView == null) {
                    return;
                }
                performRemove(imageView, position, duration);
            }
        };
        setupAdapter(activity, this.viewPager, touchListener);
    }

    /**
     * Palette suppression stops the adapter from extracting palettes for images that load
     * afterwards.
     */
    public void suppressPalette() {
        applyPaletteSuppression(true);
    }

    public void resumePalette() {
        applyPaletteSuppression(false);
    }

    private void applyPaletteSuppression(boolean suppressed) {
        PhotoPagerAdapter pagerAdapter = getPagerAdapter();
        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.setPaletteSuppressed(suppressed);
    }

    private void applyColorSuppression(boolean suppressed) {
        PhotoPagerAdapter pagerAdapter = getPagerAdapter();
        if (pagerAdapter == null) {
            return;
        }
        pagerAdapter.setColorSuppressed(suppressed);
    }

    private PhotoPagerAdapter getPagerAdapter() {
        if (viewPager == null) {
            return null;
        }
        return (PhotoPagerAdapter) viewPager.getAdapter();
    }

    private void setupAdapter(Activity activity, ViewPager viewPager,
                              TouchImageView.OnTouchImageViewListener touchListener) {
        ArrayList<String> paths = gallery.getImageUris();
        viewPager.setAdapter(new PhotoPagerAdapter(activity, paths, touchListener));
        viewPager.setCurrentItem(gallery.getCurrentIndex());
    }

    /**
     * The image's plain tag holds its path, set in PhotoPagerAdapter.instantiateItem. On success,
     * painting is suppressed before refresh, so rebuilt pages record their colors as tags but
     * paint nothing until the entrance ends. The bars are shown and rescheduled whether or not the
     * delete succeeded.
     */
    private boolean performRemove(ImageView imageView, int position, long duration) {
        boolean result = gallery.onDelete((String) imageView.getTag());

        if (result) {
            applyColorSuppression(true);
            refresh();
            animateNewPage(position, duration);
        }

        gallery.showActionBar();
        gallery.scheduleHideBars();

        return result;
    }

    private void animateNewPage(int position, long duration) {
        if (viewPager == null || viewPager.getChildCount() < 1) {
            return;
        }

        // The pager's last child is treated as the page now showing.
        final View currentPage = viewPager.getChildAt(viewPager.getChildCount() - 1);
        if (currentPage == null) {
            return;
        }

        View frame = currentPage.findViewById(R.id.frame);
        if (frame == null) {
            return;
        }

        // The frame starts hidden while the page takes the color passed in from onRemove.
        frame.setAlpha(0f);

        setBackgroundFromTag(currentPage, position);

        final View holder = frame;
        // The post delay is the particle duration minus this length, floored at 0, so the entrance
        // ends about when the effect does. For example, 600 and 300 start it after 300, and 200
        // and 300 start it at once.
        final int mDuration = ScaledSizes.scaled300First();
        gallery.getTimingHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (holder == null) {
                    return;
                }

                AnimatorSet animatorSet = createEntranceAnimator(holder, mDuration);
                animatorSet.addListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The page's background is reset from the page view's own tag when that
                        // tag is an Integer, and painting is allowed again.
                        if (currentPage != null) {
                            setBackgroundFromTag(currentPage, currentPage.getTag());
                        }
                        applyColorSuppression(false);
                    }
                });
                animatorSet.start();
            }

            private AnimatorSet createEntranceAnimator(View view, int duration) {
                ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
                // The view grows from 91% while it fades in; all three animators share one
                // duration and interpolator.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, .91f, 1f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, .91f, 1f);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.setDuration(duration);
                animatorSet.playTogether(fade, scaleX, scaleY);

                return animatorSet;
            }
        }, Math.max(duration - mDuration, 0));
    }

    private void setBackgroundFromTag(View view, Object tag) {
        if (tag instanceof Integer) {
            view.setBackgroundColor((Integer) tag);
        }
    }

    /**
     * PhotoPagerAdapter.getItemPosition returns POSITION_NONE, so this makes the pager destroy and
     * re-create every page.
     */
    public void refresh() {
        if (viewPager == null) {
            return;
        }

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

}
