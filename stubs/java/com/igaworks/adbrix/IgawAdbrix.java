// Stand-in for IGAWorks' adbrix event calls (not served by any registry): events go to
// IgawCommon's log.
package com.igaworks.adbrix;

import com.igaworks.IgawCommon;

public class IgawAdbrix {

    public static void firstTimeExperience(String name) {
        IgawCommon.log("firstTimeExperience " + name);
    }

    public static void retention(String name, String param) {
        IgawCommon.log("retention " + name + " " + param);
    }

    public static void buy(String productId) {
        IgawCommon.log("buy " + productId);
    }
}
