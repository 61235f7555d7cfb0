package com.obreto.ms.kr.network;

import com.obreto.ms.battle.GameView;
import com.brareno.core.PPCallback;

/**
 * Passes a successful restore result to GameView. Errors are ignored and nothing is shown.
 */
class RestoreCallback implements PPCallback {
   final LoginResponseHandler handler;

   RestoreCallback(LoginResponseHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onError(String message) {
   }

   @Override
   public void onSuccess(String result) {
      GameView.handleInAppResult(result);
   }
}
