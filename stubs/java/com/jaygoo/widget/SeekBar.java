// Stand-in for the unserved rangeseekbar library: one thumb of a RangeSeekBar, its value and the text shown above it.
package com.jaygoo.widget;

public class SeekBar {
    private final RangeSeekBar owner;
    float value;
    String indicatorText;

    SeekBar(RangeSeekBar owner) {
        this.owner = owner;
    }

    /** Shown above the thumb instead of its formatted value. */
    public void setIndicatorText(String indicatorText) {
        this.indicatorText = indicatorText;
        owner.invalidate();
    }
}
