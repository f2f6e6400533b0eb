package com.zennolor.jp.apcpbdhdcam.attrs;

import com.zennolor.jp.apcpbdhdcam.R;

/**
 * Attribute arrays for obtainStyledAttributes of the custom views. The views read the values by
 * position, so each array lists its attributes in that order; res/values/attrs.xml declares them
 * in the same order, which keeps every array in ascending id order as obtainStyledAttributes
 * requires.
 */
public final class CustomAttrStyleables {

    private CustomAttrStyleables() {
    }

    /** 0: aspect ratio (height / width). */
    public static final int[] HdcamerasFrameLayout = {
            R.attr.aspectRatio,
    };

    /** 0: main image. */
    public static final int[] HdcamerasFirmUpdateImage = {
            R.attr.firmUpdateImageSrc,
    };

    /** 0: badge gravity, 1: badge end margin, 2: badge image, 3: badge shown. */
    public static final int[] HdcamerasFirmUpdate = {
            R.attr.firmUpdateBadgeGravity,
            R.attr.firmUpdateBadgeEndMargin,
            R.attr.firmUpdateBadgeSrc,
            R.attr.firmUpdateBadgeVisible,
    };

    /** 0: text shown under the bar once the update reaches 100%. */
    public static final int[] HdcamerasFirmUpdateProgressBar = {
            R.attr.firmUpdateSecondaryText,
    };

    /** 0: button style. */
    public static final int[] HdcamerasCustomButton = {
            R.attr.hdcamerasButtonStyle,
    };

    /**
     * 0: background, 1: max, 2: progress, 3: secondary progress, 4: first thumb, 5: disabled thumb,
     * 6: normal thumb, 7: pressed thumb, 8: range width, 9: second thumb, 10: secondary background.
     */
    public static final int[] CustomSeekBar = {
            R.attr.seekBarBackground,
            R.attr.seekBarMax,
            R.attr.seekBarProgress,
            R.attr.seekBarSecondaryProgress,
            R.attr.seekBarFirstThumb,
            R.attr.seekBarDisabledThumb,
            R.attr.seekBarNormalThumb,
            R.attr.seekBarPressedThumb,
            R.attr.seekBarRangeWidth,
            R.attr.seekBarSecondThumb,
            R.attr.seekBarSecondaryBackground,
    };

    /**
     * 0: default color, 1: selected color, 2: stroke color, 3: minimum side length,
     * 4: minimum side length (height), 5: overlay color, 6: handle, 7: stroke width.
     */
    public static final int[] IconCropView = {
            R.attr.cropDefaultColor,
            R.attr.cropSelectedColor,
            R.attr.cropStrokeColor,
            R.attr.cropMinimumSideLength,
            R.attr.cropMinimumSideLengthHeight,
            R.attr.cropOverlayColor,
            R.attr.cropHandle,
            R.attr.cropStrokeWidth,
    };
}
