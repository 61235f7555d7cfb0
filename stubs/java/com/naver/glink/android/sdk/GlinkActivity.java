// Part of the cafe SDK replacement (see Glink): the activity that hosts TabsFragment. Back pops the
// cafe's own screens first, then closes the cafe.
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.naver.glink.android.sdk.ui.TabsFragment;

import java.lang.ref.WeakReference;

public class GlinkActivity extends Activity {
    public static final String EXTRA_START_TO = "com.naver.glink.EXTRA_START_TO";
    public static final String TABS_FRAGMENT_TAG = "com.naver.glink.TABS_FRAGMENT_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Glink.cafeActivity = new WeakReference<Activity>(this);
        if (savedInstanceState == null) {
            StartTo startTo = getIntent().getParcelableExtra(EXTRA_START_TO);
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, TabsFragment.newInstance(startTo), TABS_FRAGMENT_TAG).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            Glink.stop(this);
        }
    }
}
