package ru.NorneNia.BabyLife.App;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowSigningInfo;

/**
 * Stands in for the host's package installer: on a device an installed package always carries
 * the certificate it was signed with, which Robolectric's parsed package lacks. The certificate
 * here is a fixed test certificate, not the product's.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSignedPackageManager extends ShadowApplicationPackageManager {
    static final Signature TEST_CERTIFICATE = new Signature(
            "308201a53082010ea00302010202045f1e2d3c300d06092a864886f70d01010b0500301731153013"
            + "0603550403130c746573742d6365727469666963617465");

    @Implementation
    @Override
    protected PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        return sign(super.getPackageInfo(packageName, flags));
    }

    @Implementation(minSdk = 33)
    @Override
    protected PackageInfo getPackageInfo(String packageName,
            @ClassName("android.content.pm.PackageManager$PackageInfoFlags") Object flags)
            throws NameNotFoundException {
        return sign(super.getPackageInfo(packageName, flags));
    }

    private static PackageInfo sign(PackageInfo info) {
        if (info == null) return null;
        if (info.signingInfo == null) {
            SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
            ((ShadowSigningInfo) Shadow.extract(signingInfo)).setSignatures(new Signature[] {TEST_CERTIFICATE});
            info.signingInfo = signingInfo;
        }
        if (info.signatures == null) info.signatures = new Signature[] {TEST_CERTIFICATE};
        return info;
    }
}
