/*
 * Handles the login result: success ends the GameView session, and an error shows a dialog picked
 * by GameView.language, so a language other than 0 or 1 shows nothing.
 */
package com.obreto.ms.kr.network;

import com.obreto.ms.battle.GameView;
import com.obreto.ms.battle.MessageDialog;
import com.brareno.core.PPCallback;

class LoginCallback implements PPCallback {
   final LoginResponseHandler handler;

   LoginCallback(LoginResponseHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onSuccess(String result) {
      GameView.endSession();
   }

   @Override
   public void onError(String message) {
      switch(GameView.language) {
      case 0:
         MessageDialog.show(StringResources.get("NR_LoginProcess.292"), 1);
         break;
      case 1:
         MessageDialog.show(StringResources.get("NR_LoginProcess.293"), 1);
      }

   }
}
