/*
 * Shows the splash layout with a tinted status bar and initializes mobile ads. After three seconds
 * it opens HomeActivity and finishes itself. The launch runs from a delayed message handled by a
 * static handler that holds only a weak reference. The handler skips the launch if the activity
 * has been collected or onDestroy has set isDestroyed, so leaving the splash early opens no home
 * screen.
 */
package com.melnebex.fcmpushsender.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.MobileAds;
import com.melnebex.fcmpushsender.HomeActivity;
import com.melnebex.fcmpushsender.R;
import com.melnebex.fcmpushsender.utils.DeviceUtils;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

    /**
     * Delay before the home screen opens.
     */
    private static final long SLEEP_DURATION = 3000; // Milliseconds

    private boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.setStatusBarColor(this, R.color.primary);

        setContentView(R.layout.activity_splash);

        MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));

        // Scheduling the next screen
        new FTEHandler(this).sendEmptyMessageDelayed(1, SLEEP_DURATION);
    }


    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that a pending handler message finds the flag and does not
        // start HomeActivity.
        isDestroyed = true;
        super.onDestroy();
    }


    private void launchNextScreen() {
        // Navigate to Home Screen
        startActivity(new Intent(this, HomeActivity.class));
        finish(); // Destroy itself
    }

    /**
     * LifeCycleHandler which is responsible to launch next screen
     * Used WeakRef to prevent Memory leaks
     */
    private static class FTEHandler extends Handler {
        WeakReference<SplashActivity> activityRef;

        FTEHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            // Null once the activity has been garbage collected, in which case the message is
            // dropped.
            SplashActivity activity = activityRef.get();
            if (activity != null) {
                // Only message 1 is handled
                if (message.what == 1 && !activity.isDestroyed) {
                    activity.launchNextScreen();
                }
            }
        }
    }
}
