/*
 * Shows a Translation as a long-duration Android toast, using the same two Preferences flags as
 * the status-bar notifier.
 */
package com.brabero.rapidtranslationhelper.notifiers;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.brabero.rapidtranslationhelper.Preferences;
import com.brabero.rapidtranslationhelper.R;
import com.brabero.rapidtranslationhelper.translations.Translation;

import java.util.ArrayList;

public class ToastsNotifier extends Notifier {

    private Preferences preferences;

    private Context context;

    public ToastsNotifier(Context context, Preferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public void showNotification(Translation translation) {
        // Non-empty only when original text showing is enabled. For source "hello" it yields
        // "hello -> ", which is then followed by the common translation.
        final String text = preferences.isOriginalTextShowingEnabled() ?
                translation.getTranslationText() + " -> " : "";
        String message = context.getString(R.string.app_name) + "\n" + text +
                translation.getCommonTranslation();
        final ArrayList<String> allTranslations = translation.getAllTranslations();
        // The separator line and the comma-joined terms are appended only when the preference is
        // on and the list has entries; otherwise the toast ends at the common translation.
        if (preferences.areAllTranslatedValuesShowingEnabled() && !allTranslations.isEmpty()) {
            message = message + "\n" + "---" + "\n" + TextUtils.join(", ",
                    translation.getAllTranslations());
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
