/*
 * Shows a list of handsets as checkboxes for choosing transfer targets. It keeps one checked flag
 * per row position in checkedStates, next to each item's own transfer-target flag. The constructor
 * drops every item that lacks WiFi data transfer or is a smartphone, then seeds the checked flags:
 * in read-only mode they are all cleared, otherwise they are copied from the items or all set.
 * Tapping a checkbox updates checkedStates, may copy the value into the item, and sends the count
 * of items flagged as targets to every registered OnTargetCountListener. The adapter is also the
 * list's scroll listener, and the first scroll-state change stops later setTransferItems calls
 * from reusing existing targets.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HandsetListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, CompoundButton.OnCheckedChangeListener {

	private String logTag = "HandsetListAdapter";
	
	/**
	 * 送信対象数用のイベントリスナ
	 */
	public interface OnTargetCountListener {

		public void onTargetCountChanged(int count);
	}

	private static class ViewHolder {
		public CheckBox checkBox;
	}

	/**
	 * Filled by addCountListeners, which the constructor calls with the given list, so it is
	 * non-null once construction ends.
	 */
	private List<OnTargetCountListener> countListeners;

	protected Context context;

	protected List<PsInfoForTransfer> transfers = new ArrayList<PsInfoForTransfer>();

	/**
	 * Keyed by row position, not by item, so it matches transfers only while the list keeps the
	 * order and length it had when setTransferItems ran.
	 */
	protected SparseBooleanArray checkedStates = new SparseBooleanArray();

	/**
	 * When true, setTransferItems keeps each item's current target flag; the first scroll-state
	 * change clears it.
	 */
	protected boolean useExistingTargets;
	
	/**
	 * When true, a checkbox tap also writes the new value into the item's transfer-target flag.
	 */
	protected boolean syncTransferTarget;

	private boolean readOnly = false;
	
	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param transferList
	 */
	public HandsetListAdapter(Context context, List<PsInfoForTransfer> transferList, List<OnTargetCountListener> countListenerList, boolean useExistingTargets, boolean syncTransferTarget, boolean isReadOnly) {
		this.context = context;
		this.transfers = transferList;
		this.useExistingTargets = useExistingTargets;
		this.syncTransferTarget = syncTransferTarget;
		this.readOnly = isReadOnly;
		// removeUnavailableItems, called from here, filters the field set above, so the loop in
		// setTransferItems walks the already filtered list.
		setTransferItems(transfers);
		addCountListeners(countListenerList);
	}

	/**
	 * カウントイベント通知
	 * 
	 * @param count
	 */
	private void notifyTargetCountChanged(int count) {
		// Called only from onCheckedChanged, after addCountListeners has created the list.
		for (OnTargetCountListener listener : countListeners) {
			listener.onTargetCountChanged(count);
		}
	}

	/**
	 * 送信対象をカウント
	 * 
	 * @return
	 */
	private int countTransferTargets() {
		// Counts the items' own target flags rather than checkedStates, so with syncTransferTarget
		// false a tap leaves the reported count unchanged.
		int count = 0;
		for (PsInfoForTransfer transfer : transfers) {
			if (transfer.isTransferTarget()) {
				count++;
			}
		}

		return count;
	}

	/**
	 * 利用不可のものの表示を削除
	 */
	public void removeUnavailableItems() {
		if (transfers == null)
			return;

		boolean result = false;

		// WiFiデータ転送対応かつスマートフォン以外のものだけを残す
		Iterator<PsInfoForTransfer> it = transfers.iterator();
		while (it.hasNext()) {
			PsInfoForTransfer transfer = it.next();
			if (transfer.isWifiDataTransfer() && !transfer.isSmartphone()) {
				continue;
			}
			// Removing through the iterator avoids a ConcurrentModificationException; from [A
			// (WiFi transfer, not a phone), B (smartphone)] only A stays.
			it.remove();
			result = true;
		}

		// The view is refreshed only when at least one item was removed.
		if (result) {
			notifyDataSetChanged();
		}
	}

	/**
	 * 現在のハンドセット情報をセットし、UIの内容を変更します
	 * 
	 * @param transfers
	 */
	public void setTransferItems(List<PsInfoForTransfer> transfers) {
		// 利用できないデータを排除
		removeUnavailableItems();
		
		// i counts rows of the given list and becomes the checkedStates key for that row.
		int i = 0;
		for (PsInfoForTransfer transfer : transfers) {
			
			boolean result = false;
			
			// In read-only mode result stays false, so every row shows unchecked and every item is
			// cleared as a target.
			if(!readOnly) {
				if (useExistingTargets) {
					// 既存リストをそのまま利用
					result = transfer.isTransferTarget();
				} else {
					// 全て選択状態にする
					transfer.setTransferTarget(true);
					result = true;
				}
			} else {
				// クリックイベントを発生させないために
				transfer.setTransferTarget(result);
			}

			// UIにセット
			checkedStates.put(i, result);
			i++;
		}
	}
	
	/**
	 * アイテムの背景リソースID取得
	 * 
	 * @param position
	 * @return
	 */
	public int getItemBackgroundRes(int position) {
		// Unavailable items get white; available ones get blue when selectable, else the list_item
		// drawable.
		PsInfoForTransfer transfer = (PsInfoForTransfer) getItem(position);
		
		if(transfer.isAvailable()) {
			// 利用可能
			
			if(transfer.isSelectable()) {
				// 選択可能
				return R.color.blue;
			}
			
			// 非選択
			return R.drawable.list_item;
		}
		
		// 接続中
		return R.color.white;
	}
	

	/**
	 * 送信対象数用のイベントリスナを追加
	 * 
	 * @param listenerList
	 */
	public void addCountListeners(List<OnTargetCountListener> listenerList) {

		if (this.countListeners == null) {
			this.countListeners = new ArrayList<OnTargetCountListener>();
		}

		this.countListeners.addAll(listenerList);
	}

	@Override
	public int getCount() {
		return transfers == null ? 0 : transfers.size();
	}

	@Override
	public Object getItem(int position) {
		return transfers == null ? null : position < transfers.size() ? transfers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(logTag, "getView() position="+position);
		
		View row = null;
		ViewHolder holder = null;

		// 画面部品のビューチェック
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.handset_list_row, null);

			holder = new ViewHolder();

			// The holder caches the checkbox lookup so recycled rows skip findViewById.
			holder.checkBox = (CheckBox) row.findViewById(R.id.ps_name);

			// ViewHolderを設定する
			row.setTag(holder);

		} else {
			// 取得したViewにセットされているViewHolderを取得します
			row = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		PsInfoForTransfer transfer = (PsInfoForTransfer) getItem(position);

		// データがなければそのまま返す
		if (transfer == null) {
			// A position past the end returns the row without binding it.
			return row;
		}

		row.setBackgroundResource(getItemBackgroundRes(position));
		
		// チェックボックスを作成する
		holder.checkBox.setTag(position);
		// The tag is set before setChecked, so if a recycled row's listener fires during rebinding
		// it sees the new position and the value already stored for it.
		holder.checkBox.setChecked(checkedStates.get(position, false));
		holder.checkBox.setOnCheckedChangeListener(this);

		// ストアからPS名を優先して取得
		String psName = transfer.getPsName();
		if(psName==null || psName.length()==0) {
			// 未取得の場合はデフォルト名を使用
			psName = context.getString(R.string.default_handset_name, transfer.getPsNumberInt());
		}

		// ハンドセット名を表示
		holder.checkBox.setText(psName);

		// 選択不可なら表示変更
		if (readOnly) {
			// 128/255 gives about half opacity; readOnly is fixed for the adapter, so every row
			// gets this styling.
			holder.checkBox.setAlpha(128 / 255f);
			holder.checkBox.setEnabled(false);
			holder.checkBox.setTextColor(Color.GRAY);
		}

		return row;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.getId();
		// The position comes from the tag set in getView, not from the list view.
		int position = (Integer) buttonView.getTag();

		if (transfers == null)
			return;

		if (transfers.size() <= position)
			return;

		// 送信中は選択が出来ないようにする
		try {
			// Walks four levels up from the checkbox to find the title_progress view; while it
			// shows the send-in-progress text, the tap is undone and nothing is recorded. A null
			// parent on the way lands in the catch, which also leaves the state unchanged.
			View nowview = (View) buttonView.getParent().getParent().getParent().getParent();
			TextView currentView = (TextView) nowview.findViewById(R.id.title_progress);
			if ((currentView != null) && currentView.getText().equals(context.getString(R.string.title_send_progress))) {
				buttonView.setChecked(!isChecked);
				return;
			}
		} catch (NullPointerException e) {
			return;
		}

		// UIへセット
		checkedStates.put(position, isChecked);

		if(syncTransferTarget) {
			// 転送時に参照する値にセット
			transfers.get(position).setTransferTarget(isChecked);
		}

		// チェックキングされた数を返す
		notifyTargetCountChanged(countTransferTargets());
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// After the user scrolls, a later setTransferItems call in non-read-only mode marks every
		// item as a target instead of keeping its flag.
		if (useExistingTargets) {
			useExistingTargets = false;
		}
	}
}
