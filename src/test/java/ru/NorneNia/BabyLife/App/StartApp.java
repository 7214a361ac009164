package ru.NorneNia.BabyLife.App;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): the Application from the manifest, then the launcher activity
 * the manifest names, on the database the app seeds itself, the package carrying its signing
 * certificate as an installed app does. Prints the texts on screen and saves
 * target/start-screen.png. Run: mvn -B -o -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.installSigningCertificate(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Screen.settle();

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getSimpleName() + " ==");
        for (String text : Device.visibleTexts(root)) System.out.println(text);

        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null) System.out.println("== started: " + next.getComponent().getShortClassName());

        File png = new File("target/start-screen.png");
        Screen.savePng(root, png);
        System.out.println("== screen saved to " + png.getPath());
    }
}
