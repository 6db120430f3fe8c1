/*
 * A dialog that lets the user pick a target watchlist from a spinner, with a configurable title,
 * button labels and handlers. Setters store values that onCreate applies once. It then calls
 * initWatchListOptionDropdown to bind the option list to the spinner through an ArrayAdapter. The
 * spinner's selection callbacks keep newWatchlist in step with the chosen entry, and fall back to
 * originalWatchlist when nothing is selected. Both names are handed back lower-cased.
 */
package com.solravo.watchlist.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.solravo.watchlist.R;

import java.util.ArrayList;

public class MoveItemDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private String title;
    private View root;
    private ViewGroup viewGroup;
    private TextView titleWidget;
    private MaterialButton yesButton;
    private MaterialButton noButton;
    private View.OnClickListener onYes;
    private View.OnClickListener onNo;
    private String yesButtonLabel = "Move";
    private String noButtonLabel = "Cancel";
    Spinner watchlistDropdown;
    ArrayAdapter<String> arrayAdapter;
    /**
     * Starts empty, so a dialog shown without a call to setWatchListOptions has an empty spinner.
     */
    private ArrayList<String> watchListOptions = new ArrayList<String>();
    private String originalWatchlist;
    private String newWatchlist;

    public MoveItemDialog (Activity a, ViewGroup viewGroup) {
        super(a);
        this.viewGroup = viewGroup;
    }

    @Override
    protected void onCreate (Bundle savestate) {
        super.onCreate(savestate);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();

        // Inflated without attaching to viewGroup, which only provides layout parameters;
        // setContentView attaches it.
        root = inflater.inflate(R.layout.move_item_dialog, viewGroup, false);
        yesButton = root.findViewById(R.id.move_item_box_button_yes);
        noButton = root.findViewById(R.id.move_item_box_button_no);
        titleWidget = root.findViewById(R.id.move_item_box_text);
        titleWidget.setText(this.title);
        yesButton.setOnClickListener(this.onYes);
        noButton.setOnClickListener(this.onNo);
        yesButton.setText(yesButtonLabel);
        noButton.setText(noButtonLabel);
        // Must run after root is inflated, because it looks up the spinner inside root.
        initWatchListOptionDropdown();
        setContentView(root);
    }

    /**
     * Registers this dialog as the selection listener and wraps watchListOptions in an adapter
     * that uses the platform's plain spinner row and dropdown row layouts.
     */
    public void initWatchListOptionDropdown () {
        watchlistDropdown = root.findViewById(R.id.move_item_spinner);
        watchlistDropdown.setOnItemSelectedListener(this);
        arrayAdapter = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, watchListOptions);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        watchlistDropdown.setAdapter(arrayAdapter);
    }

    @Override
    public void setTitle (CharSequence title) {
        this.title = title.toString();
    }

    public void onYes (View.OnClickListener onYes) {
        this.onYes = onYes;
    }

    public void onNo (View.OnClickListener onNo) {
        this.onNo = onNo;
    }

    public void setYesButtonLabel(String label){
        this.yesButtonLabel = label;
    }

    public void setNoButtonLabel(String label){
        this.noButtonLabel = label;
    }

    public void setWatchListOptions (ArrayList<String> watchlistOptions) {
        // Replaces the list reference; call this before the dialog is created so that the adapter
        // is built on this list.
        this.watchListOptions = watchlistOptions;
    }

    public ArrayList<String> getWatchListOptions () { return this.watchListOptions; }

    /**
     * Returns the stored name lower-cased, for example "Watching" gives "watching"; throws
     * NullPointerException if setOriginalWatchlist was never called.
     */
    public String getOriginalWatchlist () { return this.originalWatchlist.toLowerCase(); }

    public void setOriginalWatchlist (String originalWatchlist) {
        this.originalWatchlist = originalWatchlist;
    }

    /**
     * Lower-cased like getOriginalWatchlist, and it throws the same way while newWatchlist is
     * still null, before any selection or setNewWatchlist call.
     */
    public String getNewWatchlist () { return this.newWatchlist.toLowerCase(); }

    public void setNewWatchlist (String newWatchlist) {
        this.newWatchlist = newWatchlist;
    }

    @Override
    public void onClick (View v) {
        dismiss();
    }

    @Override
    public void onItemSelected (AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes the list the adapter shows, so picking the third entry of ["Planned",
        // "Watching", "Completed"] stores "Completed".
        this.newWatchlist = watchListOptions.get(i);
    }

    @Override
    public void onNothingSelected (AdapterView<?> adapterView) {
        // Falls back to the original name, so getNewWatchlist then equals getOriginalWatchlist.
        this.newWatchlist = this.originalWatchlist;
    }
}
