// Part of the cafe SDK replacement (see Glink): the cafe's one otto event bus (main thread).
package com.naver.glink.android.sdk.util;

import com.squareup.otto.Bus;

public class BusProvider {
    private static final Bus bus = new Bus();

    public static Bus getInstance() {
        return bus;
    }
}
