// Stand-in for the outside image-crop library, which can't be had: a small working replacement
// written from its callers (ImageActivity, crop.CropImageView.loadImage).
package imagecrop.sdk.core.callback;

/**
 * Told whether an image given to a crop view by Uri was loaded.
 */
public interface LoadCallback {

    void onSuccess();

    void onError(Throwable e);
}
