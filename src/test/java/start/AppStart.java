/*
 * Walks the running app screen by screen under Robolectric: it starts Backend, resolves the
 * launcher activity from the manifest, and opens each activity the previous screen starts, up to
 * ten screens. For each screen it runs the main looper until the screen starts another activity or
 * the wait ends. Then it prints the visible texts and renders a 480x800 PNG. Intents without a
 * component are printed and skipped. Backend is stopped when the walk ends.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * The start command (README): starts the back-end stand-in, then does the Android host's part
 * under Robolectric: launches the launcher activity the manifest declares, follows each activity
 * the app starts, and for each screen prints its visible texts and writes a PNG of it to
 * target/screens. Not a test of a job; run it with
 * {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The JDK serves the stand-in's TLS; Robolectric's Conscrypt provider would break its EC setup.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        // The screens.dir system property overrides the output folder; mkdirs does nothing when
        // the folder already exists.
        File out = new File(System.getProperty("screens.dir", "target/screens"));
        out.mkdirs();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; with no launcher activity, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        // Setting the class name makes the intent explicit, so the loop can read the activity
        // class from its component.
        Intent next = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        // The walk ends when a screen starts nothing within the wait, or after screen 10.
        for (int screen = 1; next != null && screen <= 10; screen++) {
            // setup() runs create, start and resume; asSubclass throws if the class is not an
            // Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Reset so that the wait loop stops only on an activity started by this screen.
            next = null;
            // The app's requests answer on background threads: run the main looper until the
            // screen starts another one or a few seconds pass.
            for (int i = 0; i < 1000 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(10);
            }
            // A last idle so any view updates that were posted are drawn.
            shadowOf(Looper.getMainLooper()).idle();
            // Screen 3 of a SplashActivity, for example, is written as "03-SplashActivity.png".
            show(activity, new File(out, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName())));
            // An intent with no component targets something outside the app, such as a dialer, so
            // it is logged and the next queued intent is taken.
            while (next != null && next.getComponent() == null) {
                System.out.println("  (leaves the app: " + next + ")");
                next = shadowOf(activity).getNextStartedActivity();
            }
        }
        Backend.stop();
    }

    private static void show(Activity activity, File png) throws Exception {
        // The decor view covers the whole window, including window decoration around the content.
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        // An exact measure and layout give the views a 480x800 size before draw, whatever size the
        // window has.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  -> " + png);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels print too; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
