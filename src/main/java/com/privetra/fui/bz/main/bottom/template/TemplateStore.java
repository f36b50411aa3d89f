/*
 * Stores user-made and recommended templates as JSON files and runs that work through RxJava
 * streams. Saving a template runs addTemplate on the io scheduler, which merges the template into
 * the custom store, writes its thumbnail and deletes thumbnails of evicted entries. A parallel
 * stream restores the template's resources and may offer an app restart. Recommended templates are
 * read from a local file first and fetched from the server only when that list is empty or
 * unreadable; a server result replaces the local files. The static helpers at the end decode
 * thumbnails and rebuild a Template from image metadata.
 */
package com.privetra.fui.bz.main.bottom.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.google.gson.reflect.TypeToken;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.ExifHelper;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.NetworkUtil;
import com.privetra.common.util.PersistUtil;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.saving.SavingHelper;
import com.privetra.fui.bz.main.bottom.template.entity.ClientTemplate;
import com.privetra.fui.bz.main.bottom.template.entity.RecTemplate;
import com.privetra.fui.bz.main.bottom.template.entity.Template;
import com.privetra.fui.resmanage.ResManageUtil;
import com.privetra.fui.bz.resmanage.adapter.ResManageAdapter;
import com.privetra.fui.net.FuiApi;
import com.privetra.fui.net.dialog.DialogHelper;
import com.privetra.fui.pay.limit.LimitChecker;
import com.privetra.fui.pay.limit.VipCounter;
import com.privetra.fui.utils.LifecycleUtils;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.net.ResultCallback;
import com.privetra.net.result.Result;
import com.privetra.net.result.ResultCodeHandler;
import com.privetra.picasso.Callback;
import com.privetra.picasso.MemoryPolicy;
import com.privetra.saving.Saving;
import com.privetra.track.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TemplateStore {

    private static final String TAG = "Template";

    /**
     * File and bitmap work stays on the io scheduler, and addTemplate's result is delivered on the
     * main thread.
     */
    private static Observable<Integer> addTemplateWithThumb(Template template, Bitmap thumb) {
        return Observable.fromCallable(() -> addTemplate(template, thumb))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    // Returns the stored template count, or a negative error code.
    private static Integer addTemplate(Template template, Bitmap thumb) {
        try {
            // Error codes: -1 null template, -2 invalid bitmap, -3 thumb not saved, -4 any
            // exception. A count is returned only after the file has been written.
            if (template == null) {
                return -1;
            }
            if (!ImageUtils.isValidBitmap(thumb)) {
                return -2;
            }
            File custom = Template.getCustomDataStoreFile();
            // A missing file becomes an empty string, which Gson parses to null, so a fresh store
            // is created below.
            String json = custom.exists() ? (String) FileUtils.readFileObject(custom) : "";
            com.privetra.fui.bz.main.bottom.template.entity.TemplateStore inFile = PersistUtil.gson.fromJson(json, com.privetra.fui.bz.main.bottom.template.entity.TemplateStore.class);
            Logger.log(TAG, "Open size:%d, %s, at:%s", inFile != null ? inFile.size() : -1, json, Thread.currentThread());
            // The thumb bitmap is recycled on both the failure and the success paths, so callers
            // must not reuse it afterwards.
            if (!template.saveThumb(thumb)) {
                ImageUtils.recycleBitmapArray(thumb);
                return -3;
            }
            ImageUtils.recycleBitmapArray(thumb);
            boolean inFileEmpty = inFile == null;
            inFile = inFileEmpty ? new com.privetra.fui.bz.main.bottom.template.entity.TemplateStore() : inFile;
            // dropped starts as the old entries plus the new one. After removeAll it keeps only
            // those absent after addFirst: old A,B,C becoming D,A,B leaves C, whose thumbnail is
            // deleted.
            List<Template> dropped = new ArrayList<>(inFile);
            dropped.add(template);
            // The limit comes from VipCounter on every save, not from the value stored in the
            // file.
            inFile.setLimit(VipCounter.getLimit());
            inFile.addFirst(template);
            dropped.removeAll(inFile);
            for (Template ot : dropped) {
                if (ot == null) {
                    continue;
                }
                ot.removeThumb();
            }
            String save = PersistUtil.gson.toJson(inFile);
            Logger.log(TAG, "Close size:%d, %s, at:%s", inFile.size(), save, Thread.currentThread());
            PersistUtil.saveObjectNamed(save, custom.getAbsolutePath());
            return inFile.size();
        } catch (Exception e) {
            Logger.log(TAG, e, "");
            return -4;
        }
    }

    public static <T> void saveCustomTemplates(List<T> listsOfStore) {
        File fileName = Template.getCustomDataStoreFile();
        saveListToFile(listsOfStore, fileName);
    }

    private static <T> void saveRecTemplates(List<T> listsOfStore) {
        File fileName = RecTemplate.getRecStoreFile();
        saveListToFile(listsOfStore, fileName);
    }

    /**
     * The write runs on the io scheduler and the caller gets no result. A null list writes
     * nothing.
     */
    private static <T> void saveListToFile(List<T> listsOfStore, File fileName) {
        if (listsOfStore == null) {
            return;
        }
        Observable.fromCallable(() -> writeListToFile(listsOfStore, fileName))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe();
    }

    private static Boolean writeListToFile(List listsOfStore, File fileName) {
        String json = PersistUtil.gson.toJson(listsOfStore);
        Logger.log(TAG, "Save size:%d, %s, at:%s", listsOfStore.size(), json, Thread.currentThread());
        PersistUtil.saveObjectNamed(json, fileName.getAbsolutePath());
        return true;
    }

    public static Observable<com.privetra.fui.bz.main.bottom.template.entity.TemplateStore> loadCustomTemplates() {
        return Observable.fromCallable(() -> readCustomTemplates())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Never returns null: a missing or unreadable file, or JSON that parses to null, yields an
     * empty store carrying the current limit.
     */
    private static com.privetra.fui.bz.main.bottom.template.entity.TemplateStore readCustomTemplates() {
        com.privetra.fui.bz.main.bottom.template.entity.TemplateStore templates;
        try {
            File fileName = Template.getCustomDataStoreFile();
            String json = (String) FileUtils.readFileObject(fileName);
            templates = PersistUtil.gson.fromJson(json, com.privetra.fui.bz.main.bottom.template.entity.TemplateStore.class);
            Logger.log(TAG, "Restore size:%d, %s, at:%s", templates == null ? -1 : templates.size(), json, Thread.currentThread());
            if (templates == null) {
                templates = new com.privetra.fui.bz.main.bottom.template.entity.TemplateStore();
                templates.setLimit(VipCounter.getLimit());
            }
        } catch (Exception e) {
            Logger.logError(TAG, e, "");
            templates = new com.privetra.fui.bz.main.bottom.template.entity.TemplateStore();
            templates.setLimit(VipCounter.getLimit());
        }
        return templates;
    }

    private static Observable<List<RecTemplate>> loadRecTemplates() {
        return Observable.fromCallable(() -> readRecTemplates())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Exceptions reach the subscriber in fetchRecInto, which then goes to the remote fetch. A null
     * return makes fromCallable signal an error in RxJava 2, so that case also falls through to
     * the server.
     */
    private static List<RecTemplate> readRecTemplates() throws IOException, ClassNotFoundException {
        File fileName = RecTemplate.getRecStoreFile();
        String json = (String) FileUtils.readFileObject(fileName);
        List<RecTemplate> recs = PersistUtil.gson.fromJson(json, new TypeToken<List<RecTemplate>>() {
        }.getType());
        Logger.log(TAG, "GetLocalRec size:%d, at:%s", recs == null ? -1 : recs.size(), Thread.currentThread());
        return recs;
    }

    /**
     * Emits the local list when it is non-empty, otherwise the server list. The stream never
     * completes, and without a network connection nothing is emitted.
     */
    public static Observable<List<RecTemplate>> fetchRecTemplates() {
        return Observable.create((ObservableOnSubscribe<List<RecTemplate>>) emitter -> fetchRecInto(emitter));
    }

    private static void fetchRecInto(ObservableEmitter emitter) {
        loadRecTemplates()
                .subscribe((Consumer<List<RecTemplate>>) list -> emitRecList(emitter, list),
                        (Consumer<Throwable>) e -> emitFetchError(emitter, e));
    }

    private static void emitRecList(ObservableEmitter emitter, List list) {
        if (!AppUtils.isEmpty((Collection) list)) {
            emitter.onNext(list);
        } else {
            fetchRemoteRec(emitter);
        }
    }

    private static void emitFetchError(ObservableEmitter emitter, Throwable e) {
        fetchRemoteRec(emitter);
    }

    private static void fetchRemoteRec(ObservableEmitter emitter) {
        Context context = FuiApplication.getInstance();
        // With no connection the emitter is left without any value or terminal event.
        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }
        FuiApi.getInstance().requestRecTemplates(context, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Type type = new TypeToken<Result<ArrayList<ClientTemplate>>>() {
                }.getType();
                Result<ArrayList<ClientTemplate>> parsed = PersistUtil.gson.fromJson(result, type);
                if (parsed == null) {
                    return;
                }
                // When handleResultCode returns true, the callback stops without emitting.
                if (ResultCodeHandler.handleResultCode(parsed.getCode())) {
                    return;
                }
                ArrayList<ClientTemplate> list = parsed.getData();
                if (AppUtils.isEmpty(list)) {
                    return;
                }
                Logger.log(TAG, "Rec Fetched:%s", list);
                // Old recommendation files are deleted only after a non-empty server list arrives,
                // so a failed or empty response keeps the local copies.
                RecTemplate.deleteRecFiles();
                List<RecTemplate> recs = new ArrayList<>();
                for (ClientTemplate ct : list) {
                    Saving saving = SavingHelper.fromTemplate(ct);
                    String url = ct.getUrl();
                    // recName is the last URL path segment: a URL ending in /t/a1.jpg gives
                    // a1.jpg.
                    String recName = url.substring(url.lastIndexOf("/") + 1);
                    RecTemplate rec = new RecTemplate(recName, saving.savingBackground, saving.savingFrame, saving.savingMatte, saving.savingSize, ct.getPid(), saving.stickers, saving.signaturex, saving.stamps);
                    recs.add(rec);
                    // Thumbnails load asynchronously, so the list is emitted and saved before
                    // their image files exist.
                    loadThumb(rec, url);
                }
                emitter.onNext(recs);
                saveRecTemplates(recs);
            }

            private void loadThumb(RecTemplate recTemplate, String url) {
                // The ImageView only serves as a Picasso target; onSuccess reads the bitmap back
                // from its drawable.
                ImageView imageView = new ImageView(context);
                int dimen = (int) ResManageAdapter.computeItemSize(FuiApplication.getInstance());
                // Decodes at two-thirds width in RGB_565, bypassing the memory cache: an item size
                // of 300 gives 200x300.
                PicassoHolder.picassoFallback.load(url)
                        .resize(2 * dimen / 3, dimen)
                        .config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE).into(
                        imageView, new Callback() {

                            @Override
                            public void onSuccess() {
                                Bitmap image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                                recTemplate.saveThumbImp(image);
                                Logger.log(TAG, "Saved thumb for:" + url);
                            }

                            @Override
                            public void onError() {
                                Logger.log(TAG, "error");
                            }
                        }
                );
            }

            @Override
            public void onError(Throwable e) {
                // A failed request emits an empty list rather than an error, so subscribers see a
                // value either way.
                emitter.onNext(new ArrayList());
            }
        });
    }

    /**
     * Always passes a fixed 1 to LimitChecker; from onTemplateSaved, lastX is addTemplate's count
     * or negative error code.
     */
    public static boolean checkPaidFeature(int lastX, boolean tryAsking) {
        return LimitChecker.checkLimitWithHint(1, lastX, tryAsking);
    }

    /**
     * Saves a template taken from a feed status; the host must be an AppCompatActivity.
     */
    public static void saveStatusTemplate(androidx.fragment.app.FragmentActivity activity, Template template, Bitmap thumb) {
        // Throws ClassCastException if the activity is not an AppCompatActivity.
        saveTemplate((androidx.appcompat.app.AppCompatActivity) activity, template, thumb);
    }

    public static void saveTemplate(androidx.appcompat.app.AppCompatActivity activity, Template template, Bitmap thumb) {
        // The save and the resource restore are two independent streams with no ordering between
        // them. Both are bound to the activity's lifecycle through LifecycleUtils.
        addTemplateWithThumb(template, thumb).compose(LifecycleUtils.bind(activity))
                .subscribe(integer -> onTemplateSaved(integer));

        ResManageUtil.restoreTemplate(template)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).compose(LifecycleUtils.bind(activity))
                .subscribe(flag -> confirmRestart(activity, flag));
    }

    private static void onTemplateSaved(Integer integer) {
        // Negative error codes from addTemplate reach the limit check unchanged.
        checkPaidFeature(integer, false);
    }

    private static void confirmRestart(androidx.appcompat.app.AppCompatActivity activity, Boolean flag) {
        // The restart dialog appears only when restoreTemplate emits true.
        if (!flag) {
            return;
        }
        DialogHelper.showConfirm(activity.getString(R.string.res_restore_restart),
                "", activity.getString(R.string.confirm_text_2),
                true
        ).compose(LifecycleUtils.bind(activity))
                .subscribe(confirmed -> restartApp(confirmed));
    }

    private static void restartApp(Boolean restart) {
        // Exits the process with status 0 whenever the dialog emits, whatever value it carries.
        System.exit(0);
    }

    public static Bitmap decodeThumb(String pic) {
        if (!FileUtils.isImagePath(pic)) {
            Logger.log(TAG, "Not goi:%s", pic);
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 decodes a 4000x3000 file as 1000x750, one sixteenth of the pixels.
        // decodeFile can still return null for an unreadable file.
        options.inSampleSize = 4;
        Bitmap bitmap = BitmapFactory.decodeFile(pic, options);
        return bitmap;
    }

    public static Template parseTemplate(String jpgPath) {
        if (!FileUtils.isImagePath(jpgPath)) {
            Logger.log(TAG, "Not goodi:%s", jpgPath);
            return null;
        }

        // A null result means the image has no tag. Otherwise at least six fields are indexed
        // below.
        String[] parsed = ExifHelper.parseFields(jpgPath);
        if (parsed == null) {
            Logger.log(TAG, "No tag:%s", jpgPath);
            return null;
        }

        // Fields go to buildSaving in the order 1, 3, 2, 0, 4, 5. Only the background, frame,
        // matte, size, stickers, signaturex and stamps of the Saving are copied into the Template.
        Saving result = SavingHelper.buildSaving(parsed[1], parsed[3],
                parsed[2], parsed[0],
                parsed[4], parsed[5]);

        Template template = new Template(result.savingBackground, result.savingFrame, result.savingMatte,
                result.savingSize, result.stickers, result.signaturex,
                result.stamps);
        return template;
    }
}
