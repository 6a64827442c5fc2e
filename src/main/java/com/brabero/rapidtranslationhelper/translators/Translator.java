/*
 * Contract for translating text from a source language to a destination language and returning the
 * result as a Translation.
 */
package com.brabero.rapidtranslationhelper.translators;

import com.brabero.rapidtranslationhelper.translations.Translation;

public abstract class Translator {

    public abstract Translation translate(String text, String sourceLanguage, String destinationLanguage);

}
