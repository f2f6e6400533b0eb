/*
 * List adapter that shows each BaseDetailRowData as a row with a title, an info text and a check
 * mark that appears only for selected rows. getView inflates a row once, reuses the recycled view
 * after that, and reads each item through getItem.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseDetailRowData;

import java.util.List;

/*
    詳細情報リスト用アダプタ
    - アイテム対応クラスはBaseDetailRowData
    - 表示レイアウトはR.layout.row_base_detail
*/
public class BaseDetailAdapter extends BaseAdapter
{
    // コンテキスト
    private Context context;

    // 表示アイテム配列
    private List<BaseDetailRowData> items;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param items   表示アイテム
     */
    public BaseDetailAdapter(Context context, List<BaseDetailRowData> items)
    {
        this.context = context;
        // Keeps the caller's list by reference, so later changes to it show once the list view
        // redraws, and a null list makes getCount throw.
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id changes when items are inserted or removed.
        return position;
    }

    /**
     * リストの1行を設定.
     *
     * @param position    位置
     * @param convertView 再利用ビュー
     * @param parent      親ビュー
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_base_detail, null);
        }

        BaseDetailRowData data = (BaseDetailRowData) getItem(position);
        if (data == null)
        {
            // A null entry returns the view unbound, so a recycled row keeps the texts it showed
            // last.
            return convertView;
        }

        // レイアウト各項目を取得
        TextView name = (TextView) convertView.findViewById(R.id.row_base_detail_title);
        TextView detail = (TextView) convertView.findViewById(R.id.row_base_detail_info);
        ImageView checkmark = (ImageView) convertView.findViewById(R.id.row_base_detail_check);

        name.setText(data.getTitle());
        detail.setText(data.getInfo());
        // Uses GONE rather than INVISIBLE, so an unselected row keeps no space for the mark.
        checkmark.setVisibility(data.getSelected() ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
