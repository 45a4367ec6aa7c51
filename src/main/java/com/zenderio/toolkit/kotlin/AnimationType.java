package com.zenderio.toolkit.kotlin;

/**
 * The four animation resources of a fragment transaction (enter, exit, pop enter, pop exit); 0 is
 * no animation. Declared in Java so Kotlin reads the getters as properties (animationType.animIn).
 */
public interface AnimationType {

    /**
     * Resource id of the entering animation; 0 means none, as with the other three.
     */
    int getAnimIn();

    int getAnimOut();

    int getAnimInPop();

    int getAnimOutPop();
}
