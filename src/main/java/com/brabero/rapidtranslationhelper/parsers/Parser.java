package com.brabero.rapidtranslationhelper.parsers;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Turns raw server responses into languages and translation parts; GoogleTranslator passes the
 * same response to each translation method.
 */
public abstract class Parser {

    /**
     * Returns a map from language name to short language name.
     */
    public abstract TreeMap<String, String> parseAvailableLanguages(String response);

    /**
     * Retrieve text subject to translate
     * @param response server response
     * @return text that passed for translation
     */
    public abstract String parseTranslationText(String response);

    /**
     * Retrieve the most common translation for given text
     * @param response server response
     * @return the most common translation
     */
    public abstract String parseCommonTranslation(String response);

    /**
     * Retrieve all possible translations for given text
     * @param response server response
     * @return list of all possible translations
     */
    public abstract ArrayList<String> parseAllTranslations(String response);

}
