/*
 * Extracts data from two kinds of service response: a page holding a JavaScript language list, and
 * a JSON translation object. The language parser cuts the list out by locating literal start and
 * end markers and then splits it into name-to-code pairs. Each JSON parse method re-parses the
 * whole response through getJSONObject and reads only the fields it needs. Any JSON problem
 * surfaces as a RuntimeException that wraps the JSONException.
 */
package com.brabero.rapidtranslationhelper.parsers;

import java.util.ArrayList;
import java.util.TreeMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GoogleParser extends Parser {

    /**
     * Key of the array whose first element holds both the original text and the common
     * translation.
     */
    private String sentences = "sentences";

    @Override
    public TreeMap<String, String> parseAvailableLanguages(String response) {

        // Retrieve list of languages and information about them
        final String beginLocalNames = "window.LanguageDisplays.localNames";
        final String beginLanguageList = beginLocalNames + " = ['";

        // Marker missing means the page layout is not the one this parser expects, so parsing
        // stops with an exception.
        int posBegin = response.indexOf(beginLanguageList);
        if (posBegin == -1) {
            throw new RuntimeException (beginLanguageList + " is not found");
        }

        final String endLanguageList = "'];";

        // The search for the end marker starts after the start marker, so an earlier "'];"
        // elsewhere in the page cannot truncate the list.
        int posEnd = response.indexOf(endLanguageList, posBegin + beginLanguageList.length());
        if (posEnd == -1) {
            throw new RuntimeException(endLanguageList + " is not found");
        }

        final String langs = response.substring(posBegin + beginLanguageList.length(), posEnd);

        final String separator = "','";
        // Entries look like "English:en", giving key "English" and value "en"; the separator has
        // no regex metacharacters, so split takes it literally.
        String[] splittedLangs = langs.split(separator);
        // This length is 0 only when the list consists entirely of separators. An empty list
        // instead splits into one empty entry, which has no colon, is skipped, and leaves the
        // returned map empty.
        if (splittedLangs.length == 0) {
            throw new RuntimeException("List of languages is empty");
        }

        // Create map of languages
        final TreeMap<String, String> availableLanguages = new TreeMap<>();
        for (String lang : splittedLangs) {
            final String splitter = ":";
            // The first colon splits the entry, so "a:b:c" gives key "a" and value "b:c".
            final int colonPosition = lang.indexOf(splitter);
            // Entries without a colon are skipped. Only the key, the name shown to the user, is
            // unescaped, and a repeated name keeps the last code.
            if (colonPosition != -1) {
                availableLanguages.put(StringEscapeUtils.unescapeJava(lang.substring(0, colonPosition)), lang.substring(colonPosition + 1));
            }
        }
        return availableLanguages;
    }

    @Override
    public String parseTranslationText(String response) {
        final String translationText;
        try {
            // Only the first sentence is read. A missing "sentences" key or an empty array raises
            // a JSONException, which is rethrown below.
            translationText = getJSONObject(response).getJSONArray(sentences)
                    .getJSONObject(0).getString("orig");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return translationText;
    }

    @Override
    public String parseCommonTranslation(String response) {
        final String commonTranslation;
        try {
            commonTranslation = getJSONObject(response).getJSONArray(sentences)
                    .getJSONObject(0).getString("trans");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return commonTranslation;
    }

    @Override
    public ArrayList<String> parseAllTranslations(String response) {
        final ArrayList<String> allTranslations;
        try {
            final JSONObject res = getJSONObject(response);
            allTranslations = new ArrayList<>();
            // isNull is true both when "dict" is absent and when it is JSON null, so a response
            // without dictionary data yields an empty list instead of an error.
            if (!res.isNull("dict")) {
                final JSONArray dict = res.getJSONArray("dict");
                for (int i = 0; i < dict.length(); i++) {
                    // The terms of every dictionary entry are flattened in order into one list,
                    // and duplicates across entries are kept. An entry without "terms" fails the
                    // whole parse.
                    final JSONArray terms = dict.getJSONObject(i).getJSONArray("terms");
                    for (int j = 0; j < terms.length(); j++) {
                        allTranslations.add(terms.getString(j));
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return allTranslations;
    }

    private JSONObject getJSONObject(String response) throws JSONException {
        // nextValue reads only the first value to check its type; an array or plain string is
        // rejected, and then the whole response is parsed as an object.
        final Object json = new JSONTokener(response).nextValue();
        if (json instanceof JSONObject) {
            return new JSONObject(response);
        } else {
            throw new JSONException("Content is not a JSONObject");
        }
    }

}
