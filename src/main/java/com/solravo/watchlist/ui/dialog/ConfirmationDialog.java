/*
 * A yes/no dialog whose title, button labels and click handlers are stored by setters and applied
 * only when onCreate builds the view, so callers must configure it before it is first shown. A
 * nonzero layout id passed to the second constructor replaces the default layout and also enables
 * a text input. The input's current text is mirrored into a field that getInputText returns.
 */
package com.solravo.watchlist.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.solravo.watchlist.R;

public class ConfirmationDialog extends Dialog implements View.OnClickListener {
    /**
     * Zero means the default layout; any other value is a layout resource id, and that layout must
     * contain the text input view looked up in onCreate.
     */
    private int id = 0;
    private String title;
    private View root;
    private ViewGroup container;
    private TextView titleWidget;
    private MaterialButton yesButton;
    private MaterialButton noButton;
    private View.OnClickListener onYes;
    private View.OnClickListener onNo;
    private EditText input;
    private String inputText;
    private String yesButtonLabel = "Yes";
    private String noButtonLabel = "No";

    public ConfirmationDialog (Activity a, ViewGroup container) {
        super(a);
        this.container = container;
    }

    public ConfirmationDialog (Activity a, ViewGroup container, int layout) {
        super(a);
        this.container = container;
        this.id = layout;
    }

    @Override
    protected void onCreate (Bundle savestate) {
        super.onCreate(savestate);
        // Has to run before setContentView below, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();

        // A custom layout id replaces the default confirmation layout
        int layout = this.id == 0 ? R.layout.confirmation_dialog : this.id;
        // The container only supplies layout parameters, so attachToRoot is false; setContentView
        // attaches the view.
        root = inflater.inflate(layout, container, false);
        yesButton = root.findViewById(R.id.confirmation_box_button_yes);
        noButton = root.findViewById(R.id.confirmation_box_button_no);
        titleWidget = root.findViewById(R.id.confirmation_box_text);
        // Title, listeners and labels are read here once, so setter calls made after the dialog
        // has been created never reach the widgets.
        titleWidget.setText(this.title);
        yesButton.setOnClickListener(this.onYes);
        noButton.setOnClickListener(this.onNo);

        // Only custom layouts get an input; with the default layout, input and inputText stay
        // null.
        if(this.id != 0){
            this.input = root.findViewById(R.id.confirmation_box_text_input);
            // Seeds inputText with any text the layout already holds, so getInputText is right
            // even if the user never types.
            this.inputText = input.getText().toString();
            this.input.addTextChangedListener(new TextWatcher(){
                public void onTextChanged(CharSequence s, int start, int before, int count){
                    inputText = input.getText().toString();
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
                public void afterTextChanged(Editable s){}
            });
        }
        yesButton.setText(yesButtonLabel);
        noButton.setText(noButtonLabel);
        setContentView(root);
    }

    @Override
    public void setTitle (CharSequence title) {
        // Overrides Dialog.setTitle so the text goes to the layout's own title view instead of the
        // hidden window title; a null argument throws NullPointerException.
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

    public String getInputText(){
        return this.inputText;
    }

    @Override
    public void onClick (View v) {
        dismiss();
    }
    public EditText getInput() {
        return this.input;
    }
}
