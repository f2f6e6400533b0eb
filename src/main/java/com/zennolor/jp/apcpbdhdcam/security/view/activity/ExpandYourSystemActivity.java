/*
 * Lists products that can be added to the system, read from the asset expand_your_system.json.
 * onCreate clears the expand badge, picks an area code from settings according to the current
 * screen state, and hands the result of loadItems to ItemAdapter. loadItems takes the array for
 * that area and turns each object into an Item, resolving its text and image names to app
 * resources. It then sorts the items by the priority field that matches the current screen.
 * ItemAdapter fills one row per Item, adding a link when a URL exists and a marker for items
 * flagged new for the current screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.db.AREA_CODE;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpandYourSystemActivity extends HdcamConnectBaseActivity {

    private ListView listView;

    /**
     * Adapter over a fixed list, where a null list shows as empty. The activity is kept to inflate
     * rows and read strings.
     */
    private static class ItemAdapter extends BaseAdapter {

        private Activity activity;

        private List<Item> items;

        public ItemAdapter(final Activity activity, final List<Item> items) {
            this.activity = activity;
            this.items = items;
        }

        /**
         * With a non-null list the position must be in range; with a null list it returns null.
         */
        public Item getItemAt(final int position) {
            return (items == null) ? null : items.get(position);
        }

        @Override
        public int getCount() {
            return (items == null) ? 0 : items.size();
        }

        @Override
        public Object getItem(final int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Rows are recycled, so every field below is set on both branches to clear values left
            // by an earlier item.
            final View view = (convertView == null) ?
                    activity.getLayoutInflater().inflate(R.layout.row_expand_your_system, parent, false) : convertView;

            final ImageView image = (ImageView) view.findViewById(R.id.image);
            final TextView type = (TextView) view.findViewById(R.id.type);
            final TextView genre = (TextView) view.findViewById(R.id.genre);
            final TextView description = (TextView) view.findViewById(R.id.description);
            final TextView more = (TextView) view.findViewById(R.id.more);

            final Item item = getItemAt(position);

            image.setImageResource(item.imageRes);
            type.setText(item.code);
            genre.setText(item.title);
            description.setText(item.description);

            // The URL is wrapped in an anchor whose text is the more_with_dots string, and
            // LinkMovementMethod makes it tappable. A null or empty URL hides the link instead.
            if (!TextUtils.isEmpty(item.url)) {
                final Spanned link = Html.fromHtml("<a href=\"" + item.url + "\">" + activity.getString(R.string.more_with_dots) + "</a>");

                more.setMovementMethod(LinkMovementMethod.getInstance());
                more.setText(link);
                more.setVisibility(View.VISIBLE);
            } else {
                more.setText(null);
                more.setVisibility(View.GONE);
            }

            final ImageView newItem = (ImageView) view.findViewById(R.id.new_item);
            // Each screen has its own new flag, and an item shows the marker only if it is flagged
            // new for the screen it was loaded under. INVISIBLE still reserves the marker's space.
            if ((item.system == ScreenId.EXPAND_YOUR_SYSTEM && item.hubNew)
                    || (item.system == ScreenId.HDCAM_EXPAND_YOUR_SYSTEM && item.hdcamNew)) {
                newItem.setVisibility(View.VISIBLE);
            } else {
                newItem.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

    /**
     * One product row. system records the screen the list was loaded under and decides which
     * priority orders it; equals and hashCode cover the same fields, so the two stay consistent.
     */
    private static class Item implements Comparable {

        public int hdcamPriority;
        public int hubPriority;
        public int imageRes;
        public String code;
        public String title;
        public String description;
        public String url;
        /**
         * Replaced in loadItems by the current screen state.
         */
        public ScreenId system = ScreenId.EXPAND_YOUR_SYSTEM;
        public boolean hubNew;
        public boolean hdcamNew;

        @Override
        public boolean equals(final Object o) {
            if (o == null) {
                return false;
            }
            if (this == o) {
                return true;
            }
            if (getClass() != o.getClass()) {
                return false;
            }
            final Item other = (Item) o;
            if (imageRes != other.imageRes) {
                return false;
            }
            if (hdcamPriority != other.hdcamPriority) {
                return false;
            }
            if (hubPriority != other.hubPriority) {
                return false;
            }
            if (hubNew != other.hubNew) {
                return false;
            }
            if (hdcamNew != other.hdcamNew) {
                return false;
            }
            if (code == null ? other.code != null : !code.equals(other.code)) {
                return false;
            }
            if (title == null ? other.title != null : !title.equals(other.title)) {
                return false;
            }
            if (description == null ? other.description != null : !description.equals(other.description)) {
                return false;
            }
            if (url == null ? other.url != null : !url.equals(other.url)) {
                return false;
            }
            if (system != other.system) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = imageRes;
            result = 31 * result + (code != null ? code.hashCode() : 0);
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + (description != null ? description.hashCode() : 0);
            result = 31 * result + (url != null ? url.hashCode() : 0);
            result = 31 * result + hdcamPriority;
            result = 31 * result + hubPriority;
            result = 31 * result + (system != null ? system.hashCode() : 0);
            result = 31 * result + (hubNew ? 1 : 0);
            result = 31 * result + (hdcamNew ? 1 : 0);

            return result;
        }

        /**
         * Orders items ascending by the priority for this item's screen: hubPriority on
         * EXPAND_YOUR_SYSTEM and hdcamPriority otherwise. With hubPriority 3 against 1 it returns
         * 2, so this item sorts after the other. A null other counts as smaller.
         */
        public int comparePriority(Item other) {
            if (other == null) {
                return 1;
            }

            if (system == ScreenId.EXPAND_YOUR_SYSTEM) {
                final int first = hubPriority;
                final int second = other.hubPriority;
                return first - second;
            } else {
                final int first = hdcamPriority;
                final int second = other.hdcamPriority;
                return first - second;
            }
        }

        @Override
        public int compareTo(Object another) {
            // The argument is cast to Item, so comparing with any other type throws
            // ClassCastException.
            return comparePriority((Item) another);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The badge flag is stored as false each time this screen is created.
        appSettings.saveExpandBadge(false);

        // Set content view.
        setContentView(R.layout.expand_your_system);

        // Set title.
        setGrayTitleBar(R.string.expand_your_system);

        this.listView = (ListView) findViewById(android.R.id.list);

        int currentAreaCode = AREA_CODE.USA.getCode();
        // The EXPAND_YOUR_SYSTEM screen uses the area code from settings; any other screen state
        // uses the forwarding place.
        if (appController.getScreenState() == ScreenId.EXPAND_YOUR_SYSTEM) {
            currentAreaCode = appSettings.getAreaCode();
        } else {
            currentAreaCode = appSettings.getForwardingPlace();
        }

        AREA_CODE areaCode = null;
        // The numeric code is matched against every AREA_CODE. With no match, areaCode stays null
        // and loadItems returns null, which the adapter shows as an empty list.
        for (final AREA_CODE code : AREA_CODE.values()) {
            if (code.getCode() == currentAreaCode) {
                areaCode = code;
                break;
            }
        }

        final ItemAdapter adapter = new ItemAdapter(this, loadItems(areaCode));
        this.listView.setAdapter(adapter);
    }

    private List<Item> loadItems(final AREA_CODE areaCode) {
        if (areaCode == null) {
            return null;
        }

        final JSONArray jsonArray = loadItemsJson(areaCode);

        final List<Item> items = new ArrayList<Item>();
        // A malformed entry is printed and skipped, and the remaining entries still load.
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            try {
                final JSONObject jsonObject = jsonArray.getJSONObject(i);

                final Item item = new Item();
                // optString gives an empty string for a missing key, and getStringResource then
                // returns null for it.
                item.code = jsonObject.optString("code");
                item.imageRes = getDrawableResource(jsonObject.optString("image"));
                item.title = getStringResource(jsonObject.optString("name"));
                // URLs that start with expand_your_system_ are string resource names and are
                // resolved; any other value is the link itself. A missing url becomes an empty
                // string, which hides the link.
                if (jsonObject.optString("url").startsWith("expand_your_system_")) {
                    item.url = getStringResource(jsonObject.optString("url"));
                } else {
                    item.url = jsonObject.optString("url");
                }
                item.description = getStringResource(jsonObject.optString("description"));
                // optInt gives 0 for a missing key, so such an item sorts with priority 0.
                item.hdcamPriority = jsonObject.optInt("hdcamPriority");
                item.hubPriority = jsonObject.optInt("hubPriority");
                // Every item gets the same screen state, so the sort compares a single priority
                // field across the whole list.
                item.system = appController.getScreenState();
                item.hubNew = jsonObject.optBoolean("isHubNew", false);
                item.hdcamNew = jsonObject.optBoolean("isHdcamNew", false);
                items.add(item);
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        Collections.sort(items);

        return items;
    }

    /**
     * The asset is one JSON object keyed by areaCode.toString(). A missing key or unparsable text
     * throws JSONException, which is printed and yields an empty array.
     */
    private JSONArray loadItemsJson(final AREA_CODE areaCode) {
        if (areaCode == null) {
            return new JSONArray();
        }

        try {
            final String jsonText = readAssetText("expand_your_system.json");
            final JSONObject jsonObject = new JSONObject(jsonText);
            return jsonObject.getJSONArray(areaCode.toString());
        } catch (final JSONException e) {
            e.printStackTrace();
        }

        return new JSONArray();
    }

    private String getStringResource(final String resourceName) {
        if (resourceName == null) {
            return null;
        }

        final Resources resources = getResources();

        try {
            // getIdentifier returns 0 for an unknown name and getString(0) throws
            // NotFoundException, so an unknown or empty name yields null.
            return resources.getString(resources.getIdentifier(resourceName, "string", getPackageName()));
        } catch (final Resources.NotFoundException e) {
            return null;
        }
    }

    private int getDrawableResource(final String resourceName) {
        if (resourceName == null || resourceName.length() == 0) {
            return 0;
        }

        final Resources resources = getResources();

        try {
            // getIdentifier returns 0 when no drawable has this name, so an unknown name gives 0
            // just like an empty one.
            return resources.getIdentifier(resourceName, "drawable", getPackageName());
        } catch (final Resources.NotFoundException e) {
            return 0;
        }
    }

    @Override
    public void verifyLink() {
        // nop
    }
}
