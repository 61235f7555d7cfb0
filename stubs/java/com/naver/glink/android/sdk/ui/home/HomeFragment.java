// Part of the cafe SDK replacement (see Glink): the cafe's home tab, its latest articles.
package com.naver.glink.android.sdk.ui.home;

import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.ui.base.RefreshableFragment;

public class HomeFragment extends RefreshableFragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected void refresh() {
        load(Requests.articlesRequest(null, -1), (Responses.ArticlesResponse response) -> response.articles);
    }

    @Override
    protected void onItemClicked(Object item) {
        getTabsFragment().showArticle(((Responses.Article) item).articleId);
    }
}
