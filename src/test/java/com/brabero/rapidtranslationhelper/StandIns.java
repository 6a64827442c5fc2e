package com.brabero.rapidtranslationhelper;

import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the start: the stand-in server on a free loopback port with the
 * app's three server settings pointed at it, and a device ANDROID_ID.
 */
public final class StandIns {

    private static String address;

    private StandIns() {
    }

    public static void start() throws Exception {
        if (address == null) {
            address = StubServer.start(0);
            System.setProperty("languages.server", address);
            System.setProperty("translate.server", address);
            System.setProperty("tapdaq.server", address);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "stand-in-device");
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
