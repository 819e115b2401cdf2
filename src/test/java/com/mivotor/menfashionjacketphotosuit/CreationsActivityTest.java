/*
 * Checks the saved-creations screen against real files in the shared storage folder. Three empty
 * JPEG-named files get made-up modification times, and CreationsActivity must list them newest
 * first, with one grid cell per file. Tapping a cell must start ShareActivity only after a delay,
 * with a content URI for the tapped file. A second case puts a plain file where the Creations
 * folder should be, so listing fails and the grid must come out empty.
 */
package com.mivotor.menfashionjacketphotosuit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The grid of saved creations and the way from it to the share screen. */
@RunWith(RobolectricTestRunner.class)
public class CreationsActivityTest {

    /**
     * The Creations folder under the storage root that reset() returns; setUp fills it before each
     * test and the first test compares paths against it.
     */
    private File dir;

    @Before
    public void saveCreations() throws Exception {
        dir = new File(TestEnvironment.reset(), "Men Fashion Jacket Photo Suit/Creations");
        dir.mkdirs();
        // reset() hands every test the same storage folder, so files from earlier tests are
        // deleted here; otherwise they would change the order and the item count of three.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        // Times are given out of file order: c1 (3,000,000 ms) is newest, then c0, then c2. An
        // order by name or by creation would not pass the assertions below.
        long[] stamps = {2000_000, 3000_000, 1000_000};
        for (int i = 0; i < stamps.length; i++) {
            File f = new File(dir, "c" + i + ".jpg");
            // Empty files are enough, because only the paths and the modification times are
            // checked.
            new FileOutputStream(f).close();
            f.setLastModified(stamps[i]);
        }
    }

    @Test
    public void listsNewestFirstAndTapOpensShare() {
        CreationsActivity activity = Robolectric.buildActivity(CreationsActivity.class).setup().get();
        // Runs the main looper so that work the activity posted while being set up, such as
        // filling filePaths and the adapter, is done before they are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(new File(dir, "c1.jpg").getAbsolutePath(), activity.filePaths.get(0));
        assertEquals(new File(dir, "c0.jpg").getAbsolutePath(), activity.filePaths.get(1));
        assertEquals(new File(dir, "c2.jpg").getAbsolutePath(), activity.filePaths.get(2));

        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rootlayout).performClick();
        // Right after the click nothing has been started yet; the share screen appears only after
        // the looper has run for another second.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String uri = share.getStringExtra("uripath");
        // The path must be handed over as a URI of the app's FileProvider authority, and it must
        // end with c1.jpg, because cell 0 holds the newest file.
        assertTrue(uri, uri.startsWith("content://com.mivotor.menfashionjacketphotosuit.provider/"));
        assertTrue(uri, uri.endsWith("/c1.jpg"));
    }

    @Test
    public void aFolderThatCannotBeListedGivesAnEmptyGrid() throws Exception {
        // The plain file makes the Creations path unlistable; the finally block deletes it so that
        // later tests can make the folder again.
        File blocked = TestEnvironment.fileInPlaceOf("Creations");
        try {
            CreationsActivity activity = Robolectric.buildActivity(CreationsActivity.class).setup().get();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView grid = activity.findViewById(R.id.recyclerview);
            assertEquals(0, grid.getAdapter().getItemCount());
        } finally {
            blocked.delete();
        }
    }
}
