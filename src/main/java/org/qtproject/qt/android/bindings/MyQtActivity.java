/*
 * Hosts the Qt app and bridges Qt and Android: static helpers reach the live activity through
 * m_instance, usually hop onto the UI thread to query the device (network, vibrator, window
 * insets, screen size) or open system screens, and report results back to Qt through the native
 * setAppProperty_* setters. Lifecycle callbacks forward resume, pause, stop and destroy to
 * MyFyber, MyGoogleInApp and MyGooglePlayGameServices. Shutdown runs through shared static flags:
 * aboutToQuit sets isAboutToQuit, so the next onPause finishes the task and kills the process four
 * seconds later. Many helpers dereference m_instance, so they need the constructor to have run
 * first.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class MyQtActivity extends QtActivity
{
    /**
     * Bound to the main looper, so the delayed process kill posted from onPause runs on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by the constructor; the static helpers and their Runnables reach the activity only
     * through this field.
     */
    public static MyQtActivity m_instance;
    /**
     * Last bundle passed to onCreate; it is null on a fresh launch.
     */
    public static Bundle mySavedInstanceState;
    /**
     * Starts at 0.5; setAdVolume replaces it and forwards the new value to MyFyber.
     */
    public static float myVolume = 0.5f;
    /**
     * Guard for requestBanner; nothing in this class clears it, so the banner is requested at most
     * once per process.
     */
    public static boolean wasBannerRequested = false;
    public static ViewGroup viewGroup = null;
    /**
     * Keeps reportFullyDrawn to a single report per process, because the flag is static and never
     * reset.
     */
    public static boolean isFullyDrawn = false;
    /**
     * Set by aboutToQuit and read in onPause, which ends the task when it is true.
     */
    public static boolean isAboutToQuit = false;
    /**
     * Assigned by both checkCapabilities and prepareForVibrate; vibrate uses it after
     * prepareForVibrate has refreshed it.
     */
    static Vibrator mVibrator = null;
    /**
     * Becomes true once the device reports a vibrator and is never set back to false.
     */
    private static boolean isPreparedForVibrate = false;

    /**
     * Implemented on the Qt side; each result is keyed by a property name such as "InternetOn",
     * "insetLeft" or "hasHaptic".
     */
    public static native void setAppProperty_Int(String propName, int value);
    public static native void setAppProperty_Bool(String propName, boolean value);
    public static native void setAppProperty_Float(String propName, float value);
    public static native void setAdBannerClicked();
    public static native void setAdRewardedCompleted();
    public static native void setShowOkDialogFor(String title, String message, String button);

    /**
     * Records the instance before onCreate, so static calls made during startup already find it.
     */
    public MyQtActivity() {
        super();
      m_instance = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("Hangman: Android", "............................ onCreate");
        mySavedInstanceState = savedInstanceState;
        // Puts the orientation-matching splash drawable behind the window content as soon as the
        // activity is created.
        setMyBackgroundTheme();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("Hangman: Android", "............................ Resume");
        // Billing is touched only when MyGoogleInApp was instantiated; its data source is
        // refreshed before resume is called on it.
        if (MyGoogleInApp.m_instance != null) {
            MyGoogleInApp.refreshBillingDataSource();
            MyGoogleInApp.billingDataSource.resume();
        }
        MyFyber.onResume();
    }

    @Override
    public void onStop() {
        Log.d("Hangman: Android", "............................ Stop");
        super.onStop();
        MyFyber.onStop();
    }

    @Override
    public void onPause() {
        Log.d("Hangman: Android", "............................ Pause");
        super.onPause();
        MyFyber.onPause();
        // On a requested quit, finishAndRemoveTask also drops the task from recents, and the
        // process kill posted 4000 ms later ends whatever is still running.
        if (isAboutToQuit) {
            Log.d("Hangman: Android", "............................ Pause(isAboutToQuit)");
            finishAndRemoveTask();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 4000);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("Hangman: Android", "............................ Destroy" + " " + android.os.Build.VERSION.SDK_INT);
        // Each subsystem is shut down only if its instance exists, so a session where it never
        // started skips it.
        if (MyGooglePlayGameServices.m_instance != null) {
            MyGooglePlayGameServices.onStop();
        }
        if (MyFyber.m_instance != null) {
            MyFyber.aboutToQuit();
        }
        if (MyGoogleInApp.m_instance != null) {
            MyGoogleInApp.billingDataSource.destroy();
        }
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                Log.d("Hangman: Android", "MyQtActivity.onDestroy() - DONE ");
                android.os.Process.killProcess(android.os.Process.myPid());
            } // runnable
        }); // runOnUiThread
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        Log.d("Hangman: Android", "............................ OnSaveInstanceState");
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        Log.d("Hangman: Android", "............................ onConfigurationChanged");
        // A rotation changes which meta-data key applies, so the background is recomputed for the
        // new orientation.
        setMyBackgroundTheme();
    }

    /**
     * Looks up the activity's meta-data, picks the portrait or landscape key from
     * MyFyber.isPortrait, and sets that resource as the background of the window's root view,
     * which it also caches in viewGroup. A missing key makes getInt return 0, and
     * setBackgroundResource(0) removes the background. Missing meta-data or a lookup failure
     * throws, and the exception is only printed.
     */
    public void setMyBackgroundTheme() {
        // Posted to the UI thread because it changes views, and the caller may be on another
        // thread.
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ActivityInfo activityInfo = m_instance.getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
                    String whichDrawable = MyFyber.isPortrait() ? "android.app.splash_screen_drawable_portrait" : "android.app.splash_screen_drawable_landscape";
                    int resId = activityInfo.metaData.getInt(whichDrawable);
                    View decor = m_instance.getWindow().getDecorView();
                    View content = decor.getRootView();
                    if (content instanceof ViewGroup) {
                        MyQtActivity.viewGroup = (ViewGroup) content;
                        viewGroup.setBackgroundResource(resId);
                    }
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(name, context, attrs);
        // onCreateView runs for every inflated view, so the flag is added again each time; adding
        // a window flag that is already set changes nothing.
        if (MyConstants.DO_REQUIRE_KEEP_SCREEN_ON) {
            m_instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        return view;
    }    

    /**
     * Sets the flag only; the activity is finished by the next onPause.
     */
    public static void aboutToQuit() {
        isAboutToQuit = true;
        Log.d("Hangman: Android", "............................ aboutToQuit");
        MyFyber.aboutToQuit();
    }

    /**
     * The value goes straight to setRequestedOrientation, so it must be one of the ActivityInfo
     * SCREEN_ORIENTATION_* constants.
     */
    public static void setScreenOrientation(final int requestedOrientation) {
        Log.d("Hangman: Android", "............................ setScreenOrientation");
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                m_instance.setRequestedOrientation(requestedOrientation);
            } // runnable
        }); // runOnUiThread
    }

    /**
     * A failed review-info request is dropped silently. The flow's completion listener is empty
     * because the review API does not report whether a review was shown. reviewActivity keeps the
     * requesting activity for the launch.
     */
    public static void askReview() {
        Activity reviewActivity = m_instance;
        ReviewManager manager = ReviewManagerFactory.create(reviewActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
          m_instance.runOnUiThread(new Runnable() {
              public void run() {
                    if (task.isSuccessful()) {
                      ReviewInfo reviewInfo = task.getResult();
                      // The launch uses the same manager that produced reviewInfo, together with
                      // the activity captured when the request started.
                      Task<Void> flow = manager.launchReviewFlow(reviewActivity, reviewInfo);
                      flow.addOnCompleteListener(task2 -> {});
                    }
              } // runnable
          }); // runOnUiThread
        });
    }

    public static void shareApp(String shareTo, String shareMessageTitle, String shareMessage) {
        m_instance.runOnUiThread(new Runnable() {
            public void run() {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareMessageTitle);
                shareIntent.putExtra(Intent.EXTRA_TEXT,  shareMessage);
                shareIntent.setType("text/plain");
                // A null title makes the chooser show the system's default heading.
                Intent chooser = Intent.createChooser(shareIntent, null);
                m_instance.startActivity(chooser);
            } // runnable
        }); // runOnUiThread
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {

        Log.d("Hangman: Android", "............................ ActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The check and the set both run on the UI thread, so two quick calls cannot both report.
     */
    static public void reportFullyDrawnFunc() {
        m_instance.runOnUiThread(new Runnable() {
          public void run() {
            if (isFullyDrawn) return;
            Log.d("Hangman: Android", "............................ reportFullyDrawnFunc");
            m_instance.reportFullyDrawn();
            isFullyDrawn = true;
          }
        });
    }

    static public void openSettingsForTTS() {
        m_instance.runOnUiThread(new Runnable() {
          public void run() {
            try {
              Intent intent = new Intent();
              // System text-to-speech settings screen; if no activity handles the action, the
              // exception is caught and only logged.
              intent.setAction("com.android.settings.TTS_SETTINGS");
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

              m_instance.startActivity(intent);
            } catch (Throwable tr) {
              Log.d("Hangman: Android", "- Failed to openSettingsForTTS");
            }
          }
        });
    }

    /**
     * Reports connectivity as "InternetOn" and then always clears "checkIC_Pending", whatever the
     * outcome, so the Qt side can tell the check has finished.
     */
    static public void checkInternetConnection() {
        m_instance.runOnUiThread(new Runnable() {
          public void run() {
            try {
              final ConnectivityManager connectivityManager = (ConnectivityManager) m_instance.getSystemService(Context.CONNECTIVITY_SERVICE);
              Network network = connectivityManager.getActiveNetwork();
              // No active network means offline.
              if (network == null) {
                setAppProperty_Bool("InternetOn", false);
              } else {
                NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
                // Online only when the active network declares the INTERNET capability; a null
                // capabilities object throws and falls to the catch below.
                setAppProperty_Bool("InternetOn", nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET));
              }
            } catch (Throwable tr) {
              // Any failure is reported as online, so an error during the check does not block
              // features that need the internet.
              setAppProperty_Bool("InternetOn", true);
              Log.d("Hangman: Android", "- Failed to checkInternetConnection ", tr);
            }
            setAppProperty_Bool("checkIC_Pending", false);
          }
        });
    }

    /**
     * Reports the SDK level; "hasHaptic" is only ever set to true here, so a device without a
     * vibrator leaves the Qt default unchanged.
     */
    static public void checkCapabilities() {
      m_instance.runOnUiThread(new Runnable() {
        public void run() {
          setAppProperty_Int("Android_SDK_INT", android.os.Build.VERSION.SDK_INT);

          mVibrator = (Vibrator) m_instance.getSystemService(VIBRATOR_SERVICE);
          if ((mVibrator != null) && (mVibrator.hasVibrator())) {
            setAppProperty_Bool("hasHaptic", true);
          }
        }
      }); // runOnUiThread
    }

    static public void hideAndroidSplashScreen()  {
        Log.d("Hangman: Android", "............................ hideAndroidSplashScreen" + " " + Build.VERSION.SDK_INT);
    }

    /**
     * Runs on the calling thread and reports left and top insets in pixels. Below API 28 both stay
     * 0. On API 30 and later they come from the window metrics for navigation bars plus display
     * cutout, ignoring visibility, so hidden bars still count. On API 28 and 29 only the cutout's
     * safe insets are used, and only when the cutout has at least one bounding rectangle.
     */
    static public void computeInsets() {

        WindowManager windowManager = m_instance.getWindowManager();

        // ================================================================================================================================
        // -- sent to Qt

        int insetLeft = 0;
        int insetTop = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                m_instance.getDisplay();
                WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
                WindowInsets windowInsets = windowMetrics.getWindowInsets();
                Insets insets = windowInsets.getInsetsIgnoringVisibility(
                  WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout());
                insetLeft = insets.left;
                insetTop = insets.top;
            } else {
                try {
                  Display display = windowManager.getDefaultDisplay();
                  DisplayCutout displayCutout = display.getCutout();
                  if ((displayCutout != null) && (displayCutout.getBoundingRects().size() > 0)) {
                     insetLeft = displayCutout.getSafeInsetLeft();
                     insetTop = displayCutout.getSafeInsetTop();
                  }
                } catch (Throwable tr) {
                  Log.d("Hangman: Android", "- Failed to getCutout");
                }
            }
        }

        setAppProperty_Int("insetLeft", insetLeft);
        setAppProperty_Int("insetTop", insetTop);
    }

    /**
     * Haptic names must match exactly; an unknown name, or a "basic" subType other than 1 to 3,
     * plays nothing. Each waveform pairs durations in ms with amplitudes, and repeat -1 plays it
     * once. For example, "success" gives 50 ms at amplitude 10, 100 ms off, then 150 ms at 6,
     * while "error" plays the same pattern in reverse. Any exception from the vibrator is caught
     * and logged.
     */
    public static void vibrate(String haptic, int subType) {

        prepareForVibrate();
        // Returns at once on devices with no vibrator.
        if (!isPreparedForVibrate) return;

        try {

            if (haptic.compareTo("basic") == 0) {
              if (subType == 1) {
                mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {40}, new int[] {6}, -1));
              }
              if (subType == 2) {
                mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {70}, new int[] {8}, -1));
              }
              if (subType == 3) {
                mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {150}, new int[] {10}, -1));
              }
            }
            if (haptic.compareTo("select") == 0) {
                mVibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
            }
            if (haptic.compareTo("success") == 0) {
              mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {50, 100, 150}, new int[] {10, 0, 6}, -1));
            }
            if (haptic.compareTo("error") == 0) {
                mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {150, 100, 50}, new int[] {6, 0, 10}, -1));
            }
            if (haptic.compareTo("warning") == 0) {
                mVibrator.vibrate(VibrationEffect.createWaveform(new long[] {100, 100, 100}, new int[] {10, 0, 6}, -1));
            }

        } catch (Exception ex) {
            Log.d("Hangman: Android", "............................ vibrate FAILED ");
        }
    }

    /**
     * Called before every vibration, so mVibrator is fetched again each time.
     */
    public static void prepareForVibrate() {

      // Get instance of Vibrator from current Context
      mVibrator = (Vibrator) m_instance.getSystemService(Context.VIBRATOR_SERVICE);

      if (mVibrator.hasVibrator()) {
        isPreparedForVibrate = true;
      }
    }

    /**
     * Estimates the diagonal in inches from the pixel size and the per-axis dpi. For example,
     * 1080x2400 px at 400 dpi gives 2.7 by 6.0 inches, about 6.58, so the result is false;
     * 1200x1920 at 240 dpi gives 5.0 by 8.0 inches, about 9.43, so the result is true. Any failure
     * returns false.
     */
    public static boolean isTablet()  {
        try {
            DisplayMetrics displayMetrics = m_instance.getResources().getDisplayMetrics();
            float widthInches = displayMetrics.widthPixels / displayMetrics.xdpi;
            float heightInches = displayMetrics.heightPixels / displayMetrics.ydpi;
            double screenSize = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            Log.d("Hangman: Android", "{ screenSize:" + screenSize + " }");
            return (screenSize >= 6.8);
        } catch (Throwable tr) {
            Log.d("Hangman: Android", "- Failed to compute screen size ", tr);
        }
        return false;
    }

    /**
     * Shows an ad only when one has already been received; otherwise nothing happens and no new
     * request is made.
     */
    static public void showInterstitial() {
        if (MyFyber.wasFyberInterstitialReceived) {
            MyFyber.showFyberInterstitial();
        }
    }

    static public void showRewarded() {
        if (MyFyber.wasFyberRewardedReceived) {
            MyFyber.showFyberRewarded();
        }
    }
    static public void showBannerAd(final boolean newVisible, final float nativeScaleX, final float nativeScaleY, final float nativeHeight, final float posY) {
        MyFyber.showFyberBannerAd(newVisible, nativeScaleX, nativeScaleY, nativeHeight, posY);
    }

    /**
     * target 0 refreshes all three flags, 1 only the banner, 2 only the interstitial and 3 only
     * the rewarded ad; any other value sends nothing. Nothing is sent if either instance is still
     * null.
     */
    static public void updateQtAdStatus(final int target)  {
        m_instance.runOnUiThread(new Runnable() {
          public void run() {
            if ((MyFyber.m_instance == null) || (MyQtActivity.m_instance == null)) return;
            if ((target == 0) || (target == 1)) {
                setAppProperty_Bool("adBannerAvailable", MyFyber.wasFyberBannerReceived);
            }
            if ((target == 0) || (target == 2)) {
                setAppProperty_Bool("adInterstitialAvailable", MyFyber.wasFyberInterstitialReceived);
            }
            if ((target == 0) || (target == 3)) {
                setAppProperty_Bool("adRewardedAvailable", MyFyber.wasFyberRewardedReceived);
            }
          }
        });
    }
    /**
     * Only the first call reaches MyFyber; the flag is set even after that first call.
     */
    static public void requestBanner() {
        if (!wasBannerRequested) {
            MyFyber.requestFyberBanner();
        }
        wasBannerRequested = true;
    }
    /**
     * Skips the request while a rewarded ad is already loaded.
     */
    static public void requestRewarded() {
        if (!MyFyber.wasFyberRewardedReceived) {
            MyFyber.requestFyberRewarded();
        }
    }

    /**
     * The consent dialog opens only when consent checking is enabled and consent was not yet
     * given.
     */
    static public void requestPersonalizedAdsPermission() {
        MyFyber.requestPersonalizedAdsPermission();
        if (MyConstants.DO_CHECK_FOR_CONSENT) {
            if (!MyCMP.doInitAds_ConsentGiven) MyCMP.getConsent();
        }
    }
    static public void revokePersonalizedAdsPermission() {
        MyFyber.revokePersonalizedAdsPermission();
        if (MyConstants.DO_CHECK_FOR_CONSENT) {
            MyCMP.revokeConsent();
            // Resetting the flag makes the next permission request open the consent dialog again.
            MyCMP.doInitAds_ConsentGiven = false;
        }
    }

    static public void setAdVolume(float p_newVolume) {
        myVolume = p_newVolume;
        MyFyber.setFyberAdVolume(myVolume);
    }
}
