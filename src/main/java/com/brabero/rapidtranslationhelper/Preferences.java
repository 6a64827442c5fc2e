/*
 * Typed wrapper over a private SharedPreferences file named "RTH", holding the two language codes
 * and four display flags. Each key comes from a string resource, so changing a resource value
 * leaves old stored values unread. Missing codes read as "" and missing flags as false, so on a
 * fresh install every flag is off. Writes use apply, which updates memory at once and saves to
 * disk in the background; the activity and the service each build their own instance over the same
 * file.
 */
package com.brabero.rapidtranslationhelper;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    SharedPreferences sharedpreferences;
    private Context context;

    public Preferences(Context context) {
        this.context = context;
        sharedpreferences = context.getSharedPreferences("RTH", Context.MODE_PRIVATE);
    }

    public String getLanguageFrom() {
        // "" when unset; the activity then falls back to the system language for the target, and
        // RTHService skips translating when either code is empty.
        return sharedpreferences.getString(context.getString(R.string.from_language), "");
    }

    public void setLanguageFrom(String lang) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(context.getString(R.string.from_language), lang);
        // apply returns before the disk write, but the new value is visible at once to other
        // instances reading this file in the same process.
        editor.apply();
    }

    public String getLanguageTo() {
        return sharedpreferences.getString(context.getString(R.string.to_language), "");
    }

    public void setLanguageTo(String lang) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(context.getString(R.string.to_language), lang);
        editor.apply();
    }

    public void enableNotifications(boolean isChecked) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(context.getString(R.string.enable_notifications), isChecked);
        editor.apply();
    }

    public boolean areNotificationsEnabled() {
        return sharedpreferences.getBoolean(context.getString(R.string.enable_notifications), false);
    }

    public void enableToasts(boolean isChecked) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(context.getString(R.string.enable_toasts), isChecked);
        editor.apply();
    }

    public boolean areToastsEnabled() {
        return sharedpreferences.getBoolean(context.getString(R.string.enable_toasts), false);
    }

    public void enableOriginalTextShowing(boolean isChecked) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(context.getString(R.string.enable_original_text_showing), isChecked);
        editor.apply();
    }

    public boolean isOriginalTextShowingEnabled() {
        return sharedpreferences.getBoolean(context.getString(R.string.enable_original_text_showing), false);
    }

    public void enableAllTranslatedValuesShowing(boolean isChecked) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean(context.getString(R.string.enable_all_translated_values_showing), isChecked);
        editor.apply();
    }

    public boolean areAllTranslatedValuesShowingEnabled() {
        return sharedpreferences.getBoolean(context.getString(R.string.enable_all_translated_values_showing), false);
    }
}
