/*
 * Interface the game implements to hear SDK events. Most events come as a pair: one method for
 * success and one with the suffix Fail, both given the same JSON text. A few methods take typed
 * arguments instead of JSON.
 */
package com.brareno.ui;

import com.brareno.core.model.SnsService;

/**
 * The game's listener of SDK events. Each method gets JSON text {"code":n,"value":...} unless its
 * parameters say otherwise.
 */
public interface PPDelegate {

    void onLogin(String response);

    void onLoginFail(String response);

    void onLogout(String response);

    void onLogoutFail(String response);

    void onViewClose(String response);

    void onProfileChange(String response);

    void onEvent(String response);

    void onReceiveNotification(String response);

    void onRequest(String response);

    void onRequestFail(String response);

    void onExportContacts(String response);

    void onExportContactsFail(String response);

    void onSendInvitation(String response);

    void onSendInvitationFail(String response);

    void onShareInvitation(String response);

    void onShareInvitationFail(String response);

    void onProfile(String response);

    void onProfileFail(String response);

    void onProfileAll(String response);

    void onProfileAllFail(String response);

    void onCheckDeviceContacts(String response);

    void onCheckDeviceContactsFail(String response);

    void onMemberApproved(String response);

    void onMemberApprovedFail(String response);

    void onPurchase(String response);

    void onPurchaseFail(String response);

    void onRetryPurchase(String response);

    /**
     * Takes no argument and is not paired with a Fail method.
     */
    void onRetryUnfinishedPurchaseStart();

    void onRetryUnfinishedPurchaseEnd();

    /**
     * Gets the count as a plain long, not as JSON.
     */
    void onUnfinishedPurchaseItemCount(long count);

    /**
     * Gets the service and the new connection state directly, not as JSON text.
     */
    void onSnsConnectStatusChanged(SnsService sns, boolean isConnected);

    void onPriceLocalization(String response);

    void onPriceLocalizationFail(String response);

    /**
     * A single method with no success counterpart.
     */
    void onViewError(String response);
}
