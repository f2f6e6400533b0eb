/*
 * Builds list rows for the smart switch screen in two shapes, chosen by the repository's display
 * mode on each call. Mode 0 rows show a label with ON and OFF buttons. Other modes show one switch
 * per row, and its repeat count, enabled flag and interval decide the sections, icons and buttons
 * shown. Each button handler stores the clicked row as the selected index, puts request params
 * into the repository and sets a request type: 512 for group power, 509 for a switch toggle, 510
 * for a brightness query. It then fires HTTP_REQUEST through ViewManager. Row positions reach the
 * handlers through view tags, and SmartSwitchActivity handles the 509 and 510 replies using that
 * selected index.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.control.smartswitch;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.ScenarioItem;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * スマートスイッチ
 */
public class SmartSwitchAdapter extends BaseAdapter {
    // アダプタコンテキスト
    private Context context;

    // リスト要素
    private List<ScenarioItem> items;

    /**
     * Icons for intervals 1 to 7, where interval n uses index n - 1. An interval of 3 shows
     * brightness3, while 0 or 8 fall back to the off icon.
     */
    private int[] brightnessIcons = {
		R.drawable.smsw_bt_brightness1
		, R.drawable.smsw_bt_brightness2
		, R.drawable.smsw_bt_brightness3
		, R.drawable.smsw_bt_brightness4
		, R.drawable.smsw_bt_brightness5
		, R.drawable.smsw_bt_brightness6
		, R.drawable.smsw_bt_brightness7
	};

    protected DeviceRepository repository = DeviceRepository.getInstance();

    /**
     * One object shared by every click handler of this adapter. put replaces values key by key but
     * never removes any, so keys from an earlier click (areaNo, power, deviceNo, isPower) stay in
     * it for later requests.
     */
    private JSONObject updateJson = new JSONObject();

    public SmartSwitchAdapter(Context context, List<ScenarioItem> items) {
        this.context = context;
        this.items = items;
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Positions past the end give null, and getView then returns the row without filling it.
        if (position > items.size() - 1) return null;
        return (ScenarioItem) items.get(position);
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // In group mode every row is clickable. Otherwise a row is clickable only when its item
        // has settings, and an empty or null list disables all rows.
        if (repository.getDisplayMode() == 0) return true;
        if (items == null || items.size() <= 0) {
            return false;
        }
        return items.get(position).getSettings() != null;
    }

