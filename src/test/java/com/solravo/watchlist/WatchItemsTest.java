/*
 * Tests the watch item form and the row actions in the built-in tabs: add, edit, delete, move, the
 * notification bell, open in browser, share and image. Each row holds its option buttons in its
 * own item view, so tests click those children directly. Form errors are read through
 * EditText.getError, where null means the field passed. The assertions rely on list spinner
 * positions 1 to 3 being completed, dropped and To watch. Tabs are expected to show items newest
 * first, so the item seeded last is row 0.
 */
package com.solravo.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.solravo.watchlist.database.WatchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class WatchItemsTest extends AppTest {

    /**
     * The floating button belongs to the activity layout, so it is found from the decor view. The
     * result is the add fragment's root view.
     */
    private View openAddScreen(MainActivity activity) {
        click(activity.getWindow().getDecorView(), R.id.floatingActionButton);
        return currentFragment(activity).getView();
    }

    private static void pickList(View form, int position) {
        ((Spinner) form.findViewById(R.id.watchlist_spinner)).setSelection(position);
        // Idling lets the spinner's selection listener run before the caller reads the rest of the
        // form.
        idle();
    }

    private static String error(View form, int id) {
        CharSequence error = ((EditText) form.findViewById(id)).getError();
        // Converts the error to a String, keeping null so callers can assertNull.
        return error == null ? null : error.toString();
    }

    private static String today() {
        // The same lowercased weekday form that seed stores in an item's days.
        return LocalDate.now().getDayOfWeek().toString().toLowerCase();
    }

    @Test
    public void addShowSavesItAndItShowsInItsList() {
        MainActivity activity = start();
        View form = openAddScreen(activity);
        assertEquals("Add Watchlist Item", activity.getSupportActionBar().getTitle().toString());
        // The add button is hidden while the form is open.
        assertFalse(activity.findViewById(R.id.floatingActionButton).isShown());
        Switch notification = form.findViewById(R.id.new_notification_switch);
        // A new item starts with notifications on.
        assertTrue(notification.isChecked());

        type(form, R.id.new_title, "Alpha");
        type(form, R.id.new_url, "https://alpha.example");
        pickList(form, 1);
        // Position 1 is completed, and choosing it switches notifications off.
        assertFalse("Completed turns notifications off", notification.isChecked());
        click(form, R.id.add_to_watchlist_button);

        // After adding, the app goes back to the Watching tab even though the item went to
        // Completed.
        assertEquals(R.id.navigation_watching, destination(activity));
        tab(activity, R.id.navigation_completed);
        assertEquals(1, rows(activity, R.id.completed_list_view));
        assertEquals("Alpha", name(row(activity, R.id.completed_list_view, 0)));
        // A lookup by the lowercase "alpha" finds Alpha, so name lookup ignores case.
        WatchItem stored = db().getWatchItemByName(new WatchItem().setName("alpha"));
        assertEquals("completed", stored.getWatchList());
        assertEquals("https://alpha.example", stored.getUrl());
        assertEquals(0, stored.getNotification());
    }

    @Test
    public void addRefusesEmptyTitleBadLinkAndTakenName() throws Exception {
        // Taken belongs to another list but still blocks the name.
        seed("Taken", "dropped", 0, null);
        MainActivity activity = start();
        View form = openAddScreen(activity);

        click(form, R.id.add_to_watchlist_button);
        assertEquals("You must enter a title for your show", error(form, R.id.new_title));

        type(form, R.id.new_title, "Fresh");
        // A link without a scheme is refused even though the title is valid.
        type(form, R.id.new_url, "alpha.example");
        click(form, R.id.add_to_watchlist_button);
        assertEquals("The url must start with http:// or https://", error(form, R.id.new_url));

        type(form, R.id.new_url, "https://");
        // TAKEN differs from the seeded Taken only in case.
        type(form, R.id.new_title, "TAKEN");
        click(form, R.id.add_to_watchlist_button);
        assertEquals("This title already exists, please choose another one.", error(form, R.id.new_title));
        assertEquals(R.id.navigation_add_item, destination(activity));
        // Every attempt failed, so Fresh was never stored.
        assertNull(db().getWatchItemByName(new WatchItem().setName("Fresh")));
    }

    @Test
    public void summaryFollowsTitleSwitchesAndWeekdays() {
        MainActivity activity = start();
        View form = openAddScreen(activity);
        TextView summary = form.findViewById(R.id.summery_text);

        type(form, R.id.new_title, "Show");
        ((CheckBox) form.findViewById(R.id.checkBox_friday)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.checkBox_monday)).setChecked(true);
        idle();
        // friday was checked before monday, yet the summary lists monday first, so days appear in
        // weekday order and not in click order.
        assertEquals("You will receive a notification for Show every monday, friday", summary.getText().toString());

        ((Switch) form.findViewById(R.id.new_recurring_switch)).setChecked(false);
        idle();
        // Turning recurring off changes "every" to "on".
        assertEquals("You will receive a notification for Show on monday, friday", summary.getText().toString());

        ((Switch) form.findViewById(R.id.new_notification_switch)).setChecked(false);
        idle();
        // Turning notifications off replaces the whole summary.
        assertEquals("Notifications turned off", summary.getText().toString());
    }

    @Test
    public void builtInTabsShowTheirOwnItemsNewestFirstAndHelpImageOnlyWhenEmpty() throws Exception {
        seed("Old", "watching", 0, null);
        seed("Elsewhere", "dropped", 0, null);
        // New gets a higher id than Old, so it is expected at row 0.
        seed("New", "watching", 0, null);
        // The to-watch list key has a space in it.
        seed("Later", "to watch", 0, null);
        MainActivity activity = start();

        assertEquals(2, rows(activity, R.id.watching_list_view));
        assertEquals("New", name(row(activity, R.id.watching_list_view, 0)));
        assertEquals("Old", name(row(activity, R.id.watching_list_view, 1)));
        // The help image is hidden while Watching has rows and shown below for the empty Completed
        // tab.
        assertEquals(View.GONE, activity.findViewById(R.id.background_help_image).getVisibility());

        tab(activity, R.id.navigation_dropped);
        assertEquals(1, rows(activity, R.id.dropped_list_view));
        assertEquals("Elsewhere", name(row(activity, R.id.dropped_list_view, 0)));

        tab(activity, R.id.navigation_to_watch);
        assertEquals("Later", name(row(activity, R.id.to_watch_list_view, 0)));

        tab(activity, R.id.navigation_completed);
        assertEquals(0, rows(activity, R.id.completed_list_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.background_help_image).getVisibility());
    }

    @Test
    public void editOpensFilledFormKeepsOwnNameRefusesAnotherAndSaves() throws Exception {
        seed("Other", "watching", 0, null);
        seed("Mine", "watching", 1, "https://mine.example", "monday");
        MainActivity activity = start();

        // Mine was seeded last, so it is row 0.
        View row = row(activity, R.id.watching_list_view, 0);
        // Tapping the row opens its options before edit is clicked.
        row.performClick();
        click(row, R.id.options_edit);
        View form = currentFragment(activity).getView();
        assertEquals("Edit Watchlist Item", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Save changes", ((TextView) form.findViewById(R.id.add_to_watchlist_button)).getText().toString());
        assertEquals("Mine", ((EditText) form.findViewById(R.id.new_title)).getText().toString());
        assertEquals("https://mine.example", ((EditText) form.findViewById(R.id.new_url)).getText().toString());
        assertTrue(((CheckBox) form.findViewById(R.id.checkBox_monday)).isChecked());
        assertTrue(((Switch) form.findViewById(R.id.new_notification_switch)).isChecked());

        // The lowercase "other" clashes with Other.
        type(form, R.id.new_title, "other");
        click(form, R.id.add_to_watchlist_button);
        assertEquals("This title already exists, please choose another one.", error(form, R.id.new_title));

        // Changing only the case of the item's own name is accepted and not treated as taken.
        type(form, R.id.new_title, "MINE");
        type(form, R.id.new_description, "changed");
        click(form, R.id.add_to_watchlist_button);
        assertEquals(R.id.navigation_watching, destination(activity));
        assertEquals("MINE", name(row(activity, R.id.watching_list_view, 0)));
        assertEquals("changed", db().getWatchItemByName(new WatchItem().setName("mine")).getDescription());
    }

    @Test
    public void deleteAsksNoKeepsYesRemoves() throws Exception {
        seed("Gone", "watching", 0, null);
        seed("Keep", "watching", 0, null);
        MainActivity activity = start();

        // The first row's options stay open while its dialog is, and close again after No.
        View gone = row(activity, R.id.watching_list_view, 1);
        View row = row(activity, R.id.watching_list_view, 0);
        row.performClick();
        click(row, R.id.options_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete this item?",
                ((TextView) dialog.findViewById(R.id.confirmation_box_text)).getText().toString());
        // Four seconds pass with the dialog open, and the options must still be VISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, row.findViewById(R.id.watchlist_item_options).getVisibility());
        click(dialog.findViewById(android.R.id.content), R.id.confirmation_box_button_no);
        assertFalse(dialog.isShowing());
        assertEquals(2, rows(activity, R.id.watching_list_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Once No has closed the dialog, the same wait hides the options.
        assertEquals(View.GONE, row.findViewById(R.id.watchlist_item_options).getVisibility());

        // Gone's options were never opened, but performClick runs the delete listener even on a
        // view that is not shown.
        click(gone, R.id.options_delete);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.confirmation_box_button_yes);
        assertEquals(1, rows(activity, R.id.watching_list_view));
        assertEquals("Keep", name(row(activity, R.id.watching_list_view, 0)));
        // Yes removed Gone from the database as well as from the tab.
        assertNull(db().getWatchItemByName(new WatchItem().setName("Gone")));
    }

    @Test
    public void moveTakesItemToTheChosenList() throws Exception {
        seed("Mover", "watching", 0, null);
        seed("Stayer", "watching", 0, null);
        MainActivity activity = start();

        // Stayer was seeded last, so row 0 is Stayer. Its move dialog is answered No, leaving it
        // in place.
        click(row(activity, R.id.watching_list_view, 0), R.id.options_move_to);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.move_item_box_button_no);

        click(row(activity, R.id.watching_list_view, 1), R.id.options_move_to);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner lists = dialog.findViewById(R.id.move_item_spinner);
        // Position 3 is labeled "To watch", and position 2, chosen next, is dropped.
        assertEquals("To watch", lists.getItemAtPosition(3));
        lists.setSelection(2);
        idle();
        click(dialog.findViewById(android.R.id.content), R.id.move_item_box_button_yes);

        // Mover left Watching, so only Stayer remains.
        assertEquals(1, rows(activity, R.id.watching_list_view));
        assertEquals("Stayer", name(row(activity, R.id.watching_list_view, 0)));
        tab(activity, R.id.navigation_dropped);
        assertEquals("Mover", name(row(activity, R.id.dropped_list_view, 0)));
    }

    @Test
    public void bellFlipsOnlyTheTappedRowAndIsStored() throws Exception {
        // Both items are due today with notifications off. Second is newer, so it is row 0.
        seed("First", "watching", 0, null, today());
        seed("Second", "watching", 0, null, today());
        MainActivity activity = start();

        click(row(activity, R.id.watching_list_view, 0), R.id.options_notification);

        // Only the tapped row shows the active bell; the other keeps the off icon.
        assertEquals(R.drawable.ic_baseline_notifications_active_24, bell(row(activity, R.id.watching_list_view, 0)));
        assertEquals(R.drawable.ic_baseline_notifications_off_24, bell(row(activity, R.id.watching_list_view, 1)));
        // The change is stored for Second only.
        assertEquals(1, db().getWatchItemByName(new WatchItem().setName("Second")).getNotification());
        assertEquals(0, db().getWatchItemByName(new WatchItem().setName("First")).getNotification());
    }

    @Test
    public void openStartsBrowserForValidLink() throws Exception {
        seed("Linked", "watching", 0, "https://linked.example");
        MainActivity activity = start();

        click(row(activity, R.id.watching_list_view, 0), R.id.options_open_in_browser);

        // A stored link opens straight away as ACTION_VIEW with that uri, with no dialog.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://linked.example"), opened.getData());
    }

    @Test
    public void openWithoutLinkAsksForOneRefusesBadAndSavesAndOpensGood() throws Exception {
        seed("Bare", "watching", 0, null);
        seed("Other", "watching", 0, null);
        MainActivity activity = start();

        // Other is newer, so row 0 is Other. Answering its link dialog with No leaves its url
        // null, as checked at the end.
        click(row(activity, R.id.watching_list_view, 0), R.id.options_open_in_browser);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.confirmation_box_button_no);

        // Row 1 is Bare, which also has no link, so a dialog asks for one.
        click(row(activity, R.id.watching_list_view, 1), R.id.options_open_in_browser);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.findViewById(android.R.id.content);
        EditText input = dialog.findViewById(R.id.confirmation_box_text_input);

        input.setText("bare.example");
        click(content, R.id.confirmation_box_button_yes);
        assertEquals("The url must start with http:// or https://", input.getError().toString());
        // A refused link keeps the dialog open and starts nothing; getNextStartedActivity returns
        // null when nothing was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        input.setText("https://bare.example");
        click(content, R.id.confirmation_box_button_yes);
        assertFalse(dialog.isShowing());
        // A valid link closes the dialog and opens the browser with it.
        assertEquals(Uri.parse("https://bare.example"), shadowOf(activity).getNextStartedActivity().getData());
        // The typed link is saved only to the item that asked for it.
        assertEquals("https://bare.example", db().getWatchItemByName(new WatchItem().setName("Bare")).getUrl());
        assertNull(db().getWatchItemByName(new WatchItem().setName("Other")).getUrl());
    }

    @Test
    public void shareStartsChooserWithTheItemsLink() throws Exception {
        seed("Shared", "watching", 1, "https://shared.example", "monday");
        MainActivity activity = start();

        click(row(activity, R.id.watching_list_view, 0), R.id.options_share_link);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, and that intent's EXTRA_TEXT carries
        // the link.
        Uri link = Uri.parse(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // clearQuery strips the query so the base address can be compared on its own, and the
        // item's fields are read from the query parameters.
        assertEquals("https://itemshare.example/share/watchitem", link.buildUpon().clearQuery().build().toString());
        assertEquals("Shared", link.getQueryParameter("name"));
        assertEquals("watching", link.getQueryParameter("watchlist"));
        // The days travel as the list string, so [monday] here.
        assertEquals("[monday]", link.getQueryParameter("recurringDays"));
    }

    @Test
    public void pickedImageIsCopiedStoredAndShownInTheRow() {
        MainActivity activity = start();
        View form = openAddScreen(activity);
        // The uri's authority is made up, and pickImage serves PNG bytes for it.
        pickImage(activity, form, R.id.choose_image_button, Uri.parse("content://pictures.test/poster"));
        type(form, R.id.new_title, "Poster");
        click(form, R.id.add_to_watchlist_button);

        String path = db().getWatchItemByName(new WatchItem().setName("Poster")).getImage();
        assertTrue(new File(path).isFile());
        // The copy is expected under the app's files directory rather than at the picker's uri.
        assertTrue(path.startsWith(activity.getFilesDir().getAbsolutePath()));
        ImageView image = row(activity, R.id.watching_list_view, 0).findViewById(R.id.watchlist_item_image);
        assertNotNull(image.getDrawable());
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.watchlist_item_name)).getText().toString();
    }

    private static int bell(View row) {
        // Gives the resource id the bell icon was created from, which tests compare with the
        // active and off drawables.
        return shadowOf(((MaterialButton) row.findViewById(R.id.options_notification)).getIcon()).getCreatedFromResId();
    }
}
