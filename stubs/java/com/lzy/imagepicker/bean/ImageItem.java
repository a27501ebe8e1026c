package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Replacement for the image-picker library's picked item (written from RegisterPage, which reads
 * its path from the "extra_result_items" list).
 */
public class ImageItem implements Serializable {
    public String path;
}
