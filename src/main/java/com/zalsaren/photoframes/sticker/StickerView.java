/*
 * Holds one bitmap and a matrix that maps it onto the view, and drawing, hit tests and handle
 * positions all read the corners that this matrix produces. A down touch picks a mode from where
 * it lands: the delete handle, the resize handle, the sticker body, or nothing. Move events then
 * change the matrix according to that mode, and up or cancel reports to the listener and resets
 * the mode. placeInCentre sets the first matrix once, as soon as both a bitmap and a non-zero view
 * size are known, whichever of setImageResource and onSizeChanged comes last.
 */
package com.zalsaren.photoframes.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker drawn through a matrix inside a view that fills its parent. In edit it shows a border,
 * a delete handle at the top left and a resize/rotate handle at the bottom right. A touch that
 * misses the sticker and its handles is not taken, so it reaches the views below.
 */
public class StickerView extends View {
    /**
     * Touch modes are chosen at ACTION_DOWN and kept until ACTION_UP or ACTION_CANCEL; under
     * MODE_NONE, move events change nothing.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;
    private static final int MODE_DELETE = 3;

    /**
     * Maps bitmap pixels to view coordinates; the translation, scale and rotation from every
     * gesture accumulate here, so this matrix is the sticker's whole placement.
     */
    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint resizePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handle radius in pixels, 12 dp; hit tests accept one and a half times this, so on a
     * density-2 screen a touch within 36 px of a handle centre counts.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * Set once the initial centring is applied, so later size changes keep the user's placement; a
     * new image clears it.
     */
    private boolean placed;
    /**
     * When false, no border or handles are drawn and the handles cannot be hit, but the body can
     * still be dragged.
     */
    private boolean inEdit;
    private int mode = MODE_NONE;
    /**
     * Previous touch position, updated after every handled event; move deltas and the resize angle
     * are measured from it.
     */
    private float lastX, lastY;
    private StickerOperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        resizePaint.setColor(Color.BLUE);
    }

    /**
     * Decodes the resource and restarts placement; if the view has no size yet, centring waits for
     * onSizeChanged.
     */
    public void setImageResource(int resId) {
        bitmap = BitmapFactory.decodeResource(getResources(), resId);
        placed = false;
        placeInCentre();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres only on the first usable size; later resizes leave the matrix alone because
        // placed is already true.
        placeInCentre();
    }

    /**
     * Starts the sticker in the middle of the view, its longer side a third of the view's shorter
     * side.
     */
    private void placeInCentre() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 900x600 view and a 300x150 bitmap give 600 / 3 / 300 = 0.667, so the bitmap
        // is drawn at 200x100.
        float scale = Math.min(getWidth(), getHeight()) / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        // Translation comes after the scale, so it uses the scaled size: with the numbers above,
        // (900 - 200) / 2 = 350 and (600 - 100) / 2 = 250.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    /**
     * The bitmap's corners on the view: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // Pairs of x,y in bitmap space, mapped in place; callers read indices 0-1 as the delete
        // handle and 4-5 as the resize handle.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // Joins each corner to the next, and % 8 wraps the last side back to the top left;
            // mapped corners keep the border aligned when the sticker is rotated.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], borderPaint);
            }
            canvas.drawCircle(c[0], c[1], handleRadius, deletePaint);
            canvas.drawCircle(c[4], c[5], handleRadius, resizePaint);
        }
    }

    private boolean isOnHandle(float handleX, float handleY, float x, float y) {
        // Circular hit test that reaches half a radius beyond the drawn circle.
        return Math.hypot(x - handleX, y - handleY) <= handleRadius * 1.5f;
    }

    private boolean isOnSticker(float x, float y) {
        // Maps the touch back into bitmap space with the inverse matrix, so the test follows
        // rotation and scale instead of using a screen-aligned box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bitmap, every touch passes to the views below.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Corners come from the matrix as it stood before this event; the handle checks and the
        // resize centre use them.
        float[] c = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Delete is checked first, so near the top-left corner it wins over a move. Its
                // early return skips bringToFront and the listener, but returning true keeps the
                // rest of the gesture here.
                if (inEdit && isOnHandle(c[0], c[1], x, y)) {
                    mode = MODE_DELETE;
                    return true;
                } else if (inEdit && isOnHandle(c[4], c[5], x, y)) {
                    mode = MODE_RESIZE;
                } else if (isOnSticker(x, y)) {
                    mode = MODE_MOVE;
                } else {
                    mode = MODE_NONE;
                    // Returning false on down means no further events of this gesture arrive here,
                    // so the touch falls through to the views underneath.
                    return false;
                }
                // Raises this view among its siblings, then tells the listener onTop before
                // onEdit.
                bringToFront();
                if (operationListener != null) {
                    operationListener.onTop(this);
                    operationListener.onEdit(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    // Deltas are in view coordinates, so the sticker follows the finger whatever
                    // its rotation.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_RESIZE) {
                    // Scales and turns around the centre, following the handle's distance and
                    // angle from it.
                    float centreX = (c[0] + c[4]) / 2f;
                    // The midpoint of the top-left and bottom-right corners is the bitmap's centre
                    // for any scale or rotation.
                    float centreY = (c[1] + c[5]) / 2f;
                    double before = Math.hypot(lastX - centreX, lastY - centreY);
                    // Skips the step when the last point sat on the centre, which would divide by
                    // zero.
                    if (before > 0) {
                        // Example: centre (200,200), last point (250,250), new point (300,300);
                        // the distance grows from 70.7 to 141.4, giving scale 2, and both angles
                        // are 45 degrees, so there is no turn.
                        float scale = (float) (Math.hypot(x - centreX, y - centreY) / before);
                        float degrees = (float) Math.toDegrees(Math.atan2(y - centreY, x - centreX)
                                - Math.atan2(lastY - centreY, lastX - centreX));
                        // Both transforms pivot on the same centre, and each is relative to the
                        // previous event, so the factors multiply over the gesture.
                        matrix.postScale(scale, scale, centreX, centreY);
                        matrix.postRotate(degrees, centreX, centreY);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Delete fires only on an up that is still within the handle, so sliding off or a
                // cancel abandons it. The view does not detach itself; the listener must remove
                // it.
                if (mode == MODE_DELETE) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && isOnHandle(c[0], c[1], x, y)
                            && operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                } else if (mode != MODE_NONE && operationListener != null) {
                    operationListener.onMoveFinished();
                }
                mode = MODE_NONE;
                break;
        }
        // Recorded for every handled event, including down, so the first move measures from the
        // down point.
        lastX = x;
        lastY = y;
        return true;
    }

    public interface StickerOperationListener {
        void onDeleteClick();

        void onEdit(StickerView view);

        void onMoveFinished();

        void onTop(StickerView view);
    }
}
