/*
 * Explains that a feature needs an add-on module and offers buttons that open the store page for
 * that module or for the all-modules entry at index 0. The module index comes from the hosting
 * activity's intent and indexes ModuleScanner's parallel arrays of titles, descriptions and
 * package names. initView builds an HTML message and an HTML help list and wires three buttons.
 * onClick either opens a store page, logs an analytics event and finishes, or just finishes for
 * cancel. The index set in initView is the only state onClick depends on.
 */
package ru.NorneNia.BabyLife.App.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.analytics.AnalyticsLogger;
import ru.NorneNia.BabyLife.App.m.ModuleScanner;
import ru.NorneNia.BabyLife.App.ui.AppUtils;

public class InstallModuleFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private Context context;
    /**
     * Index into the ModuleScanner arrays; 0 is the all-modules entry and also the default when
     * the intent gives no value.
     */
    private int module = 0;
    private ru.NorneNia.BabyLife.App.ui.ErrorReporter reporter;

    @TargetApi(Build.VERSION_CODES.N)
    private void initView(View rootView) {

        reporter.setMethodName(1);

        double lineNum = 1;

        try {

            TextView textView1 = rootView.findViewById(R.id.install_module_text_id);
            TextView textView2 = rootView.findViewById(R.id.install_module_text_help_id);
            Button btnModule = rootView.findViewById(R.id.card_button_module);
            Button btnModuleAll = rootView.findViewById(R.id.card_button_module_all);
            Button btnCancel = rootView.findViewById(R.id.card_button_cancel);

            lineNum = 2;
            // The extra's key name comes from reporter.resolveText, so the launching code must use
            // the same key.
            String paramModuleName = reporter.resolveText(47);
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null)
                module = extras.getInt(paramModuleName, 0);

            lineNum = 3;
            // Both button labels come from the title array; with module 0, both buttons show the
            // same title.
            String str_module = ModuleScanner.moduleTitles[module];
            String str_module_all = ModuleScanner.moduleTitles[0];

            lineNum = 4;
            btnModule.setText(str_module);
            btnModuleAll.setText(str_module_all);

            lineNum = 5;

            String msgTxt = "";
            // Cases 1 to 4 each pick a module-specific string, formatted with the module title and
            // then the all-modules title. Any other value, 0 included, uses the general text with
            // only the all-modules title. Example: module 2 formats module_dark_Theme_text with
            // titles[2] and titles[0].
            switch (module) {
                case 1:
                    lineNum = 6;
                    msgTxt = String.format(getString(R.string.module_add_kid_text), str_module, str_module_all);
                    break;
                case 2:
                    lineNum = 8;
                    msgTxt = String.format(getString(R.string.module_dark_Theme_text), str_module, str_module_all);
                    break;
                case 3:
                    lineNum = 7;
                    msgTxt = String.format(getString(R.string.module_unlimited_period_text), str_module, str_module_all);
                    break;
                case 4:
                    lineNum = 9;
                    msgTxt = String.format(getString(R.string.module_widget), str_module, str_module_all);
                    break;
                default:
                    lineNum = 10;
                    msgTxt = String.format(getString(R.string.module_all_text), str_module_all);
                    break;
            }

            lineNum = 11;
            StringBuilder builder = new StringBuilder();
            // For a specific module, the help lists its bold title and description first, then the
            // all-modules entry; for module 0, only the all-modules entry appears.
            if (module != 0) {
                // The bold tags and the line break come from string resources and become spans
                // when Html.fromHtml runs below.
                builder.append("* ").append(getString(R.string.str_b_start)).append(ModuleScanner.moduleTitles[module]).append(getString(R.string.str_b_end)).append(getString(R.string.str_br));
                builder.append(ModuleScanner.moduleDescriptions[module]).append(getString(R.string.str_br));
            }

            lineNum = 12;
            builder.append("* ").append(getString(R.string.str_b_start)).append(ModuleScanner.moduleTitles[0]).append(getString(R.string.str_b_end)).append(getString(R.string.str_br));
            builder.append(ModuleScanner.moduleDescriptions[0]).append(getString(R.string.str_br));

            lineNum = 13;
            Spanned msgSpan;
            // The two-argument fromHtml with flags 0 is used from Android 7 on, where the
            // one-argument form is deprecated; older versions use the one-argument form.
            if (AppUtils.isAndroid7OrLater()){
                msgSpan = Html.fromHtml(msgTxt, 0);
            }else{
                msgSpan = Html.fromHtml(msgTxt);
            }

            lineNum = 14;
            textView1.setText(msgSpan);

            lineNum = 15;
            // builder always holds the all-modules entry by this point, so this check always
            // passes.
            if (builder.length() > 0) {

                String str_help = builder.toString();
                Spanned helpSpan;
                if (AppUtils.isAndroid7OrLater()){
                    helpSpan = Html.fromHtml(str_help, 0);
                }else{
                    helpSpan = Html.fromHtml(str_help);
                }

                lineNum = 16;
                textView2.setText(helpSpan);
            }

            lineNum = 17;
            btnModule.setOnClickListener(this);
            btnModuleAll.setOnClickListener(this);
            btnCancel.setOnClickListener(this);

        } catch (Exception ex) {
            reporter.emailReport(lineNum, ex);
        }
    }

    /**
     * Only the two module buttons set a URI; cancel, or any other view, leaves it null, and the
     * activity just finishes.
     */
    @Override
    public void onClick(View v) {

        reporter.setMethodName(27);

        double lineNum = 1;
        String paramName = "";

        try {

            Uri uri = null;
            switch (v.getId()) {
                case R.id.card_button_module:
                    lineNum = 2;
                    // The store page address is built by appending the selected module's package
                    // name as the id parameter.
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=" + ModuleScanner.modulePackages[module]);
                    paramName = ModuleScanner.moduleTitles[module];
                    break;
                case R.id.card_button_module_all:
                    lineNum = 3;
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=" + ModuleScanner.modulePackages[0]);
                    paramName = ModuleScanner.moduleTitles[0];
                    break;
            }

            lineNum = 4;
            if (uri == null) {
                lineNum = 6;
                activity.finish();
            }else {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                lineNum = 5;
                startActivity(goToMarket);
                lineNum = 6;
                // Logged only after the store intent has started, so if startActivity throws, for
                // example when no app can handle the link, no event is logged and the activity
                // stays open.
                AnalyticsLogger.logEventWithValue(context, "open_module", "item_name", paramName);
                activity.finish();
            }

        } catch (Exception ex) {
            reporter.emailReport(lineNum, ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_install_module, null);
        context = rootView.getContext();
        // The view context is taken as the hosting activity; it must be set before initView, which
        // reads its intent.
        activity = (Activity)context;
        // codes of this class and method for error reports
        reporter = new ru.NorneNia.BabyLife.App.ui.ErrorReporter(context);
        reporter.setClassName(72);
        reporter.setMethodName(0);
        initView(rootView);

        return rootView;
    }

}
