/*
 * Immutable: both resource ids are fixed in the constructor, and BaseCommonActivity.finish applies
 * them when getFinishAnim returns an instance.
 */
package com.jalrarix.core.anim;

/**
 * A pair of window animations for Activity.overridePendingTransition.
 */
public class AnimBean {
    private int enterAnim;
    private int exitAnim;

    public AnimBean(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }
}
