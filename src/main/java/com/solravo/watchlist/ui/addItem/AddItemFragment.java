/*
 * Drives the screen that creates or edits a watch item. It builds the form, mirrors every field
 * into AddItemViewModel as the user types or toggles, and saves through the view model when the
 * main button is pressed. onCreateView first picks the mode from the fragment arguments and fills
 * the watchlist options. It then runs the init methods that attach listeners and seed the model,
 * and for edit or shared items it copies the passed item into both the views and the model. A
 * LiveData observer on the model's combined map rewrites the summary text after each change. A
 * successful save pops the screen off the navigation back stack, while validation and
 * duplicate-name failures mark the title or URL field and scroll to the top.
 */
package com.solravo.watchlist.ui.addItem;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.solravo.watchlist.R;
import com.solravo.watchlist.database.CustomWatchlist;
import com.solravo.watchlist.database.DbManager;
import com.solravo.watchlist.database.WatchItem;
import com.solravo.watchlist.utility.HandleImage;
import com.solravo.watchlist.utility.KeyboardUtils;

import java.io.FileNotFoundException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Acts as its own spinner listener; see onItemSelected.
 */
public class AddItemFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Fragment-scoped state for the whole form, created in onCreateView before any init method
     * uses it.
     */
    private AddItemViewModel mViewModel;
    /**
     * Spinner entries: the four built-in lists first, then custom watchlist names from the
     * database. Spinner positions index straight into this list, so it must be complete before the
     * adapter is built and must keep this order.
     */
    ArrayList<String> watchListOptions = new ArrayList<>();
    /**
     * Mode of this screen, set once in onCreateView before any init method runs, because several
     * of them branch on it.
     */
    private ARGTYPE argtype;
    /**
     * Item passed in the arguments for edit or shared mode; it stays null in ADD_NEW, so only code
     * guarded by the mode reads it.
     */
    WatchItem watchItem;
    private View root;
    /**
     * Request code that ties the image picker's result back to onActivityResult.
     */
    static final int PICK_IMAGE=1;

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        mViewModel = new ViewModelProvider(this).get(AddItemViewModel.class);
        root = inflater.inflate(R.layout.fragment_add_item, container, false);

        LinearLayout linearLayout = root.findViewById(R.id.add_item_linearlayout);
        // Tapping the empty form area hides the keyboard, and performClick is still called so the
        // touch counts as a click.
        linearLayout.setOnTouchListener((v, event) -> {
            KeyboardUtils.hideKeyboard(getActivity());
            return v.performClick();
        });


        // The fixed lists take positions 0 to 3; onItemSelected treats position 1 (Completed)
        // specially.
        String[] initList = { "Watching", "Completed", "Dropped", "To watch" };
        watchListOptions.addAll(Arrays.asList(initList));

        Bundle bundle = getArguments();

        argtype = ARGTYPE.ADD_NEW;

        if(bundle != null) {
            WatchItem editWatchItem = bundle.getParcelable("edit_watchitem");
            if(editWatchItem != null) {
                argtype = ARGTYPE.EDIT;
                this.watchItem = editWatchItem;
            }

            // Checked after the edit key, so if both keys are present the shared item wins and the
            // mode becomes SHAREABLE_ADD_NEW.
            WatchItem shareableWatchItem = bundle.getParcelable("shareable_watchitem");
            if(shareableWatchItem != null) {
                argtype = ARGTYPE.SHAREABLE_ADD_NEW;
                this.watchItem = shareableWatchItem;
            }
        }

        // Custom watchlists go after the built-in ones, so their spinner positions start at 4.
        for (CustomWatchlist item: DbManager.getDatabase(getContext()).getAllCustomWatchlist()) {
            watchListOptions.add(item.getName());
        }

        // Order matters here: the dropdown needs the full option list, initRecurringDays must tick
        // saved days before initSummery reads them, and initSummery must fill every key
        // createSummery reads before the observer below first fires.
        initWatchListOptionDropdown(root);
        initTitleAndDescriptionAndUrl(root);
        initRecurringDays(root);
        initNotificationsAndRecurring(root);
        initSummery(root);
        initImage(root);
        TextView summeryText = root.findViewById(R.id.summery_text);

        // Fires with the current map once the view lifecycle starts, and again after each model
        // setter call, so the summary follows every edit.
        mViewModel.getAllData().observe(getViewLifecycleOwner(), stringStringMap -> {
            summeryText.setText(createSummery(stringStringMap));
        });

        Button addToWatchList = root.findViewById(R.id.add_to_watchlist_button);
        addToWatchList.setOnClickListener(addToWatchlist);

        // ADD_NEW needs no extra step; the other two modes overwrite the defaults that the init
        // methods put into the views and the model with the passed item.
        switch (argtype) {
            case EDIT:
                initEditSpecificStuff();
                updatePageAndModel(root);
                break;
            case SHAREABLE_ADD_NEW:
                initShareableAddSpecificStuff();
                updatePageAndModel(root);
                break;
        }


        return root;
    }

    private void initEditSpecificStuff() {
        Button mainButton = root.findViewById(R.id.add_to_watchlist_button);

        // The host must be an AppCompatActivity with a support action bar for this cast and call
        // to work.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle("Edit Watchlist Item");
        mainButton.setText(R.string.save_changes);
    }

    private void initShareableAddSpecificStuff() {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle("Shared Watchlist Item");
    }

    /**
     * Copies watchItem into the form and the model. The switches already have listeners, so
     * setChecked may also update the model; the explicit setter calls keep the model right even
     * when the state does not change and no callback fires.
     */
    private void updatePageAndModel(View root) {
        Switch new_notification_switch = root.findViewById(R.id.new_notification_switch);
        Switch new_recurring_switch = root.findViewById(R.id.new_recurring_switch);

        EditText new_url = root.findViewById(R.id.new_url);
        EditText new_title = root.findViewById(R.id.new_title);
        EditText new_description = root.findViewById(R.id.new_description);
        Spinner watchlist_spinner = root.findViewById(R.id.watchlist_spinner);

        ImageView imageView = root.findViewById(R.id.IVPreviewImage);

        mViewModel.setId(watchItem.getId());

        if(watchItem.getImage() != null) {
            imageView.setImageURI(Uri.parse(watchItem.getImage()));
            mViewModel.setImage(watchItem.getImage());
        } else {
            imageView.setImageResource(R.drawable.ic_baseline_image_24);
            mViewModel.setImage(null);
        }

        // Saved flags use 1 for on; any other value shows as off.
        new_notification_switch.setChecked(watchItem.getNotification() == 1);
        mViewModel.setNotification(watchItem.getNotification() == 1);
        new_recurring_switch.setChecked(watchItem.getRecurring() == 1);
        mViewModel.setRecurring(watchItem.getRecurring() == 1);

        new_title.setText(watchItem.getName());
        mViewModel.setName(watchItem.getName());

        new_description.setText(watchItem.getDescription());
        mViewModel.setDescription(watchItem.getDescription());

        // A null URL leaves the field as it is, while the model still receives the null below.
        if(watchItem.getUrl() != null) {
            new_url.setText(watchItem.getUrl());
        }
        mViewModel.setUrl(watchItem.getUrl());


        // The match ignores case because the model stores watchlist names lowercased; for example
        // a saved "to watch" selects "To watch" at position 3. If nothing matches, the spinner
        // keeps its current selection.
        for (int i = 0; i < watchListOptions.size(); i++) {
            if(watchItem.getWatchList().toLowerCase().equals(watchListOptions.get(i).toLowerCase())) {
                watchlist_spinner.setSelection(i);
            }
        }

        mViewModel.setSelectedWatchList(watchItem.getWatchList());
        // Reads the boxes that initRecurringDays already ticked from the same item.
        mViewModel.setRecurringDays(getRecurringDays(root));
    }

    /**
     * Collects the ticked days in Sunday-to-Saturday order as lowercase English names; for
     * example, Monday and Friday ticked give [monday, friday], and nothing ticked gives an empty
     * list. initRecurringDays looks for these same strings in a saved item.
     */
    public ArrayList<String> getRecurringDays(View root) {
        ArrayList<String> days = new ArrayList<>();
        CheckBox checkBox_sunday = root.findViewById(R.id.checkBox_sunday);
        CheckBox checkBox_monday = root.findViewById(R.id.checkBox_monday);
        CheckBox checkBox_tuesday = root.findViewById(R.id.checkBox_tuesday);
        CheckBox checkBox_wednesday = root.findViewById(R.id.checkBox_wednesday);
        CheckBox checkBox_thursday = root.findViewById(R.id.checkBox_thursday);
        CheckBox checkBox_friday = root.findViewById(R.id.checkBox_friday);
        CheckBox checkBox_saturday = root.findViewById(R.id.checkBox_saturday);

        if(checkBox_sunday.isChecked()) {
            days.add("sunday");
        }

        if(checkBox_monday.isChecked()) {
            days.add("monday");
        }

        if(checkBox_tuesday.isChecked()) {
            days.add("tuesday");
        }

        if(checkBox_wednesday.isChecked()) {
            days.add("wednesday");
        }

        if(checkBox_thursday.isChecked()) {
            days.add("thursday");
        }

        if(checkBox_friday.isChecked()) {
            days.add("friday");
        }

        if(checkBox_saturday.isChecked()) {
            days.add("saturday");
        }

        return days;
    }

    /**
     * Focuses the URL field, shows the message as its inline error, and scrolls the form back to
     * the top.
     */
    public void urlError(String message) {
        EditText urlField = this.getView().findViewById(R.id.new_url);
        urlField.requestFocus();
        urlField.setError(message);

        View v = root.findViewById(R.id.add_item_scroll_view);
        v.scrollTo(0,0);
    }

    /**
     * Same as urlError, but for the title field.
     */
    public void titleError(String message) {
        EditText titleField = this.getView().findViewById(R.id.new_title);
        titleField.requestFocus();
        titleField.setError(message);

        View v = root.findViewById(R.id.add_item_scroll_view);
        v.scrollTo(0,0);
    }

    /**
     * Opens any app that can return an image; the chosen content arrives in onActivityResult under
     * PICK_IMAGE.
     */
    public void initImage(View root) {
        View choose_image_button = root.findViewById(R.id.choose_image_button);
        choose_image_button.setOnClickListener(v -> {
            Intent pictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pictureIntent.setType("image/*");
            startActivityForResult(pictureIntent, PICK_IMAGE);
        });

    }

    /**
     * Only a successful pick with PICK_IMAGE is handled. The image is copied through HandleImage
     * into "images" under a name taken from the current time, the model keeps the returned string,
     * and the preview shows the picked URI. If the copy throws FileNotFoundException, the stack
     * trace is printed and both preview and model keep their previous image.
     */
    public void onActivityResult(int requestCode,int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE)  // PICK IMAGE is the value passed as requestCode (kind of like an id)
        {
            final Uri uri = data.getData();
            if(uri != null) {
                ImageView imageView = this.getView().findViewById(R.id.IVPreviewImage);
                try {
                    String savedImage = HandleImage.saveBitmapToInternalStorage(this.getContext(), uri, "images", LocalDateTime.now().toString());
                    imageView.setImageURI(uri);
                    mViewModel.setImage(savedImage);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the summary from the model's string map, which must hold all four keys read here.
     * Example: recurringDays "[monday, friday]", recurring "1", name "Dune" and notification "1"
     * give "You will receive a notification for Dune every monday, friday". With recurring "0" the
     * word is "on", and with notification "0" the whole text is "Notifications turned off".
     */
    public static String createSummery(Map<String, String> stringStringMap) {
        // Strips the brackets that ArrayList.toString added in setRecurringDays.
        String recurring = stringStringMap.get("recurringDays").replace("[", "").replace("]", "");

        String recurringMessage = stringStringMap.get("recurring").equals("1") ?
                " every " + recurring : " on " + recurring;

        String notificationMessage = "You will receive a notification for " +
                stringStringMap.get("name") +
                recurringMessage;

        notificationMessage = stringStringMap.get("notification").equals("0") ?
                "Notifications turned off" : notificationMessage;

        return notificationMessage;
    }

    /**
     * Seeds the model from the views' current state so every key createSummery reads exists before
     * the observer is registered. It runs after the other init methods, so it sees the recurring
     * switch and day boxes they set.
     */
    public void initSummery(View root) {
        Switch new_notification_switch = root.findViewById(R.id.new_notification_switch);
        Switch new_recurring_switch = root.findViewById(R.id.new_recurring_switch);

        EditText new_title = root.findViewById(R.id.new_title);
        EditText new_description = root.findViewById(R.id.new_description);
        Spinner watchlist_spinner = root.findViewById(R.id.watchlist_spinner);

        mViewModel.setNotification(new_notification_switch.isChecked());
        mViewModel.setRecurring(new_recurring_switch.isChecked());
        mViewModel.setRecurringDays(getRecurringDays(root));
        mViewModel.setName(new_title.getText().toString());
        mViewModel.setDescription(new_description.getText().toString());
        // The selected position indexes watchListOptions, which is the list the adapter shows in
        // the same order.
        mViewModel.setSelectedWatchList(watchListOptions.get(watchlist_spinner.getSelectedItemPosition()));
    }

    public void initNotificationsAndRecurring(View root) {
        Switch new_notification_switch = root.findViewById(R.id.new_notification_switch);
        Switch new_recurring_switch = root.findViewById(R.id.new_recurring_switch);

        new_notification_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mViewModel.setNotification(isChecked);
        });

        new_recurring_switch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mViewModel.setRecurring(isChecked);
        });

        // New items default to recurring. The listener above is already attached, so a state
        // change here also reaches the model, and initSummery reads the switch afterwards anyway.
        if(argtype == ARGTYPE.ADD_NEW) {
            new_recurring_switch.setChecked(true);
        }
    }

    /**
     * Ticks boxes from the saved item before any listener is attached, so these first ticks do not
     * write to the model; initSummery and updatePageAndModel read them later instead. Each box's
     * listener rebuilds the full day list rather than adding or removing one day.
     */
    public void initRecurringDays(View root) {
        CheckBox checkBox_sunday = root.findViewById(R.id.checkBox_sunday);
        CheckBox checkBox_monday = root.findViewById(R.id.checkBox_monday);
        CheckBox checkBox_tuesday = root.findViewById(R.id.checkBox_tuesday);
        CheckBox checkBox_wednesday = root.findViewById(R.id.checkBox_wednesday);
        CheckBox checkBox_thursday = root.findViewById(R.id.checkBox_thursday);
        CheckBox checkBox_friday = root.findViewById(R.id.checkBox_friday);
        CheckBox checkBox_saturday = root.findViewById(R.id.checkBox_saturday);

        if(argtype == ARGTYPE.EDIT || argtype == ARGTYPE.SHAREABLE_ADD_NEW) {
            // The stored days are parsed again for each day and checked for the same lowercase
            // names that getRecurringDays produces.
            if(DbManager.parseRecurringDaysToArray(watchItem.getRecurringDays()).contains("sunday")) {
                checkBox_sunday.setChecked(true);
            }

            if(DbManager.parseRecurringDaysToArray(watchItem.getRecurringDays()).contains("monday")) {
                checkBox_monday.setChecked(true);
            }

            if(DbManager.parseRecurringDaysToArray(watchItem.getRecurringDays()).contains("tuesday")) {
                checkBox_tuesday.setChecked(true);
            }

            if(DbManager.parseRecurringDaysToArray(watchItem.getRecurringDays()).contains("wednesday")) {
                checkBox_wednesday.setChecked(true);
            }

            if(DbManager.parseRecurringDaysToArray(watchItem.getRecurringDays()).contains("thursday")) {
                checkBox_thursday.setChecked(true);
            }

            if(DbManager.parseRecurringDaysToArray(watchItem.getRecurringDays()).contains("friday")) {
                checkBox_friday.setChecked(true);
            }

            if(DbManager.parseRecurringDaysToArray(watchItem.getRecurringDays()).contains("saturday")) {
                checkBox_saturday.setChecked(true);
            }
        }

        checkBox_sunday.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mViewModel.setRecurringDays(getRecurringDays(root));
        });

        checkBox_monday.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mViewModel.setRecurringDays(getRecurringDays(root));
        });

        checkBox_tuesday.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mViewModel.setRecurringDays(getRecurringDays(root));
        });

        checkBox_wednesday.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mViewModel.setRecurringDays(getRecurringDays(root));
        });

        checkBox_thursday.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mViewModel.setRecurringDays(getRecurringDays(root));
        });

        checkBox_friday.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mViewModel.setRecurringDays(getRecurringDays(root));
        });

        checkBox_saturday.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            mViewModel.setRecurringDays(getRecurringDays(root));
        });
    }

    /**
     * Pushes each field's whole current text into the model on every change, not just the changed
     * characters.
     */
    public void initTitleAndDescriptionAndUrl(View root) {
        EditText title = root.findViewById(R.id.new_title);
        EditText description = root.findViewById(R.id.new_description);
        EditText url = root.findViewById(R.id.new_url);

        title.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mViewModel.setName(title.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        description.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mViewModel.setDescription(description.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        url.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mViewModel.setUrl(url.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * The adapter shows watchListOptions, so the list must already contain the custom watchlists.
     * For edit and shared items the model gets the item's stored watchlist here; the spinner
     * position itself is set later in updatePageAndModel.
     */
    public void initWatchListOptionDropdown(View root) {
        Spinner spinner = root.findViewById(R.id.watchlist_spinner);
        spinner.setOnItemSelectedListener(this);

        ArrayAdapter adapter = new ArrayAdapter(this.getContext(), android.R.layout.simple_spinner_item, watchListOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        if(argtype == ARGTYPE.EDIT || argtype == ARGTYPE.SHAREABLE_ADD_NEW) {
            mViewModel.setSelectedWatchList(watchItem.getWatchList());
        }
    }

    /**
     * The spinner calls this for user picks and also for the selection it reports after setup, so
     * the model ends up holding the shown option, lowercased. Only in ADD_NEW, position 1
     * (Completed) turns notifications off and any other position turns them on; edit and shared
     * items keep their saved setting.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(pos)
        mViewModel.setSelectedWatchList(watchListOptions.get(position));

        if(argtype != ARGTYPE.EDIT && argtype != ARGTYPE.SHAREABLE_ADD_NEW  ) {
            Switch new_notification_switch = this.getView().findViewById(R.id.new_notification_switch);

            new_notification_switch.setChecked(position != 1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
        mViewModel.setSelectedWatchList(watchListOptions.get(0));
    }

    /**
     * Save handler: it checks the title and URL, then updates in EDIT mode or inserts in both add
     * modes, and leaves the screen only on success.
     */
    private View.OnClickListener addToWatchlist = view -> {
        // An empty title blocks saving; initSummery and the title watcher keep the model's name
        // filled from the field.
        if(mViewModel.getName().getValue().equals("")) {
            titleError("You must enter a title for your show");
            return;
        }

        String url = mViewModel.getUrl().getValue();
        if(url != null && (url.equals("http://") || url.equals("https://") || url.equals(""))) {
            mViewModel.setUrl(null);
        }

        // Any other URL must pass URLUtil.isValidUrl, so text such as "abc" shows the URL error.
        if(mViewModel.getUrl().getValue() != null && !URLUtil.isValidUrl(mViewModel.getUrl().getValue())) {
            urlError("The url must start with http:// or https://");
            return;
        }

        if(argtype == ARGTYPE.EDIT) {
            try {
                mViewModel.updateDatabase(getContext());
            } catch (DbManager.IdCannotBeNull idCannotBeNull) {
                // A missing id ends the click with no message, and the user stays on the form.
                return;
            } catch (DbManager.WatchListItemNameAlreadyExistsInDatabase watchListItemNameAlreadyExistsInDatabase) {
                titleError("This title already exists, please choose another one.");
                return;
            }
        } else {
            try {
                mViewModel.addToDatabase(getContext());
            } catch (DbManager.WatchListItemNameAlreadyExistsInDatabase watchListItemNameAlreadyExistsInDatabase) {
                titleError("This title already exists, please choose another one.");
                return;
            }
        }

        // Reached only after a successful save; popping returns to the previous destination.
        NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        navController.popBackStack();
    };
}
