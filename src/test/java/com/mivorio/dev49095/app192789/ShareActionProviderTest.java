/*
 * Checks that a share action provider given a plain-text send intent offers the one activity the
 * test registers as answering it. The count is read both from the chooser model looked up by the
 * history file name and from the adapter of the view the provider creates.
 */
package com.mivorio.dev49095.app192789;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    @Test
    public void shareIntentListsTheActivitiesThatAnswerIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // The activity is added before its filter so the filter has a component to attach to; with
        // the default category and the text/plain type, the filter matches the SEND intent set
        // below.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, filter);

        // The menu inflater hands the provider the action bar's context, in ABS's widget theme.
        ShareActionProvider provider = new ShareActionProvider(new ContextThemeWrapper(context, R.style.Theme_Sherlock));
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();

        // This is looked up under the same history file name the provider was given. A count of 1
        // means only the registered activity answers, so index 0 must be the mail activity.
        ActivityChooserModel model = ActivityChooserModel.getInstance(context, "share_history.xml");
        assertEquals(1, model.getActivityCount());
        assertEquals(mail.getClassName(), model.getActivity(0).activityInfo.name);
        assertEquals(1, view.adapter.getCount());
    }
}
