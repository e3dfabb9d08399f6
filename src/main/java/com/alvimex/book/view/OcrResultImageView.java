/*
 * Shows a bitmap fit-centered inside the view and draws OCR sentence boxes over it; the boxes are
 * stored as string coordinates in original-image pixels. Pinch, double-tap and drag zoom keep the
 * bitmap and the boxes aligned. Touches go from onTouchEvent either to the add-mode region tracker
 * or to the gesture detectors and the handle-drag logic. Every drawing and hit test converts
 * between image, fit-layout and screen coordinates through the shared fitScale, fitOffset, zoom
 * and pan fields. Selecting a box enters edit mode, where its handles resize or move it in place,
 * and every state change is reported through the optional OnInteractionListener.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.alvimex.book.bean.Sentence;

import java.util.ArrayList;
import java.util.List;

/**
 * This view draws OCR sentences on top of the original image.
 * It also lets the user edit sentence boxes directly on the screen.
 */
public class OcrResultImageView extends AppCompatImageView {

    // Pinch zoom and double tap zoom settings.
    private static final float MIN_SCALE = 1f;
    /**
     * Zoom is a multiplier on top of the fit-center layout, so 1 shows the whole image and 5 shows
     * it five times larger; zoomAt clamps every requested zoom, including DOUBLE_TAP_SCALE, to
     * this range.
     */
    private static final float MAX_SCALE = 5f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;
    /**
     * Minimum width and height, in view pixels, of an add-mode drag; a smaller drag is dropped
     * without reporting a region.
     */
    private static final float MIN_DRAG_PX = 50f;

    // Resize handle touch indexes.
    private static final int HANDLE_TOP_LEFT = 2;
    private static final int HANDLE_TOP_RIGHT = 3;
    private static final int HANDLE_BOTTOM_LEFT = 4;
    private static final int HANDLE_BOTTOM_RIGHT = 5;
    private static final int HANDLE_TOP_CENTER = 6;
    private static final int HANDLE_BOTTOM_CENTER = 7;
    private static final int HANDLE_LEFT_CENTER = 8;
    private static final int HANDLE_RIGHT_CENTER = 9;

    // Drag modes used to decide what the user is moving.
    private static final int MODE_NONE = 0;
    /**
     * dragMode holds MODE_NONE, MODE_MOVE or one of the HANDLE_ codes; the handle codes start at 2
     * so none of them equals a mode value, and the switch in moveSelectedHandle can tell them
     * apart.
     */
    private static final int MODE_MOVE = 1;

    // Simple UI markers for delete button position.
    private static final int SIDE_NONE = 0;
    /**
     * layoutButtons also stores 3 for the left side and 4 for the right side of the box; any value
     * other than SIDE_NONE makes the matching button visible and tappable.
     */
    private static final int SIDE_TOP = 1;
    private static final int SIDE_BOTTOM = 2;

    /**
     * Pixel size of the original image; while either is zero or negative computeFitLayout does
     * nothing, so no boxes are drawn.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Held by reference, so box edits made by dragging go straight into the caller's Sentence
     * objects.
     */
    private List<Sentence> sentences = new ArrayList<>();

    // Zoom and pan values.
    private float zoom = 1f;
    /**
     * Screen-pixel translation applied after zoom; clampPan keeps the zoomed image centered on an
     * axis where it fits, and covering the view on an axis where it is larger.
     */
    private float panX = 0f;
    private float panY = 0f;

    // Fit-center image layout values.
    private float fitScale = 1f;
    /**
     * Scale and letterbox offsets of the FIT_CENTER bitmap at zoom 1, in view pixels; they only
     * hold once layoutReady is true.
     */
    private float fitOffsetX = 0f;
    private float fitOffsetY = 0f;
    /**
     * Cache flag for computeFitLayout; it is cleared whenever the image or the view size changes,
     * so the fit values are recomputed on the next draw.
     */
    private boolean layoutReady = false;

    // Edit/select state.
    private boolean editMode = false;
    /**
     * Index into sentences of the box being edited, or -1 for none.
     */
    private int selectedIndex = -1;
    /**
     * While true, all touches go to handleAddModeTouch instead of the gesture detectors.
     */
    private boolean addMode = false;
    private boolean selectingRegion = false;
    /**
     * Corners of the add-mode drag in view pixels, not image pixels; they are reset to 0, which
     * onDraw treats as no rectangle to draw.
     */
    private float selectStartX = 0f;
    private float selectStartY = 0f;
    private float selectEndX = 0f;
    private float selectEndY = 0f;
    /**
     * Chosen on ACTION_DOWN by hitTestHandle and reset to MODE_NONE on ACTION_UP or ACTION_CANCEL.
     */
    private int dragMode = MODE_NONE;
    /**
     * Previous pointer position in view pixels; it is updated after every applied move, so
     * moveSelectedHandle only sees the step since the last event.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * exitEditMode clears this along with the selection.
     */
    private boolean interactionLocked = false;

    // Gesture helpers.
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    // Paint objects for sentence boxes and buttons.
    private final Paint boxPaint;
    private final Paint selectedBoxPaint;
    private final Paint otherBoxPaint;
    private final Paint labelTextPaint;
    private final Paint labelBackgroundPaint;
    private final Paint handleRingPaint;
    private final Paint handleFillPaint;
    private final Paint selectionPaint;
    private final Paint deleteButtonPaint;
    private final Paint deleteCrossPaint;
    private final Paint sentenceListButtonPaint;
    private final Paint trashBodyPaint;
    private final Paint trashLidPaint;
    private final Paint trashHandlePaint;

    /**
     * Button centers and radii in view pixels, recomputed by layoutButtons each time the selected
     * box is drawn and read by the tap hit tests.
     */
    private int deleteButtonSide = SIDE_NONE;
    private float deleteButtonX;
    private float deleteButtonY;
    private float deleteButtonRadius;
    private int sentenceListButtonSide = SIDE_NONE;
    private float sentenceListButtonX;
    private float sentenceListButtonY;
    private float sentenceListButtonRadius;

    /**
     * May be null; every callback site checks it first.
     */
    private OnInteractionListener interactionListener;

