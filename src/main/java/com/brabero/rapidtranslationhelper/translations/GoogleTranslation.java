/*
 * Plain mutable holder for one translation result that stores whatever the setters receive, with
 * no validation or copying.
 */
package com.brabero.rapidtranslationhelper.translations;

import java.util.ArrayList;

public class GoogleTranslation extends Translation {

    private String translationText;

    private String commonTranslation;

    /**
     * Holds the caller's list reference as given, so later changes to that list show here. It
     * stays null until setAllTranslations runs.
     */
    private ArrayList<String> allTranslations;

    @Override
    public void setTranslationText(String translationText) {
        this.translationText = translationText;
    }

    @Override
    public String getTranslationText() {
        return translationText;
    }

    @Override
    public void setCommonTranslation(String commonTranslation) {
        this.commonTranslation = commonTranslation;
    }

    @Override
    public String getCommonTranslation() {
        return commonTranslation;
    }

    @Override
    public void setAllTranslations(ArrayList<String> allTranslations) {
        this.allTranslations = allTranslations;
    }

    @Override
    public ArrayList<String> getAllTranslations() {
        return allTranslations;
    }

}
