/*
 * Recognizes a press held for minDurationMs without the pointer moving farther than a set distance
 * from its first down point. The first event begins the gesture, records the start point and
 * schedules activation on a Handler. A release before activation fails the gesture and a release
 * after it ends the gesture, while moving too far fails or cancels it. Every state change clears
 * the pending activation.
 */
package com.swmansion.gesturehandler;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;

public class LongPressGestureHandler extends GestureHandler<LongPressGestureHandler> {

  /**
   * In dp; the constructor converts it to pixels using the display density.
   */
  private static float defaultMaxDistance = 10;

  private long minDurationMs = 500;
  private Handler handler;
  private float maxDistanceSquared; // cancel when distance is greater than that
  private float startX;
  private float startY;

  public LongPressGestureHandler(Context context) {
    setShouldCancelWhenOutside(true);
    float distanceInDp = defaultMaxDistance;
    float distanceInPx = context.getResources().getDisplayMetrics().density * distanceInDp;
    // Kept squared so distances can be compared without a square root; at density 2 the limit is
    // 20 px and is stored as 400.
    maxDistanceSquared = distanceInPx * distanceInPx;
  }

  @Override
  protected void onHandle(MotionEvent event) {

    // Only the first event of a gesture begins it and records where it started.
    if (getState() == STATE_UNDETERMINED) {
      // we start upon first down event
      begin();

      startX = event.getRawX();
      startY = event.getRawY();

      handler = new Handler();
      // Zero activates at once; a positive duration activates after the delay unless the gesture's
      // state changes first.
      if (minDurationMs > 0) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            activate();
          }
        }, minDurationMs);
      } else if (minDurationMs == 0) {
        activate();
      }
    }

    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
      if (handler != null) {
        // Drops the pending activation so a release before the delay cannot activate afterwards.
        handler.removeCallbacksAndMessages(null);
        handler = null;
      }

      // With 500 ms, lifting at 300 ms fails the gesture and lifting at 700 ms ends it.
      if (getState() == STATE_ACTIVE) {
        end();
      } else {
        fail();
      }
    } else {
      // calculate distance between event and start point
      float diffX = event.getRawX() - startX;
      float diffY = event.getRawY() - startY;
      float distSq = diffX * diffX + diffY * diffY;

      // Also checked on the first down event, where the distance is zero.
      if (distSq > maxDistanceSquared) {
        if (getState() == STATE_ACTIVE) {
          cancel();
        } else {
          fail();
        }
      }
    }
  }

  @Override
  protected void onStateChange(int oldState, int newState) {

    // Every transition, including activation, end, fail and cancel, removes pending callbacks so
    // that activate cannot fire later.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

  public LongPressGestureHandler setMaxDistance(float maxDistance) {
    // Takes pixels and squares them directly, unlike the dp default converted in the constructor.
    this.maxDistanceSquared = maxDistance * maxDistance;
    return this;
  }

  public void setMinDuration(long minDurationMs) {
    // Read when the next gesture begins.
    this.minDurationMs = minDurationMs;
  }
}
