/*
 * Reacts to the result of a logout request: success ends the game session through
 * GameView.endSession, and failure shows an error dialog worded in the current language.
 */
package com.obreto.ms.kr.ui;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.brareno.core.PPCallback;

class LogoutCallback implements PPCallback {
    
    final PopupScreen popupScreen;

    LogoutCallback(PopupScreen popupScreen) {
        this.popupScreen = popupScreen;
    }

    @Override
    public void onSuccess(String str) {
        GameView.endSession();
    }

    @Override
    public void onError(String error_message) {
        // Only the language values CODE_0 and CODE_1 have a case, so any other value of
        // GameView.language leaves the switch without showing a dialog.
        switch (GameView.language) {
            case MessageTable.CODE_0:
            	MessageDialog.show("로그아웃 할 수 없습니다.", MessageTable.CODE_1);
                break;
            case MessageTable.CODE_1:
            	MessageDialog.show("Unable to logout.", MessageTable.CODE_1);
                break;
        }
    }
}
