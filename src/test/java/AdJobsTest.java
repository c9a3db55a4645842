/*
 * Runs the sample app's flows under Robolectric against a local StubAdServer and checks both what
 * the app shows and what the server received. @Before starts the stub and points the had.server
 * property at it, so every request URL built afterwards goes there. waitFor pumps the main looper,
 * where the SDK posts its callbacks, while background threads finish. got counts the received
 * requests that match a pattern, which is how impressions, clicks and events are checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvanex.hadsample.MainActivity;
import com.selvanex.hadsample.R;
import com.selvanex.lib.sdk.HADEvent;
import com.selvanex.lib.sdk.banner.AdSize;
import com.selvanex.lib.sdk.banner.HADBannerAd;
import com.selvanex.lib.sdk.interstitialads.HADInterstitialAd;
import com.selvanex.lib.sdk.interstitialads.InterstitialActivity;
import com.selvanex.lib.sdk.nativeads.HADNativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The sample app's jobs, run under Robolectric against the stand-in ad server
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The placement comes from the sample's resources, so the stub serves exactly what the sample
     * asks for.
     */
    private final String placement = app.getString(R.string.adPlacement);
    private StubAdServer server;

    @Before
    public void startServer() throws Exception {
        server = serve(placement);
        // A fixed ANDROID_ID lets the event test match the android_id field in the request URL.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private StubAdServer serve(String... placements) throws Exception {
        StubAdServer stub = new StubAdServer(placements);
        // This must happen before any ad object is built, since HADInterstitialAd reads the
        // property in its constructor.
        System.setProperty("had.server", stub.base());
        return stub;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of running the main looper and sleeping 25 ms, about ten seconds,
        // before the final assertion fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** How many requests the server got that match the pattern */
    private long got(String pattern) {
        // Each request string must match the pattern from its start; anything may follow it.
        return server.requests().stream().filter(r -> r.matches(pattern + ".*")).count();
    }

    private static void draw(View view) {
        // A 320x480 bitmap canvas is enough for draw to run, and drawing fires the overlay that
        // sends the impression.
        view.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
    }

    private static View child(Activity activity, int id) {
        return ((ViewGroup) activity.findViewById(id)).getChildAt(0);
    }

    private static String markup(View frame) {
        // The WebView's last loaded data holds the ad markup; the tests read it there because
        // Robolectric renders nothing.
        return shadowOf((WebView) ((ViewGroup) frame).getChildAt(0)).getLastLoadData().data;
    }

    /** The sample leaves showBannerAd uncalled, on purpose */
    private static void showBannerAd(MainActivity main) throws Exception {
        // Reached by reflection because the sample's method is not public.
        java.lang.reflect.Method showBannerAd = MainActivity.class.getDeclaredMethod("showBannerAd");
        showBannerAd.setAccessible(true);
        showBannerAd.invoke(main);
    }

    @Test
    public void nativeAdShowsItsContentAndTracksImpressionAndClick() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowToast.showedToast("Native ad loaded"));
        // Uri.encode turns the commas in the default content list into %2C.
        assertEquals(1, got("/v2/ads/" + placement + "\\?.*&content=title%2Cicon%2Cmain%2Cdescription"));
        assertEquals("Ad for " + placement, ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("A native ad made for " + placement, ((TextView) main.findViewById(R.id.tvDescription)).getText().toString());
        ImageView icon = main.findViewById(R.id.ivIcon), image = main.findViewById(R.id.ivImage);
        waitFor(() -> icon.getDrawable() != null && image.getDrawable() != null);
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        View ad = child(main, R.id.adContent);
        // Drawn twice on purpose: only one impression may reach the server.
        draw(ad);
        draw(ad);
        waitFor(() -> got("/track/impression") == 1);
        ad.performClick();
        assertTrue(ShadowToast.showedToast("Tracked Native Ad click"));
        waitFor(() -> got("/track/click") == 1);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.base() + "/click?placement=" + placement, opened.getDataString());
        // Still one after the click, so the click path sends no second impression.
        assertEquals(1, got("/track/impression"));
    }

    @Test
    public void interstitialShowsTakesATapAndIsDismissed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowToast.showedToast("Interstitial Ad loaded"));
        ((ViewGroup) child(main, android.R.id.content)).getChildAt(1).performClick();
        // The tap on the sample's Show interstitial button makes show start InterstitialActivity;
        // Robolectric only records that intent, so the screen is built from it here.
        Intent shown = shadowOf(main).getNextStartedActivity();
        InterstitialActivity screen = Robolectric.buildActivity(InterstitialActivity.class, shown).setup().get();
        assertTrue(ShadowToast.showedToast("Tracked Interstitial Ad impression"));

        // In the order InterstitialActivity builds them, child 0 is the markup frame and child 1
        // the Close button.
        ViewGroup layout = (ViewGroup) child(screen, android.R.id.content);
        assertTrue(markup(layout.getChildAt(0)).contains(">Ad for " + placement + "<"));
        draw(layout.getChildAt(0));
        waitFor(() -> got("/track/impression") == 1);
        layout.getChildAt(0).performClick();
        assertTrue(ShadowToast.showedToast("Tracked Interstitial Ad click"));
        waitFor(() -> got("/track/click") == 1);
        // Close runs finish, which reports the dismissal before the screen ends.
        layout.getChildAt(1).performClick();
        assertTrue(ShadowToast.showedToast("Interstitial Ad Dismissed"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bannerShowsItsMarkupAndTracksImpressionAndClick() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sample never loads a banner itself, so the test calls its hidden method.
        showBannerAd(main);
        waitFor(() -> ShadowToast.showedToast("Banner ad loaded"));

        View frame = ((ViewGroup) child(main, R.id.adBanner)).getChildAt(0);
        // The 300x250 size must appear in the markup that the banner frame loads.
        assertTrue(markup(frame).contains("width:300px;height:250px"));
        draw(frame);
        waitFor(() -> got("/track/impression") == 1);
        frame.performClick();
        waitFor(() -> ShadowToast.showedToast("Tracked banner Ad click") && got("/track/click") == 1);
        assertEquals(server.base() + "/click?placement=" + placement, shadowOf(main).getNextStartedActivity().getDataString());

        WebView web = (WebView) ((ViewGroup) frame).getChildAt(0);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=x"));
        // From here on, only intents with a registered activity start, and the next line registers
        // one for the store page intent.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
        // The assertion below requires that a market: link handed to the banner's WebView client
        // ends up as a started view of the matching store web page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x");
        assertEquals(page.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void eventsReachTheServerWithTheDevice() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The sample sends event 403 on start. Waiting for the native ad as well ensures an answer
        // has stored a user key before event 404 is sent.
        waitFor(() -> got("/v2/events/403\\?.*&android_id=test-device&bundle_id=com.selvanex.hadsample") == 1
                && ShadowToast.showedToast("Native ad loaded"));
        HADEvent.sendEvent(app, 404);
        // The user key comes from an earlier ad answer, stored by Util.answer.
        waitFor(() -> got("/v2/events/404\\?.*&user_key=user-") == 1);
    }

    @Test
    public void unknownPlacementReachesOnErrorAndTheInterstitialIsNotReady() throws Exception {
        server.stop();
        // A stub serving no placements, restarted before the activity is built so that the new
        // base URL is picked up; both loads then fail with the no-ad message.
        server = serve();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowToast.showedToast("Native Ad failed to load with error: No ad for this placement")
                && ShadowToast.showedToast("Interstitial Ad failed to load with error: No ad for this placement"));
        ((ViewGroup) child(main, android.R.id.content)).getChildAt(1).performClick();
        // The interstitial never loaded, so the show button only warns.
        assertEquals("The Interstitial AD not ready yet. Try again!", ShadowToast.getTextOfLatestToast());

        showBannerAd(main);
        // Four toasts: two load errors, the not-ready warning and the banner failure, whose text
        // the next assertion shows is the same as the native one.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("Native Ad failed to load with error: No ad for this placement", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyPlacementIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new HADNativeAd(app, ""));
        assertThrows(IllegalArgumentException.class, () -> new HADInterstitialAd(app, ""));
        assertThrows(IllegalArgumentException.class, () -> new HADBannerAd(app, "", AdSize.BANNER_320_50));
    }

    @Test
    public void nativeContentWithoutAKnownFieldFallsBackToAllFour() {
        HADNativeAd ad = new HADNativeAd(app, placement);
        ad.setContent("rating");
        // Each loadAd logs its request URL, and only the lines beginning "Request url=" are
        // compared.
        ad.loadAd();
        ad = new HADNativeAd(app, placement);
        ad.setContent("rating,title");
        ad.loadAd();
        List<String> urls = ShadowLog.getLogsForTag("HAD").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Request url=")).collect(Collectors.toList());
        // Content that names no known field falls back to all four; a known field among others
        // keeps the list as given.
        assertTrue(urls.get(0).endsWith("&content=title%2Cicon%2Cmain%2Cdescription"));
        assertTrue(urls.get(1).endsWith("&content=rating%2Ctitle"));
    }

    @Test
    public void bannerSizeFollowsItsFormat() {
        ViewGroup.LayoutParams size = new HADBannerAd(app, placement, AdSize.BANNER_728_90).getLayoutParams();
        assertEquals(728, size.width);
        assertEquals(90, size.height);
        // A fluid format takes the content's width rather than a fixed pixel size.
        size = new HADBannerAd(app, placement, "fluid").getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, size.width);
    }
}