    /**
     * Receives selection, edit and add-mode events from this view.
     */
    public interface OnInteractionListener {
        void onSentenceSelected(int index, @Nullable Sentence sentence);
        void onSentenceEdited();
        void onDeleteSentenceTapped(int index);
        void onSentenceListTapped(int index);
        void onEditModeChanged(boolean inEditMode);
        void onAddModeChanged(boolean inAddMode);
        /**
         * Receives the region in image pixels, already clamped to the image, with left < right and
         * top < bottom.
         */
        void onRegionSelected(int startX, int startY, int endX, int endY);
        void onSelectionCleared();
    }

    public OcrResultImageView(Context context) {
        this(context, null);
    }

    public OcrResultImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The listener fields are instance initializers, which run before this body, so they are
     * already set when the detectors are built below.
     */
    public OcrResultImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Box positions use the same fit-center math in computeFitLayout, so the boxes line up
        // with the bitmap only under this scale type.
        setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Strokes and sizes are given in dp and scaled by the screen density; the label text uses
        // scaledDensity, so it also follows the user's font size setting.
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;

        // All drawing colors and stroke sizes in one place.
        boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.parseColor("#22C55E"));
        boxPaint.setStrokeWidth(2f * density);

        selectedBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedBoxPaint.setStyle(Paint.Style.STROKE);
        selectedBoxPaint.setColor(Color.parseColor("#FF9500"));
        selectedBoxPaint.setStrokeWidth(3f * density);

        otherBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherBoxPaint.setStyle(Paint.Style.STROKE);
        otherBoxPaint.setColor(Color.parseColor("#6622C55E"));
        otherBoxPaint.setStrokeWidth(2f * density);

        labelTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelTextPaint.setColor(Color.WHITE);
        labelTextPaint.setTextSize(10f * scaledDensity);

        labelBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelBackgroundPaint.setStyle(Paint.Style.FILL);
        labelBackgroundPaint.setColor(Color.parseColor("#80000000"));

        handleRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleRingPaint.setStyle(Paint.Style.STROKE);
        handleRingPaint.setColor(Color.WHITE);
        handleRingPaint.setStrokeWidth(2f * density);

        handleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleFillPaint.setStyle(Paint.Style.FILL);
        handleFillPaint.setColor(Color.parseColor("#FF9500"));

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.parseColor("#FF6B35"));
        selectionPaint.setStrokeWidth(3f * density);
        selectionPaint.setPathEffect(new DashPathEffect(new float[]{12f * density, 6f * density}, 0f));

        deleteButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        deleteButtonPaint.setStyle(Paint.Style.FILL);
        deleteButtonPaint.setColor(Color.parseColor("#FF4444"));

        deleteCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        deleteCrossPaint.setStyle(Paint.Style.STROKE);
        deleteCrossPaint.setColor(Color.WHITE);
        deleteCrossPaint.setStrokeWidth(2.5f * density);
        deleteCrossPaint.setStrokeCap(Paint.Cap.ROUND);

        sentenceListButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sentenceListButtonPaint.setStyle(Paint.Style.FILL);
        sentenceListButtonPaint.setColor(Color.parseColor("#3B82F6"));

        trashBodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trashBodyPaint.setStyle(Paint.Style.FILL);
        trashBodyPaint.setColor(Color.WHITE);

        trashLidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trashLidPaint.setStyle(Paint.Style.FILL);
        trashLidPaint.setColor(Color.WHITE);

        trashHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trashHandlePaint.setStyle(Paint.Style.FILL);
        trashHandlePaint.setColor(Color.parseColor("#FFB6C1"));

        gestureDetector = new GestureDetector(context, gestureListener);
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    public void setOnInteractionListener(@Nullable OnInteractionListener listener) {
        this.interactionListener = listener;
    }

    /**
     * Replaces the image size and the sentence list, then forces a fresh fit layout and zoom 1 so
     * the boxes match the new bitmap; a null list becomes an empty one.
     */
    public void setImageAndSentences(int imageWidth, int imageHeight, @Nullable List<Sentence> newSentences) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.sentences = newSentences != null ? newSentences : new ArrayList<Sentence>();
        layoutReady = false;
        resetZoom();
        invalidate();
    }

    /**
     * Does nothing when already in the requested state. Turning it on clears any selection and
     * drag before the listener hears of the change; turning it off goes through exitEditMode.
     */
    public void setEditMode(boolean enable) {
        if (editMode != enable) {
            if (!enable) {
                exitEditMode();
            } else {
                editMode = true;
                selectedIndex = -1;
                dragMode = MODE_NONE;
                invalidate();
                if (interactionListener != null) {
                    interactionListener.onEditModeChanged(true);
                }
            }
        }
    }

    /**
     * Out-of-range indexes are ignored. onEditModeChanged(true) is sent only when edit mode was
     * off, and before onSentenceSelected.
     */
    public void selectSentence(int index) {
        if (index >= 0 && index < sentences.size()) {
            boolean wasEditMode = editMode;
            editMode = true;
            selectedIndex = index;
            invalidate();
            if (!wasEditMode && interactionListener != null) {
                interactionListener.onEditModeChanged(true);
            }
            if (interactionListener != null) {
                interactionListener.onSentenceSelected(index, sentences.get(index));
            }
        }
    }

    /**
     * Switching on clears any old drag rectangle so a stale one is not drawn; finishRegionSelect
     * and cancelRegionSelect reset it when add mode ends.
     */
    public void setAddMode(boolean enable) {
        if (addMode == enable) {
            return;
        }
        addMode = enable;
        if (enable) {
            selectingRegion = false;
            selectEndX = selectEndY = selectStartX = selectStartY = 0f;
        }
        invalidate();
        if (interactionListener != null) {
            interactionListener.onAddModeChanged(enable);
        }
    }

    // While locked, the selected box can't be resized and the delete/sentence-list buttons are hidden.
    public void setEditInteractionLocked(boolean locked) {
        if (interactionLocked == locked) {
            return;
        }
        interactionLocked = locked;
        invalidate();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Returns addMode, which stays true from the start of add mode until the drag finishes or is
     * cancelled, not only while a finger is moving.
     */
    public boolean isSelectingRegion() {
        return addMode;
    }

    /**
     * Also hides the buttons and releases the lock; the listener gets onEditModeChanged(false) and
     * then onSelectionCleared. Nothing happens when edit mode is already off.
     */
    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            selectedIndex = -1;
            dragMode = MODE_NONE;
            deleteButtonSide = SIDE_NONE;
            sentenceListButtonSide = SIDE_NONE;
            interactionLocked = false;
            invalidate();
            if (interactionListener != null) {
                interactionListener.onEditModeChanged(false);
            }
            if (interactionListener != null) {
                interactionListener.onSelectionCleared();
            }
        }
    }

    /**
     * Changes only the display text of the selected sentence in place; without a valid selection
     * it does nothing.
     */
    public void updateSelectedText(String displayText) {
        if (selectedIndex >= 0 && selectedIndex < sentences.size()) {
            sentences.get(selectedIndex).setDisplayEN(displayText);
            invalidate();
        }
    }

    /**
     * Calls cancelRegionSelect only in add mode, so no onAddModeChanged(false) is sent when add
     * mode was never on.
     */
    public void cancelAddSelection() {
        if (addMode) {
            cancelRegionSelect();
        }
    }

    /**
     * Reads current sentence box values after editing.
     */
    @NonNull
    public List<Sentence> getSentences() {
        // This is the list passed to setImageAndSentences, not a copy, so callers see the current
        // edited coordinates.
        return sentences;
    }

    /**
     * Main draw sequence. Base image is drawn first, then boxes and edit overlays.
     */
    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Done lazily here because the view size may not be known yet when setImageAndSentences
        // runs.
        computeFitLayout();

        // Pan and zoom are applied to the canvas, so the bitmap drawn by ImageView and the boxes
        // drawn in fit-layout coordinates move together. Example: a point at fit position 100 with
        // zoom 2 and panX -50 lands at 150 on screen.
        canvas.save();
        canvas.translate(panX, panY);
        canvas.scale(zoom, zoom);
        super.onDraw(canvas);
        drawSentences(canvas);
        canvas.restore();

        // Handles and buttons are drawn after restore in screen pixels, so they keep their size at
        // any zoom; their positions come from toViewX and toViewY instead.
        if (editMode && selectedIndex >= 0) {
            drawSelectedSentence(canvas);
        }

        // Zero is the reset value for these view coordinates, so the drag rectangle is drawn only
        // while all four are positive.
        if (addMode && selectingRegion && selectStartX > 0 && selectStartY > 0
                && selectEndX > 0 && selectEndY > 0) {
            float left = Math.min(selectStartX, selectEndX);
            float top = Math.min(selectStartY, selectEndY);
            float right = Math.max(selectStartX, selectEndX);
            float bottom = Math.max(selectStartY, selectEndY);
            canvas.drawRect(left, top, right, bottom, selectionPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutReady = false;
        computeFitLayout();
        if (zoom > MIN_SCALE) {
            clampPan();
        }
        invalidate();
    }

    /**
     * Main touch router.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Add mode bypasses the gesture detectors entirely, so no tap, pan or zoom happens while a
        // region is being drawn.
        if (addMode) {
            return handleAddModeTouch(event);
        }

        // Both detectors see every event before the switch below, and their callbacks may change
        // addMode, selection or zoom during this call.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                // Only ACTION_DOWN picks what to drag, so a drag that starts away from the
                // selected box's handles and body never resizes or moves it.
                if (editMode && selectedIndex >= 0) {
                    dragMode = hitTestHandle(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // While two fingers are scaling, the handle drag is paused so a pinch does not
                // also resize the box.
                if (scaleDetector.isInProgress()) {
                    return true;
                }
                if (dragMode != MODE_NONE) {
                    // lastTouch is updated only after the move is applied, so each ACTION_MOVE
                    // passes just the step since the previous one.
                    moveSelectedHandle(event.getX(), event.getY());
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture releases the handle; every branch returns true so the view
                // keeps receiving the whole touch stream.
                dragMode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    /**
     * Taps, double taps and one-finger scrolls are handled here; ScaleGestureDetector handles
     * pinches separately.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(@NonNull MotionEvent event) {
                    // onSingleTapConfirmed waits out the double-tap timeout, so a double tap never
                    // also changes the selection.
                    handleTap(event.getX(), event.getY());
                    return true;
                }

                @Override
                public boolean onDoubleTap(@NonNull MotionEvent event) {
                    // Double-tap zoom is off in edit mode, leaving taps to selection.
                    if (editMode) {
                        return false;
                    }
                    // The 0.01 tolerance treats a zoom just above 1 as zoomed out; when zoomed in,
                    // a double tap returns to 1, otherwise it zooms to 2.5 around the tapped
                    // point.
                    if (zoom > MIN_SCALE + 0.01f) {
                        resetZoom();
                    } else {
                        zoomAt(DOUBLE_TAP_SCALE, event.getX(), event.getY());
                    }
                    return true;
                }

                @Override
                public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2,
                                        float distanceX, float distanceY) {
                    // A handle drag is in progress, so the scroll must not pan the view as well.
                    if (dragMode != MODE_NONE) {
                        return false;
                    }
                    // In edit mode with nothing selected, a scroll starts an add-mode region from
                    // the first down point to the current point. Because addMode is now true, the
                    // following events go to handleAddModeTouch, which keeps moving the end point
                    // and finishes the region on ACTION_UP.
                    if (editMode && selectedIndex < 0) {
                        addMode = true;
                        selectingRegion = true;
                        selectStartX = e1.getX();
                        selectStartY = e1.getY();
                        selectEndX = e2.getX();
                        selectEndY = e2.getY();
                        if (interactionListener != null) {
                            interactionListener.onAddModeChanged(true);
                        }
                        invalidate();
                        return true;
                    }
                    // Pan only when zoomed in; the scroll distances are the previous position
                    // minus the current one, so they are subtracted.
                    if (zoom > MIN_SCALE + 0.01f) {
                        panX -= distanceX;
                        panY -= distanceY;
                        clampPan();
                        invalidate();
                        return true;
                    }
                    return false;
                }
            };

    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(@NonNull ScaleGestureDetector detector) {
                    // Pinch zoom is off in edit mode, so two-finger gestures don't move the image
                    // under a box being edited.
                    if (editMode) {
                        return false;
                    }
                    // The scale factor is relative to the previous event, so it multiplies the
                    // current zoom; for example zoom 2 times factor 1.1 gives 2.2, and results
                    // outside 1..5 are clamped.
                    float newZoom = Math.max(MIN_SCALE, Math.min(MAX_SCALE,
                            zoom * detector.getScaleFactor()));
                    zoomAt(newZoom, detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            };

    /**
     * Computes the fit-center scale and offsets of the image inside the view.
     */
    private void computeFitLayout() {
        // Returns early until both the image size and the view size are known; layoutReady stays
        // false, so the next draw tries again.
        if (layoutReady || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // The smaller ratio makes the whole image fit. Example: a 1080x1920 view and a 2000x1000
        // image give fitScale min(0.54, 1.92) = 0.54, a displayed size of 1080x540, fitOffsetX 0
        // and fitOffsetY (1920 - 540) / 2 = 690.
        fitScale = Math.min(
                (float) viewWidth / imageWidth,
                (float) viewHeight / imageHeight);
        float displayW = imageWidth * fitScale;
        float displayH = imageHeight * fitScale;
        fitOffsetX = (viewWidth - displayW) / 2f;
        fitOffsetY = (viewHeight - displayH) / 2f;
        layoutReady = true;
    }

    /**
     * Image pixels to screen pixels: fit-center first, then zoom, then pan, matching the canvas
     * transform in onDraw. With fitScale 0.54, fitOffsetX 0, zoom 2 and panX -500, image x 1000
     * maps to (0 + 540) * 2 - 500 = 580.
     */
    private float toViewX(float imageX) {
        return (fitOffsetX + imageX * fitScale) * zoom + panX;
    }

    private float toViewY(float imageY) {
        return (fitOffsetY + imageY * fitScale) * zoom + panY;
    }

    /**
     * Exact inverse of toViewX: undo pan, then zoom, then the fit offset and scale, so 580 maps
     * back to ((580 + 500) / 2 - 0) / 0.54 = 1000.
     */
    private float toImageX(float viewX) {
        return (((viewX - panX) / zoom) - fitOffsetX) / fitScale;
    }

    private float toImageY(float viewY) {
        return (((viewY - panY) / zoom) - fitOffsetY) / fitScale;
    }

    /**
     * A distance, so offsets and pan cancel out; with fitScale 0.5 and zoom 2, a 10 px finger move
     * is 10 image pixels.
     */
    private float toImageDelta(float viewDelta) {
        return viewDelta / (fitScale * zoom);
    }

    /**
     * Keeps the content point under the focus fixed on screen. Example at zoom 1, panX 0 and focus
     * 540: content x is 540, and at zoom 2.5 panX becomes 540 - 540 * 2.5 = -810, which clampPan
     * then keeps inside the image bounds.
     */
    private void zoomAt(float newZoom, float focusX, float focusY) {
        newZoom = Math.max(MIN_SCALE, Math.min(MAX_SCALE, newZoom));
        // A zoom within 0.01 of 1 snaps to the exact reset state, so pan returns to 0.
        if (Math.abs(newZoom - MIN_SCALE) < 0.01f) {
            resetZoom();
            return;
        }
        float contentX = (focusX - panX) / zoom;
        float contentY = (focusY - panY) / zoom;
        zoom = newZoom;
        panX = focusX - contentX * zoom;
        panY = focusY - contentY * zoom;
        clampPan();
        invalidate();
    }

    private void resetZoom() {
        zoom = MIN_SCALE;
        panX = 0f;
        panY = 0f;
        invalidate();
    }

    /**
     * Works in screen pixels: originX and originY are where the image's top-left corner is drawn,
     * fitOffset * zoom + pan. It is skipped before layoutReady because fitScale and the offsets
     * are not valid yet.
     */
    private void clampPan() {
        if (!layoutReady) {
            return;
        }
        float scale = fitScale * zoom;
        float displayW = imageWidth * scale;
        float displayH = imageHeight * scale;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float offsetX = fitOffsetX * zoom;
        float offsetY = fitOffsetY * zoom;
        float originX = offsetX + panX;
        float originY = offsetY + panY;

        // An axis where the zoomed image fits is centered; otherwise the origin is held between
        // viewWidth - displayW and 0 so the image covers the view. Example: a 1080 wide view and a
        // 1080x540 fit image at zoom 2.5 give displayW 2700, so originX stays in -1620..0.
        if (displayW <= viewWidth) {
            float left = (viewWidth - displayW) / 2f;
            panX = left - offsetX;
        } else {
            panX = Math.max(viewWidth - displayW, Math.min(0f, originX)) - offsetX;
        }

        // Continuing the example on a 1920 high view: displayH 1350 fits, top is 285, fitOffsetY *
        // zoom is 690 * 2.5 = 1725, so panY becomes 285 - 1725 = -1440.
        if (displayH <= viewHeight) {
            float top = (viewHeight - displayH) / 2f;
            panY = top - offsetY;
        } else {
            panY = Math.max(viewHeight - displayH, Math.min(0f, originY)) - offsetY;
        }
    }

    /**
     * Sentence boxes are stored in full-image coordinates.
     * This maps them onto the visible image after fit-center scaling.
     */
    private void drawSentences(@NonNull Canvas canvas) {
        if (sentences.isEmpty() || !layoutReady) {
            return;
        }

        float density = getResources().getDisplayMetrics().density;
        float labelPadding = 2f * density;
        RectF viewRect = new RectF();

        for (int i = 0; i < sentences.size(); i++) {
            Sentence sentence = sentences.get(i);
            try {
                float startX = Float.parseFloat(sentence.getStartX());
                float startY = Float.parseFloat(sentence.getStartY());
                float endX = Float.parseFloat(sentence.getEndX());
                float endY = Float.parseFloat(sentence.getEndY());
                // The canvas already carries zoom and pan here, so only the fit-center mapping is
                // applied.
                viewRect.left = fitOffsetX + startX * fitScale;
                viewRect.top = fitOffsetY + startY * fitScale;
                viewRect.right = fitOffsetX + endX * fitScale;
                viewRect.bottom = fitOffsetY + endY * fitScale;

                // Boxes whose end is not past their start are skipped, as are any whose
                // coordinates fail to parse in the catch below.
                if (viewRect.width() <= 0 || viewRect.height() <= 0) {
                    continue;
                }

                // In edit mode the selected box is highlighted and all others use the dimmer
                // paint; outside edit mode every box uses boxPaint.
                Paint paint;
                if (editMode && i == selectedIndex) {
                    paint = selectedBoxPaint;
                } else {
                    paint = editMode ? otherBoxPaint : boxPaint;
                }
                float radius = 4f * density;
                canvas.drawRoundRect(viewRect, radius, radius, paint);

                // The label is the one-based sort number of the sentence, not its list index.
                String label = String.valueOf(sentence.getSortNum() + 1);
                float textWidth = labelTextPaint.measureText(label);
                float textHeight = labelTextPaint.getTextSize();
                float backgroundLeft = viewRect.left;
                float backgroundTop = viewRect.top - textHeight - labelPadding;
                float backgroundRight = backgroundLeft + textWidth + labelPadding * 2f;
                float backgroundBottom = viewRect.top - labelPadding;
                // A label that would start above the canvas origin is moved inside the top of the
                // box instead. Example: textHeight 30, padding 6 and viewRect.top 20 give a
                // background top of -16, so the background is drawn from 20 to 56.
                if (backgroundTop < 0) {
                    backgroundTop = viewRect.top;
                    backgroundBottom = viewRect.top + textHeight + labelPadding;
                }
                canvas.drawRect(backgroundLeft, backgroundTop, backgroundRight, backgroundBottom, labelBackgroundPaint);
                canvas.drawText(label, backgroundLeft + labelPadding, backgroundBottom - labelPadding / 2f, labelTextPaint);
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Draws eight resize dots and, unless locked, the delete/sentence-list buttons.
     */
    private void drawSelectedSentence(@NonNull Canvas canvas) {
        if (selectedIndex < 0 || selectedIndex >= sentences.size()) {
            return;
        }

        // Unlike drawSentences, this runs outside the canvas transform, so it maps coordinates
        // with toViewX and toViewY.
        Sentence sentence = sentences.get(selectedIndex);
        try {
            float startX = Float.parseFloat(sentence.getStartX());
            float startY = Float.parseFloat(sentence.getStartY());
            float endX = Float.parseFloat(sentence.getEndX());
            float endY = Float.parseFloat(sentence.getEndY());
            float selectedLeft = toViewX(startX);
            float selectedTop = toViewY(startY);
            float selectedRight = toViewX(endX);
            float selectedBottom = toViewY(endY);
            float centerX = (selectedLeft + selectedRight) / 2f;
            float centerY = (selectedTop + selectedBottom) / 2f;
            // The eight handles sit on the corners and edge midpoints, the same points
            // hitTestHandle tests first.
            float handleRadius = 7f * getResources().getDisplayMetrics().density;
            drawHandle(canvas, selectedLeft, selectedTop, handleRadius);
            drawHandle(canvas, selectedRight, selectedTop, handleRadius);
            drawHandle(canvas, selectedLeft, selectedBottom, handleRadius);
            drawHandle(canvas, selectedRight, selectedBottom, handleRadius);
            drawHandle(canvas, centerX, selectedTop, handleRadius);
            drawHandle(canvas, centerX, selectedBottom, handleRadius);
            drawHandle(canvas, selectedLeft, centerY, handleRadius);
            drawHandle(canvas, selectedRight, centerY, handleRadius);

            // While locked the buttons keep their last positions, but handleTap checks the lock
            // before any button test, so they cannot be tapped.
            if (!interactionLocked) {
                layoutButtons(selectedLeft, selectedTop, selectedRight, selectedBottom);
                drawDeleteButton(canvas);
                drawSentenceListButton(canvas);
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Fill first and then the ring, so the outline is not covered.
     */
    private void drawHandle(@NonNull Canvas canvas, float x, float y, float radius) {
        canvas.drawCircle(x, y, radius, handleFillPaint);
        canvas.drawCircle(x, y, radius, handleRingPaint);
    }

    // Places the delete button on the side of the box with the most free space and the sentence-list button next to it.
    private void layoutButtons(float left, float top, float right, float bottom) {
        // Each space value is how far the button's outer edge would be from the view edge on that
        // side, and the side with the largest value wins. At density 3 (radius 36, margin 18), a
        // box with top 100 and bottom 300 in a 1920 high view gives spaceTop 46 and spaceBottom
        // 1566, so the button goes below unless a side space is larger still.
        float density = getResources().getDisplayMetrics().density;
        deleteButtonRadius = 12f * density;
        float margin = 6f * density;

        float spaceTop = top - deleteButtonRadius - margin;
        float spaceBottom = getHeight() - bottom - deleteButtonRadius - margin;
        float spaceStart = left - deleteButtonRadius - margin;
        float spaceEnd = getWidth() - right - deleteButtonRadius - margin;
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;

        deleteButtonSide = SIDE_TOP;
        deleteButtonX = centerX;
        deleteButtonY = top - deleteButtonRadius - margin;
        // spaceTop and then spaceStart are reused to hold the best space so far, so ties keep the
        // earlier side in the order top, bottom, left, right.
        if (spaceBottom > spaceTop) {
            deleteButtonSide = SIDE_BOTTOM;
            deleteButtonX = centerX;
            deleteButtonY = bottom + deleteButtonRadius + margin;
            spaceTop = spaceBottom;
        }
        if (spaceStart > spaceTop) {
            deleteButtonSide = 3;
            deleteButtonX = left - deleteButtonRadius - margin;
            deleteButtonY = centerY;
        } else {
            spaceStart = spaceTop;
        }
        if (spaceEnd > spaceStart) {
            deleteButtonSide = 4;
            deleteButtonX = right + deleteButtonRadius + margin;
            deleteButtonY = centerY;
        }

        sentenceListButtonSide = deleteButtonSide;
        sentenceListButtonRadius = deleteButtonRadius;
        // Center distance between the two buttons: two radii plus a 14 dp gap; at density 3 that
        // is 36 + 36 + 42 = 114 px.
        float spread = sentenceListButtonRadius + deleteButtonRadius + 14f * density;

        // Above or below the box, the sentence-list button sits to the right of the delete button. Beside
        // the box it sits below it.
        if (sentenceListButtonSide == SIDE_TOP || sentenceListButtonSide == SIDE_BOTTOM) {
            sentenceListButtonX = deleteButtonX + spread;
            sentenceListButtonY = deleteButtonY;
        } else if (sentenceListButtonSide == 3 || sentenceListButtonSide == 4) {
            sentenceListButtonX = deleteButtonX;
            sentenceListButtonY = deleteButtonY + spread;
        } else {
            sentenceListButtonSide = SIDE_NONE;
        }
    }

    /**
     * Draws the red delete button with a white cross.
     */
    private void drawDeleteButton(@NonNull Canvas canvas) {
        if (deleteButtonSide == SIDE_NONE) {
            return;
        }
        canvas.drawCircle(deleteButtonX, deleteButtonY, deleteButtonRadius, deleteButtonPaint);
        // Half the arm length of the cross: 7 dp in total, so each line runs from -3.5 dp to +3.5
        // dp around the center.
        float cross = 7f * getResources().getDisplayMetrics().density / 2f;
        canvas.drawLine(deleteButtonX - cross, deleteButtonY - cross, deleteButtonX + cross, deleteButtonY + cross, deleteCrossPaint);
        canvas.drawLine(deleteButtonX - cross, deleteButtonY + cross, deleteButtonX + cross, deleteButtonY - cross, deleteCrossPaint);
    }

    /**
     * Draws the blue sentence-list button with its rotated icon.
     */
    private void drawSentenceListButton(@NonNull Canvas canvas) {
        if (sentenceListButtonSide == SIDE_NONE) {
            return;
        }

        canvas.drawCircle(sentenceListButtonX, sentenceListButtonY, sentenceListButtonRadius, sentenceListButtonPaint);

        // The icon is drawn in a frame centered on the button and rotated -45 degrees, with every
        // size a fraction of the radius so it scales with the button.
        canvas.save();
        canvas.translate(sentenceListButtonX, sentenceListButtonY);
        canvas.rotate(-45f);

        float s = sentenceListButtonRadius;

        float lidHalf = s * 0.30f;
        float lidTop = -s * 0.12f;
        float lidBot = s * 0.42f;
        Path lidPath = new Path();
        lidPath.moveTo(-lidHalf, lidTop);
        lidPath.lineTo(lidHalf, lidTop);
        lidPath.lineTo(0f, -s * 0.62f);
        lidPath.close();
        canvas.drawPath(lidPath, trashLidPaint);

        float bodyHalf = s * 0.30f;
        canvas.drawRect(-bodyHalf, lidTop, bodyHalf, lidBot, trashBodyPaint);

        float handleH = s * 0.20f;
        canvas.drawRect(-bodyHalf, lidBot, bodyHalf, lidBot + handleH, trashHandlePaint);

        canvas.restore();
    }

    /**
     * Hit tests are done in view coordinates so handles can be grabbed where they are drawn.
     */
    private int hitTestHandle(float x, float y) {
        // While locked, no handle or move can be grabbed, so drags leave the box unchanged.
        if (interactionLocked) {
            return MODE_NONE;
        }
        if (selectedIndex < 0 || selectedIndex >= sentences.size()) {
            return MODE_NONE;
        }

        Sentence sentence = sentences.get(selectedIndex);
        try {
            float startX = Float.parseFloat(sentence.getStartX());
            float startY = Float.parseFloat(sentence.getStartY());
            float endX = Float.parseFloat(sentence.getEndX());
            float endY = Float.parseFloat(sentence.getEndY());
            float left = toViewX(startX);
            float top = toViewY(startY);
            float right = toViewX(endX);
            float bottom = toViewY(endY);
            float density = getResources().getDisplayMetrics().density;
            // Touch zones are in dp, so they stay finger-sized at any zoom: point handles use a 28
            // dp radius and edges a 20 dp band.
            float cornerRadius = 28f * density;
            float edgeRadius = 20f * density;
            float centerX = (left + right) / 2f;
            float centerY = (top + bottom) / 2f;

            // Order matters where zones overlap on a small box: corners first, then edge
            // midpoints, then edge bands, then the interior. At density 3 (84 px radius) on a 100
            // px wide box, a touch near the top-left corner also lies in the top-center zone but
            // returns HANDLE_TOP_LEFT.
            if (distance(x, y, left, top) <= cornerRadius) {
                return HANDLE_TOP_LEFT;
            }
            if (distance(x, y, right, top) <= cornerRadius) {
                return HANDLE_TOP_RIGHT;
            }
            if (distance(x, y, left, bottom) <= cornerRadius) {
                return HANDLE_BOTTOM_LEFT;
            }
            if (distance(x, y, right, bottom) <= cornerRadius) {
                return HANDLE_BOTTOM_RIGHT;
            }
            if (distance(x, y, centerX, top) <= cornerRadius) {
                return HANDLE_TOP_CENTER;
            }
            if (distance(x, y, centerX, bottom) <= cornerRadius) {
                return HANDLE_BOTTOM_CENTER;
            }
            if (distance(x, y, left, centerY) <= cornerRadius) {
                return HANDLE_LEFT_CENTER;
            }
            if (distance(x, y, right, centerY) <= cornerRadius) {
                return HANDLE_RIGHT_CENTER;
            }

            // Outside the circles, a touch within the band along an edge, and not past that edge's
            // ends by more than the band width, grabs the whole edge.
            boolean nearLeft = Math.abs(x - left) <= edgeRadius;
            boolean nearRight = Math.abs(x - right) <= edgeRadius;
            boolean nearTop = Math.abs(y - top) <= edgeRadius;
            boolean nearBottom = Math.abs(y - bottom) <= edgeRadius;
            boolean insideX = x >= left - edgeRadius && x <= right + edgeRadius;
            boolean insideY = y >= top - edgeRadius && y <= bottom + edgeRadius;

            if (nearTop && insideX) {
                return HANDLE_TOP_CENTER;
            }
            if (nearBottom && insideX) {
                return HANDLE_BOTTOM_CENTER;
            }
            if (nearLeft && insideY) {
                return HANDLE_LEFT_CENTER;
            }
            if (nearRight && insideY) {
                return HANDLE_RIGHT_CENTER;
            }
            // Strictly inside the box moves it; anything else grabs nothing.
            if (x > left && x < right && y > top && y < bottom) {
                return MODE_MOVE;
            }
        } catch (NumberFormatException ignored) {
        }
        return MODE_NONE;
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Single tap switches selection, hits the delete/sentence-list buttons, or starts edit mode.
     */
    private void handleTap(float x, float y) {
        // While locked, taps cannot select boxes or hit buttons; a tap outside every box only
        // clears the current selection.
        if (interactionLocked) {
            if (hitTestSentence(x, y) < 0 && selectedIndex >= 0) {
                selectedIndex = -1;
                invalidate();
                if (interactionListener != null) {
                    interactionListener.onSelectionCleared();
                }
            }
            return;
        }

        // Button hits are checked before boxes, so a button lying over another box wins; the view
        // only reports the index and does not remove the sentence itself.
        if (editMode && selectedIndex >= 0 && isOnDeleteButton(x, y)) {
            if (interactionListener != null) {
                interactionListener.onDeleteSentenceTapped(selectedIndex);
            }
            return;
        }

        if (editMode && selectedIndex >= 0 && isOnSentenceListButton(x, y)) {
            if (interactionListener != null) {
                interactionListener.onSentenceListTapped(selectedIndex);
            }
            return;
        }

        // Tapping a box selects it and enters edit mode if needed; onEditModeChanged(true) is sent
        // only on that transition and before onSentenceSelected.
        int index = hitTestSentence(x, y);
        if (index >= 0) {
            boolean wasEditMode = editMode;
            boolean changedSelection = editMode && selectedIndex != index;
            editMode = true;
            selectedIndex = index;
            invalidate();
            if (!wasEditMode && interactionListener != null) {
                interactionListener.onEditModeChanged(true);
            }
            if (interactionListener != null) {
                interactionListener.onSentenceSelected(index, sentences.get(index));
            }
        } else if (editMode && selectedIndex >= 0) {
            // A tap on empty space in edit mode drops the selection but stays in edit mode.
            selectedIndex = -1;
            invalidate();
            if (interactionListener != null) {
                interactionListener.onSelectionCleared();
            }
        }
    }

    private boolean isOnDeleteButton(float x, float y) {
        if (deleteButtonSide == SIDE_NONE) {
            return false;
        }
        float dist = (float) Math.sqrt((x - deleteButtonX) * (x - deleteButtonX) + (y - deleteButtonY) * (y - deleteButtonY));
        // The 8 px slop is in raw pixels, not dp, and is added to the drawn radius.
        return dist <= deleteButtonRadius + 8f;
    }

    private boolean isOnSentenceListButton(float x, float y) {
        if (sentenceListButtonSide == SIDE_NONE) {
            return false;
        }
        float dist = (float) Math.sqrt((x - sentenceListButtonX) * (x - sentenceListButtonX)
                + (y - sentenceListButtonY) * (y - sentenceListButtonY));
        return dist <= sentenceListButtonRadius + 8f;
    }

    /**
     * Applies a drag to the selected box according to the current drag mode.
     */
    private void moveSelectedHandle(float x, float y) {
        // Recomputes the selected box from its current string coordinates and the pointer step,
        // then writes it back; a parse failure leaves the box untouched.
        if (selectedIndex < 0 || selectedIndex >= sentences.size()) {
            return;
        }

        Sentence sentence = sentences.get(selectedIndex);
        float deltaX = toImageDelta(x - lastTouchX);
        float deltaY = toImageDelta(y - lastTouchY);
        // Smallest width and height, in image pixels, that a handle drag can make; the moved edge
        // stops this far from the opposite edge.
        float minSize = 10f;

        try {
            float startX = Float.parseFloat(sentence.getStartX());
            float startY = Float.parseFloat(sentence.getStartY());
            float endX = Float.parseFloat(sentence.getEndX());
            float endY = Float.parseFloat(sentence.getEndY());

            switch (dragMode) {
                case MODE_MOVE:
                    // The box keeps its size and stops at the image border.
                    float boxW = endX - startX;
                    float boxH = endY - startY;
                    // Example on a 1000 px wide image with a box from 900 to 980: dragging right
                    // by 50 gives 950, which is held at 1000 - 80 = 920, so endX becomes 1000.
                    startX = Math.max(0, Math.min(imageWidth - boxW, startX + deltaX));
                    endX = startX + boxW;
                    startY = Math.max(0, Math.min(imageHeight - boxH, startY + deltaY));
                    endY = startY + boxH;
                    break;
                // Each handle changes only its own edges; the edges it leaves fixed are the anchor
                // for the minimum size.
                case HANDLE_TOP_LEFT:
                    startX += deltaX;
                    startY += deltaY;
                    if (endX - startX < minSize) {
                        startX = endX - minSize;
                    }
                    if (endY - startY < minSize) {
                        startY = endY - minSize;
                    }
                    break;
                case HANDLE_TOP_RIGHT:
                    endX += deltaX;
                    startY += deltaY;
                    if (endX - startX < minSize) {
                        endX = startX + minSize;
                    }
                    if (endY - startY < minSize) {
                        startY = endY - minSize;
                    }
                    break;
                case HANDLE_BOTTOM_LEFT:
                    startX += deltaX;
                    endY += deltaY;
                    if (endX - startX < minSize) {
                        startX = endX - minSize;
                    }
                    if (endY - startY < minSize) {
                        endY = startY + minSize;
                    }
                    break;
                case HANDLE_BOTTOM_RIGHT:
                    endX += deltaX;
                    endY += deltaY;
                    if (endX - startX < minSize) {
                        endX = startX + minSize;
                    }
                    if (endY - startY < minSize) {
                        endY = startY + minSize;
                    }
                    break;
                case HANDLE_TOP_CENTER:
                    startY += deltaY;
                    if (endY - startY < minSize) {
                        startY = endY - minSize;
                    }
                    break;
                case HANDLE_BOTTOM_CENTER:
                    endY += deltaY;
                    if (endY - startY < minSize) {
                        endY = startY + minSize;
                    }
                    break;
                case HANDLE_LEFT_CENTER:
                    startX += deltaX;
                    if (endX - startX < minSize) {
                        startX = endX - minSize;
                    }
                    break;
                case HANDLE_RIGHT_CENTER:
                    endX += deltaX;
                    if (endX - startX < minSize) {
                        endX = startX + minSize;
                    }
                    break;
            }

            // All edges are then clamped to the image, so a handle dragged past the border stops
            // at 0 or at the image size.
            startX = Math.max(0, Math.min(imageWidth, startX));
            startY = Math.max(0, Math.min(imageHeight, startY));
            endX = Math.max(0, Math.min(imageWidth, endX));
            endY = Math.max(0, Math.min(imageHeight, endY));

            // Stored back as strings of whole image pixels, the same form every parse in this view
            // reads.
            sentence.setStartX(String.valueOf(Math.round(startX)));
            sentence.setStartY(String.valueOf(Math.round(startY)));
            sentence.setEndX(String.valueOf(Math.round(endX)));
            sentence.setEndY(String.valueOf(Math.round(endY)));
            invalidate();

            // Sent after every applied move step, not only when the drag ends.
            if (interactionListener != null) {
                interactionListener.onSentenceEdited();
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Converts a touched view position into the original image coordinate system.
     * We walk backward so later boxes become clickable before earlier boxes.
     */
    private int hitTestSentence(float x, float y) {
        // The touch is converted once to image pixels, so it can be compared with the stored
        // coordinates directly; points on an edge count as inside.
        float imageX = toImageX(x);
        float imageY = toImageY(y);

        for (int i = sentences.size() - 1; i >= 0; i--) {
            Sentence sentence = sentences.get(i);
            try {
                // A sentence with unparsable coordinates is skipped and the search goes on.
                float startX = Float.parseFloat(sentence.getStartX());
                float startY = Float.parseFloat(sentence.getStartY());
                float endX = Float.parseFloat(sentence.getEndX());
                float endY = Float.parseFloat(sentence.getEndY());
                if (imageX >= startX && imageX <= endX && imageY >= startY && imageY <= endY) {
                    return i;
                }
            } catch (NumberFormatException ignored) {
            }
        }

        return -1;
    }

    /**
     * Add mode listens for the temporary drag region.
     */
    private boolean handleAddModeTouch(@NonNull MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            // Each new down starts a fresh rectangle of zero size at the touch point.
            case MotionEvent.ACTION_DOWN:
                selectingRegion = true;
                selectStartX = selectEndX = x;
                selectStartY = selectEndY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectingRegion) {
                    selectEndX = x;
                    selectEndY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (selectingRegion) {
                    finishRegionSelect();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (selectingRegion) {
                    cancelRegionSelect();
                }
                return true;
            // Other actions, such as extra pointers, return false.
            default:
                return false;
        }
    }

    /**
     * Add mode always ends here, whether or not a region is reported, and the listener gets
     * onAddModeChanged(false) on every path.
     */
    private void finishRegionSelect() {
        selectingRegion = false;
        addMode = false;

        float width = Math.abs(selectEndX - selectStartX);
        float height = Math.abs(selectEndY - selectStartY);
        // Example: a 200 x 40 drag is dropped because its height is under 50.
        if (width < MIN_DRAG_PX || height < MIN_DRAG_PX) {
            selectStartX = selectStartY = selectEndX = selectEndY = 0f;
            if (interactionListener != null) {
                interactionListener.onAddModeChanged(false);
            }
            invalidate();
            return;
        }

        float left = Math.min(selectStartX, selectEndX);
        float top = Math.min(selectStartY, selectEndY);
        float right = Math.max(selectStartX, selectEndX);
        float bottom = Math.max(selectStartY, selectEndY);
        // Makes sure fitScale and the offsets are current before view pixels are mapped back to
        // image pixels.
        computeFitLayout();

        int imageLeft = Math.round(toImageX(left));
        int imageTop = Math.round(toImageY(top));
        int imageRight = Math.round(toImageX(right));
        int imageBottom = Math.round(toImageY(bottom));

        // Parts of the drag outside the image are cut off at its border; a drag lying wholly
        // beside the image collapses to zero width or height and is rejected below.
        imageLeft = Math.max(0, Math.min(imageWidth, imageLeft));
        imageTop = Math.max(0, Math.min(imageHeight, imageTop));
        imageRight = Math.max(0, Math.min(imageWidth, imageRight));
        imageBottom = Math.max(0, Math.min(imageHeight, imageBottom));

        if (imageRight <= imageLeft || imageBottom <= imageTop) {
            selectStartX = selectStartY = selectEndX = selectEndY = 0f;
            if (interactionListener != null) {
                interactionListener.onAddModeChanged(false);
            }
            invalidate();
            return;
        }

        // The region is reported before the add-mode change, so the listener receives the
        // coordinates first.
        if (interactionListener != null) {
            interactionListener.onRegionSelected(imageLeft, imageTop, imageRight, imageBottom);
        }
        selectStartX = selectStartY = selectEndX = selectEndY = 0f;
        if (interactionListener != null) {
            interactionListener.onAddModeChanged(false);
        }
        invalidate();
    }

    /**
     * Ends add mode without reporting a region and clears the rectangle.
     */
    private void cancelRegionSelect() {
        selectingRegion = false;
        addMode = false;
        selectStartX = selectStartY = selectEndX = selectEndY = 0f;
        if (interactionListener != null) {
            interactionListener.onAddModeChanged(false);
        }
        invalidate();
    }
}
