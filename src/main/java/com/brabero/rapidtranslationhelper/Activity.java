/*
 * Main settings screen with two language spinners, a swap button, five switches and a banner ad.
 * onCreate fills both spinners with one placeholder entry, then starts loader 0. That loader is a
 * LanguagesLoader returning a TreeMap whose keys are shown in the spinners and whose values are
 * the codes saved in Preferences. When the map arrives, the spinners are refilled and the saved
 * codes are reselected. Every spinner pick and switch toggle goes straight to Preferences, which
 * RTHService reads. The first switch starts or stops that service, and a failed load shows a retry
 * bar instead.
 */
package com.brabero.rapidtranslationhelper;

import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tapdaq.Tapdaq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

public class Activity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<TreeMap<String, String>>, AdapterView.OnItemSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Created in setViews and shared by every handler, so it must exist before any spinner is
     * filled.
     */
    private Preferences preferences;
    /**
     * Null until the loader delivers; every handler treats null or empty as "not loaded yet" and
     * does nothing.
     */
    private TreeMap<String, String> languages;
    /**
     * Assigned in loadAds during onCreate; the lifecycle methods below use it without a null
     * check.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Runs before initLoader because a cached result can be delivered during initLoader, and
        // processLanguages then needs preferences already set.
        setViews();

        // Id 0 is the same loader the retry action restarts in showError; this activity receives
        // its callbacks.
        getLoaderManager().initLoader(0, null, this);

        loadAds();

        Tapdaq.tapdaq().initialize(getString(R.string.tapdaq_app_id), getString(R.string.tapdaq_client_key), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }

    @Override
    public void onPause() {
        // The ad is paused before the superclass pauses and destroyed before super.onDestroy,
        // mirroring resume after super.onResume.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.rate:
                onRateSelected();
                break;
            case R.id.feedback:
                onFeedbackSelected();
                break;
            case R.id.share:
                onShareAppSelected();
                break;
        }
        // Handled items still fall through to the superclass, so its return value is reported
        // rather than true.
        return super.onOptionsItemSelected(item);
    }

    private void onRateSelected() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app: open the store page that sharing links to.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(intent);
        }
    }

    private void onFeedbackSelected() {
        String email = "feedback@mail.example";
        // ACTION_SENDTO with a mailto: URI limits handlers to email apps; the subject comes from a
        // string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
        // A chooser with no title lets the user pick the mail app each time.
        startActivity(Intent.createChooser(intent, null));
    }

    private void onShareAppSelected() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Shares the public web store link as plain text, so it works for receivers without a
        // store app.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.setType("text/plain");
        startActivity(intent);
    }

    @Override
    public Loader<TreeMap<String, String>> onCreateLoader(int id, Bundle args) {
        // Id and args are ignored; each creation or restart builds a fresh LanguagesLoader.
        return new LanguagesLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<TreeMap<String, String>> loader, TreeMap<String, String> languages) {
        // Null means the fetch failed with nothing cached, since LanguagesLoader swallows its
        // exception and returns its field.
        if (languages != null) {
            processLanguages(languages);
        } else {
            showError();
        }
    }

    @Override
    public void onLoaderReset(Loader<TreeMap<String, String>> loader) {
    }

    private void showError() {
        // Captured because inside the anonymous listener "this" is the listener, while
        // restartLoader needs these callbacks.
        final Activity activity = this;
        // Connectivity is checked at the moment of failure: online gives the generic error,
        // offline the no-connection text.
        String mess = Utils.isOnline(this)  ? getString(R.string.unexpected_error) : getString(R.string.no_connection);
        // The bar stays until the user acts, so a failed load always leaves a way to retry.
        Snackbar.make(findViewById(R.id.coordinatorLayout), mess,
                Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting discards the old loader, including any cache, and the new result
                // returns through onLoadFinished.
                getLoaderManager().restartLoader(0, null, activity);
            }
        }).show();
    }

    private void setViews() {
        preferences = new Preferences(this);

        ImageView swapLanguages = (ImageView) findViewById(R.id.swapLanguages);
        // Only tinted here; its click listener is attached once languages load, so taps before
        // then do nothing.
        swapLanguages.setColorFilter(getResources().getColor(R.color.divider));

        // With languages still null, every position lookup returns 0 and onItemSelected ignores
        // picks, so the placeholder never overwrites saved codes.
        setSpinners(new ArrayList<String>(Collections.singletonList(getString(R.string.choose_language))));

        setSwitches();
    }

    private void processLanguages(TreeMap<String, String> languages) {
        // Stored before setSpinners so position lookups and selection handlers already see the
        // map.
        this.languages = languages;
        ArrayList<String> languagesArray = new ArrayList<>();
        // A TreeMap iterates keys in sorted order and values() in that same key order, so index i
        // here matches index i in getLanguagePositionByLanguageCode.
        for (String language : languages.keySet()) {
            languagesArray.add(language);
        }

        setSpinners(languagesArray);

        findViewById(R.id.swapLanguages).setOnClickListener(this);
    }

    /**
     * Both spinners get the same list; "from" restores its saved code, while "to" falls back when
     * nothing is saved.
     */
    private void setSpinners(ArrayList<String> languages) {
        Spinner spinnerFrom = (Spinner) findViewById(R.id.fromLanguage);
        setSpinnerAdapter(spinnerFrom, languages);
        spinnerFrom.setSelection(getLanguagePositionByLanguageCode(preferences.getLanguageFrom()));

        Spinner spinnerTo = (Spinner) findViewById(R.id.toLanguage);
        setSpinnerAdapter(spinnerTo, languages);

        String languageTo = preferences.getLanguageTo();
        // Empty is Preferences' default, meaning no target was ever chosen, so the system language
        // is tried instead.
        if (languageTo.isEmpty()) {
            languageTo = Utils.getSystemLanguage();
        }
        spinnerTo.setSelection(getLanguagePositionByLanguageCode(languageTo));
    }

    private void setSwitches() {
        Switch enableTranslationService = (Switch) findViewById(R.id.enableTranslationService);
        // Mirrors the service's static flag rather than a preference. Each listener is attached
        // after setChecked, so restoring the state never starts or stops anything.
        enableTranslationService.setChecked(RTHService.isServiceRunning);
        enableTranslationService.setOnCheckedChangeListener(this);

        Switch showNotifications = (Switch) findViewById(R.id.showNotifications);
        showNotifications.setChecked(preferences.areNotificationsEnabled());
        showNotifications.setOnCheckedChangeListener(this);

        Switch showToasts = (Switch) findViewById(R.id.showToasts);
        showToasts.setChecked(preferences.areToastsEnabled());
        showToasts.setOnCheckedChangeListener(this);

        Switch showOriginalText = (Switch) findViewById(R.id.showOriginalText);
        showOriginalText.setChecked(preferences.isOriginalTextShowingEnabled());
        showOriginalText.setOnCheckedChangeListener(this);

        Switch showAllTranslatedValues = (Switch) findViewById(R.id.showAllTranslatedValues);
        showAllTranslatedValues.setChecked(preferences.areAllTranslatedValuesShowingEnabled());
        showAllTranslatedValues.setOnCheckedChangeListener(this);
    }

    /**
     * Scans the codes in map order and returns the index of the first match, or 0 when not found
     * or not loaded. Example: with values x, y, z, code "y" gives 1 and "q" gives 0, the first
     * entry.
     */
    private int getLanguagePositionByLanguageCode(String languageCode) {
        if (languages == null || languages.isEmpty()) {
            return 0;
        }
        int pos = 0;
        for (String code : languages.values()) {
            if (languageCode.equals(code)) {
                return pos;
            }
            pos++;
        }
        return 0;
    }

    private void setSpinnerAdapter(Spinner spinner, ArrayList<String> languages) {
        // simple_list_item_1 lays out the closed spinner; the dropdown resource lays out the open
        // list.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, languages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // One listener serves both spinners; onItemSelected tells them apart by view id.
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Before loading, the only item is the placeholder, so nothing is saved.
        if (languages == null || languages.isEmpty()) {
            return;
        }
        switch (parent.getId()) {
            case R.id.fromLanguage:
                String languageFrom = (String) parent.getItemAtPosition(pos);
                // The shown key is mapped back through the TreeMap to its code, and the code is
                // what gets stored.
                preferences.setLanguageFrom(languages.get(languageFrom));
                break;
            case R.id.toLanguage:
                String languageTo = (String) parent.getItemAtPosition(pos);
                preferences.setLanguageTo(languages.get(languageTo));
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        if (languages == null || languages.isEmpty()) {
            return;
        }
        Spinner spinnerFrom = (Spinner) findViewById(R.id.fromLanguage);
        // Read before either spinner changes; otherwise both would end on the same position.
        int posFrom = spinnerFrom.getSelectedItemPosition();

        Spinner spinnerTo = (Spinner) findViewById(R.id.toLanguage);
        // Changing the selections fires onItemSelected for each spinner, which stores the swapped
        // codes.
        spinnerFrom.setSelection(spinnerTo.getSelectedItemPosition());
        spinnerTo.setSelection(posFrom);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.enableTranslationService:
                // The service is driven directly; its running state is re-read from
                // RTHService.isServiceRunning the next time setSwitches runs. The other switches
                // only write Preferences.
                Intent intent = new Intent(this, RTHService.class);
                if (isChecked) {
                    startService(intent);
                } else {
                    stopService(intent);
                }
                break;
            case R.id.showNotifications:
                preferences.enableNotifications(isChecked);
                break;
            case R.id.showToasts:
                preferences.enableToasts(isChecked);
                break;
            case R.id.showOriginalText:
                preferences.enableOriginalTextShowing(isChecked);
                break;
            case R.id.showAllTranslatedValues:
                preferences.enableAllTranslatedValuesShowing(isChecked);
                break;
        }
    }

    private void loadAds() {
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The listener shows the banner only once an ad loads and sets it GONE on failure, so no
        // empty space is kept.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });
    }
}
