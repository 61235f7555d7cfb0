package com.obreto.ms.battle;

public final class PermissionNames {

    public static final class C2dMessagePermission {
        /**
         * Custom permission name for C2D messages, under the com.obreto.ms.kr prefix.
         */
        public static final String C2D_MESSAGE = "com.obreto.ms.kr.permission.C2D_MESSAGE";
    }
}
