package com.mivotor.menfashionjacketphotosuit;

/**
 * Marks the screen that owns a crop view (ImageActivity). CropImageView keeps it but calls nothing
 * on it, so it has no methods.
 */
public interface CropListener {
}