    /* (非 Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps the layout it was first inflated with. The display mode chooses
        // the layout only when a new view is inflated.
        if (null == convertView) {
            // コンバートビュー生成
            final LayoutInflater inflater = (LayoutInflater) (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            convertView = inflater.inflate(
                (repository.getDisplayMode() == 0) ? R.layout.row_smart_plug_group : R.layout.row_smart_switch_individual,
                null
            );
        }
        ScenarioItem item = (ScenarioItem) this.getItem(position);
        if (item == null) return convertView;
        Resources resources = MyApplication.getInstance().getResources();

        if (repository.getDisplayMode() == 0) {
            // Only the first row gets the hmdect_smartplug_all background color.
            if (position == 0) {
                convertView.setBackgroundColor(resources.getColor(R.color.hmdect_smartplug_all));
            }
            LinearLayout viewOne = (LinearLayout) convertView.findViewById(R.id.row_plug_view1);
            viewOne.setVisibility(View.VISIBLE);
            TextView label = (TextView) convertView.findViewById(R.id.row_plug_name);
            final TextView onButton = (TextView) convertView.findViewById(R.id.row_plug_on);
            final TextView offButton = (TextView) convertView.findViewById(R.id.row_plug_off);
            label.setText(item.getLabel());
            onButton.setVisibility(View.VISIBLE);
            offButton.setVisibility(View.VISIBLE);

            // The position is stored as a tag and parsed back on click. Row 2 stores 2, and its
            // handler reads items.get(2).
            onButton.setTag(position);
            onButton.setOnClickListener(new View.OnClickListener() {
                /**
                 * リスト中のONボタンが押下された。
                 */
                public void onClick(View buttonView) {
                    ViewManager manager = ViewManager.getInstance();
                    int itemPosition = Integer.parseInt(onButton.getTag().toString());
	                ScenarioItem item = items.get(itemPosition);
	                if (item != null) {
		                //現在の選択されたIndexを保持
		                repository.setSelectedIndex(itemPosition);
		                // ON sets hasData true and power true. Request type 512 is set before
		                // selectTab fires HTTP_REQUEST, and a transition request with the
		                // smart_switch and smart_plug_message_update strings follows.
		                repository.setHasData(true);
		                try {
			                updateJson.put("deviceKind", item.getTriggerType());
			                updateJson.put("areaNo", item.getKind());
			                updateJson.put("power", true);
			                repository.setRequestParams(updateJson);
		                } catch (JSONException e) {
			                e.printStackTrace();
		                }
		                repository.setNotifyEnabled3(false);
		                repository.setAutoReconnect(false);
		                repository.setRequestType(512);
		                manager.selectTab(UiEvent.HTTP_REQUEST);
		                manager.clearCurrentActivity(new ViewManager.TransitionRequest(R.string.smart_switch, R.string.smart_plug_message_update, null, true));
	                }
                }
            });
            offButton.setTag(position);
            offButton.setOnClickListener(new View.OnClickListener() {
                /**
                 * リスト中のOFFボタンが押下された。
                 */
                public void onClick(View buttonView) {
                    ViewManager manager = ViewManager.getInstance();
                    // Reads the ON button's tag, which holds the same position. It then sends
                    // power false with hasData false, in the same order as the ON handler.
                    int itemPosition = Integer.parseInt(onButton.getTag().toString());
	                ScenarioItem item = items.get(itemPosition);
	                if (item != null) {
		                //現在の選択されたIndexを保持
		                repository.setSelectedIndex(itemPosition);
		                repository.setHasData(false);
		                try {
			                updateJson.put("deviceKind", item.getTriggerType());
			                updateJson.put("areaNo", item.getKind());
			                updateJson.put("power", false);
			                repository.setRequestParams(updateJson);
		                } catch (JSONException e) {
			                e.printStackTrace();
		                }
		                repository.setNotifyEnabled3(false);
		                repository.setAutoReconnect(false);
		                repository.setRequestType(512);
		                manager.selectTab(UiEvent.HTTP_REQUEST);
		                manager.clearCurrentActivity(new ViewManager.TransitionRequest(R.string.smart_switch, R.string.smart_plug_message_update, null, true));
	                }
                }
            });
        } else {
            // The background is reset to list_item first, because a disabled switch below replaces
            // it with the off color.
            convertView.setBackgroundResource(R.drawable.list_item);
            LinearLayout switchView1 = (LinearLayout) convertView.findViewById(R.id.row_switch_view1);
            LinearLayout switchView2 = (LinearLayout) convertView.findViewById(R.id.row_switch_view2);
            LinearLayout switchView3 = (LinearLayout) convertView.findViewById(R.id.row_switch_view3);
            ImageView switchErrImage = (ImageView) convertView.findViewById(R.id.row_switch_err_image);
			//スマートスイッチ調光ボタン
			ImageButton rowSwitchDimmerBtn = (ImageButton) convertView.findViewById(R.id.row_switch_dimmer_btn);
			//スマートスイッチON/OFFボタン
			ImageButton rowSwitchOnOffBtn = (ImageButton) convertView.findViewById(R.id.row_switch_onoff_btn);
           
            // ラベルがある場合はラベルだけを表示する。
            if (item.getLabel() != null) {
                // A row with a label shows only that label and returns early, so none of the
                // buttons or touch listeners below are set on it.
                switchView1.setVisibility(View.GONE);
                switchView2.setVisibility(View.VISIBLE);
                switchView3.setVisibility(View.GONE);
                TextView label = (TextView) convertView.findViewById(R.id.row_switch_label);
                label.setText(item.getLabel());
                return convertView;
            }

            switchView2.setVisibility(View.GONE);
			String name = item.getDescription();
            String areaName = "";

            // エリア名があれば表示
            if (item.getKind() != 31) {
                // Kind 31 gets no area prefix. Any other kind gets the area name, " : " and a line
                // break before the description.
                areaName = repository.getAreaName(item.getKind()) + " : \n";
            }

			final int errColor = resources.getColor(R.color.red);
			int repeatCount = item.getRepeatCount();
            // 0 shows the control section (view3), -1 shows the error section with the error icon,
            // and -2 shows it with the overvoltage icon. Any other value changes neither section's
            // visibility.
            switch (repeatCount){
				case 0:
					switchView1.setVisibility(View.GONE);
					switchView3.setVisibility(View.VISIBLE);

					// The dimmer button appears only for trigger type 20.
					if (item.getTriggerType() == 20) {
						rowSwitchDimmerBtn.setVisibility(View.VISIBLE);
					} else {
						rowSwitchDimmerBtn.setVisibility(View.GONE);
					}
					TextView content = (TextView) convertView.findViewById(R.id.row_switch_ready_name);
					content.setText(areaName + name);
					content.setTextColor(resources.getColor(R.color.hmdect_text_gray));

					int levelButton = R.drawable.smsw_bt_brightness_off;
					int powerButton = R.drawable.smsw_off;
					// An enabled switch shows the on power icon and the brightness icon for its
					// interval. A disabled one keeps both off icons and gets the smart_switch_off
					// background.
					if (item.isEnabled()) {
						int intensity = item.getInterval();
						if (intensity > 0 && intensity <= brightnessIcons.length) {
							levelButton = brightnessIcons[intensity - 1];
						} else {
							levelButton = R.drawable.smsw_bt_brightness_off;
						}
						powerButton = R.drawable.smsw_on;
					} else {
						convertView.setBackgroundResource(R.color.smart_switch_off);
					}
					rowSwitchDimmerBtn.setImageResource(levelButton);
					rowSwitchOnOffBtn.setImageResource(powerButton);
					break;
				case -2:
				case -1:
					// エラー状態の表示
					switchView1.setVisibility(View.VISIBLE);
					switchView3.setVisibility(View.GONE);

					int resId = R.drawable.pi_error;
					// -1 and -2 share the name view and the red text and differ only in the image.
					int errorTitle = R.id.row_switch_name;
					if (repeatCount == -2) {
						resId = R.drawable.pi_overvoltage;
					}
					switchErrImage.setImageResource(resId);
					TextView errMessage = (TextView) convertView.findViewById(errorTitle);
					errMessage.setText(areaName + name);
					errMessage.setTextColor(errColor);
					break;
			}

			rowSwitchDimmerBtn.setTag(position);

			// Click handlers are attached only in state 0, where the buttons are visible.
			if (repeatCount == 0) {
				rowSwitchDimmerBtn.setOnClickListener(new View.OnClickListener() {
					/**
					 * リスト中の個別スマートスイッチの明るさボタンが押下された。
					 * ※有効のときに呼ばれる。
					 */
					public void onClick(View v) {
						// The index is stored in every case, but brightness is queried only for an
						// enabled switch.
						int itemPosition = Integer.parseInt(rowSwitchDimmerBtn.getTag().toString());
						ScenarioItem item = items.get(itemPosition);
						if(item!=null) {
							//現在の選択されたIndexを保持
							repository.setSelectedIndex(itemPosition);
							//電源ONのときだけ明るさを取得
							if (item.isEnabled()) {
								requestBrightness(item);
							}
						}
					}
				});
				//ON/OFFボタン
				rowSwitchOnOffBtn.setOnClickListener(new View.OnClickListener() {
					/**
					 * リスト中の個別スマートスイッチの電源ボタンが押下された。
					 * ※有効のときに呼ばれる。
					 */
					public void onClick(View v) {
						try {
							// Reads the dimmer button's tag, which holds the same row position.
							int itemPosition = Integer.parseInt(rowSwitchDimmerBtn.getTag().toString());
							ScenarioItem item = items.get(itemPosition);
							if(item!=null) {
								//現在の選択されたIndexを保持
								repository.setSelectedIndex(itemPosition);
								// on is the inverse of the current state, so an enabled switch is
								// sent isPower false.
								boolean on = !item.isEnabled();
								updateJson.put("deviceKind", item.getTriggerType());
								updateJson.put("deviceNo", item.getPriority());
								updateJson.put("isPower", on);
								repository.setRequestParams(updateJson);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// These settings and request type 509 are applied even if building the
						// params failed. HTTP_REQUEST is then fired, and the activity's 509 case
						// handles the reply.
						repository.setNotifyEnabled3(false);
						repository.setAutoReconnect(false);
						repository.setRequestType(509);
						//リクエスト送信
						ViewManager manager = ViewManager.getInstance();
						manager.selectTab(UiEvent.HTTP_REQUEST);
						manager.resetSetupIfNeeded();
					}
				});
			}

            // 移動以外のタッチを消費する(1)
            switchView1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // MOVE is returned unconsumed, and the section consumes every other action.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return false;
                    }
                    return true;
                }
            });

            // 移動以外のタッチを消費する(2)
            switchView3.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Same rule as the error section: only MOVE is left unconsumed.
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return false;
                    }
                    return true;
                }
            });

        }

        return convertView;
    }

    /**
     * Queries brightness with request type 510, device kind 20 and the item's priority as device
     * number. selectTab runs last, after type and params are stored, and the activity's 510 case
     * then opens the dimmer screen.
     */
    private void requestBrightness(ScenarioItem item) {
		//明るさ取得のリクエストを送信
		ViewManager manager = ViewManager.getInstance();
		manager.resetSetupIfNeeded();
		repository.setRequestType(510);
		try {
			JSONObject json = new JSONObject();
			json.put("deviceKind", 20);
			json.put("deviceNo", item.getPriority());
			repository.setRequestParams(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		manager.selectTab(UiEvent.HTTP_REQUEST);
    }
}
