package com.mivotor.menfashionjacketphotosuit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Set-up that every screen's test shares. */
public final class TestEnvironment {

    /**
     * Gives all tests one external storage folder, since FileProvider and AppUtils keep the first
     * one they see, and forgets the interstitial that another test's splash made.
     */
    public static File reset() {
        File storage = new File(System.getProperty("java.io.tmpdir"), "photosuit-storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        SplashActivity.interstitialAd = null;
        SplashActivity.interstitialShownCount = 0;
        SplashActivity.adTimerFinished = false;
        return storage;
    }

    /**
     * Puts a plain file where the app's folder was, so that nothing can be listed or written in
     * it; the test deletes the file when done.
     */
    public static File fileInPlaceOf(String folder) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Men Fashion Jacket Photo Suit/" + folder);
        file.getParentFile().mkdirs();
        File[] old = file.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        file.delete();
        new FileOutputStream(file).close();
        return file;
    }

    /** Runs the main looper, and lets Glide's and AsyncTask's threads work, until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps the grid item at position of an AnimatedFrameAdapter, then lets its bounce end. */
    public static void tapItem(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rootlayout).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    }
}
