/*
 * Renders one editable day card for an Entity: a title field, a category dot, a target date line,
 * a TextSwitcher showing the day offset and an optional background image. setEntity must be called
 * before the other public methods, which read the entity and write title, category, target,
 * colors, switcher color and background straight back into it. Taps go through onCardClicked,
 * which opens the date and category pickers. Picked images go through onImagePicked, which decodes
 * a scaled copy and drives a BgAdjustDialog whose result is saved as a file named for the entity
 * id. Palette steps recolor the card and notify the ColorChangeListener.
 */
package com.privetra.days.day;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetra.blur.blurview.util.BlurHelper;
import com.privetra.common.image.BitmapLoader;
import com.privetra.common.image.BitmapSaver;
import com.privetra.common.image.BitmapUtils;
import com.privetra.common.image.ColorUtils;
import com.privetra.common.image.DateUtil;
import com.privetra.common.image.UriResolver;
import com.privetra.common.image.ViewCapture;
import com.privetra.common.util.AppUtils;
import com.privetra.common.util.DisplayUtil;
import com.privetra.common.util.FileUtils;
import com.privetra.common.util.ViewUtil;
import com.privetra.common.util.ui.ToastUtils;
import com.privetra.days.DayFiles;
import com.privetra.days.DayHelper;
import com.privetra.days.R;
import com.privetra.days.palette.ColorRotator;
import com.privetra.days.category.Category;
import com.privetra.days.category.CategoryDialog;
import com.privetra.days.entity.Entity;
import com.privetra.days.widget.shadow.ShadowDrawables;
import com.privetra.track.ButtonType;
import com.privetra.track.Logger;
import com.ycuwq.datepicker.date.DatePickerDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DayView extends LinearLayout {
	private final String tag = DayView.class.getSimpleName();

	private TextSwitcher switcher;
	private View switcherParent;
	private TextView targetText;
	private View targetParent;
	private ImageView switcherImage;
	private TextView categoryDot;

	private View titleBg;
	private EditText titleEdit;
	/**
	 * Hidden view that takes focus when title editing ends, so the EditText loses focus and the
	 * keyboard can close.
	 */
	private TextView fakeFocus;
	private TextView ingText;

	/**
	 * Border width shared by the shadow drawables of the three card sections.
	 */
	public final static int bgBorderWidth = DisplayUtil.dpToPx(3);
	private final float bgCornerRadius = DisplayUtil.dpToPx(9);

	/**
	 * Stepped by setPalette; each step yields a color list whose entries 0, 1 and 3 serve as
	 * background, border accent and text color.
	 */
	private final ColorRotator colorPalette = new ColorRotator();

	private DatePickerDialogFragment datePicker;
	private Entity entity;
	private ColorChangeListener colorListener;

	public DayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.day_card, this);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		bindViews();
	}

	private void bindViews() {
		titleEdit = findViewById(R.id.title_content);
		this.ingText = findViewById(R.id.ing_ed);
		titleBg = findViewById(R.id.title_bg);
		fakeFocus = findViewById(R.id.fake);
		switcherImage = findViewById(R.id.switcher_image);
		categoryDot = findViewById(R.id.category_dot);
		switcher = findViewById(R.id.switcher);
		switcherParent = findViewById(R.id.switcher_parent);
		targetParent = findViewById(R.id.target_parent);
		targetText = findViewById(R.id.target);

		titleEdit.setOnFocusChangeListener(this::onTitleFocusChanged);
	}

	/**
	 * Opens the keyboard on focus and clears the default title so the user types into an empty
	 * field; finishTitleEdit handles the end of editing.
	 */
	private void onTitleFocusChanged(View view, boolean hasFocus) {
		if (!hasFocus) {
			return;
		}

		AppUtils.showKeyboard(getContext(), titleEdit);
		if (DayHelper.defaultCardTitle.equals(getEventTitle())) {
			titleEdit.setText("");
		}
	}

	private String getEventTitle() {
		return titleEdit.getText().toString().trim();
	}

	/**
	 * @return True for a title getting focused, otherwise return false
	 */
	public boolean finishTitleEdit() {
		// Focus is read before it is moved away, so the result tells callers whether this call
		// actually ended an edit.
		boolean hasFocus = titleEdit.hasFocus();
		// An empty or whitespace-only title is replaced with the default, which is the same text
		// that gaining focus clears.
		if (TextUtils.isEmpty(getEventTitle())) {
			titleEdit.setText(DayHelper.defaultCardTitle);
		}
		fakeFocus.requestFocus();
		titleEdit.clearFocus();
		AppUtils.hideKeyboard(getContext(), titleEdit);
		return hasFocus;
	}

	public Entity getEntity() {
		// This is the only place the trimmed title is copied into the entity, so it must be called
		// for title edits to be kept.
		entity.title = getEventTitle();
		Logger.debug(tag, "Back: %s", entity);
		return entity;
	}

	public int getTitleBgColor() {
		// Falls back to magenta when no colors were stored.
		if (entity.bgColors == null || entity.bgColors.length < 1) {
			return Color.MAGENTA;
		}
		return entity.bgColors[0];
	}

	public void setEntity(Entity entity, ColorChangeListener colorListener) {
		Logger.debug(tag, "Initial: %s", entity);
		this.entity = entity;
		this.colorListener = colorListener;
		updateViews();
	}

	/**
	 * Every branch except the title tap first ends any open title edit. When that reports the
	 * title had focus, the tap only closes the editor and does nothing else.
	 */
	public void onCardClicked(View view) {
		if (view == null) {
			return;
		}

		int viewId = view.getId();
		if (viewId == R.id.title_bg) {
			DayHelper.trackButton(ButtonType.DCITitle);

			titleEdit.requestFocus();
		} else if (viewId == R.id.switcher) {
			DayHelper.trackButton(ButtonType.DCISwitcher);

			if (finishTitleEdit()) {
				return;
			}

			updateSwitcher();
		} else if (viewId == R.id.target_parent) {
			DayHelper.trackButton(ButtonType.DCITarget);

			if (finishTitleEdit()) {
				return;
			}

			datePicker = new DatePickerDialogFragment();
			datePicker.setOnInitListener((picker) -> configureDatePicker(picker));
			// The context is cast to Activity, so this view must be hosted directly by an
			// Activity.
			datePicker.show(((Activity) getContext()).getFragmentManager(), "data_picker");
		} else if (viewId == R.id.category_dot_parent) {
			DayHelper.trackButton(ButtonType.DCICategory);

			if (finishTitleEdit()) {
				return;
			}

			CategoryDialog categoryDialog = new CategoryDialog();
			categoryDialog.setListener(category -> onCategoryPicked(category));
			categoryDialog.show(((Activity) getContext()).getFragmentManager(), "category_picker");
		}
	}

	/**
	 * Runs once the picker is ready. It bounds the selectable range, preselects the entity's
	 * current target and routes the chosen date to setTargetDate, while scroll events go to a
	 * no-op.
	 */
	private void configureDatePicker(DatePickerDialogFragment picker) {
		picker.setMaxDate(143525318400000L);
		picker.setMinDate(-20688662400000L);
		int[] ymd = DayHelper.toYearMonthDay(entity.target);
		picker.setSelectedDate(ymd[0], ymd[1], ymd[2]);
		picker.setOnDateScrollListener((isLargeYear, ymY, month, prev) -> ignoreDateChange(isLargeYear, ymY, month, prev));
		picker.setOnDateChooseListener((year, month, day) -> onDateChanged(year, month, day));
	}

	private static void ignoreDateChange(boolean isLargeYear, int ymY, int month, int prev) {
	}

	private void onDateChanged(int year, int month, int day) {
		setTargetDate(year, month, day);
	}

	private void onCategoryPicked(Category category) {
		// Stores the picked id and color directly, without looking the color up again.
		ToastUtils.show(category.name);
		setCategory(category.id, category.color);
	}

	/**
	 * Pushes every entity field into the views. bgColors is read as background, text and border
	 * accent, the order saveColors writes, and must hold at least three entries.
	 */
	private void updateViews() {
		fillTitle();

		setCategoryId(entity.category);

		int[] ymd = DayHelper.toYearMonthDay(entity.target);
		setTargetDate(ymd[0], ymd[1], ymd[2]);

		switcher.setTextColor(entity.switcherColor);

		String bg = entity.bg;
		switcherImage.setImageURI(bg == null ? null : Uri.parse(bg));

		applyColors(entity.bgColors[0], entity.bgColors[1], entity.bgColors[2]);
	}

	private void fillTitle() {
		titleEdit.setText(entity.title);
		ViewUtil.moveCursorToEnd(titleEdit);
	}

	public void setCategoryId(long categoryId) {
		// Looks the color up from the id through CategoryDialog before storing both.
		setCategory(categoryId, CategoryDialog.colorOf(getContext(), categoryId));
	}

	private void setCategory(long categoryId, int color) {
		entity.category = categoryId;
		categoryDot.setBackground(ViewUtil.createCircleDrawable(color));
	}

	/**
	 * Recomputes entity.target from the picked fields, then rebuilds the date line (prefix,
	 * unpadded year-month-day, weekday name), the suffix text and the switcher value. One now is
	 * used for both the millis and the day offset, so the two agree.
	 */
	private void setTargetDate(int year, int month, int day) {
		String yyyyMmDd = year + "-" + month + "-" + day;
		long now = System.currentTimeMillis();
		entity.target = DayHelper.dateToMillis(yyyyMmDd, now);
		targetText.setText(DayHelper.preTitle(getContext(), entity.target) + ": " + yyyyMmDd + " " + DayHelper.weekDays[DateUtil.dayOfWeek(entity.target)]);

		ingText.setText("·" + DayHelper.postTitle(getContext(), entity.target));

		int days = getDayOffset(now);
		switcher.setValue(days);
	}

	/**
	 * Shows the current offset in the other form, toggling between a plain day count and years,
	 * months and days.
	 */
	private void updateSwitcher() {
		int days = getDayOffset(System.currentTimeMillis());
		switcher.flipValue(days);
	}

	private int getDayOffset(long now) {
		return DayHelper.daysBetween(now, entity.target);
	}

	/**
	 * Applies the step's colors, then stores them into entity.bgColors as background, text and
	 * border accent.
	 */
	public void setPalette(boolean forward) {
		List<Integer> palette = forward ? colorPalette.next() : colorPalette.previous();
		int bgColor = palette.get(0);
		int txtColor = palette.get(3);
		int borderAccent = palette.get(1);
		applyColors(bgColor, txtColor, borderAccent);
		saveColors(bgColor, txtColor, borderAccent);
	}

	/**
	 * Derives every card color from three inputs. Title text is white on a dark background and
	 * black otherwise, a split-line color comes from the border accent, and the target fill and
	 * switcher fill come from the text color. The listener is notified before the drawables are
	 * rebuilt.
	 */
	private void applyColors(int bgColor, int txtColor, int borderAccent) {
		titleEdit.setHintTextColor(ColorUtils.adjustHsvReversed(bgColor, 0.5f));

		int txtColors = ColorUtils.isDarkColor(bgColor) ? Color.WHITE : Color.BLACK;
		titleEdit.setTextColor(txtColors);
		ingText.setTextColor(txtColors);

		if (colorListener != null) {
			colorListener.onColorChanged(borderAccent, bgColor);
		}

		int splitlineColor = ColorUtils.adjustHsvReversed(borderAccent, 0.6f);
		titleBg.setBackground(ShadowDrawables.createTopRounded(titleBg, bgBorderWidth, bgCornerRadius, bgColor, splitlineColor));

		int subBgColor = ColorUtils.adjustHsvReversed(txtColor, 0.95f);
		targetParent.setBackground(ShadowDrawables.createBottomRounded(targetParent, bgBorderWidth, bgCornerRadius, subBgColor, splitlineColor));
		switcherParent.setBackground(ShadowDrawables.createPlainShadow(switcherParent, bgBorderWidth, bgCornerRadius, txtColor, splitlineColor));

		int shadowColors = ColorUtils.adjustHsvReversed(txtColor, 0.4f);
		switcher.setTextShadowColor(shadowColors);
	}

	private void saveColors(int bgColor, int txtColor, int borderAccent) {
		entity.bgColors = new int[]{bgColor, txtColor, borderAccent};
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Use clip data source if applicable, otherwise use the data
	 */
	public BgAdjustDialog onImagePicked(Context context, Intent intent) {
		Uri uri = intent.getData();
		if (uri == null) {
			return null;
		}

		ClipData clipData = intent.getClipData();
		if (clipData != null) {
			uri = clipData.getItemAt(0).getUri(); // Prefer clip data over the single data
		}

		String path = UriResolver.resolvePath(context, uri);
		if (!FileUtils.isNonEmptyFile(path)) {
			ToastUtils.show(R.string.file_not_good);
			return null;
		}

		// The picked image is shown at once as the unblurred preview that the dialog adjusts.
		switcherImage.setImageURI(uri);
		Logger.debug(tag, "Show %s:", uri);

		return showBgAdjuster(context, uri, entity.bg);
	}

	/**
	 * The source is decoded once at switcher size and reused for every seek change. It is recycled
	 * on dismiss, which is why onAdjustProgress checks that it is still valid.
	 */
	private BgAdjustDialog showBgAdjuster(Context context, Uri uri, String bg) {
		final BgAdjustDialog bgDialog = new BgAdjustDialog();
		Bitmap source = loadScaledBitmap(context, uri);

		bgDialog.setListener(new BgAdjustDialog.AdjustListener() {
			@Override
			public void onAdjustProgress(int ratio) {
				Logger.debug(tag, "progress: %d", ratio);
				if (!BitmapUtils.isValid(source)) {
					ToastUtils.show(R.string.copy_error);
					// restore goes back to the background captured in bg when the dialog opened,
					// not to the picked image.
					restore();
					return;
				}

				// Progress is mapped to 0..100 against the seek bar maximum using integer
				// division; with a maximum of 25, progress 10 gives 1000 / 25 = 40.
				int multiplied = ratio * 100;
				int percent = multiplied / context.getResources().getInteger(R.integer.bg_seek_max);

				Bitmap blurred = BlurHelper.blur(source, percent);

				switcherImage.setImageBitmap(blurred);
			}

			@Override
			public void onDismissed(boolean canceled) {
				Logger.debug(tag, "isCanceled: %s", canceled);

				// Clicks on the switcher are disabled while the dialog is open, which stops flips
				// during adjustment, and are re-enabled here.
				switcher.setClickable(true);
				BitmapUtils.recycleAll(new Bitmap[]{source});

				if (canceled) {
					restore();
					return;
				}

				// The adjusted image is captured from the switcher at scale 1 and saved as a JPEG
				// in a new file for this entity, and that file URI becomes entity.bg. A failed
				// capture leaves entity.bg unchanged.
				switcherImage.setTag(ViewCapture.IGNORE_TAG);
				Bitmap blurred = ViewCapture.captureScaled(switcherImage, 1);
				if (!BitmapUtils.isValid(blurred)) {
					return;
				}

				File out = DayFiles.newBgFile(context, getID());
				BitmapSaver.saveBitmap(out, Bitmap.CompressFormat.JPEG, blurred);

				Uri savedUri = Uri.fromFile(out);
				switcherImage.setImageURI(savedUri);

				entity.bg = savedUri.toString();
				Logger.debug(tag, "Set %s:", entity.bg);

				BitmapUtils.recycleAll(new Bitmap[]{blurred});
			}

			private void restore() {
				switcherImage.setImageDrawable(null);
				switcherImage.setImageURI(bg == null ? null : Uri.parse(bg));
			}

			@Override
			public void onColorSelected(int color) {
				// The chosen text color is written to the entity immediately and is kept even if
				// the dialog is later canceled.
				switcher.setTextColor(color);
				entity.switcherColor = color;
			}
		});

		bgDialog.show(((Activity) getContext()).getFragmentManager(), "bg_adjuster");
		switcher.setClickable(false);

		return bgDialog;
	}

	/**
	 * Fits the image's aspect ratio inside the switcher's current size. With a 400x200 switcher, a
	 * 1000x1000 image gives 200x200 and a 3000x1000 image gives 400x133. Any exception returns
	 * null.
	 */
	private Bitmap loadScaledBitmap(Context context, Uri uri) {
		try {
			int desiredWidth = switcher.getWidth();
			int desiredHeight = switcher.getHeight();
			BitmapFactory.Options bounds = BitmapLoader.readBounds(context, uri);
			float id = bounds.outWidth / (float) bounds.outHeight;
			if (id < desiredWidth / (1.0f * desiredHeight)) {
				desiredWidth = (int) (id * desiredHeight);
			} else {
				desiredHeight = (int) (desiredWidth / id);
			}
			return BitmapLoader.decodeUriSized(context, desiredWidth, desiredHeight, uri);
		} catch (Exception e) {
			return null;
		}
	}

	public void clearBackground() {
		// Also resets the switcher text to black; the old file stays on disk until
		// deleteStaleImages runs.
		switcher.setTextColor(Color.BLACK);
		switcherImage.setImageURI(null);
		entity.bg = null;
	}

	public boolean hasBackground() {
		return !TextUtils.isEmpty(entity.bg);
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	private long getID() {
		return entity.id;
	}

	public void cleanStaleImages() {
		deleteStaleImages(entity.bg);
	}

	public void deleteStaleImages(String keepPath) {
		Context context = getContext();
		final File[] imageFiles = DayFiles.getBgDir(context).listFiles();
		Logger.debug(tag, "cache: %s", Arrays.deepToString(imageFiles));
		// listFiles returns null when the directory is missing or cannot be read.
		if (imageFiles == null) {
			return;
		}

		List<File> deletionList = new ArrayList<>();
		final String token = String.valueOf(entity.id);
		Logger.debug(tag, "entity: %s", entity);
		for (File file : imageFiles) {
			if (file == null) {
				continue;
			}

			String name = file.getName();
			// A name belongs to this entity when it ends with the id and the character before the
			// id is not a digit. For id 12, bg_12 matches but bg_112 does not, and a name equal to
			// the id alone also matches.
			if (name == null || !name.endsWith(token) || (name.length() > token.length() && Character.isDigit(name.charAt(name.length() - token.length() - 1)))) {
				continue;
			}

			if (AppUtils.equals(keepPath, "file://" + file.getAbsolutePath())) {// Keep background image
				continue;
			}

			deletionList.add(file);
		}

		Logger.debug(tag, "del: %s:", deletionList);
		FileUtils.deleteFiles(deletionList);
	}

	public void hideKeyboard() {
		AppUtils.hideKeyboard(getContext(), titleEdit);
	}
}
