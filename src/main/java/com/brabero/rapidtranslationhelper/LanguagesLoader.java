/*
 * Background loader for the language map, fetched from the Google-type source with the system
 * language as argument. It keeps the last result in the instance, so a restart can serve it at
 * once without fetching again.
 */
package com.brabero.rapidtranslationhelper;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.brabero.rapidtranslationhelper.factories.LanguagesFactory;
import com.brabero.rapidtranslationhelper.factories.Types;

import java.util.TreeMap;

public class LanguagesLoader extends AsyncTaskLoader<TreeMap<String, String>> {

    /**
     * Also returned after a failed reload, so only a failure with nothing cached yields null.
     */
    private TreeMap<String, String> languages;

    public LanguagesLoader(Context context) {
        super(context);
    }

    @Override
    public TreeMap<String, String> loadInBackground() {
        try {
            languages = new LanguagesFactory().getLanguages(Types.TYPES.GOOGLE)
                    .getAvailableLanguages(
                            Utils.getSystemLanguage());
        } catch (Exception e) {
            // The exception is swallowed; the caller sees either the previous map or null.
            e.printStackTrace();
        }
        return languages;
    }

    @Override
    protected void onStartLoading() {
        // A cached map is handed back immediately when loading starts again.
        if (languages != null) {
            deliverResult(languages);
        }

        // A fetch is forced only when nothing is cached or a content change was flagged.
        if (takeContentChanged() || languages == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels an in-flight fetch when the loader stops.
        cancelLoad();
    }
}
