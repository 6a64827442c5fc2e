/*
 * Shows one interstitial's bitmap in a borderless, transparent dialog, with a close button over
 * the image's top-right corner. The constructor reads the screen size first, because the button
 * diameter, the margin around the image and the image's fitted size are all derived from it. It
 * then builds a FrameLayout that holds the image view and the button. Tapping the image dismisses
 * the dialog, opens the interstitial's URL with an ACTION_VIEW intent, and queues a clicked copy
 * in the shared unsent-stats queue of Tapdaq before asking it to send. Tapping the button, or
 * outside the dialog, only closes it.
 */
package com.tapdaq;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

class InterstitialDialog extends Dialog {

    private TapdaqInterstitial interstitial;
    private final Bitmap image;

    private final FrameLayout frameLayout;
    private final ImageView interstitialView;
    private final XButton xButtonView;

    private final int xButtonDiameter;
    private int xButtonOffset;
    private int screenHeight;
    private int screenWidth;

    private static final double SCREEN_X_BUTTON_RATIO = 0.04;
    private static final double MAX_SCREEN_INTERSTITIAL_RATIO = 0.8;

    public InterstitialDialog(Context context, TapdaqInterstitial tapdaqInterstitial) {
        super(context);

        // Must run before getXButtonDiameterPixels and setUp, which both read screenHeight and
        // screenWidth; until it runs, both fields are zero.
        setScreenDimensions(context);
        interstitial = tapdaqInterstitial;
        image = interstitial.getImage();
        xButtonDiameter = getXButtonDiameterPixels();
        // Half the diameter becomes the margin on every side of the image. Since the button square
        // is pinned to the frame's top-right, it sits centred on the image's corner: with a
        // 76-pixel button the image is inset 38 pixels, and the button overlaps it by 38 in each
        // direction.
        xButtonOffset = (int) (xButtonDiameter * 0.5);

        frameLayout = new FrameLayout(context);
        interstitialView = new ImageView(context);
        xButtonView = new XButton(context, xButtonDiameter);

        setUp(context);
    }

    /**********************************************************************************************
     * Stuff to be done in constructor
     *********************************************************************************************/
    private void setScreenDimensions(Context context) {
        // Reads the default display's size in pixels; the image and button are sized from the
        // whole screen, not from the dialog's own window.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    private void setUp(Context context) {
        // requestWindowFeature has to come before setContentView, which the platform enforces;
        // dropping the title leaves the frame as the dialog's only content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        // A transparent window background leaves only the image and button visible, with no dialog
        // panel behind them.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setUpFrameLayout();
        setUpInterstitialView(context);
        setUpXButtonView(context);

        // The button is added after the image so it draws on top, since FrameLayout draws later
        // children above earlier ones.
        frameLayout.addView(interstitialView);
        frameLayout.addView(xButtonView);
        setContentView(frameLayout);
    }

    /**********************************************************************************************
     * FrameLayout set up
     *********************************************************************************************/
    private void setUpFrameLayout() {
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        frameLayout.setLayoutParams(frameLayoutParams);
    }

