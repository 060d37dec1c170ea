/*
 * Shows the About dialog as soon as the screen is created and finishes the screen once the dialog
 * goes away, so the activity lasts only as long as its dialog. onCreateDialog builds the dialog
 * through DialogHelper and adds the show and dismiss listeners. onPrepareDialog refreshes the
 * analytics notice before each showing. openUrl logs an event and then opens the URL with an
 * ACTION_VIEW intent.
 */
package com.mivorio.dev49095.app192789;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * The About section: the About dialog with the Mivorio text and banner shown as links. The
 * screen closes with the dialog.
 */
public class About24356 extends SherlockActivity {

    static final int ABOUT_DIALOG = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.init(this);
        // showDialog uses Android's managed dialogs: onCreateDialog runs once for this id, and
        // onPrepareDialog runs before every showing.
        showDialog(ABOUT_DIALOG);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only ABOUT_DIALOG is built here; any other id goes to the base implementation.
        if (id != ABOUT_DIALOG) {
            return super.onCreateDialog(id);
        }
        final Dialog dialog = DialogHelper.createAboutDialog(this);
        // The links are joined once the dialog's views are in place, that is when it shows.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                String url = getString(R.string.about_mivorio_url);
                View text = dialog.findViewById(R.id.about_mivorio);
                // The text and the banner are made visible and both open the same URL, each
                // through its own listener class.
                text.setVisibility(View.VISIBLE);
                text.setOnClickListener(new LinkClickListener(About24356.this, url));
                View banner = dialog.findViewById(R.id.mivorio_banner);
                banner.setVisibility(View.VISIBLE);
                banner.setOnClickListener(new AboutLinkClickListener(About24356.this, url));
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Any dismissal, including a cancel, ends the activity, so no empty screen is left
                // behind the dialog.
                finish();
            }
        });
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == ABOUT_DIALOG) {
            DialogHelper.updateAnalyticsNotice(dialog);
        }
    }

    void openUrl(String url) {
        // The event is logged before the view intent starts; Analytics passes nothing on while it
        // is disabled.
        Analytics.trackEvent("About", "Open Link", url);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
