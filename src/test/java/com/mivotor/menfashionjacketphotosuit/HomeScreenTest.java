/*
 * Drives StartActivity, the home screen, under Robolectric; every test first calls reset() and
 * builds a fresh activity with start(). A tap on a frame cell and the Creations menu item must
 * both ask for the two storage permissions and go on only when onRequestPermissionsResult reports
 * every entry granted. Drawer items must start their rate, more-apps and share intents. Back must
 * open ExitActivity for a result, and the answer sent back through receiveResult decides whether
 * the home screen finishes.
 */
package com.mivotor.menfashionjacketphotosuit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Home screen: the frame grid, the way to the picker, the drawer and the exit question. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * The permissions passed back to onRequestPermissionsResult, in the same order as the grant
     * results each test builds.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetShared() {
        TestEnvironment.reset();
    }

    /**
     * Builds and resumes a new StartActivity, then runs the looper for 100 ms so that anything
     * posted during set-up, such as binding the grid, is done before the test reads views.
     */
    private StartActivity start() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void gridShowsEveryFrameAssetWithItsThumbnail() throws Exception {
        RecyclerView grid = start().findViewById(R.id.recyclerview);
        // The expected count is read from the frames asset folder, so the grid must have exactly
        // one cell for each asset listed there.
        assertEquals(app.getAssets().list("frames").length, grid.getAdapter().getItemCount());
        // Thumbnails load off the main thread, so waitFor polls until the first cell's ImageView
        // has a drawable.
        TestEnvironment.waitFor(() -> ((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview)).getDrawable() != null);
    }

    @Test
    public void frameTapAsksForStorageThenResumesIntoPicker() {
        StartActivity activity = start();
        TestEnvironment.tapItem(activity.findViewById(R.id.recyclerview), 0);
        // The permissions have not been granted yet, so the tap must lead to a permission request
        // instead of the picker.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(333, request.requestCode);

        // The shadow application is granted the permissions before the callback runs, so any check
        // the activity makes while handling it sees them held. The callback is then called by
        // hand, because Robolectric does not answer the request.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(333, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Once permitted, the picker must be started for a result with PICK_IMAGE, as an
        // ACTION_OPEN_DOCUMENT intent for any image type.
        assertEquals(StartActivity.PICK_IMAGE, picker.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
    }

    @Test
    public void refusedPermissionOpensNothing() {
        StartActivity activity = start();
        TestEnvironment.tapItem(activity.findViewById(R.id.recyclerview), 0);
        // Clears anything the tap started, so the null check below sees only what the refused
        // result starts.
        shadowOf(activity).clearNextStartedActivities();
        // One denied entry out of the two is enough for the activity to start nothing.
        activity.onRequestPermissionsResult(333, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Runs a drawer menu item by its id, as a tap on it would, without opening the drawer first.
     */
    private void select(StartActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void navigationIconOpensTheDrawer() throws Exception {
        StartActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.navigation_icon).performClick();
        // The drawer slides open over several frames, driven by computeScroll; each of at most 100
        // rounds moves it on and runs 16 ms of looper time, and the loop stops once the left
        // drawer reports open.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
            drawer.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void creationsWaitsForStoragePermission() {
        StartActivity activity = start();
        shadowOf(activity).clearNextStartedActivities();
        select(activity, R.id.menu_Creations);
        // The Creations item goes through the same permission check, so nothing starts until the
        // result arrives.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(STORAGE);
        // The grant comes back with the same request code as the frame tap, and this time it must
        // start CreationsActivity.
        activity.onRequestPermissionsResult(333, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(CreationsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void handle(Uri uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.View";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), info);
    }

    @Test
    public void rateOpensTheStoreAppOrElseItsWebPage() {
        String pkg = app.getPackageName();
        Uri market = Uri.parse("market://details?id=" + pkg);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + pkg);
        shadowOf(app).grantPermissions(STORAGE);
        // With checkActivities on, starting an intent that nothing handles throws. The first
        // select can only succeed through the web URI. Once the market URI is also registered, the
        // same item must use it, which shows the store app is tried before the web page.
        shadowOf(app).checkActivities(true);
        handle(web);
        StartActivity activity = start();
        select(activity, R.id.menu_rate);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

        handle(market);
        select(activity, R.id.menu_rate);
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void moreAppsAndShareAppSendTheirIntents() {
        StartActivity activity = start();
        select(activity, R.id.menu_more);
        // The more-apps item must open the developer page built from the storename string
        // resource.
        assertEquals("https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.storename),
                shadowOf(activity).getNextStartedActivity().getDataString());

        select(activity, R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, so type and text are read from
        // there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Presses Back and expects ExitActivity to be started for a result. Builds that activity from
     * the same intent and taps the given button. Its result code and data are then handed back to
     * the home screen through receiveResult, which is what leads the home screen to finish or to
     * stay.
     */
    private StartActivity answerExit(int button) {
        StartActivity activity = start();
        activity.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(202, exit.requestCode);
        Activity question = Robolectric.buildActivity(ExitActivity.class, exit.intent).setup().get();
        question.findViewById(button).performClick();
        // Either answer must close the question screen itself; only the home screen's state tells
        // yes from no.
        assertTrue(question.isFinishing());
        shadowOf(activity).receiveResult(exit.intent, shadowOf(question).getResultCode(), shadowOf(question).getResultIntent());
        return activity;
    }

    @Test
    public void backAsksExitAndYesClosesTheApp() {
        assertTrue(answerExit(R.id.btn_yes).isFinishing());
    }

    @Test
    public void backAsksExitAndNoKeepsTheHomeScreen() {
        assertFalse(answerExit(R.id.btn_no).isFinishing());
    }
}
