package ru.NorneNia.BabyLife.App;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadow.api.Shadow;

/** What the host device gives an installed app, and what a person sees on its screen. */
public final class Device {
    private Device() {
    }

    /** Gives the installed package its signing certificate, as an installed app has on a device. */
    public static void installSigningCertificate(Context context) throws Exception {
        byte[] certificate;
        try (InputStream in = Device.class.getResourceAsStream("/debug-certificate.der")) {
            certificate = in.readAllBytes();
        }
        Signature signature = new Signature(certificate);
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[]{signature});
        info.signingInfo = signingInfo;
        info.signatures = new Signature[]{signature};
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
