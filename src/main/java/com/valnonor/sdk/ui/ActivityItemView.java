/*
 * Builds one clickable row view per news entry when constructed, inflating a layout found by name
 * through MResource and setting its content text to the entry's title. Tapping a row starts
 * FloatWebActivity with that entry's URL and a fixed title. Callers take the finished rows from
 * getViews.
 */
package com.valnonor.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valnonor.sdk.domain.MainfragmentResult;
import com.valnonor.sdk.floatwindow.FloatWebActivity;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class ActivityItemView {

    private Activity activity;
    /**
     * Filled once by the constructor, in the same order as datas; later changes to datas do not
     * add or remove rows.
     */
    private List<View> views = new ArrayList<>();
    private List<MainfragmentResult.CBean.NewsBean> datas;
    public ActivityItemView(Activity activity, List<MainfragmentResult.CBean.NewsBean> datas) {
        this.activity = activity;
        this.datas = datas;
        initView();
    }

    private void initView() {
        for (int i = 0; i < datas.size(); i++) {
            views.add(addView(datas.get(i)));
        }
    }

    private View addView( final MainfragmentResult.CBean.NewsBean data) {
        View view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity, "layout", "main_activity_item"), null);
        ((TextView)view.findViewById(MResource.getIdByName(activity, "id", "content"))).setText(data.getPost_title());
        // The listener captures its own final data, so each row opens the URL of the entry it was
        // built from.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FloatWebActivity.class);
                intent.putExtra("url", data.getOpenurl());
                intent.putExtra("title", "活动");
                activity.startActivity(intent);
            }
        });

        return view;
    }

    public List<View> getViews() {
        return views;
    }
}
