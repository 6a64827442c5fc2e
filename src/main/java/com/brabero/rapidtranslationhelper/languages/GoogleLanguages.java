package com.brabero.rapidtranslationhelper.languages;

import com.brabero.rapidtranslationhelper.Utils;
import com.brabero.rapidtranslationhelper.parsers.Parser;
import com.brabero.rapidtranslationhelper.urlbuilders.URLBuilder;

import java.io.IOException;
import java.util.TreeMap;

/**
 * Fetches the language list over HTTP and hands the whole page to the parser.
 */
public class GoogleLanguages extends Languages {

    private Parser parser;

    private URLBuilder urlBuilder;

    public GoogleLanguages(Parser parser, URLBuilder urlBuilder) {
        this.parser = parser;
        this.urlBuilder = urlBuilder;
    }

    /**
     * Retrieve available from translating languages
     * and return it as map where key is language name on device's language
     * and value is short language name.
     */
    @Override
    public TreeMap<String, String> getAvailableLanguages(String locale) {
        // Returns null when the request throws IOException; a RuntimeException from the parser
        // still reaches the caller.
        String response;
        TreeMap<String, String> langs = null;
        try {
            response = Utils.executeGETRequest(urlBuilder.buildLanguageUrl(locale));
            langs = parser.parseAvailableLanguages(response);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return langs;
    }

}
