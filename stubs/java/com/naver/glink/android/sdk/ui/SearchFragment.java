// Part of the cafe SDK replacement (see Glink): searches the articles of one menu.
package com.naver.glink.android.sdk.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.ui.base.RefreshableFragment;

public class SearchFragment extends RefreshableFragment {
    private static final String ARG_MENU_ID = "menuId";

    private EditText queryView;

    public static SearchFragment newInstance(Menu menu) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MENU_ID, menu.getMenuId());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void addHeader(LinearLayout layout) {
        queryView = new EditText(getActivity());
        layout.addView(queryView);
        Button search = new Button(getActivity());
        search.setText(R.string.gl_search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        layout.addView(search);
    }

    /** Nothing is asked until a word is entered. */
    @Override
    protected void refresh() {
        String query = queryView.getText().toString().trim();
        if (!query.isEmpty()) {
            load(Requests.searchRequest(getArguments().getInt(ARG_MENU_ID), query), (Responses.ArticlesResponse response) -> response.articles);
        }
    }

    @Override
    protected void onItemClicked(Object item) {
        getTabsFragment().showArticle(((Responses.Article) item).articleId);
    }
}
