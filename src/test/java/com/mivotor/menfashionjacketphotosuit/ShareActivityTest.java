/*
 * Opens ShareActivity on a small PNG served through the app's FileProvider, then checks the
 * preview and the six share targets. Each of the four app buttons must show a toast naming the app
 * while its package is missing, and must send the image straight to that package once it is
 * installed. The mail and "more" buttons must go through a chooser. Every test starts from the
 * activity that openShare builds.
 */
package com.mivotor.menfashionjacketphotosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The share screen: its preview and its six targets. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /**
     * APP_BUTTONS, APPS and NAMES are parallel arrays read with one index, so a new target needs
     * an entry at the same place in all three.
     */
    private static final int[] APP_BUTTONS = {R.id.twitter_layout, R.id.instagram_layout, R.id.whatsapp_layout, R.id.facebook_layout};
    private static final String[] APPS = {"com.twitter.android", "com.instagram.android", "com.whatsapp", "com.facebook.katana"};
    private static final String[] NAMES = {"Twitter", "Instagram", "WhatsApp", "Facebook"};

    private Uri uri;
    private ShareActivity activity;

    @Before
    public void openShare() throws Exception {
        // The file sits in the shared storage folder, and getUriForFile must be able to map it
        // under the provider authority; the call throws for a file outside the provider's
        // configured paths.
        File file = new File(TestEnvironment.reset(), "share.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.mivotor.menfashionjacketphotosuit.provider", file);
        // The screen receives the content URI as a string in the uripath extra, the same key the
        // creations grid and the editor use.
        activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("uripath", uri.toString())).setup().get();
    }

    @Test
    public void previewShowsTheImage() {
        // Robolectric's MediaStore hands back a bitmap of its own making, so only its presence shows.
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.pager)).getDrawable()).getBitmap());
    }

    @Test
    public void missingAppsGetTheirToast() {
        // No package has been installed in the shadow package manager, so every button must show
        // its toast and start nothing.
        for (int i = 0; i < APPS.length; i++) {
            activity.findViewById(APP_BUTTONS[i]).performClick();
            assertEquals(NAMES[i] + " is not currently installed on your phone", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void installedAppsGetTheImageSentToTheirPackage() {
        for (int i = 0; i < APPS.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = APPS[i];
            // One more package is installed each round and the earlier ones stay, so each click
            // must still address its own package only.
            shadowOf(activity.getPackageManager()).installPackage(info);
            activity.findViewById(APP_BUTTONS[i]).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            // The activity may or may not wrap the send intent in a chooser; unwrapping it here
            // accepts either form.
            if (Intent.ACTION_CHOOSER.equals(sent.getAction())) {
                sent = sent.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(APPS[i], sent.getPackage());
            // The stream must be the same content URI the screen was opened with.
            assertEquals(uri, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void emailAndMoreOpenAChooser() {
        activity.findViewById(R.id.mail_layout).performClick();
        // Mail goes through a chooser whose inner intent is typed text/plain but still attaches
        // the image.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", mail.getType());
        assertEquals(uri, mail.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.more_layout).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", more.getType());
        // Only the attachment's presence is checked for the "more" target.
        assertNotNull(more.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
