/*
 * Declares the translation-request and language-file URL operations that concrete builders
 * implement.
 */
package com.brabero.rapidtranslationhelper.urlbuilders;

public abstract class URLBuilder {

    public abstract String buildTranslateUrl(String translationText, String sourceLanguage, String destLanguage);
    public abstract String buildLanguageUrl(String locale);
}
