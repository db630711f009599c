/*
 * Starts the licence and provider servers, points the app at them, builds HomeActivity and waits
 * for the screen it starts, then writes out what ends up on screen. Both server addresses have to
 * be set before HomeActivity is built, because building it runs its onCreate. NATIVE graphics mode
 * makes draw() paint real pixels into the bitmap, and the qualifiers fix a 960 by 540 dp landscape
 * screen.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.a.getlins;
import com.dalvaria.meplayerib4k.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import app.core.AppConstants;
import server.LicenceServer;
import server.ProviderServer;

/**
 * The start command (mvn -B -q test -Dtest=StartHome; left out of the normal test run): starts
 * the licence and provider stand-ins, points the app at them, runs HomeActivity and follows it to
 * the screen it opens, prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartHome {

    @Test
    public void start() throws Exception {
        LicenceServer licence = LicenceServer.start();
        ProviderServer provider = ProviderServer.start(new File("stubs/server/data"));
        // Set before buildActivity, which runs onCreate at once.
        getlins.address = licence.url();
        AppConstants.cryptoKey = "0123456789abcdef";
        System.out.println("Licence server: " + licence.url() + "   provider: " + provider.url());

        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        print(activity.getWindow().getDecorView());
        // peek leaves the started intent in the queue for getNextStartedActivity below; if nothing
        // starts within 300 rounds of 50 ms, next is null and HomeActivity itself is drawn.
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("HomeActivity opened " + next.getComponent().getShortClassName());
            // The started class is built from its name with the same intent, so it receives the
            // extras HomeActivity gave it.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Licence server got: " + licence.requests());

        View screen = activity.getWindow().getDecorView();
        // The decor view was already laid out by setup(), so the bitmap takes the screen's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        print(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centres the dialog on the screen: a 960 px screen and a 600 px dialog give an x
            // offset of (960-600)/2 = 180.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            print(window);
        }
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start.png");
        licence.stop();
        provider.stop();
    }

    /** The texts of the visible TextViews, one a line. */
    private static void print(View view) {
        // A hidden or gone view skips its whole subtree, since the recursion below never reaches
        // it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  | " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
