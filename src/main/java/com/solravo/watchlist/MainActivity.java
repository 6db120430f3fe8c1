/*
 * Sets up the app's main screen: it loads a banner ad, arms a repeating broadcast alarm aimed at
 * NotificationAlarmReceiver unless one is already registered, and links the bottom navigation and
 * action bar to the navigation host. The floating button opens the add-item destination and is
 * hidden while that destination shows. The options menu asks DbManager for the items due today,
 * tints the bell icon red if there are any, and sends its tap to the notification list.
 * startNotificationService looks for an existing alarm by request code and intent before it calls
 * back, so the callback must schedule with the same request code.
 */
package com.solravo.watchlist;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solravo.watchlist.database.DbManager;
import com.solravo.watchlist.lib.NotificationAlarmReceiver;
import com.solravo.watchlist.lib.StartNotificationService;
import com.solravo.watchlist.utility.KeyboardUtils;

import java.util.Calendar;

/**
 * Hosts the bottom-navigation screens, the banner ad and the add button. It also arms the
 * notification alarm when none is registered yet.
 */
public class MainActivity extends AppCompatActivity {
    private AdView mAdView;
    /**
     * Action set on the alarm intent. Together with the receiver class and
     * NOTIFICATION_REQUEST_CODE, it decides whether startNotificationService finds the alarm
     * already registered.
     */
    public static final String NOTIFICATION_ACTION = "NotificationService";
    public static final String NOTIFICATION_CHANNEL_ID = "NotificationChannel";
    /**
     * Request code of the broadcast PendingIntent. The lookup in startNotificationService and the
     * alarm set in onCreate both use it, so the two refer to the same PendingIntent.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 100;
    public static final int NOTIFICATION_SERVICE_REQUEST_CODE = 101;
    public static final int NOTIFICATION_MANAGER_REQUEST_CODE = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts the ads SDK with a callback that ignores the status, so the ad load below does
        // not wait for it.
        MobileAds.initialize(this, initializationStatus -> {});

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The callback runs only when no matching broadcast PendingIntent exists yet, so the alarm
        // is set once and a later start adds none.
        startNotificationService(NotificationAlarmReceiver.class, intent -> {
            // Set the alarm here.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, NOTIFICATION_REQUEST_CODE, intent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            // Set the alarm to start at 6:00 a.m.
            Calendar calendar = Calendar.getInstance();
            // Only the hour and minute are reset, so the first trigger keeps the current seconds
            // and milliseconds and falls at 6:00 on today's date.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, 6);
            calendar.set(Calendar.MINUTE, 0);

            // RTC_WAKEUP fires on wall-clock time and wakes the device; INTERVAL_HALF_DAY repeats
            // every 12 hours, so a 6:00 start is followed by one at about 18:00.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    AlarmManager.INTERVAL_HALF_DAY, pendingIntent);
        });

        final FloatingActionButton floatingActionButton = findViewById(R.id.floatingActionButton);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // On every destination change the keyboard is hidden, then the button is hidden on the
        // add-item screen and shown on any other.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            KeyboardUtils.hideKeyboard(MainActivity.this);
            if (destination.getId() == R.id.navigation_add_item) {
                floatingActionButton.hide();
            }
            if (destination.getId() != R.id.navigation_add_item) {
                floatingActionButton.show();
            }
        });

        // These five destinations count as top-level, so the action bar shows no Up arrow on them.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_watching, R.id.navigation_completed, R.id.navigation_dropped,
                R.id.navigation_to_watch, R.id.navigation_custom_watchlist)
                .build();

        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        BottomNavigationView bottomNavigationView =
                findViewById(R.id.nav_view);
        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        floatingActionButton.setOnClickListener(view ->
                navController.navigate(R.id.navigation_add_item));
    }

    /**
     * Builds the intent for cls and asks for an existing broadcast PendingIntent with
     * FLAG_NO_CREATE, which returns null instead of creating one. The callback gets that same
     * intent only when none exists, so a PendingIntent it makes with the same request code is
     * found by this lookup on the next start.
     */
    public void startNotificationService(Class<?> cls, StartNotificationService startNotificationService) {
        Intent alarmIntent = new Intent(this, cls);
        alarmIntent.setAction(NOTIFICATION_ACTION);

        boolean alarmUp = (PendingIntent.getBroadcast(this, NOTIFICATION_REQUEST_CODE,
                alarmIntent,
                PendingIntent.FLAG_NO_CREATE) != null);

        if (!alarmUp) startNotificationService.onStart(alarmIntent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Pops the navigation back stack directly and returns false when there is nothing left to
        // pop.
        return navController.popBackStack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_bar_menu, menu);

        MenuItem notificationMenu = menu.findItem(R.id.notification_menu_button);

        DbManager dbManager = DbManager.getDatabase(getApplicationContext());

        // getAllNotificationItems returns only items switched on for today's weekday, so the icon
        // turns red only when something is due today.
        if (dbManager.getAllNotificationItems().size() > 0) {
            notificationMenu.getIcon().setTint(ContextCompat.getColor(this, R.color.red));
        }

        notificationMenu.setOnMenuItemClickListener(menuItem -> {
            NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            navController.navigate(R.id.navigation_notification_items);
            // Returning false leaves the click unconsumed, so the menu's other click handling
            // still runs after this navigation.
            return false;
        });

        return super.onCreateOptionsMenu(menu);
    }
}
