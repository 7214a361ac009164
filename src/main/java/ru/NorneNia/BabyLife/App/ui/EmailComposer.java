/*
 * Builds and launches a send intent for an email in builder style. create starts with the app name
 * as subject, a default MIME type from resources and no attachments, and the setters and
 * addAttachment return the same object so calls can be chained. send puts together subject,
 * recipient, text and attachments, and appends a device information block to any body. It starts
 * the intent only if some activity can handle it.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.util.ArrayList;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;

public class EmailComposer {
    private Context context;
    private Resources resources;
    private String recipient;
    private String subject;
    private String body;
    private String mimeType;
    private ArrayList<Uri> attachments;

    private EmailComposer(Context context) {
        this.context = context;
        resources = context.getResources();
        subject = resources.getString(R.string.app_name);
        mimeType = resources.getString(R.string.email_type_default);
        attachments = new ArrayList<Uri>();
    }

    public static EmailComposer create(Context context) {
        return new EmailComposer(context);
    }

    public EmailComposer addAttachment(Uri uri) {
        attachments.add(uri);
        return this;
    }

    public EmailComposer setRecipient(String address) {
        recipient = address;
        return this;
    }

    public void send() {
        Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND_MULTIPLE
        );
        emailIntent.setType(mimeType);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // NEW_TASK lets send start the activity from a Context that is not an Activity.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If the recipient does not pass hasText, EXTRA_EMAIL is left out and the mail app gets no
        // preset address.
        if (AppUtils.hasText(recipient)) {
            String[] addresses = {recipient};
            emailIntent.putExtra(Intent.EXTRA_EMAIL, addresses);
        }

        StringBuilder textBuilder = new StringBuilder();
        if (AppUtils.hasText(body)) {
            textBuilder.append(body).append("\n");
        }

        // The text ends with blank lines, the phone-info title and the system info. For example,
        // body "Hi" gives "Hi" plus four newlines, then the title, a newline and the info. With no
        // body, the text starts with the three newlines.
        String footer = textBuilder
                .append("\n")
                .append("\n")
                .append("\n")
                .append(resources.getString(R.string.email_phone_title))
                .append("\n")
                .append(BabyLifeApp.getInstance().getSystemInfo())
                .toString();

        emailIntent.putExtra(Intent.EXTRA_TEXT, footer);

        if (!attachments.isEmpty()) {
            // Read permission is granted only when there are attachments, so the receiving app can
            // open the content URIs in EXTRA_STREAM.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }

        // If no activity resolves the intent, send returns without any error and the message is
        // dropped.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(emailIntent);
        }
    }

    public EmailComposer setBody(String text) {
        body = text;
        return this;
    }

    public EmailComposer setSubject(String title) {
        subject = title;
        return this;
    }
}
