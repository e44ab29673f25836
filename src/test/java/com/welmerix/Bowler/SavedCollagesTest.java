package com.welmerix.Bowler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInVideo;

@RunWith(RobolectricTestRunner.class)
public class SavedCollagesTest {
    /**
     * These are only paths until saveTwoCollages writes them, so a test that skips it sees an
     * existing but empty Collage folder.
     */
    private File older, newer;

    @Before
    public void setUp() {
        // Both fields are static, so each test sets them itself instead of inheriting whatever an
        // earlier test left.
        PlayMovieSurfaceActivity.instructionsShownThisSession = true;
        PlayMovieSurfaceActivity.selectedVideoIndex = 0;
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "com.welmerix.Bowler");
        new File(appDir, "Collage").mkdirs();
        StandInVideo.write(new File(appDir, "Vids/clip.mp4"), 33333, solid(Color.GRAY));
        older = new File(appDir, "Collage/collage_1.jpg");
        newer = new File(appDir, "Collage/collage_2.jpg");
    }

    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** Saves a red older and a blue newer collage; the grid lists the newest name first. */
    private void saveTwoCollages() throws Exception {
        // Both streams are closed before the grid opens, so the JPEGs are fully written; quality
        // 95 keeps the flat colours close to exact.
        try (FileOutputStream a = new FileOutputStream(older); FileOutputStream b = new FileOutputStream(newer)) {
            solid(Color.RED).compress(Bitmap.CompressFormat.JPEG, 95, a);
            solid(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 95, b);
        }
    }

    /** The main screen's tools menu, entry "View Saved Overlay"; returns the screen it starts. */
    private Intent viewSavedOverlay() {
        PlayMovieSurfaceActivity main = Robolectric.buildActivity(PlayMovieSurfaceActivity.class).setup().get();
        // Building the screen starts a permission request; clearing it makes
        // getNextStartedActivity below return only what the menu started, or null.
        shadowOf(main).clearNextStartedActivities(); // the permission request
        main.findViewById(R.id.btn_action).performClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        menu.performItemClick(null, 3, 3);
        return shadowOf(main).getNextStartedActivity();
    }

    private GridViewActivity openGrid() {
        Intent started = viewSavedOverlay();
        assertEquals(GridViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(GridViewActivity.class, started).setup().get();
    }

    /** Long-presses the grid cell at position and picks the menu item. */
    private static void longPressAndPick(GridView grid, int position, int item) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Runs what the chosen item queued on the main looper, such as a started activity or a
        // grid refresh, before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour at the centre of the screen once the pager has settled (rounded: JPEG). */
    private static int shownColour(Activity screen) {
        // One second of looper time lets the pager's scroll animation finish before the window is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot)); // the pager's scroll moves on while it draws
        decor.draw(new Canvas(shot));
        // The mask keeps alpha and only the top bit of each channel, so small JPEG errors vanish:
        // blue decoded as (2, 0, 252) gives 0xff000080, and red gives 0xff800000.
        return shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2) & 0xff808080;
    }

    @Test
    public void tapOpensTheTappedCollageFullScreenAndPagingMovesToTheNext() throws Exception {
        saveTwoCollages();
        GridViewActivity grid = openGrid();
        GridView cells = (GridView) grid.findViewById(R.id.grid_view);
        assertEquals(2, cells.getChildCount());

        cells.performItemClick(cells.getChildAt(0), 0, 0);
        Intent full = shadowOf(grid).getNextStartedActivity();
        assertEquals(0, full.getIntExtra("position", -1));
        ActivityController<FullScreenViewActivity> controller = Robolectric.buildActivity(FullScreenViewActivity.class, full).setup();
        Activity screen = controller.get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        assertEquals(0xff000080, shownColour(screen));

        // Moving right must reach page 1, which is the red older collage.
        pager.arrowScroll(View.FOCUS_RIGHT);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xff800000, shownColour(screen));

        controller.pause().resume();   // e.g. the screen turned off and on
        // Pausing and resuming must keep page 1 rather than go back to the position the intent
        // asked for.
        assertEquals(0xff800000, shownColour(screen));
    }

    @Test
    public void longPressOpensOrSharesTheCollage() throws Exception {
        saveTwoCollages();
        GridViewActivity grid = openGrid();
        GridView cells = (GridView) grid.findViewById(R.id.grid_view);

        longPressAndPick(cells, 1, 0);
        // Item 0 on the red cell opens the full-screen view at that cell's position.
        assertEquals(1, shadowOf(grid).getNextStartedActivity().getIntExtra("position", -1));

        longPressAndPick(cells, 1, 1);
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        // The shared URI is a file path, and the file it names must not be empty.
        File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.length() > 0);
        MainScreenTest.assertSharesFile(shared, share);
    }

    @Test
    public void deleteRemovesTheFileAndTheGridFollows() throws Exception {
        saveTwoCollages();
        GridViewActivity grid = openGrid();
        GridView cells = (GridView) grid.findViewById(R.id.grid_view);

        // Item 2 on the first cell deletes only the blue newer file, and the grid drops to one
        // cell.
        longPressAndPick(cells, 0, 2);
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, cells.getChildCount());

        // Item 3 on the one remaining cell deletes the red file too, leaving the grid empty.
        longPressAndPick(cells, 0, 3);
        assertFalse(older.exists());
        assertEquals(0, cells.getChildCount());
    }

    @Test
    public void emptyCollageFolderShowsTheToast() {
        // Null means no activity was started: with an empty folder the menu entry shows a toast
        // instead.
        assertNull(viewSavedOverlay());
        assertEquals("No Collage Images to show", ShadowToast.getTextOfLatestToast());
    }
}
