/*
 * Background service that translates each new plain-text clipboard clip. onCreate registers the
 * clipboard listener and sets the static running flag shown by the activity's switch; onDestroy
 * undoes both. A changed clip goes to a TranslationTask. The task reads the saved language codes
 * and calls the Google translator off the main thread. Back on the main thread, it shows an error
 * toast or passes the result to whichever notifiers Preferences enables at that moment.
 */
package com.brabero.rapidtranslationhelper;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;

import com.brabero.rapidtranslationhelper.factories.TranslatorsFactory;
import com.brabero.rapidtranslationhelper.factories.Types;
import com.brabero.rapidtranslationhelper.notifiers.NotificationDrawerNotifier;
import com.brabero.rapidtranslationhelper.notifiers.Notifier;
import com.brabero.rapidtranslationhelper.notifiers.ToastsNotifier;
import com.brabero.rapidtranslationhelper.translations.Translation;

import java.util.ArrayList;

public class RTHService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Static so the activity can read it without binding; it only covers this process and is set
     * in onCreate and onDestroy.
     */
    public static boolean isServiceRunning = false;
    private TranslatorsFactory translatorsFactory;
    private Preferences preferences;
    /**
     * Dedupe guard, reset to "" when a task finishes, so repeated copies are skipped only while
     * their translation is still running.
     */
    private String lastReceivedText = "";

    public RTHService() {
        translatorsFactory = new TranslatorsFactory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it; the intent is ignored
        // because work comes from clipboard callbacks.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        preferences = new Preferences(this);

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(this);

        isServiceRunning = true;
    }

    @Override
    public void onDestroy() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.removePrimaryClipChangedListener(this);

        isServiceRunning = false;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onPrimaryClipChanged() {
        // Offline changes are dropped without updating lastReceivedText, so copying the same text
        // again once online still translates it.
        if (!Utils.isOnline(this)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        // Only clips declaring text/plain are considered, and only their first item is read.
        if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType("text/plain")) {
            CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (text != null) {
                String strText = text.toString();
                // Example: copying "hello" twice quickly starts one task; once it finishes the
                // guard is "" again, so a later copy of "hello" translates again.
                if (!lastReceivedText.equals(strText)) {
                    lastReceivedText = strText;
                    new TranslationTask().execute(strText);
                }
            }
        }
    }

    /**
     * Rebuilt on every result, so toggles take effect on the next translation without a restart;
     * with both flags off the list is empty and nothing is shown.
     */
    private ArrayList<Notifier> getNotifiers() {
        ArrayList<Notifier> notifiers = new ArrayList<>();
        if (preferences.areNotificationsEnabled()) {
            notifiers.add(new NotificationDrawerNotifier(this, preferences));
        }
        if (preferences.areToastsEnabled()) {
            notifiers.add(new ToastsNotifier(this, preferences));
        }
        return notifiers;
    }

    /**
     * Carries either a translation or the exception that stopped it; both stay null when the
     * language codes are unset.
     */
    public class TranslationResult {
        private Translation translation;
        private Exception exception;

        public void setTranslation(Translation translation) {
            this.translation = translation;
        }

        public Translation getTranslation() {
            return translation;
        }

        public void setException(Exception e) {
            this.exception = e;
        }

        public Exception getException() {
            return exception;
        }
    }

    private class TranslationTask extends AsyncTask<String, Integer, TranslationResult> {
        @Override
        protected TranslationResult doInBackground(String... text) {
            TranslationResult translationResult = new TranslationResult();
            try {
                String from = preferences.getLanguageFrom();
                String to = preferences.getLanguageTo();
                // Unset codes give an empty result, so onPostExecute shows neither an error nor a
                // notification.
                if (from.isEmpty() || to.isEmpty()) {
                    return translationResult;
                }
                // Only text[0] is translated; onPrimaryClipChanged always passes a single string.
                Translation translation = translatorsFactory
                        .getTranslator(Types.TYPES.GOOGLE)
                        .translate(text[0], from, to);
                translationResult.setTranslation(translation);
            } catch (Exception e) {
                translationResult.setException(e);
                e.printStackTrace();
            }
            return translationResult;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(TranslationResult translationResult) {
            // Cleared whatever the outcome, which is what lets the same text be translated again
            // later.
            lastReceivedText = "";
            Exception exception = translationResult.getException();
            Translation translation = translationResult.getTranslation();
            if (exception != null) {
                // Errors show a toast even when toasts are turned off in Preferences.
                Toast.makeText(getApplicationContext(), getString(R.string.error_occurred_during_translation), Toast.LENGTH_SHORT).show();
            } else if (translation != null) {
                ArrayList<Notifier> notifiers = getNotifiers();
                for (Notifier notifier : notifiers) {
                    // Each notifier has its own try, so one failing does not stop the others.
                    try {
                        notifier.showNotification(translation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
