/*
 * Fills each card of a camera list in a RecyclerView from one CameraInfo entry, choosing what the
 * card shows from firmware update state, the adapter-wide connection state and the camera's status
 * message. onBindViewHolder passes each position to bindCameraItem. That method first resets the
 * overlays a recycled card may still show. For special models it then fills the activity count
 * card (bindCameraStatus) and the three-slot preset grid (bindPresetList) from the camera's
 * detection areas, and last sets the thumbnail, buttons and error marks. State comes from shared
 * singletons (FirmwareUpdateManager, CameraSettings, NetworkController, ThumbnailManager), while
 * one connection state fixed at construction applies to every card. Clicks go out through
 * CameraItemListener, and the lighting seek bar sends brightness requests through ViewManager.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.firmware.FirmwareUpdateManager;
import com.zennolor.jp.apcpbdhdcam.security.firmware.UpdateStatus;
import com.zennolor.jp.apcpbdhdcam.security.network.NetworkController;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.CustomSeekBarLighting;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.FirmUpdateTarget;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.firmupdate.HdcamerasFirmUpdateProgressBar;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.DetectionArea;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * カメラリスト画面のadapterクラスです.
 * CardViewを使用して表示を行います。
 * PresetList（プリセット位置領域）は
 * PresetListAdapterのインスタンスを生成して領域のControllingを行います。
 */
public class CameraListAdapter2 extends RecyclerView.Adapter {

    // レイアウトインフレーター
    private final LayoutInflater inflater;
    /**
     * カメラ情報を保持しているリスト
     */
    private List<CameraInfo> cameras;

    /**
     * Used to build dialogs, to read resources for grey backgrounds and pixel sizes, and passed
     * back in onThumbnailClicked.
     */
    private HdcamerasHomeActivity activity;
    /**
     * カメラリストアイテムのイベントリスナー
     */
    private CameraItemListener listener;

    /**
     * Handed to every PresetListAdapter created in bindPresetList; this adapter does not call it
     * itself.
     */
    private PresetListAdapter.PresetListener presetListener;
    /**
     * カメラのイベントリスナー
     */
    private CameraListAdapter2.CameraItemListener cameraListener;

    /**
     * One connection state shared by all cards; bindCameraItem and bindCameraStatus switch on it,
     * and nothing here changes it after construction, so every card is bound against the same
     * value.
     */
    private NetworkState.Status2 connectionState;

    /**
     * Holds the monthly count last read in bindCameraStatus; each bind overwrites it, so it
     * reflects whichever card was bound last.
     */
    private int logTimes;

