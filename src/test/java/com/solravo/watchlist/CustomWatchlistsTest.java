/*
 * Tests the custom watchlist tab end to end: the tab with its leading add-new row, the add and
 * edit form with its name rules, the items screen of one list, renaming and deleting through the
 * options menu, and picking an image. Each test seeds rows through db(), starts MainActivity and
 * navigates with the helpers in AppTest, then checks both the views and the database. Lists are
 * named with a capital, such as "Anime", while items are seeded under the lowercase "anime". The
 * tests therefore expect a list's items to be found under its name in lower case.
 */
package com.solravo.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravo.watchlist.database.CustomWatchlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CustomWatchlistsTest extends AppTest {

    /**
     * Row 0 of the custom tab is the add-new row, so the button is clicked inside it. The form's
     * root view is returned for typing and clicking.
     */
    private static View openAddListScreen(MainActivity activity) {
        tab(activity, R.id.navigation_custom_watchlist);
        click(row(activity, R.id.custom_watchlist_list_view, 0), R.id.custom_watchlist_add_new);
        return currentFragment(activity).getView();
    }

    /**
     * Position 0 is the add-new row, so the first list is at 1. Clicking the row itself, not a
     * child view, opens the list's items screen.
     */
    private static View openList(MainActivity activity, int position) {
        tab(activity, R.id.navigation_custom_watchlist);
        row(activity, R.id.custom_watchlist_list_view, position).performClick();
        idle();
        return currentFragment(activity).getView();
    }

    /**
     * Reads the name shown in a laid-out row, so position must be a small index that is on screen.
     */
    private static String listName(MainActivity activity, int position) {
        return ((TextView) row(activity, R.id.custom_watchlist_list_view, position)
                .findViewById(R.id.custom_watchlist_item_name)).getText().toString();
    }

    @Test
    public void tabShowsAddNewRowThenOneRowPerList() throws Exception {
        // The lists are added before start, so the tab's first load includes them. The test
        // expects them in insertion order: Anime at row 1, Films at row 2.
        db().addCustomWatchlist(new CustomWatchlist().setName("Anime"));
        db().addCustomWatchlist(new CustomWatchlist().setName("Films"));
        MainActivity activity = start();
        tab(activity, R.id.navigation_custom_watchlist);

        // Two lists plus the add-new row give three items.
        assertEquals(3, rows(activity, R.id.custom_watchlist_list_view));
        assertNotNull(row(activity, R.id.custom_watchlist_list_view, 0).findViewById(R.id.custom_watchlist_add_new));
        assertEquals("Anime", listName(activity, 1));
        assertEquals("Films", listName(activity, 2));
    }

    @Test
    public void addListSavesItIntoTheTabAndTheItemSpinner() {
        MainActivity activity = start();
        View form = openAddListScreen(activity);
        // The click inside row 0 must have moved navigation to the add screen before the form is
        // used.
        assertEquals(R.id.navigation_add_custom_watchlist, destination(activity));

        type(form, R.id.custom_watchlist_name, "Anime");
        // A valid save navigates back to the tab, where the new list shows at row 1.
        click(form, R.id.custom_watchlist_save_button);

        assertEquals(R.id.navigation_custom_watchlist, destination(activity));
        assertEquals("Anime", listName(activity, 1));
        // The floating button belongs to the activity layout, so it is found from the decor view.
        // It opens the item form, whose list spinner is checked next.
        click(activity.getWindow().getDecorView(), R.id.floatingActionButton);
        Spinner lists = currentFragment(activity).getView().findViewById(R.id.watchlist_spinner);
        // Five entries are the four built-in lists followed by Anime at index 4, so the test
        // expects custom lists to come after the built-ins.
        assertEquals(5, lists.getCount());
        assertEquals("Anime", lists.getItemAtPosition(4));
    }

    @Test
    public void addListRefusesEmptyTakenAndBuiltInNamesInAnyCase() throws Exception {
        db().addCustomWatchlist(new CustomWatchlist().setName("Anime"));
        MainActivity activity = start();
        View form = openAddListScreen(activity);
        EditText name = form.findViewById(R.id.custom_watchlist_name);

        // Saving with the field still empty must set the empty-title error.
        click(form, R.id.custom_watchlist_save_button);
        assertEquals("You must enter a title for your show", name.getError().toString());

        // Each candidate differs only in case from the saved Anime or from a built-in list name,
        // so the check must ignore case. The error is cleared first so that an error left from the
        // last round cannot satisfy the assertion.
        for (String taken : new String[]{"ANIME", "Watching", "Completed", "DROPPED", "To Watch"}) {
            name.setError(null);
            type(form, R.id.custom_watchlist_name, taken);
            click(form, R.id.custom_watchlist_save_button);
            // The first argument names the failing value in the assertion message. String.valueOf
            // turns a missing error into "null", so a mismatch is reported instead of a
            // NullPointerException.
            assertEquals(taken, "This title already exists, please choose another one.", String.valueOf(name.getError()));
        }
        assertEquals(R.id.navigation_add_custom_watchlist, destination(activity));
        // Only the seeded Anime exists, so none of the six save attempts stored anything.
        assertEquals(1, db().getAllCustomWatchlist().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void reusedRowOfAListWithoutImageShowsThePlainPlaceholder() throws Exception {
        // A real 4 by 4 PNG in the files directory gives the first list an image path that NATIVE
        // graphics mode can decode.
        File cover = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        db().addCustomWatchlist(new CustomWatchlist().setName("Pictured").setImage(cover.getPath()));
        db().addCustomWatchlist(new CustomWatchlist().setName("Plain"));
        MainActivity activity = start();
        tab(activity, R.id.navigation_custom_watchlist);

        RecyclerView list = activity.findViewById(R.id.custom_watchlist_list_view);
        // Holder for position 1, the Pictured list, whose ImageView is expected to carry a color
        // filter.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        ImageView image = holder.itemView.findViewById(R.id.custom_watchlist_item_image);
        assertNotNull(image.getColorFilter());
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, 2);

        assertEquals("Plain", ((TextView) holder.itemView.findViewById(R.id.custom_watchlist_item_name)).getText().toString());
        assertNull(image.getColorFilter());
        // getCreatedFromResId reports which resource the drawable was loaded from, here the plain
        // image placeholder.
        assertEquals(R.drawable.ic_baseline_image_24, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void openListShowsItsItemsUnderItsName() throws Exception {
        db().addCustomWatchlist(new CustomWatchlist().setName("Anime"));
        // The item is seeded under the lowercase "anime" while the list is "Anime". The "watching"
        // item below must not appear on this screen.
        seed("Naruto", "anime", 0, null);
        seed("Elsewhere", "watching", 0, null);
        MainActivity activity = start();

        openList(activity, 1);

        assertEquals(R.id.navigation_custom_watchlist_items, destination(activity));
        // The action bar shows the list's name as stored, with its capital.
        assertEquals("Anime", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, rows(activity, R.id.custom_watchlist_list_items_view));
        assertEquals("Naruto", ((TextView) row(activity, R.id.custom_watchlist_list_items_view, 0)
                .findViewById(R.id.watchlist_item_name)).getText().toString());
    }

    @Test
    public void editRenamesListMovesItsItemsAndRefreshesTitle() throws Exception {
        db().addCustomWatchlist(new CustomWatchlist().setName("Anime"));
        seed("Naruto", "anime", 0, null);
        MainActivity activity = start();
        openList(activity, 1);

        // The menu is built while the items screen is on top, so it includes that fragment's edit
        // and delete entries.
        Menu menu = optionsMenu(activity);
        assertTrue(menu.findItem(R.id.custom_options_edit).isVisible());
        // performIdentifierAction runs the item's handler as a tap would, and idling lets the edit
        // form inflate.
        menu.performIdentifierAction(R.id.custom_options_edit, 0);
        idle();
        View form = currentFragment(activity).getView();
        assertEquals("Edit Custom Watchlist", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Save changes", ((TextView) form.findViewById(R.id.custom_watchlist_save_button)).getText().toString());
        assertEquals("Anime", ((EditText) form.findViewById(R.id.custom_watchlist_name)).getText().toString());

        // A built-in list name is refused on edit too, and the item still belongs to anime, so
        // nothing moved on the failed save.
        type(form, R.id.custom_watchlist_name, "Watching");
        click(form, R.id.custom_watchlist_save_button);
        assertEquals("This title already exists, please choose another one.",
                String.valueOf(((EditText) form.findViewById(R.id.custom_watchlist_name)).getError()));
        assertEquals(1, db().getAllWatchItemsOf("anime").size());

        type(form, R.id.custom_watchlist_name, "Cartoons");
        click(form, R.id.custom_watchlist_save_button);

        // After a rename, navigation returns to the list's items screen rather than to the tab,
        // with the new title.
        assertEquals(R.id.navigation_custom_watchlist_items, destination(activity));
        assertEquals("Cartoons", activity.getSupportActionBar().getTitle().toString());
        assertEquals(1, rows(activity, R.id.custom_watchlist_list_items_view));
        // The item now belongs to the lowercase new name, and no item is left under the old one.
        assertEquals(1, db().getAllWatchItemsOf("cartoons").size());
        assertEquals(0, db().getAllWatchItemsOf("anime").size());
    }

    @Test
    public void deleteAsksNoKeepsYesDeletesListAndItsItems() throws Exception {
        db().addCustomWatchlist(new CustomWatchlist().setName("Anime"));
        seed("Naruto", "anime", 0, null);
        MainActivity activity = start();
        openList(activity, 1);

        // Delete asks through a dialog, whose content view is kept and reused below.
        optionsMenu(activity).performIdentifierAction(R.id.custom_options_delete, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(android.R.id.content);
        click(content, R.id.confirmation_box_button_no);
        // No only dismisses the dialog, and the list is still stored.
        assertFalse(dialog.isShowing());
        assertEquals(1, db().getAllCustomWatchlist().size());

        optionsMenu(activity).performIdentifierAction(R.id.custom_options_delete, 0);
        // The content view from the first dialog is clicked again, so the test expects the screen
        // to show the same Dialog both times.
        click(content, R.id.confirmation_box_button_yes);

        assertEquals(R.id.navigation_custom_watchlist, destination(activity));
        // Only the add-new row is left on the tab.
        assertEquals(1, rows(activity, R.id.custom_watchlist_list_view));
        assertEquals(0, db().getAllCustomWatchlist().size());
        // Deleting the list also removes the items stored under its lowercase name.
        assertEquals(0, db().getAllWatchItemsOf("anime").size());
    }

    /** The row loads the copy with ImageView.setImageURI, which needs Robolectric's real image decoder. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedImageIsCopiedStoredAndShownInTheListRow() {
        MainActivity activity = start();
        View form = openAddListScreen(activity);
        // The uri's authority is made up. pickImage registers bytes for it with the shadow content
        // resolver, so no real provider is needed.
        pickImage(activity, form, R.id.custom_watchlist_image_button, Uri.parse("content://pictures.test/cover"));
        type(form, R.id.custom_watchlist_name, "Covers");
        click(form, R.id.custom_watchlist_save_button);

        // Covers is the only list, so it is entry 0 of getAllCustomWatchlist.
        String path = db().getAllCustomWatchlist().get(0).getImage();
        // The stored path must name an existing file, so the picked image was copied rather than
        // kept as a content uri.
        assertTrue(new File(path).isFile());
        // Row 1, because row 0 is the add-new row.
        ImageView image = row(activity, R.id.custom_watchlist_list_view, 1).findViewById(R.id.custom_watchlist_item_image);
        assertNotNull(image.getDrawable());
    }
}
