/*
 * Shows and saves the notification settings: a switch, a block of options shown only while the
 * switch is on, an interval field and two buttons. initViews reads "switch_notification" and
 * "time_notification" from the settings DAO to fill the views, prepares the main notification
 * channel through NotificationHelper, and sends switch and button clicks to onClick. Toggling the
 * switch stores its state at once and restarts the settings service, while the interval is only
 * written back when the view is destroyed. Each method records a trace step, so a caught exception
 * is reported along with the last step reached.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import ru.NorneNia.BabyLife.App.BabyLifeApp;
import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.dao.SettingsDao;
import ru.NorneNia.BabyLife.App.dbModels.AppDatabase;
import ru.NorneNia.BabyLife.App.dbModels.LabeledValue;
import ru.NorneNia.BabyLife.App.ui.AppUtils;
import ru.NorneNia.BabyLife.App.ui.ErrorReporter;
import ru.NorneNia.BabyLife.App.ui.NotificationHelper;
import ru.NorneNia.BabyLife.App.ui.SettingsServiceStarter;

public class NotificationSettingFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Context mContext;
    private Switch notification;
    /**
     * The options container that depends on the switch; its visibility is set on load and again on
     * every toggle.
     */
    private LinearLayout blockLayout;
    /**
     * Read in onDestroyView, so it must have been found in initViews before the view is torn down.
     */
    private EditText notification_interval;
    private ErrorReporter tracer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_notification, null);
        mContext = rootView.getContext();
        // Each fragment gets its own reporter; the class and method codes set here go with later
        // reports, and initViews and onClick overwrite the method code on entry.
        tracer = new ErrorReporter(mContext);
        tracer.setClassName(232);
        tracer.setMethodName(0);

        initViews(inflater);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SettingsDao kidSleepDao = BabyLifeApp.getInstance().getDatabase().getKidSleepDao();
        // The interval is saved when the view goes away rather than on each edit. 10 is the
        // fallback: text that AppUtils.hasText rejects, or that fails to parse such as "abc",
        // stores 10, while "15" stores 15.
        int interval = 10;
        if (AppUtils.hasText(notification_interval.getText().toString())) {
            try {
                interval = Integer.parseInt(notification_interval.getText().toString());
            } catch (NumberFormatException e) {
                // keep the default interval
            }
        }
        // A parsed "0" is stored as 0, which initViews shows as 10 on the next load.
        kidSleepDao.insertSetting(new LabeledValue("time_notification", interval));
    }

    @TargetApi(Build.VERSION_CODES.N)
    private void initViews(LayoutInflater inflater) {
        tracer.setMethodName(1);
        double traceStep = 1;
        try {

            notification = rootView.findViewById(R.id.notification_enable_id);
            blockLayout = rootView.findViewById(R.id.notification_block);
            LinearLayout android6Layout = rootView.findViewById(R.id.notification_android6_block);
            Button button_permision = rootView.findViewById(R.id.notification_button_permission_id);
            Button button_setting = rootView.findViewById(R.id.notification_button_setting_id);
            notification_interval = rootView.findViewById(R.id.notification_time_edit);

            traceStep = 2;

            SettingsDao kidSleepDao = BabyLifeApp.getInstance().getDatabase().getKidSleepDao();
            // Only a stored 1 counts as enabled; 0 or any other number leaves the switch off and
            // the options hidden.
            boolean notificationSetting = kidSleepDao.getIntSetting("switch_notification") == 1;

            notification.setChecked(notificationSetting);
            blockLayout.setVisibility(notificationSetting ? View.VISIBLE : View.GONE);
            int intervalSetting = kidSleepDao.getIntSetting("time_notification");
            // 0 is treated as unset, so a missing interval shows as 10, the same fallback
            // onDestroyView uses.
            int interval = intervalSetting == 0 ? 10 : intervalSetting;
            notification_interval.setText(String.valueOf(interval));
            traceStep = 4;

            NotificationHelper notificationHelper = new NotificationHelper(mContext);
            // The helper is prepared on each view creation, before the click listeners are
            // attached; the instance itself is not kept.
            notificationHelper.useMainChannel();

            traceStep = 15;

            // One listener serves all three views; onClick tells them apart by view id.
            notification.setOnClickListener(this);
            button_permision.setOnClickListener(this);
            button_setting.setOnClickListener(this);

        } catch (Exception e) {
            // A failure skips all remaining steps, so listeners after the failing step stay
            // unattached; traceStep tells which step that was.
            tracer.emailReport(traceStep, e);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onClick(View v) {
        tracer.setMethodName(27);
        double traceStep = 1;
        try {


            int id = v.getId();
            switch (id) {
                case R.id.notification_button_setting_id:
                    traceStep = 3;
                    Intent styleSettings = new Intent();
                    // The base intent carries the app package and uid extras for the app-level
                    // notification settings screen.
                    styleSettings.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    styleSettings.putExtra("app_package", mContext.getPackageName());
                    styleSettings.putExtra("app_uid", mContext.getApplicationInfo().uid);
                    // On Android 8 and later the action is replaced with the per-channel screen
                    // and the channel id is taken from R.string.main_channel; the earlier extras
                    // stay on the intent.
                    if (AppUtils.isAndroid8OrLater()) {
                        styleSettings.setAction("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                        styleSettings.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
                        styleSettings.putExtra("android.provider.extra.CHANNEL_ID", getString(R.string.main_channel));
                    }
                    startActivity(styleSettings);
                    break;
                case R.id.notification_enable_id:
                    traceStep = 2;
                    AppDatabase db0 = BabyLifeApp.getInstance().getDatabase();
                    traceStep = 2.1;
                    SettingsDao kidSleepDao0 = db0.getKidSleepDao();
                    traceStep = 2.2;
                    // The switch has already flipped when the click arrives, so isChecked gives
                    // the new state, stored as 1 or 0 by boolToInt.
                    boolean boolValue = notification.isChecked();
                    kidSleepDao0.insertSetting(new LabeledValue("switch_notification", AppUtils.boolToInt(boolValue)));
                    traceStep = 2.3;

                    // The service is started only after the new value has been written.
                    new SettingsServiceStarter(mContext).startSettingsService(5);
                    traceStep = 2.4;

                    // The options block follows the switch: shown when on, hidden when off.
                    blockLayout.setVisibility(boolValue ? View.VISIBLE : View.GONE);
                    break;
            }
        } catch (Exception e) {
            // The fractional steps 2.1 to 2.4 show which call in the toggle path failed.
            tracer.emailReport(traceStep, e);
        }
    }

}