    /**********************************************************************************************
     * Interstitial set up
     *********************************************************************************************/
    private void setUpInterstitialView(Context context) {
        FrameLayout.LayoutParams layoutParamsInterstitial = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        setHeightAndWidthLayoutParams(context, layoutParamsInterstitial);
        layoutParamsInterstitial.setMargins(xButtonOffset, xButtonOffset, xButtonOffset, xButtonOffset);
        interstitialView.setImageBitmap(image);

        interstitialView.setClickable(true);
        interstitialView.setLayoutParams(layoutParamsInterstitial);
        interstitialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed, the URL is handed to whichever activity handles
                // ACTION_VIEW for it, and only then is the click queued for sending.
                dismiss();
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(interstitial.getUrl())));
                sendClickData();
            }
        });
    }

    /**
     * Fits the image inside 80% of the screen while keeping its aspect ratio, with ratios taken as
     * height over width. An image taller in shape than the screen is bound by height: on a
     * 1080x1920 screen (ratio about 1.78), a 600x1200 drawable (ratio 2.0) gets height 0.8*1920 =
     * 1536, scale 1536/1200 = 1.28 and width 600*1.28 = 768. A wider shape is bound by width in
     * the same way. Equal ratios take 80% of both screen sides, which keeps the shared ratio.
     */
    private void setHeightAndWidthLayoutParams(Context context, FrameLayout.LayoutParams layoutParamsInterstitial) {
        double displayRatio = getDisplayAspectRatio();
        double imageRatio = getInterstitialAspectRatio();

        if (imageRatio > displayRatio) {
            int constrainedHeight =  (int) (screenHeight * MAX_SCREEN_INTERSTITIAL_RATIO);
            double constraintRatio = (double) constrainedHeight / getInterstitialAsDrawable(context).getIntrinsicHeight();
            layoutParamsInterstitial.height = constrainedHeight;
            layoutParamsInterstitial.width = (int) (getInterstitialAsDrawable(context).getIntrinsicWidth() * constraintRatio);
        } else if (imageRatio < displayRatio) {
            int constrainedWidth =  (int) (screenWidth * MAX_SCREEN_INTERSTITIAL_RATIO);
            double constraintRatio = (double) constrainedWidth / getInterstitialAsDrawable(context).getIntrinsicWidth();
            layoutParamsInterstitial.width = constrainedWidth;
            layoutParamsInterstitial.height = (int) (getInterstitialAsDrawable(context).getIntrinsicHeight() * constraintRatio);
        } else {
            layoutParamsInterstitial.height = (int) (screenHeight * MAX_SCREEN_INTERSTITIAL_RATIO);
            layoutParamsInterstitial.width = (int) (screenWidth * MAX_SCREEN_INTERSTITIAL_RATIO);
        }
    }

    private BitmapDrawable getInterstitialAsDrawable(Context context) {
        return new BitmapDrawable(context.getResources(), image);
    }

    /**
     * Height over width, matching getDisplayAspectRatio, so a larger value means a relatively
     * taller shape.
     */
    private double getInterstitialAspectRatio() {
        return (double) image.getHeight() / image.getWidth();
    }

    private double getDisplayAspectRatio() {
        return (double) screenHeight / screenWidth;
    }

    /**********************************************************************************************
     * X button set up
     *********************************************************************************************/
    @SuppressLint("RtlHardcoded")
    private void setUpXButtonView(Context context) {
        FrameLayout.LayoutParams layoutParamsXButton = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // With only a horizontal gravity, FrameLayout places the child at the top, so the button
        // lands in the frame's top-right corner.
        layoutParamsXButton.gravity = Gravity.RIGHT;
        // A blank, fully transparent bitmap of diameter by diameter pixels gives the wrap-content
        // view its size; anything visible comes from XButton, which receives the same diameter.
        Bitmap xButton = Bitmap.createBitmap(xButtonDiameter, xButtonDiameter, Bitmap.Config.ARGB_8888);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), xButton);
        xButtonView.setImageDrawable(drawable);
        xButtonView.setLayoutParams(layoutParamsXButton);
        xButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The clicked copy goes into the queue, not the displayed interstitial itself. While Tapdaq is
     * uninitialised, attemptToSendUnsentStats only logs, so the copy stays queued for a later
     * send.
     */
    private void sendClickData() {
        Tapdaq.tapdaq().addUnsentStats(interstitial.getClickedCopy());
        Tapdaq.tapdaq().attemptToSendUnsentStats(getContext());
    }

    /**
     * Takes 4% of the longer screen side, so the size does not change with rotation: 1920x1080 in
     * either orientation gives (int) 76.8 = 76 pixels.
     */
    private int getXButtonDiameterPixels() {
        return (screenHeight > screenWidth)
                ? (int) (screenHeight * SCREEN_X_BUTTON_RATIO)
                : (int) (screenWidth * SCREEN_X_BUTTON_RATIO);
    }
}
