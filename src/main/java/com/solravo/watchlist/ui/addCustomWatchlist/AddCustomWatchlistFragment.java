/*
 * Screen for creating or editing a custom watchlist, with a name field and an optional image. The
 * arguments decide the mode: none means add, while id, name and image arguments mean edit and
 * prefill the fields. The text watcher and the image picker keep the ViewModel's name and image
 * current. The save button checks the name, calls addToDatabase or updateDatabase, then hands the
 * saved name to the previous back-stack entry's SavedStateHandle under "name" and pops back.
 */
package com.solravo.watchlist.ui.addCustomWatchlist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.solravo.watchlist.R;
import com.solravo.watchlist.database.CustomWatchlist;
import com.solravo.watchlist.database.DbManager;
import com.solravo.watchlist.utility.HandleImage;
import com.solravo.watchlist.utility.KeyboardUtils;

import java.io.FileNotFoundException;
import java.time.LocalDateTime;

public class AddCustomWatchlistFragment extends Fragment {

    private AddCustomWatchlistViewModel mViewModel;
    /**
     * Request code that ties the picker started in initImage to the result handled in
     * onActivityResult.
     */
    static final int PICK_IMAGE = 2;
    private View root;
    private Bundle args;

    public static AddCustomWatchlistFragment newInstance() {
        return new AddCustomWatchlistFragment();
    }

    private View.OnClickListener saveToDatabase = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // A missing or empty name stops the save and marks the field with an error.
            if (mViewModel.getName() == null || mViewModel.getName().isEmpty()) {
                titleError("You must enter a title for your show");
                return;
            }

            CustomWatchlist customWatchlist = new CustomWatchlist();

            // No arguments means add mode; a duplicate name reported by the ViewModel keeps the
            // user on the screen with an error.
            if(args == null) {
                try {
                    customWatchlist = mViewModel.addToDatabase(getContext());
                } catch (DbManager.CustomWatchListItemNameAlreadyExistsInDatabase e) {
                    titleError("This title already exists, please choose another one.");
                    return;
                }
            }

            if(args != null) {

                try {
                    // Edit mode; a null id ends the save silently, with no error on screen.
                    customWatchlist = mViewModel.updateDatabase(getContext());
                } catch (DbManager.IdCannotBeNull idCannotBeNull) {
                    return;
                } catch (DbManager.CustomWatchListItemNameAlreadyExistsInDatabase customWatchListItemNameAlreadyExistsInDatabase) {
                    titleError("This title already exists, please choose another one.");
                    return;
                }
            }

            NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
            // Hands the saved name back to the screen underneath before popping, so that screen
            // can read it from its SavedStateHandle under name.
            navController.getPreviousBackStackEntry().getSavedStateHandle().set("name", customWatchlist.getName());
            navController.popBackStack();
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        mViewModel = new ViewModelProvider(this).get(AddCustomWatchlistViewModel.class);
        root = inflater.inflate(R.layout.add_custom_watchlist_fragment, container, false);
        View view = root.findViewById(R.id.add_custom_watchlist_linearlayout);
        // Touching the layout background hides the keyboard; performClick keeps the touch reported
        // as a click.
        view.setOnTouchListener((View v, MotionEvent event) -> {
            KeyboardUtils.hideKeyboard(getActivity());
            return v.performClick();
        });
        args = getArguments();

        // Fills the ViewModel before initName attaches its watcher; updatePageAndModel below then
        // sets the text, which the watcher also copies into the ViewModel.
        if(args != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Edit Custom Watchlist");
            mViewModel.setId(args.getInt("id"));
            mViewModel.setName(args.getString("name"));
            mViewModel.setImage(args.getString("image"));
        }

        initImage(root);
        initName(root);

        Button button = root.findViewById(R.id.custom_watchlist_save_button);
        button.setOnClickListener(saveToDatabase);

        if(args != null) {
            updatePageAndModel(root);
            button.setText(R.string.save_changes);
        }

        return root;
    }

    /**
     * Shows the stored image if the arguments have one, or else the placeholder with the image
     * cleared, and writes id, image and name into both the views and the ViewModel.
     */
    private void updatePageAndModel(View view) {
        ImageView imageView = view.findViewById(R.id.custom_watchlist_image_preview);
        EditText name = root.findViewById(R.id.custom_watchlist_name);

        mViewModel.setId(args.getInt("id"));
        if(args.getString("image") != null){
            imageView.setImageURI(Uri.parse(args.getString("image")));
            mViewModel.setImage(args.getString("image"));
        } else {
            imageView.setImageResource(R.drawable.ic_baseline_image_24);
            mViewModel.setImage(null);
        }
        name.setText(args.getString("name"));
        mViewModel.setName(args.getString("name"));
    }

    public void titleError(String error) {
        EditText name = root.findViewById(R.id.custom_watchlist_name);
        name.requestFocus();

        name.setError(error);
    }

    public void initImage(View v) {
        View imageButton = v.findViewById(R.id.custom_watchlist_image_button);
        imageButton.setOnClickListener(view -> {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            // Opens any app that can return an image; the result comes back to onActivityResult
            // with PICK_IMAGE.
            startActivityForResult(i, PICK_IMAGE);
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked image is copied to internal storage under a file name built from the current
        // time. The ViewModel keeps the returned location while the preview shows the picked URI.
        // If saving throws FileNotFoundException, the stack trace is printed and the previous
        // image stays.
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_IMAGE) {
            Uri imageUri = data.getData();
            if(imageUri != null) {
                ImageView imageView = getView().findViewById(R.id.custom_watchlist_image_preview);
                try {
                    String location = HandleImage.saveBitmapToInternalStorage(getContext(), imageUri, "images", LocalDateTime.now().toString(),100);
                    imageView.setImageURI(imageUri);
                    mViewModel.setImage(location);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initName(View view) {
        EditText name = view.findViewById(R.id.custom_watchlist_name);
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Warning of what will happen and what you have entered
            }

            // Every keystroke copies the whole field into the ViewModel, so a save reads the
            // current text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Responding to the changing of the text
                mViewModel.setName(name.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This editable variable will hold the changed text
            }
        });
    }
}
