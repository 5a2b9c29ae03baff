/*
 * start keeps an external server process alive for one Robolectric run and polls the main looper
 * until the app's remote config lands or about five seconds pass. Only then does it inspect the
 * screen. printTexts walks both the activity's decor view and any showing dialog's.
 */
package school.app.star;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.List;

import my.card.lib.lite.app.GlobalVariable;

/**
 * Starts the app as a phone would, through the manifest's launcher intent, with the config server
 * replacement (stubs/server) running; prints the texts on the screen and saves target/start-screen.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The server runs as a separate java source-file process on port 8731; a background thread
        // copies its merged output to this test's output.
        Process server = new ProcessBuilder("java", "stubs/server/ConfigServer.java", "8731").redirectErrorStream(true).start();
        new Thread(() -> new java.io.BufferedReader(new java.io.InputStreamReader(server.getInputStream()))
                .lines().forEach(System.out::println)).start();
        try {
            // Gives the server three seconds to start listening before the app asks for its
            // config.
            Thread.sleep(3000);
            GlobalVariable gv = (GlobalVariable) RuntimeEnvironment.getApplication();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(gv.getPackageName());
            List<ResolveInfo> found = gv.getPackageManager().queryIntentActivities(launcher, 0);
            // Takes the first activity that answers MAIN and LAUNCHER; if the manifest has none,
            // get(0) throws.
            launcher.setClassName(gv, found.get(0).activityInfo.name);
            Activity home = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launcher)
                    .setup().get();
            // Polls at most 50 times at 100 ms, idling the main looper so the async reply is
            // handled; the run continues whether or not the config arrived, and the printout
            // reports which.
            for (int i = 0; i < 50 && !gv.mConfigManager.LoadRemoteSuccessed; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Started " + home.getClass().getName() + "; remote config loaded: "
                    + gv.mConfigManager.LoadRemoteSuccessed + "; phone GUID: " + gv.getSharedPreferences(gv.CateID, 0).getString("PHONE_GUID", ""));
            View root = home.getWindow().getDecorView();
            System.out.println("Texts on the screen:");
            printTexts(root);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog on top:");
                printTexts(dialog.getWindow().getDecorView());
            }
            // Depends on the class's NATIVE graphics mode, so that drawing the decor view produces
            // real pixels.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to target/start-screen.png");
        } finally {
            // Stops the server even when startup or drawing throws.
            server.destroy();
        }
    }

    static void printTexts(View v) {
        // A view that is not visible is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
