/*
 * Builds a three-page tab screen: the layout and every child view are looked up by resource name
 * through MResource, three child fragments go into a ViewPager, and three TextView labels with
 * three indicator views act as tabs. Page 0 pairs with gift_text and view1, page 1 with djq_text
 * and view2, and page 2 with gifttop3 and view3. Tapping a label moves the pager. Any page
 * selection, by swipe or by tap, paints the matching label orange, greys the other two and shows
 * only that label's indicator. All views are found in init, which needs fragmentview to be
 * inflated first.
 */
package com.valnonor.sdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener itself, so the three tab labels share one onClick that tells them
 * apart by view id.
 */
public class WelfareFragment extends Fragment implements View.OnClickListener{
    /**
     * The order of this list fixes the page indexes that onPageSelected and onClick hard-code, so
     * reordering the adds in init means changing those branches too.
     */
    private List<Fragment> mFragments;
    private FragmentPagerAdapter adapter;
    private ViewPager wel_viewpager;
    private TextView gift_text, djq_text;
    private View fragmentview,  view1, view2,view3;
    private TextView gifttop3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout id is resolved at runtime from its name, and attachToRoot is false because
        // the fragment framework adds the returned view to the container itself.
        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_welfare"), container, false);
        // init reads children of fragmentview, so it must run after the inflate above and before
        // the view is returned.
        init();
        return fragmentview;
    }

    private void init() {
        view1 = fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "view1"));
        view2 = fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "view2"));
        view3 = fragmentview.findViewById(MResource.getIdByName(getActivity(),"id","view3"));
        gifttop3 = (TextView)fragmentview.findViewById(MResource.getIdByName(getActivity(),"id","gifttop3"));
        gifttop3.setOnClickListener(this);
        gift_text = (TextView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "gift_text"));
        djq_text = (TextView) fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "djq_text"));
        gift_text.setOnClickListener(this);
        djq_text.setOnClickListener(this);
        // A new list and new child fragments are made each time the view is created, and the
        // adapter below hands these same instances to the pager.
        mFragments = new ArrayList<>();
        wel_viewpager = fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "wel_viewpager"));
        mFragments.add(new Gift1fragment());
        mFragments.add(new Gift2Fragment());
        mFragments.add(new Gift3Fragment());
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // hosting activity; getCount follows the list size, which is 3 here.
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return mFragments.get(i);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

        };
        wel_viewpager.setAdapter(adapter);
        // A limit of 3 covers all three pages, so no child fragment has its view torn down while
        // the user moves between tabs.
        wel_viewpager.setOffscreenPageLimit(3);
        // Only onPageSelected acts, and the scroll callbacks stay empty. The branch for the new
        // index restyles the tabs the same way onClick does, so swiping keeps the labels and
        // indicators in step.
        wel_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 2) {
                    wel_viewpager.setCurrentItem(2);
                    gifttop3.setTextColor(Color.parseColor("#FF6905"));
                    gift_text.setTextColor(Color.parseColor("#666666"));
                    djq_text.setTextColor(Color.parseColor("#666666"));
                    view3.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                }
                if (i == 0) {
                    djq_text.setTextColor(Color.parseColor("#666666"));
                    gift_text.setTextColor(Color.parseColor("#FF6905"));
                    gifttop3.setTextColor(Color.parseColor("#666666"));
                    wel_viewpager.setCurrentItem(0);
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                }
                if (i == 1) {
                    djq_text.setTextColor(Color.parseColor("#FF6905"));
                    gift_text.setTextColor(Color.parseColor("#666666"));
                    gifttop3.setTextColor(Color.parseColor("#666666"));
                    wel_viewpager.setCurrentItem(1);
                    view2.setVisibility(View.VISIBLE);
                    view1.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The ids come from the same layout, so at most one branch matches. Each branch moves the
        // pager and restyles directly; if the page changes, onPageSelected then applies the same
        // styling again with the same result.
        if (view.getId() == gifttop3.getId()){
            wel_viewpager.setCurrentItem(2);
            gifttop3.setTextColor(Color.parseColor("#FF6905"));
            gift_text.setTextColor(Color.parseColor("#666666"));
            djq_text.setTextColor(Color.parseColor("#666666"));
            view3.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }
        if (view.getId() == gift_text.getId()){
            djq_text.setTextColor(Color.parseColor("#666666"));
            gift_text.setTextColor(Color.parseColor("#FF6905"));
            gifttop3.setTextColor(Color.parseColor("#666666"));
            wel_viewpager.setCurrentItem(0);
            view1.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        }
        if (djq_text.getId() == view.getId()){
            djq_text.setTextColor(Color.parseColor("#FF6905"));
            gift_text.setTextColor(Color.parseColor("#666666"));
            gifttop3.setTextColor(Color.parseColor("#666666"));
            wel_viewpager.setCurrentItem(1);
            view2.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        }
    }
}
