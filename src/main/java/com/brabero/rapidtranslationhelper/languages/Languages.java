package com.brabero.rapidtranslationhelper.languages;

import java.util.TreeMap;

/**
 * The TreeMap keeps the returned languages sorted by language name.
 */
public abstract class Languages {

    /**
     * Retrieve available from translating languages
     * and return it as map where key is language name on device's language
     * and value is short language name.
     */
    public abstract TreeMap<String, String> getAvailableLanguages(String locale);


}
