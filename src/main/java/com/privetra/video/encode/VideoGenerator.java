/*
 * Turns a template's photo list into a silent slideshow MP4 and can then mux an audio file into
 * it. generateSlideshow renders each photo onto a square canvas under the template background and
 * saves each frame to the cache directory. It then encodes the saved frames through
 * BitmapSequenceEncoder, reporting progress through one emitter whose Boolean is true while
 * rendering and false while encoding. The cached frames are deleted once encoding ends or fails.
 * addAudioToVideo is a separate step that copies the video and audio tracks into a new MP4 with
 * the platform MediaMuxer, and the remaining methods supply the fixed song and template lists.
 */
package com.privetra.video.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.util.Pair;
import android.widget.ImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import com.privetra.common.image.DateUtil;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.FileUtils;
import com.privetra.fui.FuiApplication;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.fui.bz.main.border.FrameRenderer;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.UiHelper;
import com.privetra.fui.utils.image.ImageSaver;
import com.privetra.track.Logger;
import com.privetra.video.SampleVideo;
import com.privetra.video.TemplateEntity;
import com.privetra.video.VideoItemSizes;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class VideoGenerator {

    /**
     * Emitted, with true, when the template or its item list is null. Because it lies outside the
     * 0..1 range of frame fractions, it can be told apart from them.
     */
    public static float startProgress = 100;
    /**
     * Final value of the encoding phase. It is emitted once the MP4 is finished, and
     * onEncodeProgress compares against it to know the cached frames can be deleted.
     */
    public static float endProgress = 300;
    public static String logTag = VideoGenerator.class.getSimpleName();

    public static Observable<Pair<Boolean, Float>> generateSlideshow(TemplateEntity tpl,
                                                              File destMp4) {
        // Observable.create runs runSlideshow on whatever thread subscribes, so rendering and
        // encoding block that thread unless the caller adds a scheduler.
        return Observable.create((ObservableOnSubscribe<Pair<Boolean, Float>>) emitter -> runSlideshow(tpl, destMp4, emitter));
    }

    // Emits (true, progress) while frames are rendered, then (false, progress) while encoding.
    private static void runSlideshow(TemplateEntity tpl, File destMp4, ObservableEmitter
            emitter) {

        if (null == tpl || null == tpl.items) {
            emitter.onNext(new Pair<>(true, startProgress));
            return;
        }
        Context ctx = FuiApplication.getInstance();
        int size = VideoItemSizes.frameSize;
        // The photo fills 80% of the frame and is centred. For example, size 1000 gives vSize 800
        // and shift 100, leaving a 100-pixel margin on each side.
        int vSize = (int) (size * 0.8);
        int shift = (size - vSize) / 2;
        ImageView imageView = new ImageView(ctx);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.layout(0, 0, vSize, vSize);
        imageView.setTag(ViewCapture.IGNORE_TAG);
        List<File> imageFiles = new ArrayList<>();

        Bitmap bgBitmap = BitmapFactory.decodeResource(ctx
                .getResources(), tpl.bg);

        // The scales stretch the background to exactly size by size, independently on each axis.
        // For example, a 500x400 resource with size 1000 scales by 2.0 and 2.5.
        float scaleW = 1.0f * size / bgBitmap.getWidth();
        float scaleH = 1.0f * size / bgBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        long begin = System.currentTimeMillis();
        Logger.log(logTag, "Will do: %s", tpl.items.size());
        for (int i = 0, length = tpl.items.size(); i < length; i++) {
            Uri item = tpl.items.get(i);
            // A null Uri is skipped but still counted in length, so progress fractions stay
            // relative to the full list.
            if (item != null) {
                imageView.setImageURI(item);
                Bitmap bitmap = ViewCapture.createBitmapSafe(size, size, Bitmap
                        .Config.RGB_565, 1);
                Canvas canvas = new Canvas(bitmap);

                Bitmap bmp = ViewCapture.captureScaled(imageView, 1);
                FrameRenderer.drawBitmapAtDefault(canvas, bmp, shift, shift);
                // The background is drawn after the photo, so it lies on top of it.
                FrameRenderer.drawBitmapMatrixDefault(canvas, bgBitmap, matrix);

                File file = new File(ctx.getCacheDir(), DateUtil.nowCompact() +
                        "_" + item.hashCode());
                FileUtils.createFileIfMissing(file);
                Logger.log(logTag, "Save to %s, %d, %d:", file, bitmap
                        .getWidth(), bitmap.getHeight());
                ImageBundle bundle = ImageSaver.saveBitmapToFile(file, bitmap);
                // Only frames that were actually saved are passed to the encoder. A failed save
                // simply shortens the video.
                if (null != bundle) {
                    imageFiles.add(bundle.getFile());
                }
                ImageUtils.recycleBitmapArray(bitmap);
                // Progress runs from 0/length up to (length-1)/length, so the rendering phase
                // never reports a full 1.0.
                emitter.onNext(new Pair<>(true, ((float) i / length)));
            }
        }
        long end = System.currentTimeMillis();
        Logger.log(logTag, "Generate frame in %s:", end - begin);
        ImageUtils.recycleBitmapArray(bgBitmap);
        // Encoding starts only after every frame is on disk. It runs synchronously on this thread,
        // and its values are forwarded with the flag false.
        encodeMp4Observable(imageFiles, destMp4).subscribe(
                (Consumer<Float>) param -> onEncodeProgress(imageFiles,
                        end, emitter, param),
                (Consumer<Throwable>) error -> onEncodeError(imageFiles, emitter, error));
    }

    private static void onEncodeProgress(List<File> imageFiles, long end,
                                         ObservableEmitter emitter, Float param) {
        // Float is unboxed for this comparison. Only the endProgress value, emitted after
        // encoder.finish(), triggers deletion of the cached frames.
        if (param == endProgress) {
            FileUtils.deleteFiles(imageFiles);
            long endTime = System.currentTimeMillis();
            Logger.log(logTag, "Generate mp4 in %s:", endTime - end);
        }
        emitter.onNext(new Pair<>(false, param));
    }

    private static void onEncodeError(List<File> imageFiles, ObservableEmitter emitter,
                                      Throwable error) {
        // The frame files are removed before the error reaches the outer subscriber, so a failed
        // encode leaves no cached frames behind.
        FileUtils.deleteFiles(imageFiles);
        emitter.onError(error);
        UiHelper.reportError(error);
    }

    private static Observable<Float> encodeMp4Observable(List<File> fileList, File
            destFile) {
        // An IOException thrown inside encodeImages reaches the subscriber through onError, which
        // calls onEncodeError.
        return Observable.create((ObservableOnSubscribe<Float>) emitter -> encodeImages(destFile, fileList, emitter));
    }

    // Emits the fraction of encoded images, then endProgress once the file is written.
    private static void encodeImages(File destFile, List<File> fileList, ObservableEmitter
            emitter) throws IOException {
        // The 5 becomes the track timescale. Each packet has duration 1, so every image lasts a
        // fifth of a second, and 10 images give two seconds of video.
        BitmapSequenceEncoder encoder = new BitmapSequenceEncoder(destFile, 5);
        int length = fileList.size();
        for (int i = 0; i < length; i++) {
            File file = fileList.get(i);
            // Missing or empty files and undecodable bitmaps are skipped with a log line. They
            // produce no frame, but they still count toward the progress fraction.
            if (!FileUtils.isNonEmptyFile(file)) {
                Logger.log(logTag, " lost image %d", i);
                continue;
            }

            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (!ImageUtils.isValidBitmap(bmp)) {
                Logger.log(logTag, " lost bitmap %d", i);
                continue;
            }

            encoder.encodeImage(bmp);
            ImageUtils.recycleBitmapArray(bmp);
            Logger.log(logTag, "encode index %d, w: %d, h: %d ", i, bmp
                    .getWidth(), bmp.getHeight());

            emitter.onNext(((float) i / length));
        }
        // finish() writes the sample entry and closes the output, so it must come after the last
        // frame before the file is playable.
        encoder.finish();
        Logger.log(logTag, "Finish %s.", destFile);
        emitter.onNext(endProgress);

    }

    public static File createOutputFile() {
        // Names the file after the current time inside the application's directory and makes sure
        // it exists before returning it.
        File outFile = new File(FilePaths.getFuiDir(FuiApplication.getInstance
                ()), DateUtil.nowCompact() + ".mp4");
        FileUtils.ensureFileExists(outFile);
        return outFile;
    }

    public static List<SampleVideo> getSongs() {
        List<SampleVideo> demoArray = new ArrayList<>();
        // Each index is read before its add, so the songs are numbered 0 to 5 in list order.
        demoArray.add(new SampleVideo(R.raw.xiatiandefeng,
                "夏天的风", demoArray.size()));
        demoArray.add(new SampleVideo(R.raw.lunxian, "沦陷", demoArray.size()));
        demoArray.add(new SampleVideo(R.raw.haishihuixiangni, "还是会想你",
                demoArray.size()));
        demoArray.add(new SampleVideo(R.raw.daiwoquzhaoyeshenghuo, "带我去看夜生活",
                demoArray.size()));
        demoArray.add(new SampleVideo(R.raw.aijiuyigezi, "爱就一个字",
                demoArray.size()));
        demoArray.add(new SampleVideo(R.raw.zuiai, "最爱", demoArray.size()));
        return demoArray;
    }


    public static List<TemplateEntity> getTemplates(List<Uri> uriList) {
        List<TemplateEntity> demoArray = new ArrayList<>();
        // All eight templates share the same uriList instance and differ only in their background
        // resource. Their indices run from 0 to 7.
        demoArray.add(new TemplateEntity(R.drawable.vc1_31_5817, uriList,
                demoArray.size()));
        demoArray.add(new TemplateEntity(R.drawable.vdh1_37_5810, uriList,
                demoArray.size()));
        demoArray.add(new TemplateEntity(R.drawable.vt2_33_5840, uriList,
                demoArray.size()));
        demoArray.add(new TemplateEntity(R.drawable.vdh2_38_5843, uriList,
                demoArray.size()));
        demoArray.add(new TemplateEntity(R.drawable.vpc3_41_5846, uriList,
                demoArray.size()));
        demoArray.add(new TemplateEntity(R.drawable.vpc1_42_5845, uriList,
                demoArray.size()));
        demoArray.add(new TemplateEntity(R.drawable.vs1_39_5847, uriList,
                demoArray.size()));
        demoArray.add(new TemplateEntity(R.drawable.vwb1_40_5850, uriList,
                demoArray.size()));
        return demoArray;

    }

    public static boolean addAudioToVideo(File videoFile, File audioFile, File
            outFile) {
        boolean result = false;
        // Returns false without touching any file if an argument is null or either input is
        // missing.
        if (null != videoFile && null != audioFile && null != outFile
                && videoFile.exists() && audioFile.exists()) {
            result = muxAudioIntoFile(videoFile.getAbsolutePath(), audioFile
                    .getAbsolutePath(), outFile.getAbsolutePath());
        }
        return result;
    }

    private static boolean muxAudioIntoFile(String videoFilePath, String
            audioFilePath, String outputFilePath) {


        Logger.log(logTag, "v %s add a %s, to %s", videoFilePath, audioFilePath,
                outputFilePath);
        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        MediaMuxer muxer = null;
        try {
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(videoFilePath);
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioFilePath);
            muxer = new MediaMuxer(outputFilePath, MediaMuxer
                    .OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Only track 0 of each input is copied. Both tracks must be added before
            // muxer.start().
            videoExtractor.selectTrack(0);
            MediaFormat videoFormat = videoExtractor.getTrackFormat(0);
            int videoTrack = muxer.addTrack(videoFormat);
            audioExtractor.selectTrack(0);
            MediaFormat audioFormat = audioExtractor.getTrackFormat(0);
            int audioTrack = muxer.addTrack(audioFormat);

            // Each buffer holds 262144 bytes, and samples are read into it starting at the offset
            // of 100 set below.
            ByteBuffer videoBuffer = ByteBuffer.allocate(1 << 18);
            ByteBuffer audioBuffer = ByteBuffer.allocate(1 << 18);

            MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
            MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();

            // Both extractors start from their first sync sample, so the two tracks begin together
            // at time zero.
            videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

            muxer.start();

            // The outer loop body runs once and ends at the break. All video samples are written
            // first, then all audio samples, and the muxer orders them by their timestamps.
            while (true) {
                boolean sawEOS = false;
                while (!sawEOS) {

                    videoBufferInfo.offset = 100;
                    videoBufferInfo.size = videoExtractor.readSampleData
                            (videoBuffer, videoBufferInfo.offset);

                    // readSampleData returns a negative size at the end of the track.
                    // audioBufferInfo.size is still 0 here, so only the video read decides when
                    // this loop stops.
                    if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                        sawEOS = true;
                        videoBufferInfo.size = 0;

                    } else {
                        videoBufferInfo.presentationTimeUs = videoExtractor
                                .getSampleTime();
                        videoBufferInfo.flags = videoExtractor
                                .getSampleFlags();
                        muxer.writeSampleData(videoTrack, videoBuffer,
                                videoBufferInfo);
                        videoExtractor.advance();


                    }
                }

                boolean sawEOS2 = false;
                while (!sawEOS2) {

                    audioBufferInfo.offset = 100;
                    audioBufferInfo.size = audioExtractor.readSampleData
                            (audioBuffer, audioBufferInfo.offset);

                    // The video size was reset to 0 when the first loop ended, so only the audio
                    // read ends this loop.
                    if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                        sawEOS2 = true;
                        audioBufferInfo.size = 0;
                    } else {
                        audioBufferInfo.presentationTimeUs = audioExtractor
                                .getSampleTime();
                        audioBufferInfo.flags = audioExtractor
                                .getSampleFlags();
                        muxer.writeSampleData(audioTrack, audioBuffer,
                                audioBufferInfo);
                        audioExtractor.advance();


                    }
                }
                break;
            }

            // stop() finalises the MP4 and must precede release(). Both extractors are released
            // afterwards.
            muxer.stop();
            muxer.release();
            videoExtractor.release();
            audioExtractor.release();

            return true;

        } catch (Exception e) {
            Logger.logError(logTag, e, "");
            // Only the objects created before the failure are released. A failing muxer.release()
            // is logged instead of propagated, so the method still returns false.
            if (null != videoExtractor) {
                videoExtractor.release();
            }
            if (null != audioExtractor) {
                audioExtractor.release();
            }
            if (null != muxer) {
                try {
                    muxer.release();
                } catch (Exception releaseError) {
                    Logger.logError(logTag, releaseError, "");
                }
            }
        }

        return false;
    }


}
