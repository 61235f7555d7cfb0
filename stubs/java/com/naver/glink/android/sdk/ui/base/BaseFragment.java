// Part of the cafe SDK replacement (see Glink): the base of the cafe's screens. A resumed screen
// receives the cafe's bus events.
package com.naver.glink.android.sdk.ui.base;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.naver.glink.android.sdk.GlinkActivity;
import com.naver.glink.android.sdk.ui.TabsFragment;
import com.naver.glink.android.sdk.util.BusProvider;

public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /** Hides the keyboard that a search may have left open. */
    public void resetViewState() {
        View view = getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected TabsFragment getTabsFragment() {
        return (TabsFragment) getFragmentManager().findFragmentByTag(GlinkActivity.TABS_FRAGMENT_TAG);
    }
}
