package com.brabero.rapidtranslationhelper;

import com.brabero.rapidtranslationhelper.parsers.GoogleParser;
import com.brabero.rapidtranslationhelper.urlbuilders.GoogleURLBuilder;

import org.junit.Test;

import java.util.Arrays;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class GoogleFormatsTest {

    private final GoogleParser parser = new GoogleParser();

    @Test
    public void languageFileNamesAreUnescapedAndEntriesWithoutACodeSkipped() {
        TreeMap<String, String> languages = parser.parseAvailableLanguages(
                "x(); window.LanguageDisplays.localNames = ['fran\\u00e7ais:fr','broken','anglais:en'];");
        assertEquals(2, languages.size());
        assertEquals("fr", languages.get("français"));
        assertEquals("anglais", languages.firstKey());
    }

    @Test
    public void pagesWithoutTheLanguageListAreRejected() {
        for (String page : new String[]{"window.LanguageDisplays.localNames=['a:b'];",
                "window.LanguageDisplays.localNames = ['a:b'"}) {
            try {
                parser.parseAvailableLanguages(page);
                fail(page);
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void translationWithoutDictHasNoTermsAndANonObjectIsRejected() {
        String response = "{\"sentences\":[{\"trans\":\"le chien\",\"orig\":\"the dog\"}]}";
        assertEquals("the dog", parser.parseTranslationText(response));
        assertEquals("le chien", parser.parseCommonTranslation(response));
        assertTrue(parser.parseAllTranslations(response).isEmpty());
        assertEquals(Arrays.asList("chat", "matou", "minou"), parser.parseAllTranslations(
                "{\"dict\":[{\"terms\":[\"chat\",\"matou\"]},{\"terms\":[\"minou\"]}]}"));
        try {
            parser.parseCommonTranslation("[{\"trans\":\"x\"}]");
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void portugueseAndChineseFilesComeFromVersion7AndOnlyTheTextIsEncoded() {
        GoogleURLBuilder urls = new GoogleURLBuilder();
        assertTrue(urls.buildLanguageUrl("pt").endsWith("/inputtools/js/ln/7/pt.js"));
        assertTrue(urls.buildLanguageUrl("zh").endsWith("/inputtools/js/ln/7/zh.js"));
        assertTrue(urls.buildLanguageUrl("de").endsWith("/inputtools/js/ln/12/de.js"));
        assertTrue(urls.buildTranslateUrl("a b&c", "en", "fr").endsWith("&sl=en&tl=fr&ie=UTF-8&oe=UTF-8&q=a+b%26c"));
    }
}
