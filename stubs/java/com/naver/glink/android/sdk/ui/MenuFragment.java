// Part of the cafe SDK replacement (see Glink): the cafe's menus (boards); choosing one is posted
// on the bus, and TabsFragment opens its articles.
package com.naver.glink.android.sdk.ui;

import android.widget.ListView;

import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.base.RefreshableFragment;
import com.naver.glink.android.sdk.util.BusProvider;

public class MenuFragment extends RefreshableFragment {

    public static class MenuSelectedEvent {
        public final Menu menu;

        MenuSelectedEvent(Menu menu) {
            this.menu = menu;
        }
    }

    private int selectedMenuId = -1;

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    /** The menu shown as chosen in the list. */
    public void setSelectedMenuId(int menuId) {
        selectedMenuId = menuId;
        if (getView() != null) {
            onItemsShown();
        }
    }

    @Override
    protected void refresh() {
        load(Requests.menusRequest(), (Responses.MenusResponse response) -> response.menus);
    }

    @Override
    protected void onItemsShown() {
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Menu) adapter.getItem(i)).getMenuId() == selectedMenuId) {
                listView.setItemChecked(i, true);
            }
        }
    }

    @Override
    protected void onItemClicked(Object item) {
        Menu menu = (Menu) item;
        selectedMenuId = menu.getMenuId();
        BusProvider.getInstance().post(new MenuSelectedEvent(menu));
    }
}
