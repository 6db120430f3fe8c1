/*
 * Checks MainActivity's state at launch: five tabs, with Watching selected in both the bar and the
 * nav controller, its title, the help image for an empty list, the add button and ad view on
 * screen, and an icon on the bell menu item.
 */
package com.solravo.watchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startShowsWatchingTabWithHelpImageAddButtonBellAndAdSlot() {
        MainActivity activity = start();

        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(5, nav.getMenu().size());
        assertEquals(R.id.navigation_watching, nav.getSelectedItemId());
        assertEquals(R.id.navigation_watching,
                destination(activity));
        assertEquals("Watching", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.background_help_image).getVisibility());
        assertTrue(activity.findViewById(R.id.floatingActionButton).isShown());
        // isShown also requires every ancestor to be visible, unlike getVisibility.
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertNotNull(optionsMenu(activity).findItem(R.id.notification_menu_button).getIcon());
    }
}
