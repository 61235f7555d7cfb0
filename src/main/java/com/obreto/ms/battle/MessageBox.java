package com.obreto.ms.battle;

/**
 * The UI manager under the name that the shop replies use (MessageBox.showMessage,
 * MessageBox.instance): it adds nothing to MessageDialog and is never made.
 */
public final class MessageBox extends MessageDialog {
    private MessageBox() {
        super(null);
    }
}
