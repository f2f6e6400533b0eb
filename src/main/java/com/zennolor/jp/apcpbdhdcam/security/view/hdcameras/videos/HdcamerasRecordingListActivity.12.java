package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.cloud.data.CloudDataManager;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.security.controller.MultiNetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.NetworkState;
import com.zennolor.jp.apcpbdhdcam.security.controller.PairNetworkState;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.activity.HdcamConnectBaseActivity;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineGrouper;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.common.request.DialogRequest;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings.DropdownController;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.RecordingAdapter.RecordingItem;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Screen listing camera recordings. On resume it applies results left by the playback screen
 * (deletion, protection, DIGA forwarding) and reloads thumbnails only for rows currently on
 * screen.
 */
public class HdcamerasRecordingListActivity extends HdcamConnectBaseActivity
        implements DialogInterface.OnClickListener,
        DialogInterface.OnKeyListener, View.OnClickListener,
        NetworkState.StatusListener,
        RecordingAdapter.OnItemActionListener, RecordingAdapter.OnItemClickListener,
        RecordingAdapter.OnItemHoldListener,
        RecordingAdapter.OnScrollLoadListener {

    public enum ViewMode {
        NORMAL,
        TIME_LINE
    }

    public enum TimeSpan {
        NORMAL,
        ONE_HOURS,
        THIRTY_MIN,
        TEN_MIN
    }

    private enum LoadType {
        NORMAL,
        LOAD_MORE,
        REFRESH,
        CHANGE_DATE,
        TIMElINE
    }

    static private CameraSettings.FilterType filterType;
    private ViewMode listMode = ViewMode.NORMAL;
    private View contentView, bottomBarView, filterBar, actionLayout;
    RelativeLayout rootLayout;
    private FrameLayout listContainer;
    private Button cancelButton, actionButton;
    private ImageView iconView;
    private CheckBox selectAllCheckBox;
    private List<Integer> pendingIndices = new ArrayList<Integer>();
    private File recordingDir;
    private DropdownController dropdownController;
    private ArrayList<RecordingItem> recordings = new ArrayList<>();
    private boolean allSelected = false;
    private boolean filterEnabled = false;
    private RecordingAdapter recordingAdapter;
    private ThumbnailManager thumbnailManager = ThumbnailManager.getInstance();
    private CustomLinearLayoutManager layoutManager;
    Map<Integer, TimelineGrouper.TimeBucket> thumbnailMap = new TreeMap<>();
    TimelineGrouper groupManager = new TimelineGrouper();
    private CameraSettings appSettings2 = CameraSettings.getInstance();
    private boolean isFirstLoad = true;

    @Override
    protected void onResume() {
        ConnectionEventHandler.getInstance().addListener(this);
        Boolean isDeleted = false;
        initViewMode();
        // Get info of the playing entry from app settings and update new info to the entry
        RecordItem itemPlay = (RecordItem) appSettings2.getExtra2("HdCamerasPlaySelectItem");
        // The playback screen passes its results through the shared settings entry
        // "HdCamerasPlaySelectItem". When that entry is null, only the thumbnail, SD card and
        // refresh steps below run.
        if (itemPlay != null) {
            // Delete item from list
            if (itemPlay.has("recordingDataIsDeleted")) {
                isDeleted = itemPlay.optBoolean("recordingDataIsDeleted", false);
                if (isDeleted) {
                    if (itemPlay.has("recordingDataPosition")) {
                        int position = itemPlay.optInt("recordingDataPosition", -1);
                        // A missing position reads as -1 and is skipped, as is any position past
                        // the end of the list.
                        if (position >= 0) {
                            if (recordings != null && position < recordings.size()) {
                                recordings.remove(position);
                                // Removing a row shifts every later position, so the timeline
                                // buckets are rebuilt from the shortened list.
                                thumbnailMap.clear();
                                thumbnailMap.putAll(groupManager.a(recordings));
                                if (!recordings.isEmpty() && recordings.get(recordings.size() - 1).getLabel().equals(
                                        getString(R.string.hdcameras_timeline_summary))) {
                                    recordings.remove(0);
                                    thumbnailMap.clear();
                                }
                                if (recordings.isEmpty()) {
                                    showEmptyMessage(R.string.hdcameras_no_data);
                                } else {
                                    recordingAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
            if (itemPlay.has("fileProtected")) {
                // Get play position
                if (itemPlay.has("recordingDataPosition")) {
                    int position = itemPlay.optInt("recordingDataPosition", -1);
                    if (position >= 0) {
                        // Update protection status into recording list
                        if (recordings != null && position < recordings.size()) {
                            // After a deletion the stored position names a different row, so its
                            // protection flag is not copied. The list is still redrawn.
                            if (!isDeleted) {
                                recordings.get(position).setProtected(itemPlay.isProtected());
                            }
                            recordingAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            if (itemPlay.has("digaFowarding")) {
                // Get play position
                if (itemPlay.has("recordingDataPosition")) {
                    int position = itemPlay.optInt("recordingDataPosition", -1);
                    if (position >= 0) {
                        // Update DIGA forwarding status into recording list
                        if (recordings != null && position < recordings.size()) {
                            recordings.get(position).setDigaForwarding(itemPlay.getDigaForwarding());
                            recordingAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            // Update new data (protection status, DIGA forwarding status) of selected items in case user select multiple items
            RecordItem mRecordItem;
            int position;
            // Each selected kind is used as an index into both the play list and the recording
            // list, so the two must share order. The play list is read without a null check
            // whenever the selected count is nonzero.
            ArrayList<RecordItem> playList = (ArrayList) appSettings2.getExtra2("HdCamerasPlayList");
            if (itemPlay.getSelectedCount() != 0) {
                for (Integer item : itemPlay.getSelectedKinds()) {
                    mRecordItem = playList.get(item);
                    position = item;
                    if (mRecordItem.has("fileProtected")) {
                        if (position >= 0) {
                            // Update protection status into recording list
                            if (recordings != null && position < recordings.size()) {
                                if (!isDeleted) {
                                    recordings.get(position).setProtected(mRecordItem.isProtected());
                                }
                            }
                        }
                    }
                    if (mRecordItem.has("digaFowarding")) {
                        if (position >= 0) {
                            // Update DIGA forwarding status into recording list
                            if (recordings != null && position < recordings.size()) {
                                recordings.get(position).setDigaForwarding(mRecordItem.getDigaForwarding());
                            }
                        }
                    }
                    recordingAdapter.notifyDataSetChanged();
                }
            }
        }
        if (layoutManager != null) {
            CameraLogger.logTrace("REC ListView > onResume");
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            // NO_POSITION means nothing is laid out yet, so no thumbnails are requested.
            if (lastPos != RecyclerView.NO_POSITION) {
                CameraLogger.logTrace("REC ListView > onResume lastPos :" + lastPos);
                loadThumbnails(firstPos, lastPos);
            }
        }
        // Check SD card
        checkSdStatus();

        // A cloud date list is fetched only while the bottom bar is hidden and a cloud record
        // filter is set.
        if (isBottomBarHidden() && !CloudDataManager.getInstance().getRecordFilter().isEmpty()) {
            requestDateListFromCloud();
        }
        // The flag triggers at most one full refresh, because it is cleared right after, whether
        // or not it was set.
        if (appSettings2.isCpActive()) {
            applyAdapterItem(LoadType.REFRESH);
        }


        appSettings2.setFlagCp(false);
        super.onResume();
        // The evaluation dialog is shown once for each time the flag is raised, then the flag is
        // cleared.
        if (appSettings2.isDpActive()) {
            showDialog(new DialogRequest(DialogRequest.DialogType.TOP060_EVALUATION_PROMOTION));
            appSettings2.setFlagDP(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The buttons are registered again on every focus change, whether focus was gained or
        // lost.
        appController.addButton(cancelButton);
        appController.addButton(actionButton);
    }


    @Override
    public void showHint(String filePath) {
        super.showHint(filePath);
        CameraLogger.logTrace("Reclist onDecodeBitmapThumbnail path = " + filePath + ", mRecordList size = " + recordings.size());
        // Called when a thumbnail for filePath is ready. Only the first row with that path is
        // refreshed. If that row is off screen, the method returns without a redraw.
        if (recordings != null) {
            for (int i = 0; i < recordings.size(); i++) {
                RecordingItem item = recordings.get(i);
                if (item != null && item.isCloudAttached()) {
                    if (item != null && TextUtils.equals(filePath, item.getFilePath())) {
                        if (listMode == ViewMode.TIME_LINE) {
                            int index = item.getDisplayIndex();
                            int firstPos = layoutManager.findFirstVisibleItemPosition();
                            int lastPos = layoutManager.findLastVisibleItemPosition();
                            // In timeline mode the display index is checked against the visible
                            // range before it is shifted down by one.
                            if (index < firstPos || lastPos < index)
                                return;
                            index--;
                            if (index < 0) return;
                            recordingAdapter.notifyItemChanged(index);
                        } else {
                            int firstPos = layoutManager.findFirstVisibleItemPosition();
                            int lastPos = layoutManager.findLastVisibleItemPosition();
                            // In normal mode, cloud rows sit one position after their adapter row.
                            // With i = 5, firstPos = 3 and lastPos = 8, row 4 is redrawn. With i =
                            // 3 nothing is redrawn.
                            if (i < firstPos + 1 || lastPos + 1 < i)
                                return;
                            int index = i - 1;
                            if (index < 0) return;
                            recordingAdapter.notifyItemChanged(index);
                        }
                        break;
                    }
                } else if (item != null && TextUtils.equals(filePath, item.getFilePath())) {
                    // The thumbnail flag is refreshed from storage before any range check, so it
                    // stays current even for off-screen rows.
                    item.setHasThumbnail(thumbnailManager.hasRecordingThumbnail(item.getRecordDate(), item.getRecordFileName(), recordingDir));
                    if (listMode == ViewMode.TIME_LINE) {
                        int index = item.getDisplayIndex();
                        CameraLogger.logTrace("Reclist onDecodeBitmap check pos timeline = " + index);
                        int firstPos = layoutManager.findFirstVisibleItemPosition();
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        if (index < firstPos || lastPos < index)
                            return;
                        String thumbnailFilePath = thumbnailManager.getRecordingThumbnailPath(item.getFilePath(), item.getBaseVianaId());
                        Bitmap bm = thumbnailManager.getCachedBitmap(thumbnailFilePath);
                        if (bm != null && item.getThumbnail() == null) {
                            CameraLogger.logTrace("Reclist onDecodeBitmap set thumbnail for item list");
                            item.setThumbnail(bm);
                        }
                        recordingAdapter.notifyItemChanged(index);
                    } else {
                        CameraLogger.logTrace("Reclist onDecodeBitmapThumbnail at i of list = " + i + ", firstPos = " + layoutManager.findFirstVisibleItemPosition() + ", lastPos = " + layoutManager.findLastVisibleItemPosition());
                        int index = 0;
                        // The one-row shift applies only after the first load and only in
                        // recording-only lists. Otherwise the list index is used as it is.
                        if (i > 0 && !isFirstLoad && isRecordingOnly())
                            index = i - 1;
                        else
                            index = i;
                        CameraLogger.logTrace("Reclist onDecodeBitmapThumbnail at i handle = " + index + ", old index = " + i);
                        int firstPos = layoutManager.findFirstVisibleItemPosition();
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        if (index < firstPos || lastPos < index)
                            return;
                        String thumbnailFilePath = thumbnailManager.getRecordingThumbnailPath(item.getFilePath(), item.getBaseVianaId());
                        Bitmap bm = thumbnailManager.getCachedBitmap(thumbnailFilePath);
                        if (bm != null && item.getThumbnail() == null) {
                            CameraLogger.logTrace("Reclist onDecodeBitmap set thumbnail for item list");
                            item.setThumbnail(bm);
                        } else if (bm == null) {
                            CameraLogger.logTrace("Reclist onDecodeBitmap thumbnail null continue decode bitmap");
                            List<Integer> list = new ArrayList<Integer>();
                            loadTimeLineThumbnail(i, recordings, list);
                        }
                        recordingAdapter.notifyItemChanged(index);
                        // On first load the bitmap for row 0 is also given to the last row, but
                        // only if that row has none.
                        if (index == 0 && isFirstLoad) {
                            CameraLogger.logTrace("Reclist onDecodeBitmap update thumnail for last item");
                            RecordingItem itemLast = recordings.get(recordings.size() - 1);
                            if (itemLast.getThumbnail() == null && bm != null)
                                itemLast.setThumbnail(bm);
                            recordingAdapter.notifyItemChanged(recordings.size() - 1);
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onNetworkStatusChange2() {
        // Network changes are handled only while one of the two recording list screens is current.
        if (appController.getCurrentScreenId() == ScreenId.HDCAMERAS_RECORDING_LIST_FROM_TOP
                || appController.getCurrentScreenId() == ScreenId.HDCAMERAS_RECORDING_LIST) {
            NetworkState mobileNetwork = ConnectionEventHandler.getInstance().getNetworkState(NetworkState.NetworkType.MOBILE_NETWORK);
            // If the mobile network is down, the disconnect timer is started unless it is already
            // running, and the base station state is not checked.
            if (((PairNetworkState) mobileNetwork).hasStatus(NetworkState.Status2.DISCONNECT)) {
                CameraLogger.logTrace("mobile network is disconnect.");
                initialFlag = true;
                if (!appSettings2.isDisconnectTimerRunning()) {
                    appSettings2.startDisconnectTimer();
                }
                return;
            }

            MultiNetworkState multiBSNetworkState = (MultiNetworkState) ConnectionEventHandler.getInstance().getNetworkState(NetworkState.NetworkType.BS_NETWORK);
            multiBSNetworkState.setVianaId(appSettings2.getBaseViannaId());
            CameraLogger.logTrace("bs network is " + multiBSNetworkState.currentStatus());

            switch (multiBSNetworkState.currentStatus()) {
                case DISCONNECT:
                    initialFlag = true;
                    // The web socket is reconnected only while the disconnect timer runs and the
                    // socket is down.
                    if (appSettings2.isDisconnectTimerRunning()) {
                        CameraLogger.logTrace("onNetworkStatusChange DISCONNECT isWebSocketConnected = " + networkManager.isWebSocketConnected());
                        if (!networkManager.isWebSocketConnected()) {
                            networkManager.reconnectWebSocket();
                        }
                    }
                    break;
                case EMPTY:
                case CONNECTING:
                    initialFlag = true;
                    break;
                case FIRM_UPDATING:
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void verifyLink() {
    }

    /**
     * Layout manager with auto-measure and predictive item animations turned off.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {

        public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
            this.setAutoMeasureEnabled(false);
        }

        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // If the data changes during a layout pass and an IndexOutOfBoundsException is thrown,
            // it is logged and that pass is dropped instead of ending the app.
            try {
                super.onLayoutChildren(recycler, state);
                this.setAutoMeasureEnabled(false);
            } catch (IndexOutOfBoundsException e) {
                CameraLogger.logError("IndexOutOfBoundsException in RecyclerView happens");
            }

        }
    }

    private class DateComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            return compareDates((String) arg0, (String) arg1);
        }

        // Newer dates come first
        public int compareDates(String arg0, String arg1) {
            Date date1 = parseRecordDate(arg1);
            Date date2 = parseRecordDate(arg0);
            if (date1 != null && date2 != null) {
                return date1.compareTo(date2);
            } else {
                return 0;
            }
        }
    }

    public enum ActionMode2 {
        VIEW,
        DELETE,
        PROTECT,
        DROPBOX,
        DIGA,
    }
}
