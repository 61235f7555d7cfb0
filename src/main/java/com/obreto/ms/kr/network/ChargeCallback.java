package com.obreto.ms.kr.network;

import com.obreto.ms.battle.GameView;
import com.brareno.core.PPCallback;

/**
 * Passes a successful charge result to GameView. Errors are ignored and nothing is shown.
 */
class ChargeCallback implements PPCallback {
   final LoginResponseHandler handler;

   ChargeCallback(LoginResponseHandler handler) {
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
