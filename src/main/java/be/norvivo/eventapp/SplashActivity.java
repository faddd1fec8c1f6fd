/*
 * Shows the splash layout for one second, then opens MainActivity and finishes. If the activity is
 * paused before the timer fires, resuming it opens MainActivity immediately. mExecuted makes
 * nextActivity act at most once, whichever of the timer and onResume comes first.
 */
package be.norvivo.eventapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before the timer opens MainActivity.
     */
    private static final int SPLASH_DURATION = 1000;

    private Handler mHandler = new Handler();
    private boolean mExecuted;
    private boolean mInterrupted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mHandler.postDelayed(this::nextActivity, SPLASH_DURATION);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!mExecuted) {
            mInterrupted = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mInterrupted) {
            nextActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the splash, with Back say, must not open MainActivity afterwards.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void nextActivity() {
        if (mExecuted) {
            return;
        }
        mExecuted = true;
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        this.finish();
    }
}