    /**
     * Stores the collaborators as given; the camera list is kept by reference, so getItemCount and
     * binding see later changes the caller makes to it. The click handlers below all call
     * listener.
     */
    public CameraListAdapter2(Context context,
                             HdcamerasHomeActivity activity,
                             List<CameraInfo> cameras,
                             CameraItemListener listener,
                             CameraItemListener cameraListener,
                             PresetListAdapter.PresetListener presetListener,
                             NetworkState.Status2 connectionState ) {
        this.activity = activity;
        this.cameras = cameras;
        // レイアウトインフレーターを作成
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.presetListener = presetListener;
        this.cameraListener = cameraListener;
        this.connectionState = connectionState;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType does not change what is created.
        return createCameraViewHolder(parent, viewType);
    }
    /**
     * Inflates the card without attaching it to parent, since RecyclerView attaches it itself; all
     * child views are looked up once in the CameraViewHolder constructor.
     */
    public CameraViewHolder createCameraViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.hdcameras_gran_top_camera_list_item_2, parent, false);
        CameraViewHolder holder = new CameraViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCameraViewHolder is where this adapter's holders come from.
        bindCameraItem((CameraViewHolder)holder, position);
    }
    /**
     * Binds one card in four stages: reset overlays, check for a firmware update, fill the
     * special-model areas (count card, preset grid, bottom margin), then switch on the connection
     * state. An update on the camera's base station ends binding before the switch. Because
     * holders are recycled, each branch must set again every view it relies on rather than trust
     * layout defaults.
     */
    public void bindCameraItem(CameraViewHolder holder, int position) {
        final CameraInfo camera = cameras.get(position);
        // Set when any update is registered for the base station, for this camera or another one;
        // it stops the connection switch and greys the special-model areas.
        boolean isUpdating = false;
        // グレーの半透明レイヤーを消す
        holder.grayTranslucentLayer.setVisibility(View.GONE);
        // プリセットリスト領域を消す
        holder.bottomPetLayoutAlt.setVisibility(View.GONE);
        // 接続中のプログレスバーを消す
        holder.connectingProgress.setVisibility(View.GONE);
        // Update state is looked up first by base station id and then by camera number; a non-null
        // result at the first level means some camera on that base station is updating.
        FirmwareUpdateManager updateManager = FirmwareUpdateManager.getInstance();

        // ファーム更新中の判定
        if(updateManager.getStatus(camera.getBaseVianaId()) != null) {
            CameraLogger.logTrace("getFirmwareUpdate is true.vianaId=" + camera.getBaseVianaId());
            //　ファーム更新中のカメラの場合、アップデート中の表示を行う
            if (updateManager.getCameraStatus(camera.getBaseVianaId(), camera.getCameraNo()) != null) {
                CameraLogger.logTrace("updating camera no=" + camera.getCameraNo());
                // カメラ更新中の表示
                showUpdatingState(holder, camera);
            } else {
                // Another camera on the same base station is updating, so this card shows only a
                // dimmed, disabled thumbnail with caution, buttons, progress and settings hidden.
                CameraLogger.logTrace("updating other camera. this camera no=" + camera.getCameraNo());
                //他カメラ更新中の場合は更新中カメラ以外のボタンを非活性、文言は表示しない。
                holder.cautionImage.setVisibility(View.GONE);
                holder.cautionLayout.setVisibility(View.GONE);
                // カメラボタンを消す
                holder.videoButtonLayout.setVisibility(View.GONE);
                // カメラボタンうしろのシャドウを消す
                holder.shadowRight.setVisibility(View.GONE);
                // プログレスバー消す
                holder.cameraUpdateProgress.setVisibility(View.GONE);
                //セッティングボタン消す
                holder.cameraSettingImage.setVisibility(View.GONE);
                // 更新以外に見せるものをロードする(サムネイル、ボタン2つ)
                loadThumbnail(holder, camera);
            }
            // Set in both branches, so the return after the special-model block applies to every
            // card on an updating base station.
            isUpdating = true;
        }
        CameraLogger.logTrace("getFirmwareUpdate is false. make camera item.");
        // 各カメラの動体検知の総領域と各チャンネルの領域の配列を作成する
        ArrayList<DetectionArea> areas = new ArrayList<>();
        // The array is copied into a mutable list; its first element is the whole-camera area used
        // by the count card, and the next three feed the preset grid.
        Collections.addAll(areas, CameraSettings.getInstance().getCameraArray(camera.getBaseVianaId(), camera.getCameraNo()));
        //カメラ個体が特定機種かの判定
        boolean isSpecialModel = CameraSettings.getInstance().isSpecialModel(camera.getBaseVianaId());
        // The count card appears only when the first area is set on a special model;
        // bindCameraStatus then adds its own base station check before filling the card.
        if (hasLiveStream(areas) && isSpecialModel){
            // 活動回数領域を表示
            holder.activityCountCard.setVisibility(View.VISIBLE);
            // 活動回数領域にカメラ状態の値をセットする
            bindCameraStatus(holder, areas, camera, connectionState, isUpdating);
        }else{
            // 活動回数領域を非表示
            holder.activityCountCard.setVisibility(View.GONE);
        }
        // 活動回数領域を表示しない場合のみバナーを表示
        if (!hasLiveStream(areas) && isSpecialModel) {
            // Without a set first area the banner is shown, and the grey layer ends visible only
            // during an update, e.g. isUpdating false gives VISIBLE then GONE. The connection
            // switch below may set the grey layer again.
            holder.grayTranslucentLayer.setVisibility(View.VISIBLE);
            holder.bottomPetLayoutAlt.setVisibility(View.VISIBLE);
            if (isUpdating) {
                holder.grayTranslucentLayer.setVisibility(View.VISIBLE);
            } else {
                holder.grayTranslucentLayer.setVisibility(View.GONE);
            }
        }
        // The preset grid and a 3dp bottom margin apply to every special model, whether or not the
        // first area is set.
        if (isSpecialModel) {
            //プリセットリスト領域に各プリセットと動体検知カウントアイテムを入れる
            bindPresetList(holder, areas, camera, connectionState, isUpdating);
            //カードビューを適用させる
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // applyDimension turns 3dp into pixels for this screen and the cast truncates, e.g.
            // density 2.0 gives 6 and density 1.5 gives 4.5, cast to 4.
            layoutParams.setMargins(
                    0,
                    0,
                    0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            3,
                            activity.getResources().getDisplayMetrics()));
            holder.cameraSumLayout.setLayoutParams(layoutParams);
        }
        // カメラカード表示のステータスの判定
        if(isUpdating) {
            // ファームアップデート中の表示の場合はここで表示処理を抜ける
            CameraLogger.logTrace("TOP010 Fw is updating");
            return;
        }

        // Three cases are told apart: EMPTY and CONNECTING show a dimmed thumbnail with a spinner,
        // CONNECTED shows live content or an error, and any other value shows the no-connection
        // text.
        switch (connectionState) {
            case EMPTY:
            case CONNECTING:
                // loadThumbnail leaves the card dimmed and the thumbnail disabled, so taps on it
                // do nothing until a connected bind.
                loadThumbnail(holder, camera);
                holder.connectingProgress.setVisibility(View.VISIBLE);
                if (!hasLiveStream(areas) && isSpecialModel) {
                    holder.grayTranslucentLayer.setVisibility(View.VISIBLE);
                    holder.bottomPetLayoutAlt.setVisibility(View.VISIBLE);
                }
                break;

            case CONNECTED:
                // スケルトン画面からのオンラインフレーム
                holder.thumbnail.setColorFilter(null);
                holder.statusText.setVisibility(View.GONE);
                // カメラ名を表示
                holder.cameraNameText.setText(camera.getCameraName());
                // Here the grey layer is hidden while the banner stays, unlike the connecting and
                // error branches where both are shown.
                if (!hasLiveStream(areas) && isSpecialModel) {
                    holder.grayTranslucentLayer.setVisibility(View.GONE);
                    holder.bottomPetLayoutAlt.setVisibility(View.VISIBLE);
                }
                // 設定ボタン表示
                if (CameraSettings.getInstance().isWithoutBaseStationDevice(camera.getDeviceKind())) {
                    // Cameras without a base station get their video and settings buttons only
                    // while NetworkController reports their base id as connected; otherwise this
                    // step leaves those views as they are.
                    if(NetworkController.getInstance().isConnected(camera.getBaseVianaId())){
                        // カメラボタンを設定
                        holder.videoButtonLayout.setVisibility(View.VISIBLE);
                        // カメラボタンうしろのシャドウを設定
                        holder.shadowRight.setVisibility(View.VISIBLE);
                        //セッティングボタン表示
                        holder.cameraSettingImage.setVisibility(View.VISIBLE);
                    }
                }

                // The status string resource id acts as the error code: out of range and account
                // mismatch each get their own look, and any other id counts as normal.
                int cameraStatusResourcesId = camera.getStatusMessageRes();
                /* エラー判定 */
                if( R.string.hdcameras_out_of_range == cameraStatusResourcesId) {
                    CameraLogger.logTrace("cameraStatusResourcesId is Out of Range.");
                    //画像ロードしてグレー画像表示
                    if (!CameraSettings.getInstance().isWithoutBaseStationDevice(camera.getDeviceKind()) || NetworkController.getInstance().isConnected(camera.getBaseVianaId())) {
                        // The grey error state applies to base station cameras always, and to
                        // cameras without one only while their base id is connected; the tap
                        // handler below is set in both cases.
                        showFailedState(holder, camera);
                    }
                    // The dialog depends on the device type: base station cameras get DIA100 and
                    // cameras without one get DIA132.
                    holder.thumbnail.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            DialogPresenter presenter;
                            if(! CameraSettings.getInstance().isWithoutBaseStationDevice(camera.getDeviceKind())) {
                                CameraLogger.logTrace("show DIA100_PLEASE_CHECK_CAMERA_CONDITION.");
                                presenter = new DialogPresenter(activity, new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA100_PLEASE_CHECK_CAMERA_CONDITION));
                            } else {
                                CameraLogger.logTrace("show DIA132_PLEASE_CHECK_CAMERA_CONDITION_FOR_CAM_WHITHOUT_BS");
                                presenter = new DialogPresenter(activity, new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA132_PLEASE_CHECK_CAMERA_CONDITION_FOR_CAM_WHITHOUT_BS));
                            }
                            presenter.show();
                        }
                    } );
                    //解析しないのでtrueとする。
                    holder.thumbnail.setEnabled(true);
                    // カメラボタン非活性→非表示
                    holder.videoButtonLayout.setVisibility(View.GONE);
                    // カメラボタンうしろのシャドウを非表示
                    holder.shadowRight.setVisibility(View.GONE);
                } else if ( R.string.hdcameras_cloud_usage_camera_account_unmatch_login == cameraStatusResourcesId) {
                    // showUnmatchState disables the thumbnail through loadThumbnail, so this
                    // branch sets no tap handler.
                    CameraLogger.logTrace("cameraStatusResourcesId is account is unmatch.");
                    //画像ロードしてグレー画像表示
                    showUnmatchState(holder, camera);
                } else {
                    // エラーの表示を消す
                    holder.cautionImage.setVisibility(View.GONE);
                    holder.cautionLayout.setVisibility(View.GONE);
                    // プログレスバー消す
                    holder.cameraUpdateProgress.setVisibility(View.GONE);
                    // Normal status: base station cameras show the settings button, while cameras
                    // without one get controls by kind, device kind 3 the lighting bar and kind 7
                    // the lullaby button.
                    if (!CameraSettings.getInstance().isWithoutBaseStationDevice(camera.getDeviceKind())) {
                        // セッティングボタン表示
                        holder.cameraSettingImage.setVisibility(View.VISIBLE);
                    } else {
                        // Lightingの場合はライティングバー表示
                        if (camera.getDeviceKind() == 3) {
                            holder.lightingBarLayout.setVisibility(View.VISIBLE);
                            //調光設定　アイコン表示
                            holder.lightSettingImage.setVisibility(View.VISIBLE);
                            // The tap clears the lighting target in CameraSettings, then stores
                            // this camera's number and its base station's device setting before
                            // sending the event, so the lighting screen reads a fresh target.
                            holder.lightSettingImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //調光設定画面へ遷移する前に、対象カメラの情報をCameraSettingsに保持しておく
                                    CameraSettings.getInstance().clearLightingTarget();
                                    CameraSettings.getInstance().setLightingTargetCameraNo(camera.getCameraNo());
                                    CameraSettings.getInstance().setLightingTargetSetting(
                                            CameraSettings.getInstance().getDeviceSetting(camera.getBaseVianaId()));
                                    ViewManager.getInstance().sendEvent(UiEvent.HDCAMERAS_COMMON_SETTING_LIGHTING_DISP);
                                }
                            });
                            // Icon and bar position come from the camera's stored light status;
                            // the setup after it makes later drags send brightness requests for
                            // this camera's base id.
                            updateLightStatus(camera, camera.getLightStatus(), holder.lightingSeekBar);
                            setupLightingSeekBar(holder.lightingSeekBar, camera.getBaseVianaId());
                            // ライティング静止画カメラの場合、個体のライティング状態を取得しライティングバーに適用
                        }
                        // Kinds 3 and 7 are checked separately, but both checks run only for
                        // cameras without a base station.
                        if (camera.getDeviceKind() == 7) {
                            holder.lullabyImage.setVisibility(View.VISIBLE);
                            // A lullabyNo of 0 or more shows the play icon; -1 or lower shows the
                            // stop icon.
                            if (camera.getLullabyNo() > -1) {
                                holder.lullabyImage.setImageResource(R.drawable.ic_lullaby_play02);
                            } else {
                                holder.lullabyImage.setImageResource(R.drawable.ic_lullaby_stop02);
                            }
                            // ララバイボタンにリスナを設定
                            holder.lullabyImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The adapter only reports the toggle; the icon is chosen
                                    // again from lullabyNo when the card is next bound.
                                    listener.onLullabyToggled(camera);
                                }
                            });
                        }
                    }
                    // オンラインフレーム＆設定ボタン表示のため下記を呼ぶ
                    bindCameraThumbnail(holder, camera);
                }
                // セッティングボタンリスナーを設定
                holder.cameraSettingImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCameraSettingClicked(camera);
                    }
                });
                // Enabled on every connected bind; visibility is decided earlier, so in the error
                // states the button is enabled but hidden.
                holder.cameraSettingImage.setEnabled(true);
                // ぺっとヘルプ表示
                holder.bottomPetLayout.setOnClickListener(new View.OnClickListener() {
                    // bottomPetLayout and bottomPetLayoutAlt are looked up by the same id in the
                    // holder, so this listener sits on the banner that the steps above show or
                    // hide.
                    @Override
                    public void onClick(View v) {
                        listener.onPetHelpClicked(camera);
                    }
                });
                break;

            default:
                // ここはエラーのケースのためエラー対応
                // スケルトン画面からのオンラインフレーム
                loadThumbnail(holder, camera);
                // Any state other than EMPTY, CONNECTING or CONNECTED shows the dimmed thumbnail
                // with the no-connection text, and the banner and grey layer for special models
                // without a set first area.
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText(R.string.hdcameras_no_connection);
                if (!hasLiveStream(areas) && isSpecialModel) {
                    holder.grayTranslucentLayer.setVisibility(View.VISIBLE);
                    holder.bottomPetLayoutAlt.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * 活動回数領域にカメラ状態と検知回数を設定するメソッドです。
     *
     * @param holder   RecyclerViewのアイテムのholder
     * @param camera   CameraInfo
     */
    private void bindCameraStatus(CameraViewHolder holder,
                                  List<DetectionArea> areas,
                                  final CameraInfo camera,
                                  NetworkState.Status2 connectionState,
                                  boolean isUpdating) {
        // Fills the count card only for special models whose base id CameraSettings reports as a
        // camera without base station; for others the card's children keep what they had. Callers
        // check hasLiveStream first, which returns true only for a non-empty list, so areas.get(0)
        // below has an element.
        boolean isSpecialModel = CameraSettings.getInstance().isSpecialModel(camera.getBaseVianaId());
        // カメラ個体がcam無しか判定
        if (CameraSettings.getInstance().isCameraWithoutBaseStation(camera.getBaseVianaId()) && isSpecialModel) {
            // Only the first, whole-camera area drives this card.
            final DetectionArea area = areas.get(0);
            if(isUpdating) {
                // ファームアップデート中の表示の場合はここで表示処理を抜ける
                // サムネイル画像をグレーアウト
                showThumbnail(holder, camera, area);
                holder.countThumbnail.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
                return;
            }

            // Same three-way split as in bindCameraItem, applied to the count card's own views.
            switch (connectionState) {
                case EMPTY:
                case CONNECTING:
                    showThumbnail(holder, camera, area);
                    holder.countConnectingProgress.setVisibility(View.VISIBLE);
                    break;
                case CONNECTED:
                    // サムネイル画像を戻す
                    holder.countThumbnail.setColorFilter(null);
                    holder.countStatusText.setVisibility(View.GONE);
                    // プリセット状態の表示
                    // サムネイル画像からオンラインフレームに変わるときに、プリセットのテキストを表示するため下記をセット
                    holder.presetNameText.setText(area.readName());
                    //動体検出の場合のみデータの設定を行う
                    holder.countDetectImage.setVisibility(View.VISIBLE);
                    holder.countDetectText.setVisibility(View.VISIBLE);
                    SimpleDateFormat todayFormat = new SimpleDateFormat("yyyyMMdd");
                    //厳格にチェック
                    todayFormat.setLenient(false);

                    // Only the first entry of the monthly array is read, and optInt gives 0 when
                    // times is missing or not a number.
                    JSONArray motionCountMonths = area.getMotionCountMonth();
                    holder.countDetectIcon.setImageResource(R.drawable.logcounter_base);

                    //取得できた場合は設定を行う。
                    if(null != motionCountMonths && 0 < motionCountMonths.length()) {
                        try {
                            int monthlyLog = motionCountMonths.getJSONObject(0).optInt("times");
                            logTimes = monthlyLog;
                            // Counts are capped for display: 5 shows "5" with the base icon, 42
                            // shows "42" with the large icon, and anything from 999 up, e.g. 1500,
                            // shows "999" with the large icon.
                            if(monthlyLog < 999) {
                                holder.countDetectText.setText(String.valueOf(monthlyLog));
                                //10を超える場合はICONを変更
                                if(monthlyLog <= 10 ) {
                                    holder.countDetectIcon.setImageResource(R.drawable.logcounter_base);
                                } else {
                                    holder.countDetectIcon.setImageResource(R.drawable.logcounter_base_l);
                                }
                            } else {
                                //999以上の場合は999をセットし、ICONを変更
                                holder.countDetectText.setText("999");
                                holder.countDetectIcon.setImageResource(R.drawable.logcounter_base_l);
                            }
                        } catch (JSONException e) {
                            // A bad first entry is only logged; the icon stays the base one set
                            // above and the text keeps whatever it held.
                            CameraLogger.logErrorTrace(e.getMessage());
                        }
                    }
                    // Count buttons appear while the base id is connected; the out-of-range branch
                    // hides them again.
                    if (NetworkController.getInstance().isConnected(camera.getBaseVianaId()) ) {
                        //ボタンを表示
                        holder.countButtonLayout.setVisibility(View.VISIBLE);
                        holder.countShadowRight.setVisibility(View.VISIBLE);
                    }
                    int cameraStatusResourcesId = camera.getStatusMessageRes();
                    /* エラー判定 */
                    if( R.string.hdcameras_out_of_range == cameraStatusResourcesId) {
                        CameraLogger.logTrace("cameraStatusResourcesId is Out of Range.");
                        //画像ロードしてグレー画像表示
                        showFailedThumbnail(holder, camera, area);
                        holder.countThumbnail.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                CameraLogger.logTrace("show DIA132_PLEASE_CHECK_CAMERA_CONDITION_FOR_CAM_WHITHOUT_BS");
                                DialogPresenter presenter = new DialogPresenter(activity, new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA132_PLEASE_CHECK_CAMERA_CONDITION_FOR_CAM_WHITHOUT_BS));
                                presenter.show();
                            }
                        } );
                        //解析対象ではないのでtrueとする。
                        holder.countThumbnail.setEnabled(true);
                        // カメラボタン非活性→非表示
                        holder.countButtonLayout.setVisibility(View.GONE);
                        // カメラボタンうしろのシャドウを非表示
                        holder.countShadowRight.setVisibility(View.GONE);
                        // This break leaves the switch at once, so out-of-range areas never get
                        // the connected thumbnail or its click handlers.
                        break;

                    } else {
                        // エラーの表示を消す
                        holder.countCautionImage.setVisibility(View.GONE);
                        holder.countCautionLayout.setVisibility(View.GONE);
                        // オンラインフレーム＆設定ボタン表示のため下記を呼ぶ
                        showConnectedThumbnail(holder, camera, area, 0);
                    }
                    break;
                default:
                    // ここはエラーのケースと未接続時
                    // スケルトン画面からのオンラインフレーム
                    showThumbnail(holder, camera, area);
                    holder.countStatusText.setVisibility(View.VISIBLE);
                    holder.countStatusText.setText(R.string.hdcameras_no_connection);
                    break;
            }
        }
    }

    /**
     * プリセットリスト領域にPresetListAdapterを設定するメソッドです。
     */
    private void bindPresetList(CameraViewHolder holder,
                                List<DetectionArea> areas,
                                CameraInfo camera,
                                NetworkState.Status2 connectionState,
                                boolean isUpdating) {
        // The grid uses the same condition as the count card but without the hasLiveStream check,
        // so it also appears when the first area is unset.
        boolean isSpecialModel = CameraSettings.getInstance().isSpecialModel(camera.getBaseVianaId());
        if (CameraSettings.getInstance().isCameraWithoutBaseStation(camera.getBaseVianaId()) && isSpecialModel) {
            // subList(1, 4) needs at least four areas and throws IndexOutOfBoundsException with
            // fewer; it yields exactly three entries for the three-column grid.
            holder.presetList.setVisibility(View.VISIBLE);
            // 先頭以外のエリアをプリセットリストに表示する
            PresetListAdapter presetListAdapter = new PresetListAdapter(holder.context, activity,
                    areas.subList(1, 4), camera, presetListener, connectionState, isUpdating);
            // A new PresetListAdapter is made on every bind, so the grid always reflects the
            // current connection and update flags.
            holder.presetList.setAdapter(presetListAdapter);
            // Not focusable, so the nested grid does not take focus as a single item.
            holder.presetList.setFocusable(false);
        }
    }

    /**
     * Every pass reads index 0, so the result depends only on that element: true if it is set,
     * false if not or if the list is empty.
     */
    private boolean hasLiveStream(ArrayList<DetectionArea> areas) {
        boolean hasLiveStream = false;
        for (int i = 0; i < areas.size(); i++) {
            // チャンネル0だけ判定する
            DetectionArea area = areas.get(0);
            if (area.readIsSet()) {
                hasLiveStream = true;
                break;
            }
        }
        return hasLiveStream;
    }

    /**
     * Shows the firmware progress bar over a dimmed thumbnail with caution and settings hidden.
     * The bar is told which base station and camera to observe, and its setVisibleView flag is
     * false only while this camera's UpdateStatus reports 1.
     */
    private void showUpdatingState(CameraViewHolder holder, CameraInfo camera) {
        // プログレスバー表示
        holder.cameraUpdateProgress.setVisibility(View.VISIBLE);
        // アラートのマーク消す
        holder.cautionImage.setVisibility(View.GONE);
        holder.cautionLayout.setVisibility(View.GONE);
        // セッティングボタン消す
        holder.cameraSettingImage.setVisibility(View.GONE);

        // 更新以外に見せるものをロードする(サムネイル、ボタン2つ)
        loadThumbnail(holder, camera);
        //　カメラごとのファーム更新情報を取得
        FirmwareUpdateManager updateManager = FirmwareUpdateManager.getInstance();
        UpdateStatus target = updateManager.getCameraStatus(camera.getBaseVianaId(), camera.getCameraNo());

        //　更新ステータスで表示を切り替える
        if (target != null && target.getUpdateStatus() == 1) {
            holder.cameraUpdateProgress.setVisibleView(false);
        } else {
            holder.cameraUpdateProgress.setVisibleView(true);
        }
        holder.cameraUpdateProgress.setPrimaryText(R.string.hdcameras_updating);
        holder.cameraUpdateProgress.setSecondaryText(R.string.hdcameras_updating_wait_message);
        holder.cameraUpdateProgress.setObserveCamera(new FirmUpdateTarget(camera.getBaseVianaId(), camera.getCameraNo()));

    }

    /**
     * Error look for out of range: caution shown, progress and settings hidden. loadThumbnail runs
     * first for its button, enable and filter resets, then the image is removed so only the grey
     * background colour remains.
     */
    private void showFailedState(CameraViewHolder holder, CameraInfo camera) {
        // アラートのマーク表示
        holder.cautionImage.setVisibility(View.VISIBLE);
        holder.cautionLayout.setVisibility(View.VISIBLE);
        // プログレスバー消す
        holder.cameraUpdateProgress.setVisibility(View.GONE);
        // セッティングボタン消す
        holder.cameraSettingImage.setVisibility(View.GONE);
        loadThumbnail(holder, camera);
        // サムネイルをグレーにする
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnail.setBackgroundColor(activity.getResources().getColor(R.color.hdcameras_text_failed_color));
    }

    /**
     * 活動回数領域にエラー状態のサムネイルを表示する場合に呼ぶメソッドです
     * showThumbnail()を呼んだ後にサムネイルをグレーにします。
     */
    private void showFailedThumbnail(CameraViewHolder holder, CameraInfo camera, DetectionArea area) {
        // アラートのマーク表示
        holder.countCautionImage.setVisibility(View.VISIBLE);
        // Caution views are set here because showThumbnail does not touch them.
        holder.countCautionLayout.setVisibility(View.VISIBLE);
        // サムネイルを元にもどす
        showThumbnail(holder, camera, area);
        // サムネイルをグレーにする
        holder.countThumbnail.setImageDrawable(null);
        holder.countThumbnail.setBackgroundColor(activity.getResources().getColor(R.color.hdcameras_text_failed_color));
    }

    /**
     * Baseline for the count card when not live: the preset thumbnail for the area's position
     * number, or the default image, with buttons and detection counts hidden and the thumbnail
     * disabled and dimmed.
     */
    private void showThumbnail(CameraViewHolder holder, CameraInfo camera, DetectionArea area) {
        // サムネイル表示
        Bitmap thumbnail = ThumbnailManager.getInstance().loadPresetThumbnailOf(area.readPositionNo(), camera);

        if (null != thumbnail) {
            holder.countThumbnail.setImageBitmap(thumbnail);
        } else {
            holder.countThumbnail.setImageResource(R.drawable.thumbnail_default);
        }
        // カメラボタンを消す
        holder.countButtonLayout.setVisibility(View.GONE);
        // カメラボタンうしろのシャドウを消す
        holder.countShadowRight.setVisibility(View.GONE);
        //解析しないのでボタンを押せないようにする。
        holder.countThumbnail.setEnabled(false);


        // チャンネルの黒をセットする
        holder.countThumbnail.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
        //チャンネルの動体検知情報を表す部分を消す
        holder.countDetectImage.setVisibility(View.GONE);
        holder.countDetectText.setVisibility(View.GONE);
    }


    /**
     * Live state for the count card. Unlike showThumbnail, a null preset thumbnail is set as is,
     * with no default image. Buttons show only for base station cameras; taps on the thumbnail go
     * to onChannelThumbnailClicked, and taps on the count icon or text go to
     * onChannelCountClicked, each with this area.
     */
    private void showConnectedThumbnail(CameraViewHolder holder, CameraInfo camera, final DetectionArea area, int positionNo) {
        // 一度剥がさないとサムネイル画像が入らなくなるため一度剥がす
        holder.countThumbnail.setImageBitmap(null);
        holder.countThumbnail.setImageDrawable(null);
        // サムネイル表示
        holder.countThumbnail.setImageBitmap(
                ThumbnailManager.getInstance().loadPresetThumbnailOf(area.readPositionNo(), camera));
        holder.countThumbnail.setEnabled(true);
        // チャンネルグレーをもどす
        holder.countThumbnail.clearColorFilter();
        // カメラボタンを設定
            if (!CameraSettings.getInstance().isWithoutBaseStationDevice(camera.getDeviceKind())) {
                holder.countButtonLayout.setVisibility(View.VISIBLE);
                holder.countShadowRight.setVisibility(View.VISIBLE);
            }

        // Enabled again because showThumbnail, in an earlier bind of this holder, may have
        // disabled views that must now take clicks.
        holder.countDetectImage.setEnabled(true);
        holder.countButtonImage.setEnabled(true);
        holder.countDetectText.setEnabled(true);

        //　カメラボタンにリスナを設定
        holder.countThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChannelThumbnailClicked(area, camera);
            }
        });
        // 検知回数アイコンのクリックリスナを設定
        holder.countDetectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChannelCountClicked(area, camera);
            }
        });
        // 検知回数テキストのクリックリスナを設定
        holder.countDetectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onChannelCountClicked(area, camera);
            }
        });
    }


    /**
     * Account mismatch look: the unmatch text replaces the caution message and icon, and the
     * caution frame gets 64 pixel side margins (setMargins takes pixels, not dp). The thumbnail
     * ends grey and disabled as in showFailedState.
     */
    private void showUnmatchState(CameraViewHolder holder, CameraInfo camera) {
        // アラートのマーク非表示
        holder.cautionImage.setVisibility(View.GONE);
        holder.cautionMessage.setVisibility(View.GONE);
        holder.unmatchMessage.setVisibility(View.VISIBLE);

        // 枠線バー設定
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)holder.cautionLayout.getLayoutParams();
        param.setMargins(64, 0, 64, 0);
        holder.cautionLayout.setLayoutParams(param);
        holder.cautionLayout.setVisibility(View.VISIBLE);
        // プログレスバー非表示
        holder.cameraUpdateProgress.setVisibility(View.GONE);
        // セッティングボタン非表示
        holder.cameraSettingImage.setVisibility(View.GONE);

        loadThumbnail(holder, camera);
        // サムネイルをグレーにする
        holder.thumbnail.setImageDrawable(null);
        holder.thumbnail.setBackgroundColor(activity.getResources().getColor(R.color.hdcameras_text_failed_color));
    }

    /**
     * Dimmed, non-clickable baseline for the main thumbnail, shared by every non-live state: loads
     * the camera thumbnail or the default, hides the video, recording, lighting and
     * human-detection views, and disables the thumbnail so an earlier tap handler does not fire.
     */
    private void loadThumbnail(CameraViewHolder holder, CameraInfo camera) {
        // サムネイル表示
        Bitmap thumbnail = ThumbnailManager.getInstance().loadThumbnail(camera);

        if (null != thumbnail) {
            holder.thumbnail.setImageBitmap(thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.thumbnail_default);
        }
        // カメラボタンを消す
        holder.videoButtonLayout.setVisibility(View.GONE);
        // カメラボタンうしろのシャドウを消す
        holder.shadowRight.setVisibility(View.GONE);

        holder.thumbnail.setEnabled(false);

        // サムネイルをグレーにする
        holder.thumbnail.setColorFilter(R.color.black, PorterDuff.Mode.SRC_OVER);
        // 録画中の赤丸のマークを消す
        holder.recordStatusImage.setVisibility(View.GONE);
        // ライティングバー消す
        holder.lightingBarLayout.setVisibility(View.GONE);
        // 人動体検知表示消す
        holder.humanDetectImage.setVisibility(View.GONE);
        holder.humanDetectCount.setVisibility(View.GONE);
    }

    /**
     * 接続済みのカメラのサムネイルとオンラインフレームを表示するメソッドです
     *
     * @param holder RecyclerViewのアイテムのholder
     * @param camera CameraInfo
     */
    private void bindCameraThumbnail(CameraViewHolder holder, final CameraInfo camera) {
        // Live state for the main thumbnail: reloads the bitmap, enables it and clears the
        // dimming, shows the video button for base station cameras, routes taps to
        // onThumbnailClicked, sets the recording icon and handles device kind 5.
        CameraLogger.logTrace("TOP010 shCamThumb in. ");
        // 一度剥がさないとサムネイル画像が入らなくなるため一度剥がす
        holder.thumbnail.setImageBitmap(null);
        holder.thumbnail.setImageDrawable(null);
        // サムネイル表示
        holder.thumbnail.setImageBitmap(null);
        holder.thumbnail.setImageDrawable(null);

        // Unlike loadThumbnail, a null bitmap is set as is, with no default image.
        holder.thumbnail.setImageBitmap(ThumbnailManager.getInstance().loadThumbnail(camera));
        holder.thumbnail.setEnabled(true);
        // サムネイルグレーをもどす
        holder.thumbnail.clearColorFilter();
        // カメラボタンを設定
        if (!CameraSettings.getInstance().isWithoutBaseStationDevice(camera.getDeviceKind())) {
            holder.videoButtonLayout.setVisibility(View.VISIBLE);
            holder.shadowRight.setVisibility(View.VISIBLE);
        }
        //　カメラボタンにリスナを設定
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onThumbnailClicked(activity,camera);
            }
        });

        // レコーディング設定
        int recStatusResId = camera.getRecordingIconRes();
        // A recording icon id of 0 means no icon.
        if (recStatusResId == 0) {
            holder.recordStatusImage.setVisibility(View.GONE);
        } else {
            holder.recordStatusImage.setVisibility(View.VISIBLE);
            holder.recordStatusImage.setImageResource(recStatusResId);
        }

        // 人動体検知情報設定
        if (camera.getDeviceKind() == 5) {
            //人動体時刻を設定
            SimpleDateFormat todayFormat = new SimpleDateFormat("yyyy-MM-dd");
            // The reaction date has slashes turned into dashes, so a slash-separated date parses
            // with the same yyyy-MM-dd pattern as today's.
            String detectDate = camera.getPirReactionDate();
            CameraLogger.logTrace("humanDetectDate = " + detectDate);
            Calendar cal = Calendar.getInstance();
            String today = todayFormat.format(cal.getTime());
            detectDate = detectDate.replace("/", "-");
            today = today.replace("/", "-");
            // isToday stays false when either string fails to parse; the ParseException is only
            // printed.
            boolean isToday = false;
            try {
                Date d = todayFormat.parse(detectDate);
                Date td = todayFormat.parse(today);
                CameraLogger.logTrace(d + " \n " + td);
                // 比較処理：date型側のcompareToメソッドで比較
                if (td.compareTo(d) == 0) {
                    isToday = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            //回数表示設定
            int count = 0;
            // A reaction dated today writes 0, and any other date writes getPirReactionCount; in
            // both cases the two views are hidden afterwards.
            if (isToday) {
                holder.humanDetectCount.setText("" + 0);
            } else {
                count = camera.getPirReactionCount();
                // When either view is missing from the layout, this returns before the text is set
                // and before the views are hidden.
                if (null == holder.humanDetectCount || null == holder.humanDetectImage) {
                    return;
                }
                holder.humanDetectCount.setText("" + count);
            }
            holder.humanDetectCount.setVisibility(View.GONE);
            holder.humanDetectImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a request body holding only the brightness progress and hands it to ViewManager with
     * the given named id; if building the body throws JSONException, the exception is printed and
     * no request is made.
     */
    public void sendBrightness(String vianaId, int namedId, int progress ) {
        JSONObject param = new JSONObject();
        try {
            param.put("brightness", progress);
            ViewManager.getInstance().createNamedRequest(vianaId, namedId, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires the lighting bar: a drag sends one brightness request on release rather than while
     * moving, and the bar's touches are kept from the scrolling list.
     */
    private void setupLightingSeekBar(final CustomSeekBarLighting lightingSeekBar, final String cameraId) {
        final int NAMED_ID = 30324;
        lightingSeekBar.setOnCustomSeekBarChangeListener(new CustomSeekBar.OnCustomSeekBarChangeListener() {

            @Override
            public void onTouchDown(CustomSeekBar customSeekBar) {
            }

            @Override
            public void onTouchUp(CustomSeekBar customSeekBar, final int progress) {
                //APIを呼び出す
                sendBrightness(cameraId, NAMED_ID, progress);
                // Setting the progress is posted to the view's queue, so it runs after the current
                // touch handling and the bar settles on the released value.
                lightingSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        lightingSeekBar.setCustomProgress(progress);
                    }
                });
            }

            @Override
            public void onProgressChanged2(CustomSeekBar customSeekBar, int progress, boolean fromUser) {

            }
        });

        // On press the parent is told not to intercept, so the list does not take over a
        // horizontal drag; release hands interception back. The event then goes to the seek bar
        // and true is returned, so it is consumed here.
        lightingSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }

                // Handle SeekBar touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * カメラのライティング状態をライティングバーに反映するメソッドです
     */
    public void updateLightStatus(CameraInfo camera, int status, CustomSeekBarLighting lightingSeekBar) {
        // The light status is read from the camera and serves both as the index into
        // hdcameras_icon_light_array and as the bar's progress.
        CameraLogger.logTrace("updateLightStatusDisp");
        int lightStatus = camera.getLightStatus();
        CameraLogger.logTrace("updateLightStatusDisp is " + lightStatus + camera.getBaseVianaId());
        TypedArray lightingIconArray = MyApplication.getResourcesStatic().obtainTypedArray(R.array.hdcameras_icon_light_array);
        Drawable lightingIcon = lightingIconArray.getDrawable(lightStatus);
        lightingSeekBar.setCustomProgressIcon(lightingIcon);
        lightingSeekBar.setCustomProgress(lightStatus);
    }

    @Override
    public int getItemCount() {
        // Counts the list passed in at construction, so the caller must notify the adapter when it
        // changes that list.
        return cameras.size();
    }



    /**
     * カメラリストアイテムのイベントリスナー
     */
    public interface CameraItemListener {

        /**
         * Called from a tap on the main thumbnail, or on the video button that forwards to it,
         * once the card is bound in the live connected state.
         */
        void onThumbnailClicked(HdcamerasHomeActivity activity, CameraInfo camera);

        /**
         * Called from the lullaby button, which is shown only for device kind 7 in the normal
         * connected state.
         */
        void onLullabyToggled(CameraInfo camera);

        /**
         * Called from the settings button; its handler is set on every connected bind.
         */
        void onCameraSettingClicked(CameraInfo camera);

        /**
         * Called from the count card thumbnail, or the count button forwarding to it, with the
         * whole-camera area.
         */
        void onChannelThumbnailClicked(DetectionArea area,CameraInfo camera);

        /**
         * Called from either the count icon or the count text, with the same area.
         */
        void onChannelCountClicked(DetectionArea area,CameraInfo camera);

        /**
         * Called from the banner view that bottomPetLayout refers to.
         */
        void onPetHelpClicked(CameraInfo camera);
    }

    /**
     * カメラ情報のビューホルダークラス
     */
    public static class CameraViewHolder extends RecyclerView.ViewHolder {
        // カメラのサムネイル画像
        ImageView thumbnail;
        // カメラボタン
        LinearLayout videoButtonLayout;
        //カメラボタンの右側の黒い影
        ImageView shadowRight;
        // 録画状態アイコン
        ImageView recordStatusImage;
        // 警告アイコン
        ImageView cautionImage;
        // カメラの例外 通常のエラーメッセージ
        TextView cautionMessage;
        // カメラの例外 カメラアカウント不一致
        TextView unmatchMessage;
        // ファーム更新のプログレス
        HdcamerasFirmUpdateProgressBar cameraUpdateProgress;
        // 設定ボタン
        ImageButton cameraSettingImage;
        //カメラコネクションの時の見た目
        ProgressBar connectingProgress;
        /**
         * Shown only for device kind 3 in the normal connected state; loadThumbnail hides it.
         */
        RelativeLayout lightingBarLayout;
        /**
         * Its listeners are replaced on each such bind with ones tied to the current base id.
         */
        CustomSeekBarLighting lightingSeekBar;
        //カメラコネクションの時の見た目
        TextView statusText;
        /**
         * Set only in the connected state.
         */
        TextView cameraNameText;
        ImageButton lightSettingImage;
        //例外時の枠
        LinearLayout cautionLayout;
        // TOP010全体のカメラ一部屋のレイアウト
        CardView cardLayout;
        //人動体検知の回数表示
        ImageView humanDetectImage;
        TextView humanDetectCount;
        //ララバイ
        ImageView lullabyImage;

        /**
         * Card for the first area's preset thumbnail and monthly count; shown only when
         * bindCameraItem's hasLiveStream and special-model checks pass.
         */
        CardView activityCountCard;

        // カウント数とかの部分のエラー時の枠
        ImageView countCautionImage;
        LinearLayout countCautionLayout;
        //カウントボタンのレイアウト
        LinearLayout countButtonLayout;
        // カメラのサムネイル画像
        ImageView countThumbnail;
        //カメラボタンの右側の黒い影
        ImageView countShadowRight;
        //カメラコネクションの時の見た目
        ProgressBar countConnectingProgress;
        //カメラコネクションの時の見た目
        TextView countStatusText;
        // プリセット機能の表示
        TextView presetNameText;
        //動体検知の回数表示
        ImageView countDetectImage;
        /**
         * countDetectText holds the capped count, and countDetectIcon switches between the base
         * and large icons.
         */
        TextView countDetectText;
        ImageView countDetectIcon;
        // ここからプリセットリスト
        LinearLayout bottomPetLayout;
        /**
         * Looked up with the same id as bottomPetLayout, so both fields name one view.
         */
        LinearLayout bottomPetLayoutAlt;
        // ぺっとヘルプ
        ImageView helpPetImage;
        // プリセットをここに入れてね表示用　消さないで
        TextView settingPositionText;

        // プリセットリスト領域
        RecyclerView presetList;

        /**
         * Given new layout params with a 3dp bottom margin for special models.
         */
        LinearLayout cameraSumLayout;
        /**
         * Context of the item view, used to build each PresetListAdapter.
         */
        Context context;
        ImageView countButtonImage;
        /**
         * Grey cover over the banner; bindCameraItem shows or hides it per state.
         */
        View grayTranslucentLayer;

        /**
         * Looks up every child once, so binds never search the view tree again.
         */
        public CameraViewHolder(final View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_image);
            // カメラボタンを設定
            videoButtonLayout = (LinearLayout) itemView.findViewById(R.id.hdcameras_video_btn_layout);
            //カメラボタンの右側の黒い影
            shadowRight = (ImageView) itemView.findViewById(R.id.shadow_right);
            //クリックしたときにonClickがサムネイルとボタンの両方に当たるようにリスナ設定
            videoButtonLayout.setOnClickListener(new View.OnClickListener() {
                // callOnClick runs whatever listener the latest bind put on the thumbnail, so one
                // handler serves both the button and the thumbnail.
                @Override
                public void onClick(View v) {
                    //サムネイルをクリックしたときに呼び出されるリスナを呼び出す
                    thumbnail.callOnClick();
                }
            });
            recordStatusImage = (ImageView) itemView.findViewById(R.id.record_status_image);
            cautionImage = (ImageView) itemView.findViewById(R.id.caution_image);
            cautionMessage = (TextView) itemView.findViewById(R.id.caution_message);
            unmatchMessage = (TextView) itemView.findViewById(R.id.unmatch_message);
            cameraUpdateProgress = (HdcamerasFirmUpdateProgressBar) itemView.findViewById(R.id.camera_update_progress);
            cameraSettingImage = (ImageButton) itemView.findViewById(R.id.camera_setting_image);
            connectingProgress = (ProgressBar) itemView.findViewById(R.id.progress_bar_connecting);
            lightingBarLayout = (RelativeLayout) itemView.findViewById(R.id.rl_lighting_bar_layout_top010);
            lightingSeekBar = (CustomSeekBarLighting) itemView.findViewById(R.id.seekbar_lighting_setting_top010);
            statusText = (TextView) itemView.findViewById(R.id.txt_status);
            cameraNameText = (TextView) itemView.findViewById(R.id.txt_camera_name);
            lightSettingImage = (ImageButton) itemView.findViewById(R.id.light_setting_image);
            cautionLayout = (LinearLayout) itemView.findViewById(R.id.layout_caution);
            cardLayout = (CardView) itemView.findViewById(R.id.layout_card);
            // 古いOSではカードの角を平坦にする
            if (Build.VERSION.SDK_INT < 21) {
                cardLayout.setRadius(0);
            }
            // 人動体検知の結果数値表示設定
            humanDetectImage = (ImageView) itemView.findViewById(R.id.image_human_motion_detect);
            humanDetectCount = (TextView) itemView.findViewById(R.id.txt_number_human_detect);
            //ララバイ
            lullabyImage = (ImageView) itemView.findViewById(R.id.img_lullaby);

            // ここから活動回数
            activityCountCard = (CardView) itemView.findViewById(R.id.layout_activity_count);
            // エラーの表示マーク
            countCautionImage = (ImageView) itemView.findViewById(R.id.count_caution_image);
            // エラーの時の枠
            countCautionLayout = (LinearLayout) itemView.findViewById(R.id.layout_count_caution);
            // カメラボタンのレイアウト(クリックをサムネイル同様に受け付け)
            countButtonLayout = (LinearLayout) itemView.findViewById(R.id.hdcameras_count_btn_layout);
            //クリックしたときにonClickがサムネイルとボタンの両方に当たるようにリスナ設定
            countButtonLayout.setOnClickListener(new View.OnClickListener() {
                // countThumbnail is assigned a few lines below, but the field is read only when a
                // click happens, by which time it is set.
                @Override
                public void onClick(View v) {
                    //サムネイルをクリックしたときに呼び出されるリスナを呼び出す
                    countThumbnail.callOnClick();
                }
            });
            // カウントサムネール
            countThumbnail = (ImageView) itemView.findViewById(R.id.thumbnail_image_count);
            //カメラボタンの右側の黒い影
            countShadowRight = (ImageView) itemView.findViewById(R.id.shadow_right_count);
            //カメラコネクションの時の見た目
            countConnectingProgress = (ProgressBar) itemView.findViewById(R.id.progress_bar_count_connecting);
            //カメラコネクションの時の見た目
            countStatusText = (TextView) itemView.findViewById(R.id.txt_count_status);
            // プリセット名
            presetNameText = (TextView) itemView.findViewById(R.id.txt_preset_name);
            //動体検知の回数表示
            countDetectImage = (ImageView) itemView.findViewById(R.id.image_count_detect);
            countDetectText = (TextView) itemView.findViewById(R.id.txt_count_detect);
            countDetectIcon = (ImageView) itemView.findViewById(R.id.img_count_detect);
            // プリセットリストエリア　プリセットをここに入れてね/ヘルプペットを入れている外の大きい枠
            bottomPetLayout = (LinearLayout) itemView.findViewById(R.id.layout_bottom_pet2);
            bottomPetLayoutAlt = (LinearLayout) itemView.findViewById(R.id.layout_bottom_pet2);
            // ぺっとヘルプ
            helpPetImage = (ImageView) itemView.findViewById(R.id.img_help_pet);
            settingPositionText = (TextView) itemView.findViewById(R.id.txt_setting_position);
            // カードビュー使用宣言。
            if (Build.VERSION.SDK_INT < 21) {
                cardLayout.setRadius(0);
            }
            // プリセットカメラリスト対象(写真全体)を設定
            presetList = (RecyclerView) itemView.findViewById(R.id.list_preset);
            // サイズ固定として高速化
            presetList.setHasFixedSize(true);
            // GridLayoutManagerを設定。
            GridLayoutManager mGridLayoutManager =  new GridLayoutManager(context, 3);
            // Three columns, matching the three areas that bindPresetList passes to each
            // PresetListAdapter.
            presetList.setLayoutManager(mGridLayoutManager);
            // カードビューを設定
            cameraSumLayout = (LinearLayout) itemView.findViewById(R.id.layout_camera_sum);
            // カメラボタン
            countButtonImage = (ImageView) itemView.findViewById(R.id.hdcameras_count_btn);
            grayTranslucentLayer = (View) itemView.findViewById((R.id.layout_bottom_pet2_gray_translucent));
        }
    }
}
