/*
 * Supplies a ViewPager with fragments from a list the caller passes in, using each fragment's list
 * index as its page position.
 */
package com.telterix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 类描述： 适配多个fragment ,第二个参数必须是fragment的子类
 */
public class ViewPageFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public ViewPageFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every current page as gone on
        // notifyDataSetChanged, so it asks the adapter for its items again.
        return POSITION_NONE; // 返回刷新
    }
}
