package com.brabero.rapidtranslationhelper.languages;

import java.util.TreeMap;

/**
 * The TreeMap keeps the returned languages sorted by short name.
 */
public abstract class Languages {

    /**
     * Retrieve available from translating languages
     * and return it as map where key is short language name
     * and value is language name on device's language.
     */
    public abstract TreeMap<String, String> getAvailableLanguages(String locale);


}
