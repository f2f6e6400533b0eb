/*
 * Binds transfer entries to list rows that show a name, a type icon and a status area whose look
 * follows each entry's send status. getView reuses row views through TransferRowHolder and passes
 * the entry's status, error code and progress counts to setStatusIcon. setStatusIcon first
 * restores full styling, optionally dims the row, then chooses the check box, status icon, detail
 * icon and summary text for that status. The transfer list, check states, context and background
 * choice are inherited from HandsetListAdapter. The constructor decodes icon bitmaps and, when
 * sendIcon is set, gives each entry a type icon based on its number.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.PsInfoForTransfer;
import com.zennolor.jp.apcpbdhdcam.view.DataTransferStatusView;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorCode;
import com.zennolor.jp.apcpbdhdcam.view.manager.ErrorView;

import java.util.List;

public class TransferProgressAdapter extends HandsetListAdapter {

	/**
	 * Single-attribute state sets passed to setImageState, which merges them into the view's
	 * drawable state to pick an image.
	 */
	private static final int[] STATE_END_ERROR = new int[] { R.attr.state_end_error };
	private static final int[] STATE_END_OK = new int[] { R.attr.state_end_ok };
	private static final int[] STATE_SENDING = new int[] { R.attr.state_sending };
	private static final int[] STATE_INFO = new int[] { R.attr.state_info };
	private static final int[] STATE_WARNING = new int[] { R.attr.state_warning };

	private Bitmap typeIconBitmap;
	private Bitmap statusIconBitmap;
	private Bitmap uploadIconBitmap;

	private String logTag = "DecorateHandsetListAdapter";
	private boolean dimWhileSending;
	/**
	 * When false, summaries leave out the completed and total counts.
	 */
	private boolean showSummaryProgress;
	private DisplayMode displayMode = DisplayMode.NONE;
	private SparseBooleanArray checkedStates2 = new SparseBooleanArray();
	private Handler handler = new Handler();
	/**
	 * The last row bound as SENDING; the posted animation reads this field when it runs.
	 */
	private TransferRowHolder sendingHolder;
	/**
	 * Field initializers run after the superclass constructor, so context here is the value that
	 * constructor set.
	 */
	private LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	public enum DisplayMode {
		NONE, CONTACTS, IMAGE
	}

	public TransferProgressAdapter(Context c, List<PsInfoForTransfer> tlist, List<OnTargetCountListener> tl,
								   boolean dimWhileSending, boolean displayIcon, boolean sendIcon, boolean summary) {
		super(c, tlist, tl, true, displayIcon, false);

		Resources r = c.getResources();
		typeIconBitmap = BitmapFactory.decodeResource(r, R.drawable.draw_06_013);
		statusIconBitmap = BitmapFactory.decodeResource(r, R.drawable.draw_06_010);
		uploadIconBitmap = BitmapFactory.decodeResource(r, R.drawable.upload);

		this.dimWhileSending = dimWhileSending;
		refreshTypeIcons(sendIcon);

		this.showSummaryProgress = summary;
	}

	/**
	 * Undoes dimming from an earlier binding, because a recycled row keeps whatever alpha and
	 * colour it last had.
	 */
	private void resetRowStyle(TransferRowHolder holder) {
		holder.checkBox.setEnabled(true);
		holder.checkBox.setAlpha(255);
		holder.typeIconView.setImageAlpha(255);
		holder.statusIconView.setImageAlpha(255);
		holder.detailIconView.setImageAlpha(255);
		holder.statusIconView2.setImageAlpha(255);
		holder.summaryView.setTextColor(context.getResources().getColor(R.color.hmdect_text_gray));
		holder.itemNameView.setTextColor(context.getResources().getColor(R.color.hmdect_text_gray));
	}

	/**
	 * READY and RE_SEND return early with the check box visible. Every other status ends with the
	 * box GONE and the detail icon shown, unless hideDetailIcon was set. RE_SEND and END_NG build
	 * the same summary when there is an error code: E5_04, or a hidden summary, gives the
	 * no-progress string. Otherwise the summary holds the message, cmpCount, allCount and the code
	 * label, for example 3 and 10 when three of ten are done.
	 */
	@SuppressWarnings("deprecation")
	private void setStatusIcon(final TransferRowHolder holder, DataTransferStatusView.TransferStatus status, ErrorCode errorCode,
							   int cmpCount, int allCount) {
		Log.d(logTag, "setStatusIcon() viewHolder=" + holder + " status =" + status + " errorCode=" + errorCode);
		boolean hideDetailIcon = false;
		resetRowStyle(holder);

		// アップロード中のdimmer設定
		if (dimWhileSending & DataTransferStatusView.TransferStatus.RE_SEND != status) {
			holder.checkBox.setEnabled(false);
			holder.checkBox.setAlpha(128);
			holder.typeIconView.setImageAlpha(128);
			holder.statusIconView.setImageAlpha(128);
			holder.detailIconView.setImageAlpha(128);
			holder.statusIconView2.setImageAlpha(128);
			holder.itemNameView.setTextColor(Color.GRAY);
			holder.summaryView.setTextColor(Color.GRAY);
		}

		// 再送・送信待ちの場合（Dimmerは変更しない）
		if (DataTransferStatusView.TransferStatus.RE_SEND == status
				|| DataTransferStatusView.TransferStatus.READY == status) {

			holder.checkBox.setVisibility(View.VISIBLE);
			holder.statusIconView2.setVisibility(View.GONE);
			holder.statusIconView.setVisibility(View.GONE);
			holder.summaryView.setText("");

			if (DataTransferStatusView.TransferStatus.READY == status) {
				// INVISIBLE keeps the icon's space in the layout, unlike GONE.
				holder.detailIconView.setVisibility(View.INVISIBLE);
			}

			if (DataTransferStatusView.TransferStatus.RE_SEND == status) {
				holder.detailIconView.setVisibility(View.VISIBLE);
				String m = "";
				if (errorCode != null) {
					m = context.getString(ErrorView.getMessageResId(errorCode));

					if (ErrorCode.E5_04 != errorCode && showSummaryProgress) {
						m = context.getString(R.string.summary_send_error, m, cmpCount, allCount, ErrorView.getCodeLabel(errorCode));
					} else {
						// E5_04の場合、または進捗非表示の場合は進捗状態を表示しない。
						m = context.getString(R.string.summary_send_error_no_progress, m, ErrorView.getCodeLabel(errorCode));
					}

					holder.detailIconView.setImageState(STATE_WARNING, true);
				} else {
					// A resend with no error code shows an empty summary and no warning icon.
					holder.detailIconView.setVisibility(View.INVISIBLE);
				}

				holder.summaryView.setText(m);
			}

			return;
		}

		// 以下、再送・送信待ち以外の場合
		holder.checkBox.setVisibility(View.INVISIBLE);

		// アップロード中 / End OK / End NGの場合の、動作判定
		if (DataTransferStatusView.TransferStatus.END_NG == status) {
			holder.statusIconView.setImageState(STATE_END_ERROR, true);
			holder.statusIconView2.setVisibility(View.GONE);
			holder.statusIconView.setVisibility(View.VISIBLE);

			// Stays null when there is no error code, so setText receives null and the summary
			// shows empty.
			String m = null;

			if (errorCode != null) {
				m = context.getString(ErrorView.getMessageResId(errorCode));
				if (ErrorCode.E5_04 != errorCode && showSummaryProgress) {
					m = context.getString(R.string.summary_send_error, m, cmpCount, allCount, ErrorView.getCodeLabel(errorCode));
				} else {
					// E5_04の場合、または進捗非表示の場合は進捗状態を表示しない。
					m = context.getString(R.string.summary_send_error_no_progress, m, ErrorView.getCodeLabel(errorCode));
				}
				hideDetailIcon = false;

				holder.detailIconView.setImageState(STATE_WARNING, true);
			} else {
				hideDetailIcon = true;
			}

			holder.summaryView.setText(m);
		}

		if (DataTransferStatusView.TransferStatus.END_OK == status) {
			holder.statusIconView.setImageState(STATE_END_OK, true);
			holder.statusIconView2.setVisibility(View.GONE);
			holder.statusIconView.setVisibility(View.VISIBLE);

			if (showSummaryProgress) {
				holder.detailIconView.setImageState(STATE_INFO, true);
				holder.summaryView.setText(context.getString(R.string.summary_send_progress, cmpCount, allCount));
			} else {
				holder.summaryView.setText("");
				hideDetailIcon = true;
			}
		}

		if (DataTransferStatusView.TransferStatus.SENDING == status) {

			// The posted runnable casts this background to AnimationDrawable and starts it.
			holder.statusIconView2.setBackgroundResource(R.drawable.upload);
			holder.statusIconView.setVisibility(View.GONE);
			holder.statusIconView2.setVisibility(View.VISIBLE);
			holder.statusIconView.refreshDrawableState();

			// Without the summary, the text and detail icon keep their earlier state, and the
			// detail icon is still made visible below.
			if (showSummaryProgress) {
				holder.summaryView.setText(context.getString(R.string.summary_send_progress, cmpCount, allCount));

				holder.detailIconView.setImageState(STATE_INFO, true);
			}

			sendingHolder = holder;

			// Posted so the animation starts after this binding returns. It reads sendingHolder at
			// that point, so if another row is bound as SENDING before the post runs, that row is
			// the one that animates.
			handler.post(new Runnable() {

				@Override
				public void run() {
					AnimationDrawable anim = (AnimationDrawable) sendingHolder.statusIconView2.getBackground();
					anim.start();
				}
			});

		}

		if (hideDetailIcon) {
			holder.detailIconView.setVisibility(View.INVISIBLE);
		} else {
			holder.detailIconView.setVisibility(View.VISIBLE);
		}
		// Overrides the INVISIBLE set earlier, so rows that are not waiting drop the box from the
		// layout.
		holder.checkBox.setVisibility(View.GONE);
	}

	/**
	 * With enable false nothing changes. Otherwise an entry whose number equals the string "-1"
	 * gets draw_06_008 and any other number gets draw_06_009. getView reads these ids back.
	 */
	private void refreshTypeIcons(boolean enable) {
		for (PsInfoForTransfer data : transfers) {
			if (!enable) {
				continue;
			}

			data.setTypeIconId("-1".equalsIgnoreCase(data.getPsNumber())
					? R.drawable.draw_06_008 : R.drawable.draw_06_009);
		}
	}

	/**
	 * Only looks up the entry. It returns null when the list is null and passes the position to
	 * List.get without a range check.
	 */
	public PsInfoForTransfer notifyTargetCountChanged(int position) {
		if (transfers == null) {
			return null;
		}

		PsInfoForTransfer psInfo = (PsInfoForTransfer) transfers.get(position);
		return psInfo;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(logTag, "getView() position=" + position + " convertView=" + convertView);

		TransferRowHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.data_transfer_progress_list_row, null);
			holder = new TransferRowHolder();

			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_sending);
			holder.itemNameView = (TextView) convertView.findViewById(R.id.item_name);

			holder.typeIconView = (ImageView) convertView.findViewById(R.id.view_icon_type);
			holder.statusIconView = (ImageView) convertView.findViewById(R.id.view_icon_status);
			holder.detailIconView = (ImageView) convertView.findViewById(R.id.view_icon_detail);

			holder.statusIconView2 = (ImageView) convertView.findViewById(R.id.view_icon_status2);
			holder.summaryView = (TextView) convertView.findViewById(R.id.text_summary);

			convertView.setTag(holder);
		} else {
			holder = (TransferRowHolder) convertView.getTag();
		}

		// A null entry leaves the row as it was inflated or last bound.
		PsInfoForTransfer data = (PsInfoForTransfer) getItem(position);
		if (data == null) {
			return convertView;
		}

		Log.d(logTag, "getView() data number=" + data.getPsNumber() + " ErrorCode=" + data.getErrorCode() + " SendStatus=" + data.getSendStatus());

		convertView.setBackgroundResource(getItemBackgroundRes(position));

		// The row position is stored as the tag for the inherited check-change handling, and the
		// checked state comes from the inherited checkedStates.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(checkedStates.get(position, false));
		holder.checkBox.setOnCheckedChangeListener(this);


		// 対象名
		DataTransferStatusView.TransferStatus status = data.getSendStatus();
		String targetName = data.getViewPsName(context);

		holder.itemNameView.setText(targetName);
		Log.d(logTag, "setStatusIcon() call position=" + position + " status =" + status + " errorCode=" + data.getErrorCode());
		setStatusIcon(holder, status, data.getErrorCode(), data.getTransComp(), data.getTransAll());

		// アイコン設定
		int iconResId = data.getTypeIconId();
		// A zero id means there is no icon to show, so the view is removed from the layout.
		if (iconResId != 0) {
			holder.typeIconView.setImageResource(iconResId);
		} else {
			holder.typeIconView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Holds one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class TransferRowHolder {
		public CheckBox checkBox;
		public TextView itemNameView;

		public ImageView typeIconView;
		public ImageView statusIconView;
		public ImageView detailIconView;

		public ImageView statusIconView2;

		public TextView summaryView;

	}
}
