package com.brabero.rapidtranslationhelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;

import com.tapdaq.Tapdaq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start on its Robolectric host: mvn test -Dtest=Start. Opens the main screen against
 * the stand-in server, waits for its start-up, prints what it shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandIns.start();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Spinner from = activity.findViewById(R.id.fromLanguage);
        final Spinner to = activity.findViewById(R.id.toLanguage);
        final View adView = activity.findViewById(R.id.adView);
        StandIns.waitFor(() -> from.getCount() > 1 && adView.getVisibility() == View.VISIBLE
                && Tapdaq.tapdaq().getNumberOfAvailableInterstitialsForCurrentOrientation(activity) > 0);

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("From: " + from.getSelectedItem() + " (" + from.getCount() + " languages)");
        System.out.println("To: " + to.getSelectedItem() + " (" + to.getCount() + " languages)");
        for (int id : new int[]{R.id.enableTranslationService, R.id.showNotifications, R.id.showToasts,
                R.id.showOriginalText, R.id.showAllTranslatedValues}) {
            Switch option = activity.findViewById(id);
            System.out.println(option.getText() + ": " + (option.isChecked() ? "on" : "off"));
        }
        System.out.println("Banner: " + (adView.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        System.out.println("Interstitials ready: "
                + Tapdaq.tapdaq().getNumberOfAvailableInterstitialsForCurrentOrientation(activity));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
