// Stand-in for the outside image-crop library, which can't be had: a small working replacement
// written from its callers (ImageActivity.onActivityResult).
package imagecrop.sdk.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropUtils {

    /**
     * Returns the Uri that a result intent carries, or null when there is none.
     */
    public static Uri getResultUri(Context context, Intent intent) {
        return intent == null ? null : intent.getData();
    }
}
