/*
 * Reads an address, subject and body from string resources, hands them to EmailSender.send, then
 * records and closes an "Email" analytics event keyed by address and subject.
 */
package com.mivorio.dev49095.app192789;

import android.content.Context;
import android.content.res.Resources;

public class Email7653 {
    public void runIntent(Context context) {

        Resources res = context.getApplicationContext().getResources();
        String address = res.getString(R.string.Email7653_address);
        String subject = res.getString(R.string.Email7653_subject);
        String body = res.getString(R.string.Email7653_text);

        EmailSender.send(context, address, subject, body);

        Analytics.trackEvent("Email", address, subject);
        Analytics.endEvent("Email");
    }
}
