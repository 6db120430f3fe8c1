/*
 * Tests opening a shared item link. startWithLinkTo builds a link from a WatchItem with
 * getShareableLink and starts MainActivity with an ACTION_VIEW intent for it, and each test
 * answers the dialog that follows. Yes is expected to create a custom list for an unknown list
 * name and to open a prefilled add form. No only closes the dialog. A built-in list name must not
 * become a custom list, and a plain start shows no dialog.
 */
package com.solravo.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.solravo.watchlist.database.CustomWatchlist;
import com.solravo.watchlist.database.WatchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SharedLinkTest extends AppTest {

    /**
     * The item sets every field the add form shows, so each can be checked after the round trip
     * through the link.
     */
    private MainActivity startWithLinkTo(String list) {
        WatchItem shared = new WatchItem().setName("Naruto").setDescription("ninjas").setWatchList(list)
                .setUrl("https://naruto.example").setNotification(1).setRecurring(1)
                .setRecurringDays(new ArrayList<>(Arrays.asList("monday", "friday")));
        String link = shared.getShareableLink(RuntimeEnvironment.getApplication());
        return start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void yesCreatesTheNewListAndOpensTheFilledAddScreenWhoseSaveAddsTheItem() {
        MainActivity activity = startWithLinkTo("anime");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's buttons and text are found under its android.R.id.content view.
        View content = dialog.findViewById(android.R.id.content);
        assertEquals("Would you like to add this item to your watchlist?", text(content, R.id.shareable_dialog_box_text));

        click(content, R.id.shareable_dialog_box_button_yes);

        assertFalse(dialog.isShowing());
        // "anime" is not a built-in list, so Yes creates it as a custom list, and the spinner can
        // then select it.
        assertNotNull(db().getCustomWatchlistByName(new CustomWatchlist().setName("anime")));
        assertEquals(R.id.navigation_add_item,
                destination(activity));
        assertEquals("Shared Watchlist Item", activity.getSupportActionBar().getTitle().toString());
        View form = currentFragment(activity).getView();
        assertEquals("Naruto", text(form, R.id.new_title));
        assertEquals("ninjas", text(form, R.id.new_description));
        assertEquals("https://naruto.example", ((EditText) form.findViewById(R.id.new_url)).getText().toString());
        // The spinner's items are plain strings, so the selected item compares equal to the list
        // name.
        assertEquals("anime", ((Spinner) form.findViewById(R.id.watchlist_spinner)).getSelectedItem());
        assertTrue(((CheckBox) form.findViewById(R.id.checkBox_friday)).isChecked());

        // Saving the prefilled form stores the item under anime.
        click(form, R.id.add_to_watchlist_button);

        ArrayList<WatchItem> saved = db().getAllWatchItemsOf("anime");
        assertEquals(1, saved.size());
        assertEquals("Naruto", saved.get(0).getName());
        // The days keep the order given in the link and are read back as a list string.
        assertEquals("[monday, friday]", saved.get(0).getRecurringDays());
    }

    @Test
    public void linkAskedOnceNoClosesAndBuiltInListIsNotMadeCustom() {
        MainActivity activity = startWithLinkTo("watching");
        // Exactly one dialog has been shown since start.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();

        click(dialog.findViewById(android.R.id.content), R.id.shareable_dialog_box_button_no);
        assertFalse(dialog.isShowing());
        // Switching away from Watching and back must not show the dialog again, so the count stays
        // at one.
        tab(activity, R.id.navigation_completed);
        tab(activity, R.id.navigation_watching);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        startWithLinkTo("watching");
        // Yes for a link to the built-in watching list must not add a custom list.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.shareable_dialog_box_button_yes);
        assertEquals(0, db().getAllCustomWatchlist().size());
    }

    @Test
    public void startWithoutDataShowsNoDialog() {
        start();
        // getLatestDialog is null because no dialog was shown in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
