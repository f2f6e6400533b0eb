/*
 * Builds the support menu screen and runs the action of whichever entry the user taps.
 * recordUserInteraction creates the menu items, each pairing an icon, a label and a MenuAction.
 * ItemAdapter renders them into the list, and onItemClick looks up the tapped item and runs its
 * action. Two actions open web pages from string resources. The others save the controller state
 * and then navigate to another screen. The camera installation guide entry is added only when the
 * settings report an unset or unknown access point, so the menu has either four or five entries.
 * The back key sends a BACK event to the controller.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.support;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Support screen.
 */
public class HdcamerasSupportActivity extends HdcamConnectBaseActivity implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener{

    private Activity activity;

    /**
     * A static nested adapter, so it holds no reference to the activity. It reads the items list
     * it is given in the constructor.
     */
    private static class ItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ListItem> items = new ArrayList<ListItem>();

        public ItemAdapter(final Context context, final List<ListItem> items2) {
            // Keeps a reference to the caller's list, replacing the empty list the field started
            // with.
            items = items2;
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return items.size();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(final int position) {
            // Guards the upper bound only. With 5 items, position 5 gives 5 < 6 and returns null,
            // while position 4 returns the last item.
            if(items.size() < position + 1) {
                CameraLogger.logTrace("getItem mListItems index of bound.mListItems size=" + items.size() + "position=" + position);
                return null;
            }else {
                return items.get(position);
            }
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(final int position) {
            // The row id is simply the position.
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            CameraLogger.logTrace("getView.position=" + position);
            ListItem.ViewHolder viewHolder;
            // A new row is inflated and its views are cached in a ViewHolder tag. A recycled row
            // reuses the cached views instead of looking them up again.
            if (convertView == null) {
                CameraLogger.logTrace("convertView is null.");
                convertView = inflater.inflate(R.layout.hdcameras_support_list_item_2, null);
                viewHolder = new ListItem.ViewHolder();
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.menu_icon);
                viewHolder.name = (TextView)convertView.findViewById(R.id.menu_name);
                convertView.setTag(viewHolder);
            } else {
                CameraLogger.logTrace("convertView is not null.");
                viewHolder = (ListItem.ViewHolder) convertView.getTag();
            }

            // For a null item, the row's action, icon and text are cleared so stale content from a
            // recycled row is not shown.
            final ListItem item = (ListItem) getItem(position);
            if (item != null) {
                viewHolder.action = item.action;
                viewHolder.icon.setImageResource(item.iconRes);
                viewHolder.name.setText(item.label);
                viewHolder.name.setEnabled(item.enabled);
            } else {
                CameraLogger.logTrace("empty item.");
                viewHolder.action = null;
                viewHolder.icon.setImageDrawable(null);
                viewHolder.name.setText(null);
            }
            CameraLogger.logTrace("return convertView.");
            return convertView;
        }

        /* (non-Javadoc)
         * @see android.widget.BaseAdapter#isEnabled(int)
         */
        @Override
        public boolean isEnabled(final int position) {
            // Reads the list directly, without getItem's bounds guard. ListView does not deliver
            // clicks for rows reported as disabled.
            return items.get(position).enabled;
        }

        private static class ListItem {
            private MenuAction action;
            private int iconRes;
            private String label;
            private boolean enabled;

            /**
             * The parameter named activity is the menu action. Every item starts enabled.
             */
            public ListItem(final MenuAction activity, final int iconRes, final String label) {
                this.action = activity;
                this.iconRes = iconRes;
                this.label = label;
                this.enabled = true;
            }

            /**
             * Stored as the row view's tag so getView can rebind recycled rows.
             */
            private static class ViewHolder {
                MenuAction action;
                ImageView icon;
                TextView name;
            }
        }
    }

    /**
     * An inner class, not static, so each anonymous action can call openUrl and reach
     * appController of this activity.
     */
    abstract class MenuAction {
        abstract void run();
    }

    @Override
    public void verifyLink() {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     *  Builds the menu items.
     * @return items
     */
    private List<ItemAdapter.ListItem> recordUserInteraction() {

        // The order of the add calls is the order of the rows on screen.
        final List<ItemAdapter.ListItem> items = new ArrayList<>();
        items.add(new ItemAdapter.ListItem(new MenuAction() {
            @Override
            void run() {
                openUrl(getResources().getString(R.string.hdcameras_users_guide_url));
            }
        }, R.drawable.users_guide, getString(R.string.hdcameras_users_guide)));

        items.add(new ItemAdapter.ListItem(new MenuAction() {
            @Override
            void run() {
                openUrl(getResources().getString(R.string.hdcameras_customer_support_url));
            }
        }, R.drawable.customer_support, getString(R.string.hdcameras_customer_support)));


        // The installation guide entry appears if either check is true, giving five entries. When
        // both are false, the menu has four.
        if( CameraSettings.getInstance().hasUnsetAccessPoint() || CameraSettings.getInstance().hasUnknownAccessPoint() ){
            items.add(new ItemAdapter.ListItem(new MenuAction() {
                @Override
                void run() {
                    // Every in-app entry saves the controller state before navigating to its
                    // screen.
                    appController.saveState();
                    appController.navigateTo(ScreenId.HDCAMERAS_USERS_GUIDE_TOP);
                }
            }, R.drawable.camera_installation, getString(R.string.hdcameras_camera_installation_removal_guide)));
        }


        items.add(new ItemAdapter.ListItem(new MenuAction() {
            @Override
            void run() {
                appController.saveState();
                appController.navigateTo(ScreenId.HDCAMERAS_INFORMATION);
            }
        }, R.drawable.system_info, getString(R.string.hdcameras_information)));

        items.add(new ItemAdapter.ListItem(new MenuAction() {
            @Override
            void run() {
                appController.saveState();
                appController.navigateTo(ScreenId.HDCAMERAS_PRIVACY_NOTICE);
            }
        }, R.drawable.privacy_notice, getString(R.string.hdcameras_privacy_notice)));
        CameraLogger.logTrace("set ListView. listItem size=" + items.size());

        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Same status bar handling as the privacy notice screen: transparent bar with dark icons
        // above API 22, otherwise only the translucent flag is cleared.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){ // > 5.1
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else{
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.hdcameras_support_2);
        new ActionBarFactory().createActionBar(this, ActionBarFactory.ActionBarScreen.SUPPORT);

        final ListView listView = (ListView)findViewById(R.id.list_view);
        listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        // The items are built once here, so a change to the access point settings shows only after
        // the activity is created again.
        listView.setAdapter(new ItemAdapter(this, recordUserInteraction()));
        listView.setOnItemClickListener(this);
        activity = this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CameraLogger.logTrace("onItemClick. selected position=" + position);
        // The list view is looked up by id again; it holds the same adapter set in onCreate.
        final ListView listView = (ListView)findViewById(R.id.list_view);

        final ItemAdapter.ListItem item = (ItemAdapter.ListItem) listView.getAdapter().getItem(position);
        // The action runs only for an existing, enabled item that has an action. A null from
        // getItem's bounds guard is skipped.
        if (item != null && item.enabled && item.action != null) {
            item.action.run();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CameraLogger.logTrace("onKeyUp.");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CameraLogger.logTrace("KEYCODE_BACK.");
            // Back is handed to the controller as a UI event. The method still returns false for
            // every key.
            appController.dispatchEvent(UiEvent.BACK);
        }
        return false;
    }
}
