/*
 * Builds the About screen and handles taps on its link icons. onCreateView inflates the layout,
 * creates the ErrorReporter and sets its class and method codes, then calls setupViews. setupViews
 * fills the description from an HTML string resource formatted with the version, version code and
 * update date, appends one row per entry of the new_version_info array, and registers the fragment
 * as the click listener on five icons. onClick either sends an email through EmailComposer, opens
 * a web link with ACTION_VIEW, or starts ActivityForum. Both methods catch any exception and pass
 * it to tracker.emailReport together with the last step value reached, so the step assignments
 * mark how far the method got.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityForum;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.EmailComposer;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class AboutFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; setupViews reads every widget from it, so it must be set
     * before setupViews runs.
     */
    private View view;
    private Context context;
    private ErrorReporter tracker;

    @TargetApi (Build.VERSION_CODES.N)
    private void setupViews(LayoutInflater inflater) {
        tracker.setMethodName(1);
        // Progress marker handed to emailReport on failure; each later assignment moves it past a
        // checkpoint, and it stays 1 if findViewById fails.
        double step = 1;
        try {
            TextView description = view.findViewById(R.id.about_description_id);
            LinearLayout layout = view.findViewById(R.id.version_block);
            ImageView mail = view.findViewById(R.id.links_mail);
            ImageView vk = view.findViewById(R.id.links_vk);
            ImageView tlg = view.findViewById(R.id.links_tlg);
            ImageView insta = view.findViewById(R.id.links_insta);
            ImageView forum = view.findViewById(R.id.links_forum);
            step = 2;
            BabyLifeApp app = BabyLifeApp.getInstance();
            step = 3;
            String dateUpdate = getString(R.string.app_date_update);
            String version = app.getAppVersion();
            String versionCode = app.getVersionCodeText();
            step = 5;
            Spanned spanned;
            // Android 7 and later use the two-argument fromHtml with FROM_HTML_MODE_LEGACY; older
            // versions fall back to the deprecated single-argument overload.
            if (AppUtils.isAndroid7OrLater()) {
                // The placeholders in about_description are filled in order: version, then version
                // code, then update date.
                spanned = Html.fromHtml(String.format(getString(R.string.about_description), version, versionCode, dateUpdate), Html.FROM_HTML_MODE_LEGACY);
            } else {
                //noinspection deprecation
                spanned = Html.fromHtml(String.format(getString(R.string.about_description), version, versionCode, dateUpdate));
            }
            step = 6;
            description.setText(spanned);
            step = 9;
            String[] values = getResources().getStringArray(R.array.new_version_info);
            View itemView;
            step = 10;
            for (int i = 0; i < values.length; i++) {
                step = 11;
                // attachToRoot is false so the row comes back unattached and is added exactly once
                // by addView below.
                itemView = inflater.inflate(R.layout.item_card_new_version_values, layout, false);
                step = 12;
                TextView text = itemView.findViewById(R.id.card_list_name);
                text.setText(values[i]);
                step = 13;
                // Only the last row hides its separator line; with three values only the row at i
                // == 2 does.
                if (i == values.length - 1) {
                    // This local view shadows the field, so only the row's own line is hidden.
                    View view = itemView.findViewById(R.id.card_list_line);
                    view.setVisibility(View.GONE);
                }
                step = 14;
                layout.addView(itemView);
            }
            step = 15;
            mail.setOnClickListener(this);
            vk.setOnClickListener(this);
            tlg.setOnClickListener(this);
            insta.setOnClickListener(this);
            forum.setOnClickListener(this);
        } catch (Exception exception) {
            tracker.emailReport(step, exception);
        }
    }

//  Override methods
    @Override
    public void onClick(View view) {
        tracker.setMethodName(27);
        double step = 1;
        // The link cases only set uri; the shared block after the switch turns it into an
        // ACTION_VIEW intent, while the mail and forum cases leave it null and skip that block.
        Uri uri = null;
        try {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.links_mail:
                    step = 4;
                    // The mail case sends through EmailComposer directly and never builds an
                    // intent here.
                    EmailComposer composer = EmailComposer.create(context);
                    composer.setSubject(getString(R.string.app_link_mail_title));
                    composer.setRecipient(getString(R.string.my_email));
                    composer.send();
                    break;
                case R.id.links_vk:
                    step = 9;
                    String link = getString(R.string.app_link_vk);
                    uri = Uri.parse(link);
                    break;
                case R.id.links_insta:
                    link = getString(R.string.app_link_insta);
                    uri = Uri.parse(link);
                    break;
                case R.id.links_tlg:
                    step = 10;
                    link = getString(R.string.app_link_tlg);
                    uri = Uri.parse(link);
                    break;
                case R.id.links_forum:
                    step = 12;
                    // The extra key comes from the tracker, so ActivityForum must read the value
                    // 22 under the same resolved key.
                    String tabKey = tracker.resolveText(2);
                    step = 13;
                    intent = new Intent(context, ActivityForum.class);
                    // The flag is added because the activity is started from a context taken from
                    // the view.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(tabKey, 22);
                    step = 14;
                    startActivity(intent);
                    break;
            }
            step = 16;
            // Reached only by the vk, insta and tlg cases.
            if (uri != null) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                step = 17;
                startActivity(intent);
            }
        } catch (Exception exception) {
            tracker.emailReport(step, exception);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root.
        view = inflater.inflate(R.layout.fragment_about, null);
        context = view.getContext();
        tracker = new ErrorReporter(context);
        tracker.setClassName(26);
        tracker.setMethodName(0);
        // Called last because setupViews uses the view, context and tracker set just above.
        setupViews(inflater);
        return view;
    }
}
