package com.qualator.lib.imagehunter;

/**
 * Stand-in for ImageHunter's ImageType (outside code, not in the repository): the image format that a request
 * asks the image server for.
 */
public enum ImageType {
    JPEG
}
