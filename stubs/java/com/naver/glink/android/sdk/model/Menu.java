// Part of the cafe SDK replacement (see Glink): a cafe board (menu).
package com.naver.glink.android.sdk.model;

public class Menu extends BaseModel {
    public int menuId;
    public String menuName;

    public int getMenuId() {
        return menuId;
    }

    @Override
    public String toString() {
        return menuName;
    }
}
