package com.brareno.ui.internal;

import com.brareno.core.PPCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's callbacks that wait for a screen or a flow to end, one slot per kind. A slot holds
 * one callback; a call that finds its slot in use is ignored by its caller.
 */
public class CallbackManager {

    public static final String LOGIN = "LOGIN";
    public static final String LOGOUT = "LOGOUT";
    public static final String SNS_OAUTH = "SNS_OAUTH";
    public static final String CHECK_TERM_AND_POLICY = "CHECK_TERM_AND_POLICY";
    public static final String OPEN_PROFILE = "OPEN_PROFILE";
    public static final String SEND_INVITATION = "SEND_INVITATION";
    public static final String SHARE_INVITATION = "SHARE_INVITATION";

    private static final Map<String, PPCallback> SLOTS = new HashMap<String, PPCallback>();

    public static synchronized boolean inUse(String slot) {
        return SLOTS.containsKey(slot);
    }

    public static synchronized void put(String slot, PPCallback callback) {
        SLOTS.put(slot, callback);
    }

    /** Takes the slot's callback out and frees the slot; null when it is empty. */
    public static synchronized PPCallback takeIfExists(String slot) {
        return SLOTS.remove(slot);
    }

    public static PPCallback getAndRemove(String slot) {
        return takeIfExists(slot);
    }
}
