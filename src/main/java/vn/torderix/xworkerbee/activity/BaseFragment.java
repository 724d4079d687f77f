/*
 * Forces subclasses to implement handlerNetworkState and calls it from onActivityCreated, after
 * the host activity has been created, each time that callback runs.
 */
package vn.torderix.xworkerbee.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Package : vn.torderix.xworkerbee.activity
 * Class   : BaseFragment
 * Desc    : Handler network change
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handlerNetworkState();
    }

    protected abstract void handlerNetworkState();
}
