package com.brareno.core.internal.model;

/**
 * Answer of the push token registration: whether the member allows pushes.
 */
public class RegisterTokenResult {

    private boolean c2dmNotificationYn;

    public boolean isC2dmNotificationYn() {
        return c2dmNotificationYn;
    }

    @Override
    public String toString() {
        return "RegisterTokenResult [c2dmNotificationYn=" + c2dmNotificationYn + "]";
    }
}
