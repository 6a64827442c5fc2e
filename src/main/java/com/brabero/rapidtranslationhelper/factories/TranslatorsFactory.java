/*
 * Turns a Types.TYPES value into a ready Translator by wiring a new GoogleParser and
 * GoogleURLBuilder into it. Each call builds fresh instances, and nothing is cached.
 */
package com.brabero.rapidtranslationhelper.factories;

import com.brabero.rapidtranslationhelper.parsers.GoogleParser;
import com.brabero.rapidtranslationhelper.translators.GoogleTranslator;
import com.brabero.rapidtranslationhelper.translators.Translator;
import com.brabero.rapidtranslationhelper.urlbuilders.GoogleURLBuilder;

public class TranslatorsFactory {

    public Translator getTranslator(Types.TYPES type) {
        switch (type) {
            case GOOGLE:
                return new GoogleTranslator(new GoogleParser(),
                        new GoogleURLBuilder());
            // Only reached by a constant without its own case. A null type fails at the switch
            // itself with a NullPointerException.
            default:
                throw new IllegalArgumentException("Wrong type");
        }
    }

}
