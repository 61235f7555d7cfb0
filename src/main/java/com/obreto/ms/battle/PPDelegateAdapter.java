/*
 * Receives SDK UI callbacks as JSON strings and acts on only a few. A closed view of kind 2 sets
 * viewCloseRequested and requests scene 1000, and completed or retried purchases go to
 * GameView.handleInAppResult. Every other callback, including a failed purchase, is ignored.
 */
package com.obreto.ms.battle;

import com.brareno.core.model.SnsService;
import com.brareno.ui.PPDelegate;

import org.json.JSONObject;

public class PPDelegateAdapter implements PPDelegate {

    public void onLogin(String response) {
    }

    public void onLoginFail(String response) {
    }

    public void onLogout(String response) {
    }

    public void onLogoutFail(String response) {
    }

    public void onViewClose(String response) {
        try {
            // Malformed JSON or a missing value or view_kind throws, and the catch ignores it, so
            // no state changes.
            JSONObject json = new JSONObject(response);
            // Kinds 0 and 1, and any unknown kind, fall through to break and do nothing.
            switch (json.getJSONObject("value").getInt("view_kind")) {
                case 0:
                case 1:
                default:
                    break;
                case 2:
                    GameView.viewCloseRequested = true;
                    GameView.requestScene(1000);
            }
        } catch (Exception ex) {
        }
    }

    public void onProfileChange(String response) {
    }

    public void onEvent(String response) {
    }

    public void onReceiveNotification(String response) {
    }

    public void onRequest(String response) {
    }

    public void onRequestFail(String response) {
    }

    public void onExportContacts(String response) {
    }

    public void onExportContactsFail(String response) {
    }

    public void onSendInvitation(String response) {
    }

    public void onSendInvitationFail(String response) {
    }

    public void onShareInvitation(String response) {
    }

    public void onShareInvitationFail(String response) {
    }

    public void onProfile(String response) {
    }

    public void onProfileFail(String response) {
    }

    public void onProfileAll(String response) {
    }

    public void onProfileAllFail(String response) {
    }

    public void onCheckDeviceContacts(String response) {
    }

    public void onCheckDeviceContactsFail(String response) {
    }

    public void onMemberApproved(String response) {
    }

    public void onMemberApprovedFail(String response) {
    }

    /**
     * Shares its handler with onRetryPurchase, so only the response text tells the two cases
     * apart.
     */
    public void onPurchase(String response) {
        GameView.handleInAppResult(response);
    }

    /**
     * A failed purchase is dropped without notifying the game.
     */
    public void onPurchaseFail(String response) {

    }

    public void onRetryPurchase(String response) {
        GameView.handleInAppResult(response);
    }

    public void onRetryUnfinishedPurchaseStart() {
    }

    public void onRetryUnfinishedPurchaseEnd() {
    }

    public void onUnfinishedPurchaseItemCount(long count) {
    }

    public void onSnsConnectStatusChanged(SnsService sns, boolean isConnected) {
    }

    public void onPriceLocalization(String response) {
    }

    public void onPriceLocalizationFail(String response) {
    }

    @Override
    public void onViewError(String response) {

    }
}
