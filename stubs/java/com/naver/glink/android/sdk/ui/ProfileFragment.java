// Part of the cafe SDK replacement (see Glink): the logged-in member's nickname and articles. The
// cafe API asks for the Naver login; a refused login is retried once by Request.
package com.naver.glink.android.sdk.ui;

import android.os.Bundle;

import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.ui.base.RefreshableFragment;
import com.naver.glink.android.sdk.util.LoginHelper;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends RefreshableFragment {
    private static final String ARG_LOGIN_FIRST = "loginFirst";

    /** loginFirst: log in before loading when nobody is logged in (the tabs ask for it themselves). */
    public static ProfileFragment newInstance(boolean loginFirst) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_LOGIN_FIRST, loginFirst);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void refresh() {
        if (getArguments().getBoolean(ARG_LOGIN_FIRST) && !LoginHelper.isLoggedIn(getActivity())) {
            LoginHelper.login(getActivity(), new OAuthLoginHandler() {
                @Override
                public void run(boolean success) {
                    if (success && getView() != null) {
                        refresh();
                    }
                }
            });
            return;
        }
        load(Requests.profileRequest(), (Responses.ProfileResponse response) -> {
            List<Object> items = new ArrayList<>();
            items.add(response.nickname);
            items.addAll(response.articles);
            return items;
        });
    }

    @Override
    protected void onItemClicked(Object item) {
        if (item instanceof Responses.Article) {
            getTabsFragment().showArticle(((Responses.Article) item).articleId);
        }
    }
}
