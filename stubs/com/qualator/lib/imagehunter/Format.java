package com.qualator.lib.imagehunter;

/**
 * Stand-in for ImageHunter's Format (outside code, not in the repository): the pixel format that a bitmap is
 * decoded in.
 */
public enum Format {
    RGB_565
}
