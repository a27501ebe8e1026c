package com.lzy.imagepicker.view;

/**
 * Replacement for the image-picker library's crop view; its callers use only the frame shape.
 */
public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
