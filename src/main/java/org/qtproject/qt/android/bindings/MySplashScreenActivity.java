/*
 * Launch screen that shows a full-window splash image, chosen from the activity's meta-data by the
 * current orientation, and then hands off to MyQtActivity. The first drawn frame calls startMain,
 * which 40 ms later starts MyQtActivity without animation and finishes this activity. When no
 * splash key exists or the setup throws, startMain is called directly, so the main activity still
 * starts.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

public class MySplashScreenActivity extends Activity
{
  /**
   * Main-looper handler used for the delayed start and for removing the draw listener.
   */
  private static final Handler handler = new Handler(Looper.getMainLooper());
  public static MySplashScreenActivity m_instance;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
        super.onCreate(savedInstanceState);

        m_instance = this;
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Orientation comes from pixel dimensions: 1080x2400 is portrait, while equal width
            // and height count as landscape.
            boolean isPortrait = metrics.heightPixels > metrics.widthPixels;

            String whichDrawable = isPortrait ? "android.app.splash_screen_drawable_portrait" : "android.app.splash_screen_drawable_landscape";
            // Falls back to the orientation-independent key when the specific one is absent.
            if (!activityInfo.metaData.containsKey(whichDrawable)) {
                whichDrawable = "android.app.splash_screen_drawable";
            }

            if (activityInfo.metaData.containsKey(whichDrawable)) {
                int resId = activityInfo.metaData.getInt(whichDrawable);

                ImageView imageView = new ImageView(this);
                imageView.setImageDrawable(getResources().getDrawable(resId, getTheme()));
                // FIT_XY stretches the image to fill the window and ignores its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT ));

                setContentView(imageView);
                Log.d("Hangman: Android", "m_splashScreen created and set!");
                // Waiting for a draw on the root view delays the handoff until the splash image
                // has actually been drawn.
                getWindow().getDecorView().getRootView().getViewTreeObserver().addOnDrawListener(new ViewTreeObserver.OnDrawListener() {
                    @Override
                    public void onDraw() {
                        Log.d("Hangman: Android", "onDraw");
                        // Removed after this frame (not during it), so later frames start nothing.
                        handler.post(() -> getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnDrawListener(this));
                        m_instance.startMain();
                    }
                });

            } else {
                // No splash key: start the main activity without a splash.
                startMain();
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.d("Hangman: Android", "m_splashScreen NOT created and set!");
            m_instance.startMain();
        }
    }

     public void startMain() {
        // The start is posted 40 ms later on the main handler, after the current frame has
        // finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MySplashScreenActivity.this, MyQtActivity.class);
                // CLEAR_TOP reuses an existing MyQtActivity in the task, and finish removes the
                // splash from the back stack, so Back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
            }
        }, 40);
     }

}
