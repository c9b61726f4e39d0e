package com.raltaria;

/**
 * No effect: it keeps BaseAnimation's animate, which draws nothing and returns false.
 */
public class Animation_None extends BaseAnimation {

    public Animation_None(int duration) {
        super(duration);
    }
}
