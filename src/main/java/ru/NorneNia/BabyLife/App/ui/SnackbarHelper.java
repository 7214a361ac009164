/*
 * Wraps a Material Snackbar in a fluent setup. make builds a long-duration bar on the activity's
 * content view in info colours, and anchorTo, setCallback, setError and setRestoreOnDismiss each
 * return the same helper so calls chain before show. When the bar is anchored with enabled true,
 * show hides the main activity's FAB menu and brings it back on dismissal. The user callback's
 * onAction runs from the cancel action, and its onDismiss runs from the dismissal listener that
 * show registers.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import ru.NorneNia.BabyLife.App.R;
import ru.NorneNia.BabyLife.App.activities.ActivityMainApp;

public class SnackbarHelper {

    private Context context;
    private Snackbar snackbar;
    private SnackbarCallback callback;
    private BottomNavigationView bottomNav;
    private boolean bottomNavEnabled;
    private boolean restoreOnDismiss;
    private ActivityMainApp mainActivity;


    public interface SnackbarCallback {
        void onAction();
        void onDismiss();
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException. mainActivity stays
     * null for any other activity, which turns the FAB handling in show into a no-op.
     */
    private SnackbarHelper(Context ctx, Snackbar snack) {
        this.context = ctx;
        this.snackbar = snack;
        this.bottomNav = null;
        this.bottomNavEnabled = false;
        this.restoreOnDismiss = false;
        Activity activity = (Activity) context;
        if (activity instanceof ActivityMainApp)
            this.mainActivity = (ActivityMainApp) activity;
        else
            this.mainActivity = null;
    }


    public static SnackbarHelper make(Context context, String text) {
        // Создаем новый объект SnackbarHelper
        Snackbar snackbar = Snackbar.make(((Activity) context).findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG);

        int bgColor = ContextCompat.getColor(context, R.color.color_ok_text_info_background);
        int txColor = ContextCompat.getColor(context, R.color.color_ok_text_info_text);
        int acColor = ContextCompat.getColor(context, R.color.color_snackbar_action_text);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(bgColor);
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(txColor);
        snackbar.setActionTextColor(acColor);

        SnackbarHelper helper = new SnackbarHelper(context, snackbar);

        return helper;
    }


    /**
     * view is a resource id looked up in the activity. enabled decides whether show hides the FAB
     * menu while the bar is visible.
     */
    public SnackbarHelper anchorTo(int view, boolean enabled) {
        // Устанавливаем anchor view
        this.bottomNav = ((Activity) context).findViewById(view);
        this.bottomNavEnabled = enabled;
        snackbar.setAnchorView(bottomNav.getId());
        return this;
    }


    public SnackbarHelper setCallback(SnackbarCallback callback) {
        // Устанавливаем callback и действие отмены

        this.callback = callback;
        snackbar.setAction(context.getResources().getString(R.string.button_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeAction();
            }
        });

        return this;
    }

    /**
     * Clearing callback after onAction means the dismissal that follows a tap on the action does
     * not also call onDismiss, since onDismissed checks for null.
     */
    private void invokeAction() {
        if (callback != null)
            callback.onAction();
        callback = null;
    }


    /**
     * Only the background and message colours switch to the error palette; the action colour set
     * in make is kept. Passing false leaves the info colours unchanged.
     */
    public SnackbarHelper setError(boolean isError) {
        if (isError) {
            int bgColor = ContextCompat.getColor(context, R.color.color_err_text_info_background);
            int txColor = ContextCompat.getColor(context, R.color.color_err_text_info_text);

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(bgColor);
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(txColor);
        }
        return this;
    }


    public void show() {
        boolean fabMustHide = this.bottomNavEnabled && this.bottomNav != null;

        if (fabMustHide && mainActivity != null)
            mainActivity.setFabMenuVisible(false);

        // The dismissal listener is registered only when restoreOnDismiss is true or the FAB was
        // hidden, so a callback set without either never receives onDismiss.
        if (this.restoreOnDismiss || fabMustHide) {

            boolean restoreFab = fabMustHide;
            snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    super.onDismissed(transientBottomBar, event);

                    // Вызываем callback при скрытии Snackbar
                    if (callback != null)
                        callback.onDismiss();

                    if (restoreFab && mainActivity != null)
                        mainActivity.setFabMenuVisible(true);
                }
            });
        }
        snackbar.show();
    }


    /**
     * This flag only decides whether show registers the dismissal listener; it restores nothing by
     * itself.
     */
    public SnackbarHelper setRestoreOnDismiss(boolean value) {
        this.restoreOnDismiss = value;
        return this;
    }



}
