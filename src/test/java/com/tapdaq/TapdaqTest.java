package com.tapdaq;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brabero.rapidtranslationhelper.R;
import com.brabero.rapidtranslationhelper.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TapdaqTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // SDK threads of earlier tests would fill this test's queues; a refused start-up only
        // sleeps and retries, and touches no queue.
        StandIns.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(TapdaqTest::isBusySdkThread));
        killSdk();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static boolean isBusySdkThread(StackTraceElement[] stack) {
        boolean sdk = false;
        for (StackTraceElement frame : stack) {
            if (frame.getMethodName().equals("sleep")) {
                return false;
            }
            sdk |= frame.getClassName().startsWith("com.tapdaq.Tapdaq") && frame.getClassName().endsWith("Runnable");
        }
        return sdk;
    }

    /** As when Android kills the process: the next tapdaq() call makes a fresh SDK object. */
    private static void killSdk() throws Exception {
        Field instance = Tapdaq.class.getDeclaredField("tapdaq");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static long logged(String message) {
        return ShadowLog.getLogsForTag("TAPDAQ").stream().filter(log -> log.msg.equals(message)).count();
    }

    private static int available(Context context) {
        return Tapdaq.tapdaq().getNumberOfAvailableInterstitialsForCurrentOrientation(context);
    }

    private static InterstitialDialog shownDialog(Dialog previous) throws InterruptedException {
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != previous);
        InterstitialDialog dialog = (InterstitialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static ViewGroup frame(Dialog dialog) {
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Bitmap image(Dialog dialog) {
        return ((BitmapDrawable) ((ImageView) frame(dialog).getChildAt(0)).getDrawable()).getBitmap();
    }

    @Test
    public void startUpFromTheAppActivatesBootsStoresCredentialsAndFillsBothQueues() throws Exception {
        Robolectric.buildActivity(com.brabero.rapidtranslationhelper.Activity.class).setup();
        StandIns.waitFor(() -> available(app) == 4);
        assertEquals(1, logged("Activation successful."));
        assertEquals(1, logged("Bootup successful."));
        assertEquals(1, logged("Fetching interstitials. Orientation=PORTRAIT"));
        assertEquals(1, logged("Fetching interstitials. Orientation=LANDSCAPE"));

        SharedPreferences stored = app.getSharedPreferences("tapdaq", Context.MODE_PRIVATE);
        assertEquals(app.getString(R.string.tapdaq_app_id), stored.getString("applicationId", null));
        assertEquals(app.getString(R.string.tapdaq_client_key), stored.getString("clientKey", null));
        assertEquals("stand-in-device", stored.getString("consumerId", null));
        assertEquals("LANDSCAPE_AND_PORTRAIT", stored.getString("orientationSupport", null));

        RuntimeEnvironment.setQualifiers("+land");
        StandIns.waitFor(() -> available(app) == 4);
    }

    @Test
    public void refusedActivationIsRetried() throws Exception {
        Tapdaq.tapdaq().initialize("", "client-key", host);
        StandIns.waitFor(() -> logged("Activation failed. Responsecode=401") == 2);
        assertEquals(0, logged("Activation successful."));
    }

    @Test
    public void fixedLandscapeFetchesAndDisplaysOnlyLandscape() throws Exception {
        Tapdaq.tapdaq().initializeFixedLandscape("app", "client-key", host);
        StandIns.waitFor(() -> available(host) == 4);
        assertEquals(0, logged("Fetching interstitials. Orientation=PORTRAIT"));
        assertEquals(0, logged("Fetching more interstitials. Orientation=PORTRAIT"));

        Tapdaq.tapdaq().displayInterstitial(host);
        Bitmap shown = image(shownDialog(null));
        assertTrue(shown.getWidth() > shown.getHeight());
    }

    @Test
    public void displayShowsTheImageAndXSendsTheImpressionAndRefillsALowQueue() throws Exception {
        Tapdaq.tapdaq().initialize("app", "client-key", host);
        StandIns.waitFor(() -> available(host) == 4);

        Tapdaq.tapdaq().displayInterstitial(host);
        InterstitialDialog dialog = shownDialog(null);
        Bitmap shown = image(dialog);
        assertTrue(shown.getHeight() > shown.getWidth());
        assertTrue(frame(dialog).getChildAt(1) instanceof XButton);
        StandIns.waitFor(() -> logged("Sending of impression successful.") == 1);
        assertEquals(3, available(host));

        Tapdaq.tapdaq().displayInterstitial(host);
        assertEquals(1, logged("Fetching more interstitials. Orientation=PORTRAIT"));
        Tapdaq.tapdaq().displayInterstitial(host);
        StandIns.waitFor(() -> available(host) == 4);
    }

    @Test
    public void tappingTheImageOpensItsUrlAndSendsAClickWhileXOnlyDismisses() throws Exception {
        Tapdaq.tapdaq().initialize("app", "client-key", host);
        StandIns.waitFor(() -> available(host) == 4);

        Tapdaq.tapdaq().displayInterstitial(host);
        InterstitialDialog tapped = shownDialog(null);
        frame(tapped).getChildAt(0).performClick();
        assertFalse(tapped.isShowing());
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith(System.getProperty("tapdaq.server") + "/campaigns/portrait-campaign-"));
        StandIns.waitFor(() -> logged("Sending of click data successful.") == 1);

        Tapdaq.tapdaq().displayInterstitial(host);
        InterstitialDialog closed = shownDialog(tapped);
        frame(closed).getChildAt(1).performClick();
        assertFalse(closed.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
        StandIns.waitFor(() -> logged("Sending of impression successful.") == 2);
        assertEquals(1, logged("Sending click data."));
    }

    @Test
    public void afterAKillDisplayRestoresTheStoredSdkAndALaterCallShowsTheRefill() throws Exception {
        Tapdaq.tapdaq().initializeFixedLandscape("app", "client-key", host);
        StandIns.waitFor(() -> available(host) == 4);
        killSdk();

        Tapdaq.tapdaq().displayInterstitial(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        Tapdaq.tapdaq().displayInterstitial(host);
        StandIns.waitFor(() -> available(host) == 3);

        Tapdaq.tapdaq().displayInterstitial(host);
        Bitmap shown = image(shownDialog(null));
        assertTrue(shown.getWidth() > shown.getHeight());
    }

    @Test
    public void displayWithoutAnyInitializationShowsNothing() {
        Tapdaq.tapdaq().displayInterstitial(host);
        Tapdaq.tapdaq().displayInterstitial(host);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(2, logged("No, reinitialization does not work because Tapdaq has never been initialized in this application."));
    }

    @Test
    public void campaignsWithoutImageDataAreSkippedAndABrokenOneEndsTheList() throws Exception {
        String campaigns = "";
        for (String id : new String[]{"1", "2-no-image", "3", "4-broken", "5"}) {
            campaigns += "{\"appId\":\"a\",\"campaignId\":\"" + id + "\",\"url\":\"u\",\"creative\":{"
                    + (id.endsWith("broken") ? "" : "\"id\":\"c\"") + (id.contains("-") ? "" : ",\"filedata\":\"x\"") + "}},";
        }
        List<TapdaqInterstitial> interstitials = JSONToTapdaqInterstitialsTransformer.transform(
                new JSONObject("{\"campaigns\":[" + campaigns + "]}"));
        assertEquals(2, interstitials.size());
        assertEquals("1", interstitials.get(0).getCampaignId());
        assertEquals("3", interstitials.get(1).getCampaignId());
    }
}
