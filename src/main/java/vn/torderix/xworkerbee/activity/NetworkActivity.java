/*
 * Shown while connectivity is lost, with a shaking "try again" label. Each check resolves a host
 * name on a worker thread and then, on the main thread, clears the app's network-check flag on
 * success, starts MainActivity if the app records none as existing, and finishes. onResume runs
 * the same check automatically. A failed check triggered by a tap shakes the label again, while a
 * failed automatic check leaves the screen as it is.
 */
package vn.torderix.xworkerbee.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.net.InetAddress;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.CCApplication;
import vn.torderix.xworkerbee.common.Utils;

public class NetworkActivity extends AppCompatActivity {

    private TextView tvTourchTryAgain;
    private Animation shake;
    /**
     * Written on the worker thread before the result runnable is posted, and read inside that
     * runnable.
     */
    private boolean networkState;
    /**
     * The view that was tapped, kept so that a failed check can shake it.
     */
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.adjustFontScale(getResources().getConfiguration(), this);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_network);

        tvTourchTryAgain = findViewById(R.id.activity_network_tourch_try_again);
        shake = AnimationUtils.loadAnimation(this, R.anim.shake);

        tvTourchTryAgain.setAnimation(shake);

        tvTourchTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is stored before the check so the runnable can animate it on failure.
                view = v;
                checkNetworkState();
            }
        });
    }

    private void checkNetworkState() {
        // A Handler created without arguments is tied to the current thread's looper, so the
        // posted runnable runs on the main thread, where starting activities and animations is
        // allowed.
        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (networkState) {
                    CCApplication.getInstance().setCheckNetworkVisible(false);
                    // As on resume: without a main screen yet, the app goes on to it.
                    if (!CCApplication.getInstance().isExistMainActivity()) {
                        CCApplication.getInstance().setExistMainActivity(true);
                        startActivity(new Intent(NetworkActivity.this, MainActivity.class));
                    }
                    finish();
                } else {
                    view.startAnimation(shake);
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A DNS lookup is network I/O, which Android forbids on the main thread, hence
                    // the worker thread. Any exception here counts as offline.
                    InetAddress.getByName("google.com");
                    networkState = true;
                } catch (Exception e) {
                    networkState = false;
                }
                handler.post(runnable);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same check as a tap, run each time the screen resumes, but a failure is silent.
        Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (networkState) {
                    CCApplication.getInstance().setCheckNetworkVisible(false);
                    if (!CCApplication.getInstance().isExistMainActivity()) {
                        CCApplication.getInstance().setExistMainActivity(true);
                        Intent intent = new Intent(NetworkActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress.getByName("google.com");
                    networkState = true;
                } catch (Exception e) {
                    networkState = false;
                }
                handler.post(runnable);
            }
        }).start();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // A copy is passed, so whatever adjustFontScale changes on it leaves the framework's
        // configuration object untouched.
        Utils.adjustFontScale(new Configuration(configuration), this);
    }
}
