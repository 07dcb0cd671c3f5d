/*
 * Turns a touch sequence on a view into changes of that view's translation and scale. A single
 * pointer drags, and a second pointer starts a pinch measured against the finger distance and
 * scale at that moment. Lifting one finger hands the drag back to the other. The callback hears
 * when the first finger goes down and when the gesture ends by up or cancel.
 */
package com.zalsaren.photoframes.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and pinch-zooms it with two. Positions are taken in the
 * parent's coordinates, so the view's own translation and scale do not disturb the gesture.
 */
public class StickerTouchListener implements View.OnTouchListener {
    /**
     * Clamp for pinch results, so the view's scale stays between a fifth and ten.
     */
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 10f;

    private StickerTouchCallback touchCallback;
    /**
     * Last single-finger point in parent space; it is null outside a gesture, so stray move events
     * do nothing.
     */
    private float[] lastPoint;
    /**
     * Finger spacing when the second finger landed; zero turns scaling off until a new
     * pointer-down.
     */
    private float startDistance;
    private float startScale;

    public StickerTouchListener(Context context) {
    }

    public void setTouchCallback(StickerTouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint = toParent(view, event, 0);
                if (touchCallback != null) {
                    touchCallback.onTouchStarted();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(view, event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startDistance > 0) {
                        // Example: fingers 50 apart at the start and 100 apart now, with a start
                        // scale of 1, give 2. Scale is recomputed from the start each time, so it
                        // does not drift.
                        float scale = startScale * distance(view, event) / startDistance;
                        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (lastPoint != null) {
                    float[] point = toParent(view, event, 0);
                    view.setTranslationX(view.getTranslationX() + point[0] - lastPoint[0]);
                    view.setTranslationY(view.getTranslationY() + point[1] - lastPoint[1]);
                    lastPoint = point;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down carries on the drag from where it is now.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastPoint = toParent(view, event, remaining);
                // Any fingers still down stop scaling until a new pointer-down records a fresh
                // distance.
                startDistance = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPoint = null;
                if (touchCallback != null) {
                    touchCallback.onTouchFinished();
                }
                break;
        }
        // Always consumes, so the view keeps receiving the whole gesture.
        return true;
    }

    private static float[] toParent(View view, MotionEvent event, int index) {
        float[] point = {event.getX(index), event.getY(index)};
        // getMatrix holds the view's own translation and scale, so a drag that moves the view does
        // not feed back into its local coordinates.
        view.getMatrix().mapPoints(point);
        return point;
    }

    private static float distance(View view, MotionEvent event) {
        float[] first = toParent(view, event, 0);
        float[] second = toParent(view, event, 1);
        return (float) Math.hypot(second[0] - first[0], second[1] - first[1]);
    }

    public interface StickerTouchCallback {
        void onTouchStarted();

        void onTouchFinished();
    }
}
