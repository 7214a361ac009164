/*
 * Sends the user to rate the app. When the recorded installer is the Play Store package, it asks
 * the Play review API for a review flow and shows it in the app. In every other case, including a
 * failed review request, it opens the store link from the app_link resource with a view intent.
 */
package ru.NorneNia.BabyLife.App.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ru.NorneNia.BabyLife.App.R;

public class AppRater {
    public static void openAppPage(Context context) {
        String appLink = context.getString(R.string.app_link);
        Uri storeUri = Uri.parse(appLink);
        Intent launchIntent = new Intent(Intent.ACTION_VIEW, storeUri);
        // If no activity can handle the URI, the exception from startActivity reaches the caller,
        // because nothing here catches it.
        context.startActivity(launchIntent);
    }

    public static void rateApp(Context context) {
        final Context popupContext = context;
        String installerPackage = popupContext.getPackageManager().getInstallerPackageName(
                popupContext.getPackageName());
        // getInstallerPackageName returns null when the installer is unknown. Calling equals on
        // the literal keeps that case from throwing and sends it to the store page instead.
        if ("com.android.vending".equals(installerPackage)) {
            final ReviewManager manager = ReviewManagerFactory.create(popupContext);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        // This cast requires rateApp to have been given an Activity. Any other
                        // Context throws ClassCastException here, inside the listener, once the
                        // request has succeeded.
                        Task<Void> flow = manager.launchReviewFlow((Activity) popupContext,
                                reviewInfo);
                        // Completion of the flow is ignored, so nothing follows whether or not a
                        // review was left.
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                            }
                        });
                    } else {
                        // A failed review request falls back to the store page, so the user still
                        // reaches a rating screen.
                        openAppPage(popupContext);
                    }
                }
            });
        } else {
            openAppPage(popupContext);
        }
    }
}
