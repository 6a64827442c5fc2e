/*
 * Builds request URLs for a Google translation endpoint and for per-locale language script files.
 * Each host can be overridden through a system property and otherwise defaults to a Google server.
 */
package com.brabero.rapidtranslationhelper.urlbuilders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GoogleURLBuilder extends URLBuilder {

    @Override
    public String buildTranslateUrl(String translationText, String sourceLanguage, String destLanguage) {
        // Stays empty, and is returned that way, if the UTF-8 encoding call throws.
        String url = "";
        try {
            // Only the text is percent-encoded, so text "a b" becomes q=a+b; the language codes
            // are appended exactly as given.
            url = System.getProperty("translate.server", "https://clients5.google.com") + "/translate_a/t"
                    + "?client=dict-chrome-ex"
                    + "&sl=" + sourceLanguage
                    + "&tl=" + destLanguage
                    + "&ie=UTF-8&oe=UTF-8"
                    + "&q=" + URLEncoder.encode(translationText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public String buildLanguageUrl(String locale) {
        String url;
        // The locale is compared case-sensitively below, so "PT" takes the version 12 path.
        String server = System.getProperty("languages.server", "http://ssl.gstatic.com");
        // Portuguese and Chinese language files are served from version 7, all others from version 12
        if (locale.equals("pt") || locale.equals("zh")) {
            url = server + "/inputtools/js/ln/7/" + locale + ".js";
        } else {
            url = server + "/inputtools/js/ln/12/" + locale + ".js";
        }

        return url;
    }
}
