/*
 * Service connection for MainActivity whose connect and disconnect callbacks both do nothing.
 */
package com.obreto.ms.battle;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MainServiceConnection implements ServiceConnection {

	final MainActivity activity;

	MainServiceConnection(MainActivity owner) {
		this.activity = owner;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	public void onServiceDisconnected(ComponentName name) {
	}
}
