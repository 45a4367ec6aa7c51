package com.zenderio.mia.Utils;

/**
 * Single callback that fires once an animation has finished.
 */
public interface Listeners$OnAnimationEndListener {

    /**
     * Callback when animation has ended
     */

    void onAnimationEnd();
}
