package com.brabero.rapidtranslationhelper;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StandIns.start();
    }

    @Test
    public void opensWithPlaceholdersAndStoredSwitchStates() {
        Preferences preferences = new Preferences(context);
        preferences.enableNotifications(true);
        preferences.enableOriginalTextShowing(true);

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();

        assertEquals("Rapid Translation Helper", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        for (int id : new int[]{R.id.fromLanguage, R.id.toLanguage}) {
            Spinner spinner = activity.findViewById(id);
            assertEquals(1, spinner.getCount());
            assertEquals("Choose language", spinner.getSelectedItem());
        }
        assertFalse(((Switch) activity.findViewById(R.id.enableTranslationService)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.showNotifications)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.showToasts)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.showOriginalText)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.showAllTranslatedValues)).isChecked());
    }

    @Test
    public void menuRatesFeedsBackAndShares() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        shadowOf(activity).clickMenuItem(R.id.rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.brabero.rapidtranslationhelper", rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.feedback);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.brabero.rapidtranslationhelper",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void outputSwitchesAreStoredAndShownOnTheNextStart() {
        int[] outputs = {R.id.showNotifications, R.id.showToasts, R.id.showOriginalText, R.id.showAllTranslatedValues};
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        for (int id : outputs) {
            ((Switch) first.get().findViewById(id)).setChecked(true);
        }
        ((Switch) first.get().findViewById(R.id.showToasts)).setChecked(false);
        first.pause().stop().destroy();

        Preferences preferences = new Preferences(context);
        assertTrue(preferences.areNotificationsEnabled());
        assertFalse(preferences.areToastsEnabled());
        assertTrue(preferences.isOriginalTextShowingEnabled());
        assertTrue(preferences.areAllTranslatedValuesShowingEnabled());

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        for (int id : outputs) {
            assertEquals(id != R.id.showToasts, ((Switch) second.findViewById(id)).isChecked());
        }
    }

    @Test
    public void bannerShowsAfterALoadAndHidesWhenOffline() throws Exception {
        final Activity online = Robolectric.buildActivity(Activity.class).setup().get();
        StandIns.waitFor(() -> online.findViewById(R.id.adView).getVisibility() == View.VISIBLE);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity offline = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, offline.findViewById(R.id.adView).getVisibility());
    }
}
