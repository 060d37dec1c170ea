/*
 * Builds the about dialog and keeps its analytics notice in step. createAboutDialog inflates the
 * about layout in a themed context and fills in the version from the package manager and a
 * clickable developer link. It shows the separator, hides the other branding views and sets the
 * notice's visibility from the analytics setting, logging an event each time it is built.
 * updateAnalyticsNotice can be called later on a shown dialog to apply that visibility again.
 */
package com.mivorio.dev49095.app192789;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class DialogHelper
{
    static AlertDialog createAboutDialog(Context context)
    {
        String dialogTitle = String.format("About %s", context.getString(R.string.app_name));
        // The builder below uses this same themed context, so the inflated view and the dialog
        // share the about style.
        Context themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(themedContext, R.layout.about_dialog, null);
        TextView appVersion = (TextView) view.findViewById(R.id.app_version);
        if (appVersion != null)
        {
            // The result is parsed as HTML, so the resource may hold markup; a failed package
            // lookup puts an empty version into it.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }
        TextView developer = (TextView) view.findViewById(R.id.app_developer);
        if (developer != null)
        {
            // The movement method must be set for links in the HTML text to respond to taps.
            developer.setMovementMethod(LinkMovementMethod.getInstance());
            developer.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by_as_link)));
            developer.setVisibility(View.VISIBLE);
        }
        View separator = view.findViewById(R.id.about_separator);
        // Each view is optional in the layout; a missing one is skipped instead of causing a
        // failure.
        if (separator != null) separator.setVisibility(View.VISIBLE);
        View mivorioText = view.findViewById(R.id.about_mivorio);
        if (mivorioText != null) mivorioText.setVisibility(View.GONE);
        View mivorioLogo = view.findViewById(R.id.mivorio_logo);
        if (mivorioLogo != null) mivorioLogo.setVisibility(View.GONE);
        View mivorioBanner = view.findViewById(R.id.mivorio_banner);
        if (mivorioBanner != null) mivorioBanner.setVisibility(View.GONE);
        View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) analyticsNotice.setVisibility(Analytics.shouldShowNotice(context) ? View.VISIBLE : View.GONE);
        Analytics.trackEvent("About Dialog", "Shown", null);
        // A null button listener means the OK button only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(themedContext)
            .setTitle(dialogTitle)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
        return dialog;
    }

    static void updateAnalyticsNotice(Dialog dialog)
    {
        // While analytics is disabled nothing is touched, so the notice keeps whatever visibility
        // it already had.
        if (Analytics.isEnabled())
        {
            View analyticsNotice = dialog.findViewById(R.id.analytics_notice);
            if (analyticsNotice != null)
            {
                analyticsNotice.setVisibility(Analytics.shouldShowNotice(dialog.getContext()) ? View.VISIBLE : View.GONE);
            }
        }
    }

    private static String getAppVersion(Context context)
    {
        // Starts empty so a failed lookup returns an empty string.
        String version = "";
        try
        {
            PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = appInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Ignore exception.
        }
        return version;
    }
}
