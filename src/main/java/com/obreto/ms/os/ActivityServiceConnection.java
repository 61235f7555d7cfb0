/*
 * Holds the main activity and ignores both the connected and the disconnected callbacks, so
 * neither event reaches the activity.
 */
package com.obreto.ms.os;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ActivityServiceConnection implements ServiceConnection {
    final MainActivity activity;

    ActivityServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
