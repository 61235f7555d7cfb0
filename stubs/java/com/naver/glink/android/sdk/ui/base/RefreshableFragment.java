// Part of the cafe SDK replacement (see Glink): a cafe screen that lists what a cafe request
// answers. It loads when its view is made and again each time its tab is selected.
package com.naver.glink.android.sdk.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Request;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.listener.RequestListener;

import java.util.List;

public abstract class RefreshableFragment extends BaseFragment {

    protected interface Items<T> {
        List<?> of(T response);
    }

    protected ListView listView;
    protected ArrayAdapter<Object> adapter;
    protected TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.color.gl_content_bg);
        addHeader(layout);
        messageView = new TextView(getActivity());
        layout.addView(messageView);
        listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemClicked(adapter.getItem(position));
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    public void onTabSelected() {
        if (getView() != null) {
            refresh();
        }
    }

    public void onTabUnselected() {
    }

    protected void addHeader(LinearLayout layout) {
    }

    protected abstract void refresh();

    protected void onItemClicked(Object item) {
    }

    protected void onItemsShown() {
    }

    /** Runs the request; the items of its answer, or its error, replace what the list showed. */
    protected <T extends Response> void load(Request<T> request, final Items<T> items) {
        request.execute(getActivity(), new RequestListener<T>() {
            @Override
            public void onFinally(T response, VolleyError error) {
                adapter.clear();
                if (response != null && response.getError() == null) {
                    messageView.setText("");
                    adapter.addAll(items.of(response));
                    onItemsShown();
                } else {
                    messageView.setText(response != null ? response.getError().toString() : String.valueOf(error));
                }
            }
        });
    }
}
