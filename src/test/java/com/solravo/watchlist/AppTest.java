/*
 * Base class for the Robolectric UI tests. Each test seeds rows through the DbManager singleton
 * and starts MainActivity with start, which builds and sets up the activity and then runs the main
 * looper. It then drives the screen through helpers that click, type, switch bottom-navigation
 * tabs and read RecyclerView rows. The clicking and tab helpers idle afterwards, so the navigation
 * and fragment views have settled before the next lookup. The controller field holds the activity
 * started last. After every test, resetDatabase closes and clears the static DATABASE field, so
 * later calls to db() cannot reuse the previous test's instance.
 */
package com.solravo.watchlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solravo.watchlist.database.DbManager;
import com.solravo.watchlist.database.WatchItem;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Shared steps: start MainActivity as the launcher does, and drop the database singleton after each test. */
public abstract class AppTest {
    /**
     * Set by every start call, so a test that starts twice keeps only the second activity here.
     */
    protected ActivityController<MainActivity> controller;

    protected MainActivity start() {
        // ACTION_MAIN with no data is what the launcher sends. SharedLinkTest passes an
        // ACTION_VIEW intent that carries a link through the other overload instead.
        return start(new Intent(Intent.ACTION_MAIN));
    }

    protected MainActivity start(Intent intent) {
        // setup runs create, start, postCreate, resume and visible in that order, so the activity
        // is fully shown before idle runs its queued work.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Runs what is queued and a few frames, so layouts, spinners and fades settle. */
    protected static void idle() {
        // Idling for 500 ms of virtual time also runs work posted with delays up to that length,
        // not only work that is due now. Longer waits, such as the four-second ones in
        // WatchItemsTest, call idleFor directly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected static DbManager db() {
        return DbManager.getDatabase(RuntimeEnvironment.getApplication());
    }

    /** Stores an item straight through DbManager and returns its id. */
    protected static int seed(String name, String list, int notification, String url, String... days) throws Exception {
        // The cast narrows addWatchItem's result to int. Each seeded item gets "<name> notes" as
        // its description, recurring set to 1, and the varargs as its days. For example,
        // seed("Mine", "watching", 1, url, "monday") stores the days [monday]. The list is passed
        // in lower case, the form the tests use as a list key.
        return (int) db().addWatchItem(new WatchItem().setName(name).setDescription(name + " notes")
                .setWatchList(list).setNotification(notification).setRecurring(1).setUrl(url)
                .setRecurringDays(new ArrayList<>(Arrays.asList(days))));
    }

    protected static Fragment currentFragment(MainActivity activity) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.nav_host_fragment);
        // The nav host's primary navigation fragment is the screen on top, so tests read a form or
        // list view from it after navigating.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected static int destination(MainActivity activity) {
        // Gives the nav graph destination id, which tests compare with the R.id.navigation_*
        // constants.
        return Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId();
    }

    protected static void tab(MainActivity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(id);
        // Selecting an id fires the bottom bar's listener as a tap would. Idling then lets the new
        // fragment's view inflate.
        idle();
    }

    protected static void click(View root, int id) {
        // performClick runs the listener at once. The idle that follows runs whatever the listener
        // posted.
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * No idle follows, so text watchers run during setText, but any work they post waits for the
     * next click or idle.
     */
    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static View row(MainActivity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be on screen. Callers only ask for the first few rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int rows(MainActivity activity, int listId) {
        // Counts adapter items, including any header row such as the add-new row on the custom
        // tab.
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /**
     * ShadowActivity has no options menu for an AppCompatActivity, so build one as the bar would:
     * the activity's items, then the shown fragments'.
     */
    protected static Menu optionsMenu(MainActivity activity) {
        // The PopupMenu only supplies an empty Menu implementation. It is never shown, so the
        // anchor view does nothing further here.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.nav_view)).getMenu();
        // A fresh menu is built on every call, so a test that changed data calls optionsMenu again
        // to see new icon state. NotificationsTest does this with the bell.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Serves a small PNG at uri and answers the screen's image request with it. */
    protected static void pickImage(MainActivity activity, View screen, int buttonId, Uri uri) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Real PNG bytes let the screen decode the picked uri into a bitmap rather than getting
        // null.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The stream is registered before the click, so the content resolver can serve the uri as
        // soon as the result comes back.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        click(screen, buttonId);
        // Takes the oldest pending request for a result, and asserts that the button asked for
        // ACTION_GET_CONTENT.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // Delivers RESULT_OK with the uri as the data, as a picker would, to the component that
        // made the request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    @After
    public void resetDatabase() throws Exception {
        // DATABASE is a private static field, so reflection is needed to reach and clear it.
        Field field = DbManager.class.getDeclaredField("DATABASE");
        field.setAccessible(true);
        DbManager db = (DbManager) field.get(null);
        // The field is null when the test never touched the database.
        if (db != null) db.close();
        field.set(null, null);
    }
}
