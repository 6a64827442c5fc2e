/*
 * Process-wide entry point. It stores the credentials and keeps separate queues of ready
 * interstitials for portrait and landscape, plus a queue of impression and click records awaiting
 * upload. Each network step runs on a new thread: initialize starts TapdaqInitializerRunnable,
 * displayInterstitial tops up low queues through TapdaqFetchAndAddMoreInterstitialsRunnable, and
 * attemptToSendUnsentStats starts a TapdaqStatisticSenderRunnable. Those runnables call back into
 * the package-private helpers here, so the queues are shared between threads and use
 * ConcurrentLinkedQueue. Display requires hasBeenInitialized; when it is false,
 * displayInterstitial tries to restore credentials saved in shared preferences and shows nothing
 * on that call.
 */
package com.tapdaq;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The Tapdaq singleton.
 * This class abstracts the communication with the server to retrieve and send interstitial related
 * information.
 *
 * How to use:
 * Don't forget to add this to your onCreate activity method:
 * [Tapdaq Tapdaq.tapdaq().initialize(applicationId, clientKey, context);]
 * After required initialization on app open, use this to trigger an interstitial:
 * [Tapdaq Tapdaq.tapdaq().displayInterstitial(context);]
 *
 */
public class Tapdaq {

    /**
     * Created lazily by the first tapdaq() call and kept for the life of the process.
     */
    private static Tapdaq tapdaq = null;
    
    /**
     * One service instance is handed to every runnable started here.
     */
    private final TapdaqService tapdaqService = new TapdaqServiceImpl();

    private String applicationId;
    private String clientKey;
    private String consumerId;
    private OrientationSupport orientationSupport;

    /**
     * Volatile, so a write from one thread is visible to reads on any other, such as the display
     * and fetch paths.
     */
    private volatile boolean hasBeenInitialized;
    /**
     * In-flight flags that TapdaqFetchAndAddMoreInterstitialsRunnable sets and clears around its
     * request, so that a later runnable for the same orientation skips its fetch.
     */
    private boolean isCurrentlyFetchingMorePortraitInterstitials;
    private boolean isCurrentlyFetchingMoreLandscapeInterstitials;

    private Queue<TapdaqInterstitial> portraitInterstitials = new ConcurrentLinkedQueue<TapdaqInterstitial>();
    private Queue<TapdaqInterstitial> landscapeInterstitials = new ConcurrentLinkedQueue<TapdaqInterstitial>();

    /**
     * Records queued for upload: the interstitial itself when it is displayed, and its clicked
     * copy when it is clicked. Entries leave only through removeUnsentStats.
     */
    private ConcurrentLinkedQueue<TapdaqInterstitial> unsentStats = new ConcurrentLinkedQueue<TapdaqInterstitial>();

    private Tapdaq() {};

    /**
     * The first call creates the instance, and every later call returns that same one.
     */
    public static Tapdaq tapdaq() {
        if (tapdaq == null) {
            tapdaq = new Tapdaq();
        }
        return tapdaq;
    }

    /**********************************************************************************************
     * Initialization methods
     *********************************************************************************************/
    /**
     * If you do not need either portrait or landscape mode, use simple one-line initialize.
     *
     * @param applicationId
     * @param clientKey
     * @param context
     */
    public void initialize(String applicationId, String clientKey, Context context) {
        initialize(applicationId, clientKey, context, OrientationSupport.LANDSCAPE_AND_PORTRAIT);
    }

    /**
     * Use this if you want interstitials in portrait mode only.
     *
     * @param applicationId
     * @param clientKey
     * @param context
     */
    public void initializeFixedPortrait(String applicationId, String clientKey, Context context) {
        initialize(applicationId, clientKey, context, OrientationSupport.PORTRAIT);
    }

    /**
     * Use this if you want interstitials in landscape mode only.
     * @param applicationId
     * @param clientKey
     * @param context
     */
    public void initializeFixedLandscape(String applicationId, String clientKey, Context context) {
        initialize(applicationId, clientKey, context, OrientationSupport.LANDSCAPE);
    }

