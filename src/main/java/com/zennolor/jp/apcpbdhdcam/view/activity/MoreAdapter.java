/*
 * Builds the rows of the "..." dialog list: a TAM row with id 0, shown only when the model reports
 * the TAM function as 1, and a contacts row with id 1. Each row shows an icon and a label. Rows
 * are told apart by item id rather than position, because dropping the TAM row moves the contacts
 * row to position 0. The contacts row is greyed and blocks taps while options are disabled, and
 * setOptionsEnabled switches that.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.Log;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 「...」表示アダプタークラス
 */
public class MoreAdapter extends BaseAdapter {
	/**
	 * ...ダイアログに表示する項目
	 */
	private class MoreItem {
		/**
		 * Stable identifier returned by getItemId; getView and isEnabled use it to pick row
		 * behaviour.
		 */
		private int id;
		private int iconRes;
		private String label;

		public MoreItem(int id, int iconRes, String label) {
			super();

			this.id = id;
			this.iconRes = iconRes;
			this.label = label;
		}

		public int getId() {
			return id;
		}

		public int getIconRes() {
			return iconRes;
		}

		public String getLabel() {
			return label;
		}
	}

	/**
	 * コンテキスト
	 */
	private Context context;

	/**
	 * ...ダイアログに表示する項目リスト
	 */
	private List<MoreItem> items;
	
	/**
	 * オプション項目が有効か否か
	 */
	private boolean optionsEnabled = false;
	
	/////////////////////////////////////////////////////////////////////
	/**
	 * アイテムが利用可能かどうか
	 * 
	 * @param position
	 * @return
	 */
	private boolean isItemAvailable(int position) {
		// TAM機能の有無で判定
		if(position == 0) {
			// position is the index in the constructor's candidate list, where 0 is the TAM row.
			return (ModelInterface.getInstance().getTamFunction() == 1);
		}
		return true;
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public MoreAdapter(Context context) {
		this.context = context;

		// 項目リストを追加
		this.items = new ArrayList<MoreItem>();

		List<MoreItem> items = new ArrayList<MoreItem>();
		items.add(new MoreItem(0, R.drawable.draw_04_001, context.getString(R.string.more_tam)));
		items.add(new MoreItem(1, R.drawable.draw_04_002, context.getString(R.string.more_contacts)));

		// Candidates are filtered into the field, so with TAM off the list holds only the contacts
		// item, at position 0.
		for (int i = 0; i < items.size(); i++) {

			if (!isItemAvailable(i)) {
				// 利用できないアイテムは追加しない
				continue;
			}

			this.items.add(items.get(i));
		}
	}

	/**
	 * オプション項目の有効・無効を設定
	 * @param enabled
	 */
	public void setOptionsEnabled(boolean enabled) {
		// No notifyDataSetChanged is called here, so the new value shows only when rows are next
		// bound.
		optionsEnabled = enabled;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's own id, so with TAM off position 0 gives id 1.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("MoreAdapter", "getView() called.");

		View view = null;

		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = inflater.inflate(R.layout.dialer_more_row, null);
		}

		MoreItem item = (MoreItem) getItem(position);

		if (item == null) {
			return view;
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		TextView textView = (TextView) view.findViewById(R.id.text);

		imageView.setImageResource(item.getIconRes());
		textView.setText(item.getLabel());

		if (getItemId(position) == 1) {
			
			View.OnTouchListener listener = null;
			
			// While disabled, the row's touch listener consumes every event except ACTION_MOVE, so
			// taps never reach the list's item click handling but dragging still scrolls the list.
			if (optionsEnabled == false) {
				// 無効にする
				imageView.setImageAlpha(128);				
				textView.setTextColor(Color.GRAY);

				listener = new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// ACTION_MOVE(スクロール）の場合はイベントを消費しない
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							return false;
						}
						
						// その他の動作（タップなど）はイベントを消費する
						return true;
					}
				};
				
			} else {
				// イベントを消費しない
				listener = new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				};
			}
			
			view.setOnTouchListener(listener);
			
		} else {
			if (isEnabled(position) == false) {
				// 無効表示にする
				imageView.setImageAlpha(128);
				textView.setTextColor(Color.GRAY);
			}
		}

		return view;
	}

    /**
     *	機能の有効・無効を判定する。
     *	@param	position	要素位置
     *	@return	有効なら真、無効なら偽
     */
	@Override
	public boolean isEnabled(int position) {
		// Switches on item id: ids 0, 1, 4 and 5 are always enabled, 2 and 3 only while options
		// are enabled, and any other id is disabled.
		switch ((int) getItemId(position)) {
		case 0:
		case 1:
		case 4:
		case 5:
			return true;

		case 2:
		case 3:
			if (optionsEnabled == false) {
				return false;
			}

			return true;
		}

		return false;
	}
}
