/*
 * Opens one URL, fixed at construction, through About24356.openUrl on each click.
 */
package com.mivorio.dev49095.app192789;

import android.view.View;

final class LinkClickListener implements View.OnClickListener
{
    private final About24356 about;
    private final String url;

    LinkClickListener(About24356 about, final String url)
    {
        this.about = about;
        this.url = url;
    }

    @Override
    public void onClick(final View v)
    {
        about.openUrl(url);
    }
}