    /**
     * Before using this, call this method in your oncreate method of your activity:
     * <br><br>
     * Tapdaq.tapdaq().initialize(applicationId, clientKey, context);
     * <br><br>
     * Stores the credentials and starts the initializer in a background thread.
     */
    void initialize(String applicationId, String clientKey, Context context, OrientationSupport orientationSupport) {
        try {
            // The || chain stops at the first failed check; if any check fails, the empty branch
            // leaves every field untouched and starts no thread.
            if (!ValidationLog.notNull(tapdaq, "Tapdaq has not been instantiated!") ||
                    !ValidationLog.notNull(applicationId, "ApplicationId is missing!") ||
                    !ValidationLog.notNull(clientKey, "ClientKey is missing!") ||
                    !ValidationLog.notNull(context, "Context is missing!")) {
            } else {
                this.applicationId = applicationId;
                this.clientKey = clientKey;
                // consumerId is the device's ANDROID_ID secure setting. It is passed, along with
                // the credentials, to the initializer, fetch and stats runnables.
                this.consumerId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                this.orientationSupport = orientationSupport;

                // The thread starts at minimum priority and this method returns without waiting.
                // hasBeenInitialized is not set here, so display stays blocked until
                // setHasBeenInitialized is called or restoreTapdaqAttributes runs.
                TapdaqInitializerRunnable tapdaqInitializerRunnable = new TapdaqInitializerRunnable(tapdaqService, applicationId, clientKey, consumerId, orientationSupport, context);
                threadStarter(tapdaqInitializerRunnable, Thread.MIN_PRIORITY);
            }
        } catch (Exception e) {
            // Any exception is logged by message and class name and then swallowed, so callers
            // never see a failure.
            Log.e ("TAPDAQ", "Something went wrong..." + e.getMessage());
            Log.e ("TAPDAQ", "Something went wrong..." + e.getClass().getName());
        }
    }

