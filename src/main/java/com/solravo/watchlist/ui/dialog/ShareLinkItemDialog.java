/*
 * A yes/no dialog on a fixed shareable-link layout. Setters store its title, button labels and
 * click handlers, and onCreate reads them once when it builds the view, so all configuration must
 * come before the first show. Inflation, the window-feature request and the button wiring follow
 * the same order as the other dialogs in this package.
 */
package com.solravo.watchlist.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.solravo.watchlist.R;

public class ShareLinkItemDialog extends Dialog implements View.OnClickListener {
    private String title;
    private View root;
    private ViewGroup viewGroup;
    private TextView titleWidget;
    private MaterialButton yesButton;
    private MaterialButton noButton;
    private View.OnClickListener onYes;
    private View.OnClickListener onNo;
    private String yesButtonLabel = "Yes";
    private String noButtonLabel = "No";
    private String inputText;

    public ShareLinkItemDialog(Activity a, ViewGroup viewGroup){
        super(a);
        this.viewGroup = viewGroup;
    }

    @Override
    protected void onCreate (Bundle savestate) {
        super.onCreate(savestate);
        // Requested before setContentView, because the window rejects feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();

        root = inflater.inflate(R.layout.add_shareable_link_dialog, viewGroup, false);
        yesButton = root.findViewById(R.id.shareable_dialog_box_button_yes);
        noButton = root.findViewById(R.id.shareable_dialog_box_button_no);
        titleWidget = root.findViewById(R.id.shareable_dialog_box_text);
        titleWidget.setText(this.title);
        // The handlers may be null, and then the buttons get no caller-supplied action.
        yesButton.setOnClickListener(this.onYes);
        noButton.setOnClickListener(this.onNo);
        yesButton.setText(yesButtonLabel);
        noButton.setText(noButtonLabel);
        setContentView(root);
    }

    @Override
    public void setTitle (CharSequence title) {
        // Stored for the layout's own title view rather than the hidden window title; a null
        // argument throws NullPointerException.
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
}
