/*
 * Base type for the ways a finished Translation is shown to the user.
 */
package com.brabero.rapidtranslationhelper.notifiers;

import com.brabero.rapidtranslationhelper.translations.Translation;

public abstract class Notifier {

    public abstract void showNotification(Translation translation);

}
