/*
 * Shows a links card: a text with two inserted symbols, icons that open mail or outside links, a
 * close button and a do-not-show-again checkbox. All clicks reach onClick, which composes an
 * email, chooses a URI to open with ACTION_VIEW, saves the checkbox state in the app database, or
 * finishes the host activity.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.EmailComposer;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;

public class LinksFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private ErrorReporter errorTracker;
    /**
     * Kept as a field because onClick reads its checked state when it is tapped.
     */
    private CheckBox checkBox;

    public LinksFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_links, null);
        context = view.getContext();
        errorTracker = new ErrorReporter(context);
        errorTracker.setClassName(77);
        errorTracker.setMethodName(0);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        errorTracker.setMethodName(1);
        double step = 1.0;
        try {
            Button buttonClose = view.findViewById(R.id.card_button_close);
            TextView textView = view.findViewById(R.id.links_text_id);
            checkBox = view.findViewById(R.id.links_no_show_id);
            ImageView mailTo = view.findViewById(R.id.links_mail);
            ImageView vkLink = view.findViewById(R.id.links_vk);
            ImageView tlgLink = view.findViewById(R.id.links_tlg);
            ImageView instaLink = view.findViewById(R.id.links_insta);
            step = 2.0;

            buttonClose.setOnClickListener(this);
            mailTo.setOnClickListener(this);
            vkLink.setOnClickListener(this);
            tlgLink.setOnClickListener(this);
            instaLink.setOnClickListener(this);
            checkBox.setOnClickListener(this);

            step = 3.0;
            // Both code points lie above U+FFFF, so each becomes a surrogate-pair string.
            String smile = AppUtils.codePointToString(0x1F609);
            String mail = AppUtils.codePointToString(0x1F4AC);
            step = 4.0;
            String text = getString(R.string.links_text);
            step = 5.0;
            // The smile and mail strings fill the resource's format specifiers in that order, and
            // the result is rendered as HTML.
            String message = String.format(text, smile, mail);
            step = 6.0;
            textView.setText(AppUtils.fromHtmlText(message));
        } catch (Exception e) {
            errorTracker.emailReport(step, e);
        }
    }

    @Override
    public void onClick(View v) {
        errorTracker.setMethodName(27);
        double step = 1.0;
        try {
            Activity activity = (Activity) context;
            // The address stays null for the mail, checkbox and close cases, so only the three
            // link icons reach ACTION_VIEW.
            Uri address = null;
            step = 2.0;
            int id = v.getId();
            switch (id) {
                case R.id.links_mail: {
                    step = 4.0;
                    EmailComposer email = EmailComposer.create(context);
                    email.setSubject(getString(R.string.app_link_mail_title));
                    email.setRecipient(getString(R.string.my_email));
                    email.send();
                    break;
                }
                case R.id.links_vk: {
                    step = 9.0;
                    address = Uri.parse(getString(R.string.app_link_vk));
                    break;
                }
                case R.id.links_tlg: {
                    step = 10.0;
                    address = Uri.parse(getString(R.string.app_link_tlg));
                    break;
                }
                // This case sets no step, so a failure here is reported with step 2.
                case R.id.links_insta: {
                    address = Uri.parse(getString(R.string.app_link_insta));
                    break;
                }
                // Every tap stores the checkbox's current state as 1 or 0 under "not_show_links",
                // using the DAO returned by getKidSleepDao.
                case R.id.links_no_show_id: {
                    step = 12.0;
                    AppDatabase dbApp = BabyLifeApp.getInstance().getDatabase();
                    step = 13.0;
                    SettingsDao settingsDao = dbApp.getKidSleepDao();
                    step = 14.0;
                    LabeledValue item = new LabeledValue(
                            "not_show_links",
                            AppUtils.boolToInt(checkBox.isChecked())
                    );
                    step = 15.0;
                    settingsDao.insertSetting(item);
                    break;
                }
                case R.id.card_button_close: {
                    step = 3.0;
                    // Finishing closes the whole host activity, not just this fragment.
                    activity.finish();
                    break;
                }
            }
            step = 16.0;
            if (address != null) {
                // The system chooses the handler; if none exists, startActivity throws
                // ActivityNotFoundException, which the catch block reports.
                Intent intent = new Intent(Intent.ACTION_VIEW, address);
                step = 17.0;
                startActivity(intent);
            }
        } catch (Exception e) {
            errorTracker.emailReport(step, e);
        }
    }
}
