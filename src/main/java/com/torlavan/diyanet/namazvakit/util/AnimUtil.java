/*
 * Builds an endless, linear, full-turn rotation about a view's center for one of two clock hands:
 * position 0 turns once every 3000 ms, position 1 once every 36000 ms (twelve times slower), and
 * any other position returns null.
 */
package com.torlavan.diyanet.namazvakit.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimUtil {

    public static RotateAnimation getClockAnimation(int position) {

        RotateAnimation clockAnim     = null;
        RotateAnimation clockAnimMin  = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        RotateAnimation clockAnimHour = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        switch (position) {
            case 0:
                clockAnim = clockAnimMin;
                clockAnim.setRepeatCount(Animation.INFINITE);
                clockAnim.setInterpolator(new LinearInterpolator());
                clockAnim.setDuration(3000);
                // Keeps the rotated angle on the view after the animation stops instead of
                // snapping back to zero.
                clockAnim.setFillAfter(true);
                break;
            case 1:
                clockAnim = clockAnimHour;
                clockAnim.setRepeatCount(Animation.INFINITE);
                clockAnim.setInterpolator(new LinearInterpolator());
                clockAnim.setDuration(36000);
                clockAnim.setFillAfter(true);
                break;
            default:
                break;
        }

        return clockAnim;

    }
}
