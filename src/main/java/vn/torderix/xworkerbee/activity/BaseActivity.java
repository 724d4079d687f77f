/*
 * Gives activities a full-screen, non-cancelable dialog built from the activity_network layout
 * that follows the application's network LiveData. The dialog is shown when the value turns false
 * and dismissed when it turns true. setViewNoNetwork must run before showViewDisconnect or
 * hideViewDisconnect, since both use the dialog it creates.
 */
package vn.torderix.xworkerbee.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import vn.torderix.xworkerbee.R;
import vn.torderix.xworkerbee.common.CCApplication;
import vn.torderix.xworkerbee.fragment.NetworkDialog;

public abstract class BaseActivity extends AppCompatActivity {
    NetworkDialog mDialogNetworkDisconnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setViewNoNetwork() {
        View view = View.inflate(this, R.layout.activity_network, null);
        mDialogNetworkDisconnect = new NetworkDialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ConstraintLayout.LayoutParams constraintLayout = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialogNetworkDisconnect.addContentView(view, constraintLayout);

        // With this activity as owner, values arrive only while it is started, and the observer
        // detaches on destroy. Each value is cast to boolean, so it must be a non-null Boolean.
        CCApplication.getInstance().networkStateLiveData.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                boolean isAvailable = (boolean) o;
                if (isAvailable) {
                    hideViewDisconnect();
                } else {
                    showViewDisconnect();
                }
            }
        });
    }

    public void hideViewDisconnect() {
        // Both show and hide leave the dialog alone while the activity is finishing, and the
        // isShowing checks make repeated calls harmless.
        if (!this.isFinishing()) {
            if (mDialogNetworkDisconnect.isShowing()) {
                mDialogNetworkDisconnect.dismiss();
            }
        }
    }

    public void showViewDisconnect() {
        mDialogNetworkDisconnect.setCancelable(false);
        if (!this.isFinishing()) {
            if (!mDialogNetworkDisconnect.isShowing()) {
                mDialogNetworkDisconnect.show();
            }
        }
    }
}
