// Part of the cafe SDK replacement (see Glink): the articles of the notice or event tab, or of one
// menu; a menu's list can be searched.
package com.naver.glink.android.sdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.base.RefreshableFragment;

public class ArticlesFragment extends RefreshableFragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_MENU_ID = "menuId";

    private Menu menu;

    public static ArticlesFragment newInstance(TabsFragment.Tab.Type type, int menuId) {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type.name());
        args.putInt(ARG_MENU_ID, menuId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setMenuId(int menuId) {
        getArguments().putInt(ARG_MENU_ID, menuId);
        if (getView() != null) {
            refresh();
        }
    }

    @Override
    protected void addHeader(LinearLayout layout) {
        if (TabsFragment.Tab.Type.valueOf(getArguments().getString(ARG_TYPE)) == TabsFragment.Tab.Type.MENU) {
            Button search = new Button(getActivity());
            search.setText(R.string.gl_search);
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menu != null) {
                        getTabsFragment().showSearch(menu);
                    }
                }
            });
            layout.addView(search);
        }
    }

    @Override
    protected void refresh() {
        String menuType = null;
        switch (TabsFragment.Tab.Type.valueOf(getArguments().getString(ARG_TYPE))) {
            case NOTICE:
                menuType = "notice";
                break;
            case EVENT:
                menuType = "event";
                break;
        }
        load(Requests.articlesRequest(menuType, getArguments().getInt(ARG_MENU_ID)), (Responses.ArticlesResponse response) -> {
            menu = response.menu;
            return response.articles;
        });
    }

    @Override
    protected void onItemClicked(Object item) {
        getTabsFragment().showArticle(((Responses.Article) item).articleId);
    }
}
