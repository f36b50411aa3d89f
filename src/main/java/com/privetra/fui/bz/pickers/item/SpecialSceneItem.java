/*
 * Generates built-in pattern scenes and registers them as custom items. Each entry in the static
 * items list gives a PatternFactory pattern and a file name prefix. writeSceneFile renders the
 * pattern, deletes older files with that prefix in the special-scene folder and saves a new
 * timestamped JPEG. preloadAll registers every entry in turn; loadAsync registers one on an IO
 * thread and reports the repository's int result, or -4 on error, to a listener on the main
 * thread.
 */
package com.privetra.fui.bz.pickers.item;

import android.content.Context;
import android.graphics.Bitmap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.DateUtil;
import com.privetra.fui.data.MaterialRepository;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.pattern.PatternFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpecialSceneItem extends ParsedColorItem {

    public SpecialSceneItem(String name, String displayName) {
        super(name, displayName);
        builtinIndex = findBuiltinIndex(name);
    }

    private final static List<SceneSpec> items = new ArrayList<>();

    /**
     * Index of the built-in entry whose prefix starts the name, or -1 when none matches.
     */
    public final int builtinIndex;

    static {
        // Each spec's index is the list size at insertion, so it equals its position, 0 and then
        // 1.
        items.add(new SceneSpec(items.size(), 0, "b_martin_buttner_bg_"));
        items.add(new SceneSpec(items.size(), 70, "a_spectrum_bg_"));
    }

    /**
     * Checks the prefixes in list order, so the first match wins.
     */
    private int findBuiltinIndex(String basename) {
        for (int i = 0; i < items.size(); i++) {
            if (basename.startsWith(items.get(i).prefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Ignores each prepareScene result and always returns true.
     */
    public static boolean preloadAll(Context context) {
        for (int i = 0; i < items.size(); i++) {
            prepareScene(context, i);
        }
        return true;
    }

    /**
     * The callable runs on the io scheduler and the listener on the main thread. Any exception
     * from rendering, saving or registration reaches notifyError.
     */
    public static void loadAsync(Context context, int index, OnSetListener listener) {
        Observable.fromCallable(
                () -> fetchItem(context, index)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (Consumer<Integer>) result -> notifyResult(listener, result),
                        (Consumer<Throwable>) error -> notifyError(listener, error)
                );
    }

    private static Integer fetchItem(Context context, int index) {
        return registerScene(context, index);
    }

    private static void notifyResult(OnSetListener listener, Integer result) {
        listener.onSet(result);
    }

    private static void notifyError(OnSetListener listener, Throwable error) {
        listener.onSet(-4);
    }

    /**
     * An out-of-range index returns false without writing a file.
     */
    private static boolean prepareScene(Context context, int index) {
        if (index < 0 || index >= items.size()) {
            return false;
        }

        File file = writeSceneFile(context, index);
        return MaterialRepository.getInstance().addCustomItem(file);
    }

    /**
     * An out-of-range index gives -2. Otherwise the result is whatever the repository returns for
     * adding the file under the prefix.
     */
    private static int registerScene(Context context, int index) {
        if (index < 0 || index >= items.size()) {
            return -2;
        }

        File file = writeSceneFile(context, index);
        return MaterialRepository.getInstance().addCustomItemAt(file, items.get(index).prefix);
    }

    private static File writeSceneFile(Context context, int index) {
        SceneSpec item = items.get(index);
        Bitmap bitmap = PatternFactory.create(item.patternId);
        File sceneDir = FilePaths.getSceneDir(context);

        final String pattern = item.prefix;
        File specialDir = new File(sceneDir, "scene" + File.separator + "bbb_special_scene");

        // listFiles returns null while the folder is missing, so a first run skips cleanup.
        // Deleting older files with the prefix leaves one file per scene.
        if (specialDir.listFiles() != null) {
            for (File file : specialDir.listFiles()) {
                if (file.isFile() && file.getName().startsWith(pattern)) {
                    file.delete();
                }
            }
        }

        String currentTimestamp = DateUtil.currentTimestamp();
        // mkdirs comes after the cleanup, so on a first run the folder is created here, before the
        // save.
        specialDir.mkdirs();

        File jpeg = new File(specialDir, pattern + currentTimestamp + ".jpeg");
        BitmapSaver.saveMediumQuality(jpeg, Bitmap.CompressFormat.JPEG, bitmap);
        return jpeg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public interface OnSetListener {
        void onSet(int result);
    }

    /**
     * A built-in scene: its position in items, the PatternFactory pattern and the file name prefix.
     */
    private static class SceneSpec {
        final int index;
        final int patternId;
        final String prefix;

        SceneSpec(int index, int patternId, String prefix) {
            this.index = index;
            this.patternId = patternId;
            this.prefix = prefix;
        }
    }
}
