package com.brabero.rapidtranslationhelper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguagesTest {

    private static final List<String> SORTED = Arrays.asList("English", "French", "German", "Italian", "Spanish");

    private final Context context = RuntimeEnvironment.getApplication();
    private final Preferences preferences = new Preferences(context);
    private String languagesServer;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        languagesServer = System.getProperty("languages.server");
    }

    @After
    public void tearDown() {
        System.setProperty("languages.server", languagesServer);
    }

    private Activity openLoaded() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Spinner to = activity.findViewById(R.id.toLanguage);
        StandIns.waitFor(() -> to.getCount() > 1);
        return activity;
    }

    private static List<String> items(Spinner spinner) {
        String[] items = new String[spinner.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = (String) spinner.getItemAtPosition(i);
        }
        return Arrays.asList(items);
    }

    @Test
    public void languagesLoadSortedAndSelectStoredOrDeviceLanguage() throws Exception {
        preferences.setLanguageFrom("de");
        Activity activity = openLoaded();
        Spinner from = activity.findViewById(R.id.fromLanguage);
        Spinner to = activity.findViewById(R.id.toLanguage);
        assertEquals(SORTED, items(from));
        assertEquals(SORTED, items(to));
        assertEquals("German", from.getSelectedItem());
        assertEquals("English", to.getSelectedItem());

        preferences.setLanguageTo("it");
        Spinner storedTo = openLoaded().findViewById(R.id.toLanguage);
        assertEquals("Italian", storedTo.getSelectedItem());
    }

    @Test
    public void choosingAndSwappingStoreTheCodes() throws Exception {
        Activity activity = openLoaded();
        Spinner from = activity.findViewById(R.id.fromLanguage);
        Spinner to = activity.findViewById(R.id.toLanguage);
        from.setSelection(SORTED.indexOf("French"));
        to.setSelection(SORTED.indexOf("Spanish"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fr", preferences.getLanguageFrom());
        assertEquals("es", preferences.getLanguageTo());

        activity.findViewById(R.id.swapLanguages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Spanish", from.getSelectedItem());
        assertEquals("French", to.getSelectedItem());
        assertEquals("es", preferences.getLanguageFrom());
        assertEquals("fr", preferences.getLanguageTo());
    }

    private TextView failedLoadSnackbar(Activity activity) throws InterruptedException {
        final TextView[] snackbar = new TextView[1];
        StandIns.waitFor(() -> (snackbar[0] = activity.findViewById(android.support.design.R.id.snackbar_text)) != null);
        return snackbar[0];
    }

    @Test
    public void failedLoadOfflineSaysNoConnection() throws Exception {
        System.setProperty("languages.server", "http://127.0.0.1:1");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("No connection", failedLoadSnackbar(activity).getText().toString());
    }

    @Test
    public void failedLoadOnlineSaysUnexpectedErrorAndRetryLoads() throws Exception {
        System.setProperty("languages.server", "http://127.0.0.1:1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("An unexpected error occurred", failedLoadSnackbar(activity).getText().toString());
        Spinner from = activity.findViewById(R.id.fromLanguage);
        assertEquals(1, from.getCount());

        System.setProperty("languages.server", languagesServer);
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        StandIns.waitFor(() -> from.getCount() > 1);
        assertEquals(SORTED, items(from));
    }
}
