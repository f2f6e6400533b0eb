/*
 * Binds a list of SettingItem objects to settings list rows, reusing inflated rows through a
 * ViewHolder stored as each row's tag. Each item supplies its text under the key main, a level
 * that widens the left margin by 10 dp per step, and a clickable flag that picks the text colour
 * and can strip the row's click handling. getItemId returns the item's indent value rather than
 * its position.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;

import java.util.List;
import java.util.Map;

/**
 * 設定画面で利用するSettingItemのためのadapter
 *
 */
public class SettingItemAdapter extends ArrayAdapter<SettingItemAdapter.SettingItem> {

    /** 表示するリスト */
    private List<SettingItem> items;
    /** LayoutInflater */
    private LayoutInflater inflater;

    /**
     * コンストラクタ。
     * @param context Context
     * @param resource Resource
     * @param objects 表示データ
     */
    public SettingItemAdapter(final Context context, final int resource,
            final List<SettingItem> objects) {
        super(context,resource,objects);
        // items is read by position in getItemId and getView.
        items = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 行ごとの表示設定を生成するためのクラス。
     *
     */
    public static class SettingItem {

        /** パラメータ */
        Map<String,String> values;

        /** リストの表示レベル */
        int level = 0;

        /** インデント値（getItemIdで返す値） */
        int indent = 0;

        /** 選択可否 */
        boolean enabled;

        /** クリック可否 */
        boolean clickable;

        /**
         * パラメータを取得する。
         * @return パラメータ
         */
        public Map<String, String> getValues() {
            return values;
        }
        /**
         * インデント値を設定する。
         * @param indent インデント
         */
        public void setIndent(final int indent) {
            this.indent = indent;
        }

        /**
         * 表示パラメータを設定する。
         * @param values パラメータ
         */
        public void setValues(final Map<String, String> values) {
            this.values = values;
        }

        /**
         * 選択可否を設定する。
         * @param enable 選択可否
         */
        public void setEnabled(final boolean enable) {
            this.enabled = enable;
        }

        /**
         * 行の表示レベルを取得する。
         * @return 行の表示レベル
         */
        public int getLevel() {
            return level;
        }

        /**
         * クリック可否を設定する。
         * @param clickable クリック可否
         */
        public void setClickable(final boolean clickable) {
            this.clickable = clickable;
        }

        /**
         * インデント値を取得する。
         * @return インデント
         */
        public int getIndent() {
            return indent;
        }

        /**
         * 行のクリック可否を取得する。
         * @return クリック可否
         */
        public boolean isClickable() {
            return clickable;
        }
    }

    /**
     * getViewで利用するホルダー。
     *
     */
    public static class ViewHolder {
        /** テキストレイアウト */
        LinearLayout textLayout;

        /** メインテキスト */
        TextView mainText;

        /** 選択（＞）アイコン */
        ImageView nextIcon;

        /** row leftマージン */
        int marginLeft;

        /** row topマージン */
        int marginTop;

        /** row bottomマージン */
        int marginBottom;
    };

    /**
     * dp値をpxに変換する。
     * @param dp dp値
     * @return px値
     */
    int dpToPx(final float dp) {
        float pixcelPerDP =
                getContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so the pixel count rounds to nearest. At density 1.33, 10 dp
        // gives 13.8 and becomes 13 px; at density 2.0 it becomes 20 px.
        return (int)(dp * pixcelPerDP + 0.5f);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(final int position) {
        // Every row counts as enabled for the list. A non-clickable row is only dimmed and loses
        // its click listener in getView.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(final int position) {
        // The id for a position is its indent, so items with equal indents share an id.
        return items.get(position).getIndent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        if (row == null) {
            // A row is inflated only when no recycled view is given, and its holder caches the
            // child views and the layout's original margins.
            row = inflater.inflate(R.layout.device_profiles_settings_row, parent, false);
            holder = new ViewHolder();
            holder.textLayout = (LinearLayout)row.findViewById(R.id.text_layout);
            holder.mainText = (TextView)row.findViewById(R.id.camera_settings_main_text);

            holder.nextIcon = (ImageView)row.findViewById(R.id.camera_settings_next_page);
            // 元の余白を保持する
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams)holder.textLayout.getLayoutParams();
            // Base margins are captured once at inflation, so the level offset below is added to
            // the original values each time instead of piling up on a recycled row.
            holder.marginLeft = params.leftMargin;
            holder.marginTop = params.topMargin;
            holder.marginBottom = params.bottomMargin;
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder)row.getTag();
        }
        SettingItem item = items.get(position);
        // The item's values must contain main; otherwise get returns null and toString throws
        // NullPointerException.
        String str = item.getValues().get("main").toString();
        holder.mainText.setText(str);
        holder.nextIcon.setVisibility(View.INVISIBLE);
        // For Level
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams)holder.textLayout.getLayoutParams();
        // The left margin grows by 10 dp per level, and top and bottom each get 10 dp extra. At
        // density 2.0 a level 2 row gets 40 px more left margin and 20 px more top and bottom.
        params.setMargins(holder.marginLeft + dpToPx(10.0f) * item.getLevel(),
                holder.marginTop + dpToPx(10.0f),
                params.rightMargin, holder.marginBottom
                + dpToPx(10.0f));
        holder.textLayout.setLayoutParams(params);

        int color;
        if (item.isClickable()) {
            color = row.getResources().getColor(R.color.hmdect_text_gray);
        }
        else {
            color = row.getResources().getColor(R.color.hmdect_text_disable);
            // A non-clickable row uses the disabled colour and loses clickability and its click
            // listener, while a clickable row only gets the normal grey colour.
            row.setClickable(false);
            row.setOnClickListener(null);
        }
        holder.mainText.setTextColor(color);
        return row;
    }

}
