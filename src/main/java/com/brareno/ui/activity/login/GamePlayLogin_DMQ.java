package com.brareno.ui.activity.login;

/** GamePlayLogin against the _DMQ server's login. */
public class GamePlayLogin_DMQ extends GamePlayLogin {

	@Override
	boolean isDmq() {
		return true;
	}
}
