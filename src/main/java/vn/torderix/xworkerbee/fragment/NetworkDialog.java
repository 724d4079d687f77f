/*
 * Shows a dialog whose try-again text checks connectivity by resolving a host name on a background
 * thread, then, back on the thread that created the handler, closes the dialog if the lookup
 * succeeded or shakes the tapped view if it failed.
 */
package vn.torderix.xworkerbee.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.net.InetAddress;

import vn.torderix.xworkerbee.R;

public class NetworkDialog extends Dialog {
    private TextView tvTourchTryAgain;
    private Animation shake;
    private View view;
    private boolean networkState;

    public NetworkDialog(Context context) {
        super(context);
    }

    public NetworkDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected NetworkDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs a content view containing this ID to be set by the time onCreate runs.
        tvTourchTryAgain = findViewById(R.id.activity_network_tourch_try_again);
        shake = AnimationUtils.loadAnimation( getContext() , R.anim.shake);
        tvTourchTryAgain.setAnimation(shake);
        tvTourchTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the tapped view so the result runnable can shake it.
                view = v;
                checkNetworkState();
            }
        });
    }

    private void checkNetworkState() {
        // A Handler built with no arguments is bound to the calling thread's Looper, here the UI
        // thread, so the posted runnable may touch views.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (networkState) {
                    dismiss();
                } else {
                    view.startAnimation(shake);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the lookup, not only a missing network, counts as
                    // offline.
                    InetAddress.getByName("google.com");
                    networkState = true;
                } catch (Exception e) {
                    networkState = false;
                }
                handler.post(runnable);
            }
        }).start();
    }
}
