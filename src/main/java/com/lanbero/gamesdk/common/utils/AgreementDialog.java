/*
 * Shows the agreement layout on the SDK's activity with the SDK dialog theme, and closes itself
 * after either button.
 */
package com.lanbero.gamesdk.common.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;

/**
 * Asks the user to accept the user agreement and privacy terms.
 */
public class AgreementDialog extends Dialog {
    private final View.OnClickListener listener;

    public AgreementDialog(View.OnClickListener listener) {
        // Takes the activity stored by AppSDK.init, so init must run before construction.
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_dialog);
        // Both buttons share this listener, which receives the clicked view, so the caller tells
        // Agree from Disagree by its id. dismiss runs after the listener.
        View.OnClickListener click = v -> {
            listener.onClick(v);
            dismiss();
        };
        findViewById(R.id.Agree).setOnClickListener(click);
        findViewById(R.id.Disagree).setOnClickListener(click);
    }
}
