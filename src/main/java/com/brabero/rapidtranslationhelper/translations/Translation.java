/*
 * Abstract holder for one translation result: the source text, the most common translation and the
 * list of every candidate translation. Each is set and read through a paired accessor.
 */
package com.brabero.rapidtranslationhelper.translations;

import java.util.ArrayList;

public abstract class Translation {

    public abstract void setTranslationText(String translationText);

    public abstract String getTranslationText();

    public abstract void setCommonTranslation(String commonTranslation);

    public abstract String getCommonTranslation();

    public abstract void setAllTranslations(ArrayList<String> allTranslations);

    public abstract ArrayList<String> getAllTranslations();

}
