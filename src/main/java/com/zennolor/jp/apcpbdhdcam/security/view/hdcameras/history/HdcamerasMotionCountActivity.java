/*
 * Shows per-day motion counts for the selected camera's first detection area, over the seven days
 * ending at the newest day in that area's month data. onCreate sets the layout and action bar,
 * then must call initViews before initMotionCountList, which uses the views it finds.
 * initMotionCountList fetches the detection areas from CameraSettings, and showItems turns them
 * into MotionCountItems through buildItems. Only after that is the adapter built on the resulting
 * list. showMessage and createLocationCallback switch between the no-data message and the list
 * content.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.history;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.history.MotionCountAdapter.MotionCountItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.DetectionArea;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HdcamerasMotionCountActivity extends HdcamConnectBaseActivity {

    private List<MotionCountItem> motionItems = new ArrayList<>();
    private RecyclerView motionCountList;
    private TextView messageView;
    private View loadingView;
    private FrameLayout contentLayout;
    private View gradientView;
    private MotionCountAdapter adapter;
    private MotionCountAdapter.MotionCountDivider divider;
    private TextView headView;

    /**
     * Requires getCameraArray to return at least one area, since both the title and buildItems
     * read index 0.
     */
    private void initMotionCountList() {
        String baseViannaId = CameraSettings.getInstance().getBaseViannaId();
        int select = CameraSettings.getInstance().getSelectedCameraNumber();
        ArrayList<DetectionArea> motionCountListArray = new ArrayList<>();
        Collections.addAll(motionCountListArray, CameraSettings.getInstance().getCameraArray(baseViannaId, select));

        motionCountList.setLayoutManager(new LinearLayoutManager(this));
        motionCountList.setItemAnimator(new DefaultItemAnimator());
        // Must run before the adapter is created: showItems assigns a new list to motionItems, and
        // the adapter keeps the reference it is given.
        showItems(motionCountListArray);

        adapter = new MotionCountAdapter(motionItems,this);
        divider = new MotionCountAdapter.MotionCountDivider(ContextCompat.getDrawable(getApplicationContext(), R.drawable.divider));
        motionCountList.addItemDecoration(divider);
        motionCountList.setAdapter(adapter);

        CameraInfo camera = CameraSettings.getInstance().findCameraByIndex(baseViannaId, select);
        StringBuilder title = new StringBuilder("");
        String cameraName = "";
        if(camera != null){
            cameraName = camera.getCameraName();
        }
        // The title is the camera name, a dash, then the first area's name. When no camera is
        // found, the name part is empty and the title starts with the dash.
        title.append(cameraName).append("-").append(motionCountListArray.get(0).readName());

        headView.setText(title.toString());
        // Repeats the visibility choice showItems already made, now after the title and adapter
        // are in place.
        if (motionItems.isEmpty()) {
            showMessage(R.string.hdcameras_no_data);
        } else {
            createLocationCallback();
        }

    }

    private void initViews() {
        motionCountList = (RecyclerView) this.findViewById(R.id.list_motion_count);
        messageView = (TextView) this.findViewById(R.id.tv_message);
        loadingView = this.findViewById(R.id.loading_view);
        contentLayout = (FrameLayout) this.findViewById(R.id.layout_motion_count);
        gradientView = this.findViewById(R.id.view_gradient);
        motionCountList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
                        super.onScrolled(recyclerView, deltaX, deltaY);
                        // canScrollVertically(1) returns false at the bottom of the list, so the
                        // fade overlay is hidden there and shown again once more content lies
                        // below.
                        if (!recyclerView.canScrollVertically(1)) {
                            gradientView.setVisibility(View.GONE);
                        } else {
                            gradientView.setVisibility(View.VISIBLE);
                        }
                    }
                });
        headView = (TextView) this.findViewById(R.id.layout_head);
    }

    @Override
    public void verifyLink() {
    }


    /**
     * Returns seven items, newest day first. It returns fewer if parsing fails partway, and none
     * when the month array is null or empty.
     */
    private List<MotionCountItem> buildItems(final ArrayList<DetectionArea> detectionAreas) {
        JSONArray motionArray;
        List<MotionCountItem> motionItems = new ArrayList<>();
        try {
            motionArray = detectionAreas.get(0).getMotionCountMonth();
            if (motionArray != null && motionArray.length() > 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                // The first JSON entry's yyyyMMdd date is taken as the newest day. Earlier days
                // come from subtracting whole multiples of 86,400,000 ms; the largest, 6 ×
                // 86,400,000 = 518,400,000, still fits in an int.
                Date currentDate = format.parse(motionArray.getJSONObject(0).optString("date"));
                List<Date> daySortedList = new ArrayList<>();
                daySortedList.add(currentDate);
                daySortedList.add(new Date(currentDate.getTime() - 24 * 60 * 60 * 1000));
                daySortedList.add(new Date(currentDate.getTime() - 2 * 24 * 60 * 60 * 1000));
                daySortedList.add(new Date(currentDate.getTime() - 3 * 24 * 60 * 60 * 1000));
                daySortedList.add(new Date(currentDate.getTime() - 4 * 24 * 60 * 60 * 1000));
                daySortedList.add(new Date(currentDate.getTime() - 5 * 24 * 60 * 60 * 1000));
                daySortedList.add(new Date(currentDate.getTime() - 6 * 24 * 60 * 60 * 1000));

                for (int i = 0; i < daySortedList.size(); i++) {
                    Date date = daySortedList.get(i);
                    int motionCount = -1;
                    // Only the first seven entries are searched, and a day not matched there keeps
                    // count -1. For example, if those entries hold day D with times 5 and day D-2
                    // with times 3, the counts come out as 5, -1, 3, -1, -1, -1, -1.
                    for (int k = 0; k < motionArray.length(); k++) {
                        if (k == 7) {
                            break;
                        }
                        //7 days
                        JSONObject json = motionArray.getJSONObject(k);
                        Date latestDate = format.parse(json.optString("date"));
                        // compareTo returns 0 only when both parsed instants are identical to the
                        // millisecond.
                        if (latestDate.compareTo(date) == 0) {
                            //if it is same date select it for adding motion log item
                            motionCount = json.optInt("times");
                            break;
                        }
                    }
                    MotionCountItem newItem = new MotionCountItem(format.format(date), motionCount);
                    motionItems.add(newItem);

                }
            }
        } catch (JSONException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            return motionItems;
        } catch (ParseException e) {
            CameraLogger.logErrorTrace(e.getMessage());
            return motionItems;
        }
        return motionItems;
    }

    private void showMessage(final int resourceId) {
        loadingView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(resourceId);
        contentLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the list content and the fade overlay, and hides the loading and message views.
     */
    private void createLocationCallback() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        messageView.setVisibility(View.GONE);
        gradientView.setVisibility(View.VISIBLE);
    }

    private void showItems(final ArrayList<DetectionArea> detectionAreas) {
        // Replaces the field with a fresh list. Collections.sort is stable and
        // MotionCountItem.compareTo reports every pair as equal, so sorting keeps the newest-first
        // order that buildItems produced.
        motionItems = buildItems(detectionAreas);
        if (motionItems != null && motionItems.size() > 0) {
            Collections.sort(motionItems);
            createLocationCallback();
        } else {
            showMessage(R.string.hdcameras_no_data);
        }
    }
    @Override
    public void showLabel(String viannaId) {
        // Beyond the base handling, it records viannaId as CameraSettings.currentUser. When
        // viannaId equals the base id from appSettings, it shows the common error dialog with code
        // 43.
        super.showLabel(viannaId);
        CameraLogger.logTrace("baseVianaId:" + viannaId);

        CameraSettings.currentUser = viannaId;

        if (TextUtils.equals(appSettings.getBaseViannaId(), viannaId)) {
            ViewManager.getInstance().showCommonErrorDialog(43, "base station disconnection.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests dark status-bar icons before the content view is set.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.activity_hdcameras_motion_count);
        ActionBarFactory factory = new ActionBarFactory();
        factory.createActionBar(this, ActionBarFactory.ActionBarScreen.MOTION_COUNT);
        initViews();
        initMotionCountList();
    }


}