    /**********************************************************************************************
     * Interstitial display methods
     *********************************************************************************************/
    /**
     *
     * Attempts to display an interstitial.
     * Does checks for present objects to ensure everything works as it should.
     * Triggers @fetchMoreInterstitialsIfWeAreRunningLow
     *
     * argument Context context - the context of the calling Activity
     *
     */
    public void displayInterstitial(final Context context) {
        /* Making sure we know what we're doing here */
        try {
            // A failed context or instance check ends the call at once, with no restore and no
            // fetch.
            if (objectsWeAreRelyingOnForInterstitialsAreBogus(context)) {
                return;
            }

            /* At this point, we would have to (re)initialize. Can we do this? */
            else if (initializationStatusIsBogus()) {
                Log.i( "TAPDAQ", "The reason something went wrong now might be because Android has killed off Tapdaq in the background... Checking if Tapdaq has previously been initialized.");
                final SharedPreferences sharedPreferences = getSharedPreferences(context);

                // This branch only restores state and never displays. Once hasBeenInitialized is
                // true, the next call goes to the display branch and starts fetching into the
                // still-empty queues. If any preference key is missing, nothing changes, and every
                // call keeps ending here.
                if (hasPreviouslyBeenInitialized(sharedPreferences)) {
                    restoreTapdaqAttributes(sharedPreferences);
                }
            }

            /* Now we are ready to display the interstitial. */
            else {
                // Runs before the pop, so the counts include the interstitial about to be shown:
                // with 3 landscape queued no fetch starts, the pop leaves 2, and the next call
                // triggers a fetch.
                fetchMoreInterstitialsIfWeAreRunningLow(context);

                final TapdaqInterstitial interstitialToBeDisplayed = popInterstitialOfCorrectOrientation(context);

                if (interstitialToBeDisplayed != null) {
                    // The shown interstitial is queued as the impression record, and a sender
                    // thread is started, before the dialog is even posted.
                    addUnsentStats(interstitialToBeDisplayed);
                    attemptToSendUnsentStats(context);

                    // Dialogs must be built and shown on the UI thread, while this method may run
                    // on any thread, so both steps are posted to the main looper. The posted
                    // runnable runs later, outside this try, so an exception there is not caught
                    // by it.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable displayDialogRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Dialog dialog = makeInterstitialDialog(context, interstitialToBeDisplayed);
                            dialog.show();
                        }
                    };
                    mainHandler.post(displayDialogRunnable);
                }
            }
        } catch (Exception e) {
            Log.e ("TAPDAQ", "Something went wrong..." + e.getMessage());
            Log.e ("TAPDAQ", "Something went wrong..." + e.getClass().getName());
        }
    }

    /**
     * Uses the same orientation choice as the pop, but not the pop's fallback. In landscape, with
     * both orientations supported, 0 landscape and 3 portrait queued, this returns 0 while
     * displayInterstitial would still show a portrait interstitial.
     */
    public int getNumberOfAvailableInterstitialsForCurrentOrientation(Context context) {
        Orientation desiredOrientation = getDesiredOrientation(context);
        return (desiredOrientation == Orientation.LANDSCAPE) ? landscapeInterstitials.size() : portraitInterstitials.size();
    }

    /**
     * Restores only the four settings and the flag; the queues and fetch flags keep their
     * in-memory values.
     */
    private void restoreTapdaqAttributes(SharedPreferences sharedPreferences) {
        applicationId = getApplicationId(sharedPreferences);
        clientKey = getClientKey(sharedPreferences);
        consumerId = getConsumerId(sharedPreferences);
        orientationSupport = getOrientationSupport(sharedPreferences);
        hasBeenInitialized = true;
    }

    /**
     * Landscape is served only when landscape is desired and its queue is non-empty. Every other
     * case falls to the portrait queue, including a desired landscape whose queue is empty.
     * Returns null when the chosen queue is empty, and poll can also return null if another thread
     * drained the queue after the size check.
     */
    @Nullable
    private TapdaqInterstitial popInterstitialOfCorrectOrientation(Context context) {
        TapdaqInterstitial interstitialToBeDisplayed = null;
        Orientation desiredOrientation = getDesiredOrientation(context);

        if ((desiredOrientation == Orientation.LANDSCAPE) && (landscapeInterstitials.size() > 0)) {
            Log.i( "TAPDAQ", "Displaying interstitial with orientation=" + Orientation.LANDSCAPE);
            interstitialToBeDisplayed = landscapeInterstitials.poll();
        } else if (portraitInterstitials.size() > 0) {
            Log.i( "TAPDAQ", "Displaying interstitial with orientation=" + Orientation.PORTRAIT);
            interstitialToBeDisplayed = portraitInterstitials.poll();
        }
        return interstitialToBeDisplayed;
    }

    /**
     * Each queue with 2 or fewer entries gets a fetch, but only for orientations the support
     * setting allows. With LANDSCAPE_AND_PORTRAIT, 5 landscape and 1 portrait queued, only a
     * portrait fetch starts. Repeat fetches are filtered in the runnable by the in-flight flag,
     * not here.
     */
    void fetchMoreInterstitialsIfWeAreRunningLow(Context context) {
        if ((landscapeInterstitials.size() <= 2) && ((orientationSupport == OrientationSupport.LANDSCAPE)
                || (orientationSupport == OrientationSupport.LANDSCAPE_AND_PORTRAIT))) {
            fetchAndAddMoreInterstitials(context, Orientation.LANDSCAPE);
        }

        if ((portraitInterstitials.size() <= 2) && ((orientationSupport == OrientationSupport.PORTRAIT)
                || (orientationSupport == OrientationSupport.LANDSCAPE_AND_PORTRAIT))) {
            fetchAndAddMoreInterstitials(context, Orientation.PORTRAIT);
        }

    }

    /**********************************************************************************************
     *
     * Helper methods
     *
     *********************************************************************************************/
    void setHasBeenInitialized() {
        this.hasBeenInitialized = true;
    }

    /**
     * Any value other than LANDSCAPE, including null, is treated as portrait, as it is in the two
     * methods that follow.
     */
    void setIsCurrentlyFetchingInterstitialsOfOrientation(Orientation orientation) {
        if (orientation == Orientation.LANDSCAPE) {
            this.isCurrentlyFetchingMoreLandscapeInterstitials = true;
        } else{
            this.isCurrentlyFetchingMorePortraitInterstitials = true;
        }
    }

    void setIsNoLongerFetchingInterstitialsOfOrientation(Orientation orientation) {
        if (orientation == Orientation.LANDSCAPE) {
            this.isCurrentlyFetchingMoreLandscapeInterstitials = false;
        } else {
            this.isCurrentlyFetchingMorePortraitInterstitials = false;
        }
    }

    boolean isCurrentlyFetchingMoreInterstitialsOfOrientation(Orientation orientation) {
        return (orientation == Orientation.LANDSCAPE) ? isCurrentlyFetchingMoreLandscapeInterstitials : isCurrentlyFetchingMorePortraitInterstitials;
    }

    /**
     * Appends in list order, so newly fetched interstitials are shown after the ones already
     * queued.
     */
    void addPortraitInterstitials(List<TapdaqInterstitial> newPortraitInterstitials) {
        this.portraitInterstitials.addAll(newPortraitInterstitials);
    }

    void addLandscapeInterstitials(List<TapdaqInterstitial> newLandscapeInterstitials) {
        this.landscapeInterstitials.addAll(newLandscapeInterstitials);
    }

    void addPortraitInterstitial(TapdaqInterstitial newPortraitInterstitial) {
        this.portraitInterstitials.add(newPortraitInterstitial);
    }

    void addLandscapeInterstitial(TapdaqInterstitial newLandscapeInterstitial) {
        this.landscapeInterstitials.add(newLandscapeInterstitial);
    }

    void addUnsentStats(TapdaqInterstitial unsentStatsInterstitial) {
        this.unsentStats.add(unsentStatsInterstitial);
    }

    /**
     * removeAll drops every queued element that equals any element of the sent list.
     */
    void removeUnsentStats(List<TapdaqInterstitial> successfullySentStats) {
        unsentStats.removeAll(successfullySentStats);
    }

    /**
     * Helper method to be run after initialization in which all unsent stats from the user cache are
     * sent to the TapDaq backend server.
     */
    void attemptToSendUnsentStats(Context context) {
        // When not initialized, nothing is sent and the entries stay queued for a later call.
        if (!hasBeenInitialized) {
            Log.e ("TAPDAQ", "Illegal state: attempting to send stats to server while tapdaq has not been initialized.");
        } else {
            // Hands over the unsentStats queue object itself, together with the current
            // credentials.
            TapdaqStatisticSenderRunnable tapdaqStatisticSenderRunnable =
                    new TapdaqStatisticSenderRunnable(tapdaqService, applicationId, clientKey, consumerId, context, unsentStats);
            threadStarter(tapdaqStatisticSenderRunnable, Thread.MIN_PRIORITY);
        }
    }

    private void fetchAndAddMoreInterstitials(Context context, Orientation orientation) {
        if (!hasBeenInitialized) {
            Log.e ("TAPDAQ", "Illegal state: attempting to fetch portraitInterstitials while Tapdaq has not been initialized.");
        } else {
            TapdaqFetchAndAddMoreInterstitialsRunnable fetchAndAddMoreInterstitialsRunnable =
                    new TapdaqFetchAndAddMoreInterstitialsRunnable(tapdaqService, applicationId, clientKey, consumerId, context, orientation);
            // Fetch threads run at normal priority, above the minimum priority used for
            // initialization and stats.
            threadStarter(fetchAndAddMoreInterstitialsRunnable, Thread.NORM_PRIORITY);
        }
    }

    /**
     * A fixed support setting wins whatever the device rotation. Only LANDSCAPE_AND_PORTRAIT, or a
     * null setting, consults the configuration, and any value there other than landscape, such as
     * square or undefined, counts as portrait.
     */
    private Orientation getDesiredOrientation(Context context) {
        return (orientationSupport == OrientationSupport.PORTRAIT) ? Orientation.PORTRAIT
                : (orientationSupport == OrientationSupport.LANDSCAPE) ? Orientation.LANDSCAPE
                : (currentOrientationIsLandscape(context)) ? Orientation.LANDSCAPE
                : Orientation.PORTRAIT;
    }

    InterstitialDialog makeInterstitialDialog(Context context, TapdaqInterstitial interstitialToBeDisplayed) {
        return new InterstitialDialog(context, interstitialToBeDisplayed);
    }

    /**********************************************************************************************
     *
     *
     * Private utility methods
     *
     *
     *********************************************************************************************/
    void threadStarter(Runnable runnable, int priority) {
        // Each call makes a fresh thread; nothing pools, joins or tracks the threads.
        Thread thread = new Thread(runnable);
        thread.setPriority(priority);
        thread.start();
    }

    /**********************************************************************************************
     *
     *
     * Shared preferences util methods
     *
     *
     *********************************************************************************************/
    private String getApplicationId(SharedPreferences sharedPreferences) {
        // Restoring reads the keys that TapdaqInitializerRunnable stores, from the same
        // preferences file.
        return sharedPreferences.getString(TapdaqSharedPreferencesKeys.APPLICATION_ID, "");
    }

    private String getClientKey(SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(TapdaqSharedPreferencesKeys.CLIENT_KEY, "");
    }

    private String getConsumerId(SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(TapdaqSharedPreferencesKeys.CONSUMER_ID, "");
    }

    private OrientationSupport getOrientationSupport(SharedPreferences sharedPreferences) {
        // valueOf throws IllegalArgumentException for a stored name that matches no constant. In
        // that case restoreTapdaqAttributes stops after the three strings are set,
        // hasBeenInitialized stays false, and displayInterstitial's catch logs the error.
        return OrientationSupport.valueOf(sharedPreferences.getString(TapdaqSharedPreferencesKeys.ORIENTATION_SUPPORT, ""));
    }

    private boolean currentOrientationIsLandscape(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return (orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    private SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the preferences file to this app.
        return context.getSharedPreferences(TapdaqSharedPreferencesKeys.NAME, Context.MODE_PRIVATE);
    }

    /**********************************************************************************************
     *
     *
     * Conditional methods
     *
     *
     *********************************************************************************************/
    private boolean objectsWeAreRelyingOnForInterstitialsAreBogus(Context context) {
        return !ValidationLog.notNull(context, "Context is missing!") ||
                !ValidationLog.notNull(tapdaq, "Tapdaq has not been instanciated! Always call this method like this: Tapdaq.tapdaq().displayInterstitial(context)");
    }

    private boolean initializationStatusIsBogus() {
        // Short-circuits in order, so a null applicationId stops evaluation before the clientKey
        // and hasBeenInitialized checks run.
        return !ValidationLog.notNull(applicationId, "Tapdaq has not been intialized with credentials!") ||
                !ValidationLog.notNull(clientKey, "Tapdaq has not been intialized with credentials!") ||
                !ValidationLog.isTrue(hasBeenInitialized, "Tapdaq has not been initialized!");
    }

    private boolean hasPreviouslyBeenInitialized(SharedPreferences sharedPreferences) {
        // All four keys must be present; a partial set counts as never initialized.
        if (sharedPreferences.contains(TapdaqSharedPreferencesKeys.APPLICATION_ID) &&
                sharedPreferences.contains(TapdaqSharedPreferencesKeys.CLIENT_KEY) &&
                sharedPreferences.contains(TapdaqSharedPreferencesKeys.CONSUMER_ID) &&
                sharedPreferences.contains(TapdaqSharedPreferencesKeys.ORIENTATION_SUPPORT)) {
            Log.i ("TAPDAQ", "Yes. Tapdaq has already been initialized and Android has killed Tapdaq in the background. Will now restore credentials and fetch more interstitials.");
            return true;
        }
        Log.e ("TAPDAQ", "No, reinitialization does not work because Tapdaq has never been initialized in this application.");
        return false;
    }
}
