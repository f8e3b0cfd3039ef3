/*
 * Stand-in for RangeSeekBar's thumb state (com.jaygoo.widget), which no registry serves: value is
 * the thumb's value.
 */
package com.jaygoo.widget;

public class SeekBarState {
    public float value;
}
