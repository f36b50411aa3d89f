/*
 * Lets the user edit a collage of the photo paths passed in EXTRA_PICTURES, using the layout type
 * and theme from EXTRA_TYPE and EXTRA_THEME. onCreate builds the layout through
 * PuzzleType.layoutFor, configures the PuzzleView from the static PuzzleSettings values, and
 * starts loadPieces. loadPieces decodes every photo asynchronously, hands the bitmaps to the view
 * only after all of them have loaded, and then the layout thumbnails are filled. Ruler, colour bar
 * and ratio choices are written back into the static PuzzleSettings as well as applied to the
 * view. Removed paths accumulate under delete_image on this activity's own intent, which finish
 * returns to the picker with RESULT_OK.
 */
package com.privetra.fui.bz.puzzle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetra.activity.SlideAnimActivity;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.tool.ImageUtils;
import com.privetra.common.util.ActivityUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.toast.ToastUtils;
import com.privetra.common.widget.ColorSeekBar;
import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.main.ImageBundle;
import com.privetra.fui.bz.gallery.GalleryActivity;
import com.privetra.fui.utils.FilePaths;
import com.privetra.fui.utils.feedback.FeedbackReporter;
import com.privetra.fui.utils.image.ImageSaver;
import com.privetra.fui.utils.image.PicassoHolder;
import com.privetra.localoger.ViewTracker;
import com.privetra.picasso.Callback;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.privetra.track.analytics.EventTracker;
import com.privetra.w_puzzle.PuzzleLayout;
import com.privetra.w_puzzle.PuzzlePiece;
import com.privetra.w_puzzle.PuzzleSettings;
import com.privetra.w_puzzle.PuzzleView;
import com.privetra.w_puzzle.SquarePuzzleView;
import com.privetra.w_puzzle.layout.SquareLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PuzzleProcessActivity extends SlideAnimActivity implements View.OnClickListener,
        PuzzleAdapter.PuzzleListener {

    /**
     * Extra keys read in onCreate; the picker fills them in onPuzzleChosen.
     */
    public static final String EXTRA_PICTURES = "photo_path";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_THEME = "theme_id";

    /**
     * Per-instance flag, so the piece hint toast shows once for each opening of this screen.
     */
    private boolean hintShown;
    /**
     * A removed piece also removes its path from this list, and the layout is then rebuilt for the
     * new size.
     */
    private List<String> photoPaths;
    private PuzzleLayout layout;
    private PuzzleView puzzleView;
    private RulerView rulerView;
    private RatioView ratioView;
    private ColorSeekBar colorSeekBar;
    private PuzzleAdapter adapter;

    // 1: ruler edits the piece padding, 2: ruler edits the piece radian
    private int mode = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_process);
        setTitle(R.string.puzzle_short);

        photoPaths = getIntent().getStringArrayListExtra(EXTRA_PICTURES);
        // Without the pictures extra, the screen reports the problem and closes. finish still
        // returns RESULT_OK, but with no delete_image list, so the picker returns early.
        if (photoPaths == null) {
            FeedbackReporter.report("Pz image null.");
            finish();
            return;
        }

        // Both default to 0 when the extra is absent.
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        // Must run before setupPuzzleViews, which passes layout to the puzzle view.
        createLayout(type, theme);

        setupPuzzleViews();

        EventTracker.track(this, ButtonType.PProcess);

        loadPieces(this::refreshPiecesAfterLoad);
    }

    /**
     * Fills the thumbnail strip from the bitmaps the view now holds, with the layout type chosen
     * from how many there are.
     */
    private void refreshPiecesAfterLoad() {
        Map<String, Bitmap> pieces = puzzleView.getPieceBitmaps();
        int type = PuzzleType.typeForCount(pieces.size());
        adapter.setItems(type, pieces);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPuzzleChosen(PuzzleLayout puzzle, int theme) {
        // Switching layout keeps the same photos: the new layout is built for the current photo
        // count and the pieces are reloaded into it.
        createLayout(puzzle instanceof SquareLayout ? PuzzleType.SQUARE : PuzzleType.FREE, theme);
        puzzleView.setPuzzleLayout(layout);
        loadPieces(this::refreshPiecesAfterChoose);
    }

    @Override
    public void onLoadingChanged(boolean visible) {
        // do nothing
    }

    private void refreshPiecesAfterChoose() {
        Map<String, Bitmap> pieces = puzzleView.getPieceBitmaps();
        int type = PuzzleType.typeForCount(pieces.size());
        adapter.setItems(type, pieces);
    }

    /**
     * Each call builds its own result map and decodes every path again, as a square the size of
     * the shorter screen side in RGB_565.
     */
    private void loadPieces(OnLoadedListener listener) {
        if (photoPaths == null) {
            return;
        }
        // A TreeMap orders the bitmaps by path string, so setPieceBitmaps and the cycling below
        // see them in that order rather than in photoPaths order.
        Map<String, Bitmap> loaded = new TreeMap<>();
        final int count = photoPaths.size();
        final int width = Math.min(DisplayUtil.screenHeight, DisplayUtil.screenWidth);
        for (int i = 0; i < count; i ++) {
            final String path = photoPaths.get(i);
            ImageView imageView = new ImageView(this);
            PicassoHolder.picasso.load(path)
                    .placeholder(R.drawable.lib_gallery_image_loading)
                    .resize(width, width)
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                            if (!ImageUtils.isValidBitmap(bitmap)) {
                                Logger.log(TAG, "invalid");
                                return;
                            }
                            loaded.put(path, bitmap);
                            // Completion is detected by map size. If any load fails or is invalid,
                            // the pieces are never set and the listener never runs; duplicate
                            // paths share one key and likewise keep the size below count.
                            if (loaded.size() == count) {
                                // When the layout has more pieces than photos, addPiece runs once
                                // per piece, taking the loaded bitmaps in turn.
                                if (photoPaths.size() < layout.getPieceCount()) {
                                    List<Map.Entry<String, Bitmap>> entries = new ArrayList<>(loaded.entrySet());
                                    // Example: 2 photos in a 4-piece layout add entries 0, 1, 0, 1
                                    // through j % 2.
                                    for (int j = 0; j < layout.getPieceCount(); j ++) {
                                        Map.Entry<String, Bitmap> entry = entries.get(j % entries.size());
                                        puzzleView.addPiece(entry.getValue(), entry.getKey());
                                    }
                                } else {
                                    // With at least as many photos as pieces, the whole map is
                                    // handed over in one call.
                                    puzzleView.setPieceBitmaps(loaded);
                                }

                                if (listener != null) {
                                    listener.onLoaded();
                                }
                            }

                        }

                        @Override
                        public void onError() {
                            Logger.log(TAG, "error");
                        }
                    });
        }
    }

    private void setupPuzzleViews() {
        puzzleView = findViewById(R.id.puzzle_view);
        rulerView = findViewById(R.id.rulerView);
        ratioView = findViewById(R.id.ratio);
        colorSeekBar = findViewById(R.id.color_seek);

        puzzleView.setTouchEnable(true);
        // setup the puzzle view
        puzzleView.setPuzzleLayout(layout);
        // The initial look comes from the static PuzzleSettings, so values changed on an earlier
        // visit carry over.
        puzzleView.setSelectedLineColor(PuzzleSettings.lineColor);
        puzzleView.setHandleBarColor(PuzzleSettings.lineColor);
        puzzleView.setPiecePadding(PuzzleSettings.piecePadding);
        puzzleView.setBackgroundColor(PuzzleSettings.backgroundColor);
        puzzleView.setPieceRadian(PuzzleSettings.pieceRadian);
        puzzleView.setAnimateDuration(PuzzleSettings.animateDuration);
        puzzleView.setOnPieceSelectedListener(this::onPieceSelected);

        colorSeekBar.setOnColorChangeListener(this::onColorChanged);

        ViewUtil.setClickListeners(this, this, R.id.btn_add, R.id.btn_remove, R.id.btn_rotate,
                R.id.btn_flip_horizontal, R.id.btn_flip_vertical, R.id.btn_border
                , R.id.btn_corner, R.id.btn_ratio);
        // The width-height factor is applied later through postTask instead of inline.
        postTask(this::applyWidthHeightFactor);
        ((RatioView) findViewById(R.id.ratio)).setCallback(ratio -> setRatio(ratio));

        // The ruler starts in padding mode, matching mode 1, with its value taken from the view's
        // current padding.
        rulerView.setMinScale(0);
        rulerView.setMaxScale(PuzzleSettings.maxScale);
        rulerView.setValue(puzzleView.getPiecePadding());
        rulerView.setOnChooseResultListener(new RulerView.ResultListener() {
            @Override
            public void onChanging(String value) {
            }

            @Override
            public void onResult(String value) {
                // Float.parseFloat throws NumberFormatException on a non-numeric string. Mode 1
                // stores and applies padding and mode 2 the radian; any other mode value leaves
                // both unchanged.
                float v = Float.parseFloat(value);
                switch (mode) {
                    case 1:
                        PuzzleSettings.piecePadding = v;
                        puzzleView.setPiecePadding(v);
                        break;
                    case 2:
                        PuzzleSettings.pieceRadian = v;
                        puzzleView.setPieceRadian(v);
                        break;
                }
            }
        });

        RecyclerView thumbnails = findViewById(R.id.puzzle_list);
        adapter = new PuzzleAdapter();
        thumbnails.setAdapter(adapter);
        thumbnails.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        thumbnails.setHasFixedSize(true);
        adapter.setPuzzleListener(this);
    }

    private void onPieceSelected(PuzzlePiece piece, int index) {
        if (!hintShown) {
            ToastUtils.show(this, R.string.puzzle_process_hint);
            hintShown = true;
        }
    }

    /**
     * Prepare events are only logged; a colour is stored and applied only when neither stroke nor
     * prepare is set.
     */
    private void onColorChanged(int colorId, boolean stroke, boolean prepare, int alpha, int color) {
        if (prepare) {
            logMessage("c:" + color);
        }
        if (!stroke && !prepare) {
            PuzzleSettings.backgroundColor = color;
            puzzleView.setBackgroundColor(color);
        }
    }

    /**
     * puzzle_view must be a SquarePuzzleView, or this cast throws ClassCastException.
     */
    private void applyWidthHeightFactor() {
        ((SquarePuzzleView) puzzleView).setWidthHeightFactor(PuzzleSettings.widthHeightFactor);
    }

    /**
     * Negative ratios are ignored. Otherwise the width-to-height factor is stored in
     * PuzzleSettings and applied; for example, 16:9 from RatioView gives about 1.78.
     */
    private void setRatio(float ratio) {
        if (ratio < 0) {
            return;
        }
        PuzzleSettings.widthHeightFactor = ratio;
        ((SquarePuzzleView) puzzleView).setWidthHeightFactor(ratio);
    }

    /**
     * Reads photoPaths.size(), so photoPaths must be non-null and, after a removal, already
     * updated.
     */
    private void createLayout(int type, int theme) {
        layout = PuzzleType.layoutFor(type, photoPaths.size(), theme);
    }

    @Override
    public void onClick(View listener) {
        if (listener == null) {
            return;
        }
        // Every click is logged first. The action code chosen below is sent to EventTracker after
        // the switch and stays -1 for an id not handled there.
        logMessage(ViewTracker.extractViewId(listener.toString()));
        int action = -1;
        switch (listener.getId()) {
            case R.id.btn_rotate:
                action = 2016;
                if (!puzzleView.rotate(90)) {
                    showNotHandling();
                }
                break;
            // Removing needs at least two photos; with fewer, the toast shows and the method
            // returns before the click is tracked.
            case R.id.btn_remove:
                action = 2017;
                if (photoPaths == null
                        || photoPaths.size() < 2) {
                    ToastUtils.show(R.string.puzzle_cannot_delete);
                    return;
                }
                // Without a selected piece there is no path to remove.
                String path = puzzleView.getSelectedPiecePath();
                if (TextUtils.isEmpty(path)) {
                    showNotHandling();
                    break;
                }
                // List.remove(Object) drops only the first matching path.
                photoPaths.remove(path);
                // update to picker
                ArrayList<String> deleted = getIntent().getStringArrayListExtra("delete_image");
                // A new list is started on the first removal. The list is then extended and stored
                // back on the intent, so successive removals accumulate for the picker.
                if (deleted == null) {
                    deleted = new ArrayList<>();
                }
                deleted.add(path);
                getIntent().putStringArrayListExtra("delete_image", deleted);
                // re layout
                List<Integer> warning = Arrays.asList(5, 6, 8, 9);
                // After a removal, 5, 6, 8 or 9 photos get a FREE layout and every other count
                // gets SQUARE, always with theme 0; removing one of 7 leaves 6, which is FREE.
                int type = warning.contains(photoPaths.size()) ? PuzzleType.FREE : PuzzleType.SQUARE;
                createLayout(type, 0);
                puzzleView.setPuzzleLayout(layout);
                // load new
                loadPieces(this::refreshPiecesAfterRemove);
                break;
            case R.id.btn_flip_horizontal:
                action = 2014;
                if (!puzzleView.flipHorizontal()) {
                    showNotHandling();
                }
                break;
            case R.id.btn_flip_vertical:
                action = 2015;
                if (!puzzleView.flipVertical()) {
                    showNotHandling();
                }
                break;
            case R.id.btn_ratio:
                action = 2011;
                colorSeekBar.setVisibility(View.INVISIBLE);
                ratioView.setVisibility(View.VISIBLE);
                rulerView.setVisibility(View.INVISIBLE);
                break;
            // Corner mode makes the ruler edit the radian with its own maximum, starting from the
            // view's current radian.
            case R.id.btn_corner:
                action = 2012;
                rulerView.setVisibility(View.VISIBLE);
                ratioView.setVisibility(View.GONE);
                colorSeekBar.setVisibility(View.INVISIBLE);
                mode = 2;
                rulerView.setMaxScale(PuzzleSettings.cornerMaxScale);
                rulerView.setValue(puzzleView.getPieceRadian());
                break;
            // Border mode shows both the ruler, for padding, and the colour bar, for the
            // background.
            case R.id.btn_border:
                action = 2013;
                rulerView.setVisibility(View.VISIBLE);
                colorSeekBar.setVisibility(View.VISIBLE);
                ratioView.setVisibility(View.GONE);
                mode = 1;
                rulerView.setMaxScale(PuzzleSettings.maxScale);
                rulerView.setValue(puzzleView.getPiecePadding());
                break;
            // Adding goes back to the picker, since finish returns the current result there.
            case R.id.btn_add:
                action = 2010;
                finish();
                break;
        }
        EventTracker.track(this, action);
    }

    private void refreshPiecesAfterRemove() {
        Map<String, Bitmap> pieces = puzzleView.getPieceBitmaps();
        int type = PuzzleType.typeForCount(pieces.size());
        adapter.setItems(type, pieces);
    }

    private void showNotHandling() {
        ToastUtils.show(R.string.puzzle_not_handling);
    }

    /**
     * Every exit through finish returns RESULT_OK with this activity's intent, so the picker
     * receives delete_image whenever anything was removed.
     */
    @Override
    public void finish() {
        setResult(RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    protected boolean onHomeAction(View v) {
        EventTracker.track(this, ButtonType.PBack);
        finish();
        return false;
    }

    /**
     * Clears the piece selection, captures the view at scale 2 and passes the bitmap to
     * ImageSaver.saveMosaic, which calls saveAndOpenGallery with the saved bundle. A null capture
     * returns false.
     */
    @Override
    protected boolean onMoreAction(View v) {
        EventTracker.track(this, ButtonType.PSave);
        puzzleView.clearSelection();
        puzzleView.invalidate();
        Bitmap bitmap = ViewCapture.captureWithScale(puzzleView, 2);
        if (bitmap == null) {
            return false;
        }
        ImageSaver.saveMosaic(this, (ViewGroup) puzzleView.getParent(), Color.RED, bitmap,
                bundle -> saveAndOpenGallery(bitmap, bundle)
        );
        return true;
    }

    @Override
    protected int getHomeIconResId() {
        return R.drawable.ic_v_arrow_back;
    }

    /**
     * The captured bitmap is recycled after the scan, so it must not be used past that point. A
     * null bundle or a null gallery intent returns false.
     */
    private boolean saveAndOpenGallery(Bitmap bitmap, ImageBundle data) {
        if (data == null) {
            return false;
        }
        // update gallery
        ActivityUtils.scanFile(this, data.getFile());
        // gc
        ImageUtils.recycleBitmapArray(bitmap);
        // hint
        ToastUtils.showMessage(String.format(getString(R.string.stamp_saved_hint),
                " " +FilePaths.getFuiDir(this)));
        // next to the gallery
        Intent intent = GalleryActivity.createIntent(this, "");
        if (intent == null) {
            return false;
        }
        intent.putExtra("gallery_recovery_last_image", true);
        startActivity(intent);
        return true;
    }

    private static final String TAG = "PuzzleProcessActivity";

    /**
     * Called by loadPieces once every photo of that call has loaded and been given to the view.
     */
    interface OnLoadedListener {
        void onLoaded();
    }
}
