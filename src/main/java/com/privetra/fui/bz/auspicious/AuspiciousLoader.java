/*
 * Builds the image list for the activity and opens the gallery of saved results. createLoader
 * returns a cold Observable whose subscription wires the RecyclerView with an adapter, a layout
 * manager and a scroll listener. It then reads the asset folder on an io thread and, back on the
 * main thread, fills the adapter, selects and reports the first item and emits the list. The
 * wiring runs on the subscribing thread and touches views directly, which is why onCreate
 * subscribes.
 */
package com.privetra.fui.bz.auspicious;

import io.reactivex.functions.Consumer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.privetra.common.image.StringNameComparator;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.transition.TransitionManager;
import com.privetra.common.widget.transition.TransitionUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.gallery.GalleryActivity;
import com.privetra.stamp.StampFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class AuspiciousLoader {
    /**
     * A null intent means there is nothing to show, so a toast appears for 3000 ms instead.
     */
    static void openGallery(Activity activity) {
        Intent it = GalleryActivity.createIntent(activity, StampFileHelper.getStampDir(activity).getAbsolutePath());
        if (it == null) {
            ToastUtils.show(activity, R.string.go_gallery_but_empty_toast, 3000);
            return;
        }
        startGalleryTransition(activity, it);
    }

    /**
     * Captures the current content view for the named transition before starting, then suppresses
     * the default activity animation. The extras ask for a white background and for the last image
     * to be restored.
     */
    private static void startGalleryTransition(Activity activity, Intent intent) {
        TransitionManager.getInstance().obtain("main_gallery_transition").prepare()
                .capture(activity.findViewById(R.id.decor_content_parent), null);
        intent.putExtra("gallery_bg_color", Color.WHITE);
        intent.putExtra("gallery_recovery_last_image", true);
        activity.startActivity(intent);
        TransitionUtils.suppressAnimation(activity);
    }

    static Observable<List<Auspicious>> createLoader(RecyclerView recycler, AuspiciousAdapter.OnSelectListener observer) {
        return Observable.create(
                (ObservableOnSubscribe<List<Auspicious>>) emitter -> setupRecycler(observer, recycler, emitter));
    }

    private static void setupRecycler(AuspiciousAdapter.OnSelectListener observer, RecyclerView recycler, ObservableEmitter<List<Auspicious>> emitter) {
        AuspiciousAdapter adapter = new AuspiciousAdapter(observer);
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(FuiApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        recycler.setHasFixedSize(true);
        // While scrolling, the animation time is the current time, positive for negative dx and
        // negative otherwise; idle resets it to 0 so rows bound at rest use the value 0.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter.setAnimTime(0L);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean up = dx < 0;
                long now = System.currentTimeMillis();
                adapter.setAnimTime(up ? now : -now);
            }
        });
        // No error handler is passed here; loadAssets catches its own exceptions and returns a
        // list either way.
        Observable.fromCallable(AuspiciousLoader::loadItems)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) data -> onItemsLoaded(adapter, recycler, observer, emitter, data));
    }

    private static List loadItems() {
        return loadAssets();
    }

    /**
     * The adapter always receives the data, even when it is empty. Only a non-empty list selects
     * the first item, notifies the observer and emits, so an empty asset folder emits nothing. The
     * emitter is never completed.
     */
    private static void onItemsLoaded(AuspiciousAdapter adapter, RecyclerView recycler, AuspiciousAdapter.OnSelectListener observer, ObservableEmitter<List<Auspicious>> emitter, List data) {
        adapter.setItems(data);
        if (AppUtils.isEmpty(data)) {
            return;
        }
        Auspicious item = (Auspicious) data.get(0);
        adapter.selectItem(recycler, item);
        observer.onSelected(item);
        emitter.onNext((List<Auspicious>) data);
    }

    /**
     * Lists the asset folder, sorts the names with StringNameComparator and prefixes each with the
     * folder, so the paths work with AssetUtil and parserId. A failure partway through returns
     * whatever was added, and a null listing lands in the catch as well.
     */
    private static List<Auspicious> loadAssets() {
        Context context = FuiApplication.getInstance();
        List<Auspicious> auspicious = new ArrayList<Auspicious>();
        try {
            String assetPath = "auspicious";
            String[] items = context.getAssets().list(assetPath);
            Arrays.sort(items, StringNameComparator.INSTANCE);
            for (String item : items) {
                auspicious.add(new Auspicious(assetPath + File.separator + item));
            }
        } catch (Exception ignored) {
            // unreadable assets leave the list as collected so far
        }
        return auspicious;
    }
}
