// Part of the cafe SDK replacement (see Glink): one article.
package com.naver.glink.android.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Requests;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.ui.base.BaseFragment;

public class ArticleFragment extends BaseFragment {
    private static final String ARG_ARTICLE_ID = "articleId";

    private TextView textView;

    public static ArticleFragment newInstance(int articleId) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ARTICLE_ID, articleId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setBackgroundResource(R.color.gl_content_bg);
        textView = new TextView(getActivity());
        scrollView.addView(textView);
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Requests.articleRequest(getArguments().getInt(ARG_ARTICLE_ID)).execute(getActivity(), new RequestListener<Responses.ArticleResponse>() {
            @Override
            public void onFinally(Responses.ArticleResponse response, VolleyError error) {
                if (response != null && response.getError() == null) {
                    textView.setText(response.article.subject + "\n" + response.article.writer + "\n\n" + response.article.content);
                } else {
                    textView.setText(response != null ? response.getError().toString() : String.valueOf(error));
                }
            }
        });
    }
}
