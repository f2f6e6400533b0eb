/*
 * Builds the guide's top list with one entry for each camera type found among the registered
 * units. onCreate collects each base unit's camera number from CameraSettings, asks RegionResolver
 * three independent questions about that array, and adds the front-door, outdoor and window
 * entries in that fixed order. The private GuideItemAdapter draws the entries and recycles row
 * views through a ViewHolder kept in each row's tag. Tapping an entry sets ViewManager to that
 * entry's screen id, the same state HdcamerasUsersGuideActivity switches on, and the Back key
 * moves to appController's back screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.usersguide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RegionResolver;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class HdcamerasUsersGuideTopActivity extends HdcamConnectBaseActivity implements AdapterView.OnItemClickListener {

    @Override
    public void verifyLink() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hdcameras_users_guide_top_2);
        CameraLogger.logTrace("HdcamerasActionBarGenerator generate.");
        ActionBarFactory bar = new ActionBarFactory();
        bar.createActionBar(this, ActionBarFactory.ActionBarScreen.USERS_GUIDE);

        RegionResolver resolver = new RegionResolver();
        CameraSettings settings = CameraSettings.getInstance();
        List<Integer> unitCameraNoList = new ArrayList<>();
        // One camera number per unit, in the order the units are returned, with duplicates kept.
        for (BaseUnitData unitData : ModelInterface.getInstance().getBaseInfos(true)) {
            unitCameraNoList.add(settings.getUnitCameraNo(unitData.getId()));
        }
        // Passing a zero-length array lets toArray allocate one of exactly the list's size.
        Integer[] cameras = unitCameraNoList.toArray(new Integer[0]);
        // Only camera types present among the registered units get a guide entry.
        List<GuideItemAdapter.GuideItem> listItems = new ArrayList<>();
        // Each check adds at most one entry, so units of several kinds give several entries, and
        // units matching no check give an empty list.
        if (resolver.isCameraUnitSaled(cameras)) {
            CameraLogger.logTrace("isCameraUnitSaled is true.");
            listItems.add(new GuideItemAdapter.GuideItem(ScreenId.HDCAMERAS_USERS_GUIDE_FRONT_DOOR, R.drawable.door, getString(R.string.hdcameras_font_door_camera)));
        }
        if (resolver.isRegularCameraUnitSaled(cameras)) {
            CameraLogger.logTrace("isRegularCameraUnitSaled is true.");
            listItems.add(new GuideItemAdapter.GuideItem(ScreenId.HDCAMERAS_USERS_GUIDE_OUTDOOR, R.drawable.outdoor, getString(R.string.hdcameras_outdoor_camera)));
        }
        if (resolver.isHdcameraWindowSaled(cameras)) {
            CameraLogger.logTrace("isHdcameraWindowSaled is true.");
            listItems.add(new GuideItemAdapter.GuideItem(ScreenId.HDCAMERAS_USERS_GUIDE_WINDOW_CAMERA, R.drawable.ic_window_camera, getString(R.string.hdcameras_device_window)));
        }

        CameraLogger.logTrace("set ListView. listItem size=" + listItems.size());

        ListView listView = (ListView) findViewById(R.id.list_view);
        // A transparent footer keeps overscroll from drawing a colored band below the last row.
        listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        BaseAdapter adapter = new GuideItemAdapter(this, listItems);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        CameraLogger.logTrace("onKeyUp.");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                CameraLogger.logTrace("KEYCODE_BACK.");
                // appController comes from the base activity; returning false leaves the event
                // unconsumed.
                appController.setView(appController.getBackScreen());
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        CameraLogger.logTrace("onItemClick. selected position=" + i);
        // Positions map straight onto listItems, because getItem indexes the list by position.
        ListView listView = (ListView) findViewById(R.id.list_view);
        ListAdapter adapter = listView.getAdapter();
        GuideItemAdapter.GuideItem item = (GuideItemAdapter.GuideItem)adapter.getItem(i);
        // getItem returns null for a position past the end, so such a tap causes no navigation.
        if(item != null)
        {
            ScreenId screenId = item.getKey();
            ViewManager.getInstance().setView(screenId);
        }
    }

    private static class GuideItemAdapter extends BaseAdapter{

        /**
         * An entry holds the screen to navigate to, a drawable resource id and the label text, all
         * fixed at construction.
         */
        private static class GuideItem {
            private ScreenId key;
            private int iconResId;
            private String label;

            public GuideItem(ScreenId key,int iconResId, String label) {
                this.key=key;
                this.iconResId=iconResId;
                this.label=label;
            }

            public ScreenId getKey(){return this.key;}
            public int getIconResId(){return this.iconResId;}
            public String getLabel(){return this.label;}

            /**
             * Caches a row's child views in its tag so recycled rows skip findViewById; key
             * mirrors the entry last bound to the row.
             */
            private static class ViewHolder {
                ScreenId key;
                ImageView icon;
                TextView nameView;
            }
        }

        /**
         * The constructor replaces this default with the caller's list, which is stored as passed,
         * not copied.
         */
        private List<GuideItem> items =new ArrayList<>();
        private LayoutInflater inflater;

        public GuideItemAdapter(Context context, List<GuideItem> items) {
            this.items = items;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Tests position >= size. Example: with 2 items, position 2 gives 2 < 3 and returns
            // null, while position 1 gives 2 < 2, which is false, and returns the item.
            if(this.items.size()<position+1)
            {
                CameraLogger.logTrace("getItem mListItems index of bound." +
                        "mListItems size=" + this.items.size()+ "position=" + position);
                return null;
            }
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CameraLogger.logTrace("getView.position=" + position);

            GuideItem.ViewHolder viewHolder;
            // A row is inflated only when none is offered for reuse; the tag set here is what the
            // else branch reads back.
            if (convertView == null) {
                CameraLogger.logTrace("convertView is null.");
                convertView = this.inflater.inflate(R.layout.hdcameras_users_guide_top_list_item_2, null);

                viewHolder = new GuideItem.ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.device_name);
                convertView.setTag(viewHolder);
            } else {
                CameraLogger.logTrace("convertView is not null.");
                // A recycled view was inflated by this adapter, so its tag is a ViewHolder.
                viewHolder = (GuideItem.ViewHolder) convertView.getTag();
            }

            GuideItem item = (GuideItem) getItem(position);

            // The null branch clears the icon and text so a recycled row does not keep the
            // previous entry's content.
            if (item != null) {
                viewHolder.key = item.getKey();
                viewHolder.icon.setImageResource(item.getIconResId());
                viewHolder.nameView.setText(item.getLabel());
            } else {
                CameraLogger.logTrace("empty item.");
                viewHolder.key = null;
                viewHolder.icon.setImageDrawable(null);
                viewHolder.nameView.setText(null);
            }

            CameraLogger.logTrace("return convertView.");

            return convertView;
        }
    }
}
