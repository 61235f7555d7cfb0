package com.brareno.core.internal.model;

import java.util.ArrayList;

/**
 * The signup answer: the apps the new account already owns (for a merge).
 */
public class RegisterResult {

    private ArrayList<App> apps;

    public ArrayList<App> getApps() {
        return apps;
    }
}
