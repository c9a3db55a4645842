/*
 * Runs the sample app once under Robolectric with native graphics against a StubAdServer and
 * prints what a user would meet: the native ad's text and image sizes, each toast, the
 * interstitial markup and every request the server got. Screens are saved as PNGs under target.
 * The interstitial is tapped and closed in between, so tracker and dismissal traffic shows in the
 * final request list.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvanex.hadsample.MainActivity;
import com.selvanex.hadsample.R;
import com.selvanex.lib.sdk.interstitialads.InterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: runs the sample app under Robolectric against the stand-in ad server and shows what
 * it does. It asserts nothing. Run it with: mvn -q test -Dtest=RunSample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunSample {

    /**
     * Counts the toasts already printed, so settle prints each toast once across calls.
     */
    private int toastsShown;

    @Test
    public void run() throws Exception {
        StubAdServer server = new StubAdServer(RuntimeEnvironment.getApplication().getString(R.string.adPlacement));
        // Set before MainActivity is built, since the SDK reads the property when it forms request
        // URLs.
        System.setProperty("had.server", server.base());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "sample-device");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds gives the ad loads and image downloads time to finish before the views are
        // read.
        settle(3000);
        System.out.println("Native ad title: " + ((TextView) main.findViewById(R.id.tvTitle)).getText());
        System.out.println("Native ad description: " + ((TextView) main.findViewById(R.id.tvDescription)).getText());
        for (int image : new int[] {R.id.ivIcon, R.id.ivImage}) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) main.findViewById(image)).getDrawable()).getBitmap();
            System.out.println("Native ad image: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
        draw(main, "target/sample-main.png");

        System.out.println("Tapping \"Show interstitial\"");
        ((ViewGroup) main.findViewById(R.id.adContent).getParent()).getChildAt(1).performClick();
        // show only records the started intent, so the screen is built from that intent here.
        Activity screen = Robolectric.buildActivity(InterstitialActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle(500);
        draw(screen, "target/sample-interstitial.png");
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The content view's first child is the activity's frame; its child 0 is the markup frame,
        // whose child 0 is the WebView.
        WebView markup = (WebView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        System.out.println("Interstitial markup (Robolectric's WebView draws none): " + shadowOf(markup).getLastLoadData().data);
        System.out.println("Tapping the interstitial ad");
        layout.getChildAt(0).performClick();
        settle(500);
        System.out.println("Tapping Close");
        layout.getChildAt(1).performClick();
        settle(500);
        System.out.println("What the stand-in ad server got:\n  " + String.join("\n  ", server.requests()));
        server.stop();
    }

    /**
     * Runs the main looper for a while, printing each new toast
     */
    private void settle(long millis) throws InterruptedException {
        // Loops until the deadline, sleeping 50 ms after each round of running the main looper.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toastsShown < toasts.size(); toastsShown++) {
                // A shown Toast doesn't expose its text, so the text is read from a field of its
                // shadow.
                System.out.println("Toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
            }
        }
    }

    private void draw(Activity activity, String file) throws Exception {
        View window = activity.getWindow().getDecorView();
        // The decor view is already sized by setup's layout pass, so its size gives the bitmap;
        // NATIVE graphics mode makes the drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drew " + file);
        // Settling after each save lets any toasts that follow the drawing be printed.
        settle(500);
    }
}
