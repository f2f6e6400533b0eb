/*
 * Pages a ViewPager across devices, with one ListView per device, each backed by its own
 * FanAdapter created up front in the constructor. The page count stays fixed at deviceCount.
 * getCurrentPage and setCurrentPage index the pages list by whatever activity.getCurrentPage()
 * returns, so that value must lie between 0 and deviceCount minus 1.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

public class SettingPagerAdapter extends PagerAdapter {
    private SettingDeviceFanInstallationTestActivity activity;
    private int count;
    private ArrayList<SettingDeviceFanInstallationTestActivity.FanAdapter> pages = new ArrayList<>();

    public SettingPagerAdapter(SettingDeviceFanInstallationTestActivity activity, int deviceCount) {
        super();
        this.activity = activity;
        // A deviceCount of 0 creates no adapters and leaves the pager empty.
        for(int loop = 0; loop < deviceCount; loop ++) {
            pages.add(new SettingDeviceFanInstallationTestActivity.FanAdapter(this.activity));
        }
        this.count = deviceCount;
    }

    public SettingDeviceFanInstallationTestActivity.FanAdapter getCurrentPage() {
        return pages.get(activity.getCurrentPage());
    }

    public void setCurrentPage(SettingDeviceFanInstallationTestActivity.FanAdapter newPage) {
        // Replaces the stored adapter at the current index and then notifies the pager.
        pages.set(activity.getCurrentPage(), newPage);
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The ListView itself is returned as the page key. That is why isViewFromObject compares
        // by identity and destroyItem casts the key back to a View.
        ListView listViewChildElectricity = new ListView(activity);
        listViewChildElectricity.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Turning off motion-event splitting keeps a second finger from being sent to another row.
        listViewChildElectricity.setMotionEventSplittingEnabled(false);
        listViewChildElectricity.setAdapter(pages.get(position));
        container.addView(listViewChildElectricity);
        return listViewChildElectricity;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
