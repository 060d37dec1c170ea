/*
 * Click handler that asks the stored About24356 instance to open the URL fixed at construction
 * whenever the view is tapped.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class AboutLinkClickListener implements View.OnClickListener {

    final About24356 about;
    final String url;

    AboutLinkClickListener(About24356 about, String url) {
        this.about = about;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        about.openUrl(url);
    }
}
