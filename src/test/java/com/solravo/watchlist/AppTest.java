package com.solravo.watchlist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import com.solravo.watchlist.database.DbManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Shared steps: start MainActivity as the launcher does, and drop the database singleton after each test. */
public abstract class AppTest {
    protected ActivityController<MainActivity> controller;

    protected MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ShadowActivity has no options menu for an AppCompatActivity, so build one as the bar would. */
    protected static Menu optionsMenu(MainActivity activity) {
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.nav_view)).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @After
    public void resetDatabase() throws Exception {
        Field field = DbManager.class.getDeclaredField("DATABASE");
        field.setAccessible(true);
        DbManager db = (DbManager) field.get(null);
        if (db != null) db.close();
        field.set(null, null);
    }
}
