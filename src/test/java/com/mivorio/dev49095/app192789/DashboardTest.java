/*
 * Starts the dashboard, waits for its icon loader, and then checks the grid of sections, the
 * screens and intents that tapping a section starts, and the options menu's about dialog and
 * preferences. Sections are found by their title text, so the tests depend on the titles and on
 * every section having a laid-out child view.
 */
package com.mivorio.dev49095.app192789;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the shell, as the dashboard reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class DashboardTest {

    private MivorioDashboardActivity dashboard;
    /**
     * A grid view has child views only for items on screen, so the tall screen size configured for
     * the class is what lets all 20 sections be counted and tapped.
     */
    private GridView grid;

    @Before
    public void startDashboard() throws Exception {
        dashboard = Robolectric.setupActivity(MivorioDashboardActivity.class);
        // The first idle runs what the activity posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        dashboard.iconLoader.loaderThread.join();
        // Joining the loader thread and idling again runs what the loader handed to the main
        // thread, before any icon is checked.
        shadowOf(Looper.getMainLooper()).idle();
        grid = (GridView) dashboard.findViewById(R.id.gridview);
    }

    private void tap(String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                // The child's index is passed as both position and id; this matches the adapter
                // position only because the first child is the first section.
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no section " + title);
    }

    @Test
    public void showsEverySectionWithTitleAndIcon() {
        // Twenty sections, the first a podcast and the last About, each holding a drawable once
        // loading has finished.
        assertEquals(20, grid.getChildCount());
        assertEquals("Podcast 4756", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("About", ((TextView) grid.getChildAt(19).findViewById(R.id.title)).getText().toString());
        for (int i = 0; i < 20; i++) {
            assertNotNull("icon " + i, ((ImageView) grid.getChildAt(i).findViewById(R.id.icon)).getDrawable());
        }
    }

    @Test
    public void activitySectionStartsItsActivity() {
        tap("About");
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(About24356.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void emailSectionHandsOnAMail() {
        tap("Email");
        Intent mail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address comes from a string resource behind a mailto: prefix, while the subject and
        // text travel as the standard extras.
        assertEquals("mailto:" + dashboard.getString(R.string.Email7653_address), mail.getData().toString());
        assertEquals(dashboard.getString(R.string.Email7653_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(dashboard.getString(R.string.Email7653_text), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutItemShowsTheVersion() {
        // The menu item is built by hand with the about id, since the test calls
        // onOptionsItemSelected directly instead of opening the menu.
        dashboard.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(
                dashboard, 0, R.id.about, 0, 0, "About"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }

    @Test
    public void aboutSectionShowsTheDeveloperAndOpensItsLink() {
        // Starting the about activity shows its dialog at once, and clicking the banner starts a
        // view intent for the URL string resource.
        About24356 about = Robolectric.setupActivity(About24356.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.app_developer)).getText().toString().startsWith("Developed by"));
        dialog.findViewById(R.id.mivorio_banner).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(about.getString(R.string.about_mivorio_url), view.getData().toString());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void preferencesStoreThePlayMode() {
        dashboard.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(
                dashboard, 0, R.id.preferences, 0, 0, "Preferences"));
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // ListPreference and findPreference come from the deprecated android.preference API, which
        // is why the method suppresses deprecation warnings.
        PodcastPreferences preferences = (PodcastPreferences) Robolectric.buildActivity(
                PodcastPreferences.class, intent).setup().get();
        // STREAM is the play mode before anything is stored, and getPlayMode reads back the
        // DOWNLOAD value set on the play_mode list straight away.
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(dashboard));
        ((ListPreference) preferences.findPreference("play_mode")).setValue("DOWNLOAD");
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(dashboard));
    }
}
