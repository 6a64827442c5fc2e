/*
 * Shows a Translation as an Android status-bar notification whose text is shaped by two
 * Preferences flags. The same combined string fills both the collapsed content text and the
 * expanded big-text view, so both views show identical wording.
 */
package com.brabero.rapidtranslationhelper.notifiers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brabero.rapidtranslationhelper.Preferences;
import com.brabero.rapidtranslationhelper.R;
import com.brabero.rapidtranslationhelper.translations.Translation;

import java.util.ArrayList;

public class NotificationDrawerNotifier extends Notifier {

    private Preferences preferences;

    private Context context;

    public NotificationDrawerNotifier(Context context, Preferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    @Override
    public void showNotification(Translation translation) {
        final String appName = context.getString(R.string.app_name);
        // With original text enabled, source "hello" and common translation "hola" give "hello ->
        // hola"; with it disabled, the text is just "hola".
        final String text = (preferences.isOriginalTextShowingEnabled() ?
                translation.getTranslationText() + " -> " : "") + translation.getCommonTranslation();
        final ArrayList<String> allTranslations = translation.getAllTranslations();
        // Appended only when the preference is on and there is at least one term; terms ["hola",
        // "buenas"] add a separator line and "hola, buenas".
        final String details = preferences.areAllTranslatedValuesShowingEnabled() && !allTranslations.isEmpty()?
                "\n" + "---" + "\n" + TextUtils.join(", ", translation.getAllTranslations()) : "";


        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(appName);
        builder.setContentText(text + details);
        // With auto-cancel off, tapping the notification does not remove it. DEFAULT_LIGHTS asks
        // only for the default light, with no default sound or vibration.
        builder.setAutoCancel(false);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        //Sets the text for the notification expanded view.
        final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(appName);
        bigTextStyle.bigText(text + details);
        builder.setStyle(bigTextStyle);

        //Shows the notification on Statusbar
        final NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from the current time truncated to int, so each translation is posted as
        // its own entry instead of replacing the previous one.
        notificationManager.notify((int)System.currentTimeMillis(), builder.build());
    }
}
