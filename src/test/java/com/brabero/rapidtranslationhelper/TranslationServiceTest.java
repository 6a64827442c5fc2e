package com.brabero.rapidtranslationhelper;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Switch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranslationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Preferences preferences = new Preferences(context);
    private final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    private ServiceController<RTHService> service;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        preferences.setLanguageFrom("en");
        preferences.setLanguageTo("fr");
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void startService() {
        service = Robolectric.buildService(RTHService.class).create();
    }

    private void copy(String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void switchStartsAndStopsTheServiceAndShowsWhetherItRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ((Switch) activity.findViewById(R.id.enableTranslationService)).setChecked(true);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(RTHService.class.getName(), started.getComponent().getClassName());

        startService();
        Switch running = Robolectric.buildActivity(Activity.class).setup().get().findViewById(R.id.enableTranslationService);
        assertTrue(running.isChecked());
        running.setChecked(false);
        assertEquals(RTHService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());

        service.destroy();
        service = null;
        assertFalse(RTHService.isServiceRunning);
    }

    @Test
    public void copiedTextIsShownWithOriginalAndAllTranslatedValues() throws Exception {
        preferences.enableNotifications(true);
        preferences.enableToasts(true);
        preferences.enableOriginalTextShowing(true);
        preferences.enableAllTranslatedValuesShowing(true);
        startService();

        copy("cat");
        StandIns.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Rapid Translation Helper\ncat -> chat\n---\nchat, matou", ShadowToast.getTextOfLatestToast());
        assertEquals(1, notifications().size());
        assertEquals("cat -> chat\n---\nchat, matou",
                notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void onlyEnabledOutputsShowAndNoTermsBlockWithoutTerms() throws Exception {
        preferences.enableToasts(true);
        preferences.enableAllTranslatedValuesShowing(true);
        startService();

        copy("the big dog");
        StandIns.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Rapid Translation Helper\nle grand chien", ShadowToast.getTextOfLatestToast());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void sameTextWhilePendingIsSkipped() throws Exception {
        preferences.enableToasts(true);
        startService();

        copy("cat");
        copy("cat");
        StandIns.waitFor(() -> ShadowToast.shownToastCount() == 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void clipCopiedOfflineIsDropped() throws Exception {
        preferences.enableToasts(true);
        startService();
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        copy("dog");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        copy("dog");
        StandIns.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Rapid Translation Helper\nchien", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedTranslationShowsTheErrorAndCopyingAgainRetries() throws Exception {
        preferences.enableToasts(true);
        preferences.setLanguageTo("xx");
        startService();

        copy("cat");
        StandIns.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("An error occurred during translation", ShadowToast.getTextOfLatestToast());
        copy("cat");
        StandIns.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("An error occurred during translation", ShadowToast.getTextOfLatestToast());
    }
}
