/*
 * Translates text by sending one GET request to a URL built by the URLBuilder. It then fills a new
 * GoogleTranslation from three separate parser calls over the same response body. All failures,
 * whether network or parsing, reach the caller as unchecked exceptions.
 */
package com.brabero.rapidtranslationhelper.translators;

import com.brabero.rapidtranslationhelper.Utils;
import com.brabero.rapidtranslationhelper.parsers.Parser;
import com.brabero.rapidtranslationhelper.translations.GoogleTranslation;
import com.brabero.rapidtranslationhelper.translations.Translation;
import com.brabero.rapidtranslationhelper.urlbuilders.URLBuilder;

import java.io.IOException;

public class GoogleTranslator extends Translator {

    private Parser parser;

    private URLBuilder urlBuilder;

    public GoogleTranslator(Parser parser, URLBuilder urlBuilder) {
        this.parser = parser;
        this.urlBuilder = urlBuilder;
    }

    @Override
    public Translation translate(String text, String sourceLanguage, String destinationLanguage) {
        final String response;
        try {
            // The network call happens once per translate call. An IOException is wrapped so that
            // callers need not handle a checked exception.
            response = Utils.executeGETRequest(urlBuilder.buildTranslateUrl(text, sourceLanguage, destinationLanguage));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        final Translation translation = new GoogleTranslation();
        // Each parser call reads the same response independently, so their order does not matter.
        // A parse failure throws before any partial Translation is returned.
        translation.setTranslationText(parser.parseTranslationText(response));
        translation.setCommonTranslation(parser.parseCommonTranslation(response));
        translation.setAllTranslations(parser.parseAllTranslations(response));
        return translation;
    }

}
