/*
 * Renders NodeItem entries as "title : value" rows, choosing between a single-line layout and a
 * two-column layout. The single line is used when only the title or only the value is non-empty,
 * the two-column layout when both are set, and everything is hidden when both are empty. The
 * constructor inflates one template row only to read its padding. Each bind then writes that
 * padding back, doubling the left side for indented items, so recycled rows never keep the padding
 * of a previous item. Clickability comes from the item's enabled flag, while the grey text colour
 * comes from the separate disabled flag.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.view.activity.camera.hdcam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;

import java.util.List;

@SuppressLint("InflateParams")
public class HdCamNodeAdapter extends ArrayAdapter<HdCamNodeAdapter.NodeItem> {

    /**
     * Fetched once from the context's LAYOUT_INFLATER_SERVICE and reused for the template row and
     * every new row.
     */
    private LayoutInflater inflater;

    /**
     * These line padding values store line padding values
     * in the default HNC800 node row ("title: value").
     * <p/>
     * These values will be reused to set padding of a node row.
     * <p/>
     * For an indented item, the actual left padding
     * will be 2*linePadding
     * <p/>
     * Initialized in constructor.
     */
    private int line1Left, line1Right, line1Top, line1Bottom;
    private int line2Left, line2Right, line2Top, line2Bottom;

    /**
     * Initialize node row paddings.
     */
    @SuppressLint("InflateParams")
    public HdCamNodeAdapter(Context context, List<NodeItem> nodeItemList) {
        // The resource id is 0 because getView is overridden and inflates its own row layout;
        // ArrayAdapter's default view creation is not used.
        super(context, 0, nodeItemList);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This row is never shown; it is inflated with no parent only so the padding defined for
        // both line layouts can be read.
        View defaultNodeRow = inflater.inflate(R.layout.hnc800_row_hd_cam_node, null);

        LinearLayout line1Layout = (LinearLayout) defaultNodeRow.findViewById(R.id.line1_layout_hd_cam_node);
        this.line1Left = line1Layout.getPaddingLeft();
        this.line1Right = line1Layout.getPaddingRight();
        this.line1Top = line1Layout.getPaddingTop();
        this.line1Bottom = line1Layout.getPaddingBottom();

        LinearLayout line2Layout = (LinearLayout) defaultNodeRow.findViewById(R.id.line2_layout_hd_cam_node);
        this.line2Left = line2Layout.getPaddingLeft();
        this.line2Right = line2Layout.getPaddingRight();
        this.line2Top = line2Layout.getPaddingTop();
        this.line2Bottom = line2Layout.getPaddingBottom();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NodeItem item = getItem(position);

        View rowView;

        // A new row caches its child views in a NodeHolder kept as the view tag; a recycled row
        // already carries one, which is read below.
        if (null == convertView) {
            rowView = inflater.inflate(R.layout.hnc800_row_hd_cam_node, null);

            NodeHolder holder = new NodeHolder();

            holder.line1Layout = (LinearLayout) rowView.findViewById(R.id.line1_layout_hd_cam_node);
            holder.line2Layout = (LinearLayout) rowView.findViewById(R.id.line2_layout_hd_cam_node);
            holder.line1Text = (TextView) rowView.findViewById(R.id.line1_text_hd_cam_node);
            holder.firstText = (TextView) rowView.findViewById(R.id.first_text_hd_cam_node);
            holder.secondText = (TextView) rowView.findViewById(R.id.second_text_hd_cam_node);
            holder.rowView = rowView.findViewById(R.id.view_hd_cam_node);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
        }

        NodeHolder holder = (NodeHolder) rowView.getTag();

        // title and value start as null in NodeItem and must be set before binding, because the
        // checks below call equals on both. A title such as "Name" is shown as "Name :".
        String title = item.title + " :";
        String value = item.value;

        // Both empty: the row's content views are hidden.
        if (item.title.equals("") && item.value.equals("")) {
            holder.line1Layout.setVisibility(View.GONE);
            holder.line2Layout.setVisibility(View.GONE);
            holder.rowView.setVisibility(View.GONE);
        } else if (item.title.equals("") && !item.value.equals("")) {
            holder.line1Layout.setVisibility(View.VISIBLE);
            holder.line2Layout.setVisibility(View.GONE);
            holder.line1Text.setText(value);
        } else if (item.value.equals("") && !item.title.equals("")) {
            holder.line1Layout.setVisibility(View.VISIBLE);
            holder.line2Layout.setVisibility(View.GONE);
            holder.line1Text.setText(title);
        } else {
            holder.line1Layout.setVisibility(View.GONE);
            holder.line2Layout.setVisibility(View.VISIBLE);

            holder.firstText.setText(title);
            holder.secondText.setText(value);
        }

        // An indented item doubles the template's left padding, for example 16 px becomes 32 px;
        // top, right and bottom stay as in the template.
        if (item.indented) {
            holder.line1Layout.setPadding(
                    2 * line1Left,
                    line1Top,
                    line1Right,
                    line1Bottom
            );

            holder.line2Layout.setPadding(
                    2 * line2Left,
                    line2Top,
                    line2Right,
                    line2Bottom
            );
        } else {
            // Restores the template padding, which is needed because a recycled row may have been
            // indented for an earlier item.
            holder.line1Layout.setPadding(
                    line1Left,
                    line1Top,
                    line1Right,
                    line1Bottom
            );

            holder.line2Layout.setPadding(
                    line2Left,
                    line2Top,
                    line2Right,
                    line2Bottom
            );
        }

        // The colour depends only on disabled, not on enabled, and is applied to all three text
        // views whichever layout is visible.
        int color = item.disabled ? MyApplication.getInstance().getResources().getColor(
                R.color.hmdect_text_disable) : MyApplication.getInstance().getResources().getColor(
                R.color.hmdect_text_gray);

        holder.line1Text.setTextColor(color);
        holder.firstText.setTextColor(color);
        holder.secondText.setTextColor(color);

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The list asks this per position; an item with enabled false cannot be clicked, whatever
        // its disabled colour.
        return getItem(position).enabled;
    }

    public static class NodeItem {

        public String title = null;

        public String value = null;

        public boolean indented = false;

        public boolean enabled = true;

        public boolean disabled = false;
    }

    public static class NodeHolder {
        LinearLayout line1Layout;
        LinearLayout line2Layout;
        TextView line1Text;
        TextView firstText;
        TextView secondText;
        View rowView;
    }
}
