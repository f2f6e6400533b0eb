package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.BaseInformation;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraEntry;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.adapter.HdCameraData;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for displaying the choice of device (Camera / Base) for the HDCameras Top Screen
 *
 */
public class DevicePickerDialog extends DialogFragment {
    private DeviceRepository settings = DeviceRepository.getInstance();
    /**
     * Stays null until a scroll comes to rest, so tapping Done without scrolling applies nothing
     * and only closes the dialog.
     */
    CameraEntry loadCamerasForGroup;

    private List<BaseInformation> baseEntries;
    private ArrayList<CameraEntry> cameraItems;

    private TextView doneText;

    /*
     * Factory method for creating a new instance of the dialog
     */
    public static DevicePickerDialog newInstance() {

        return new DevicePickerDialog();
    }

    /*
     * Get list of cameras for the given base index
     */
    private List<CameraInfo> getCamerasForBase(int baseIndex){
        String baseId = settings.getBaseNumberString(baseIndex);

        if (baseId == null){
            return null;
        }

        return settings.getSortedCameras(baseId);
    }

    /*
     * Build up a complete list of cameras for the picker
     * This list holds the selected top camera, the cameras of each base station and then the
     * remaining top cameras, with a blank entry at both ends
     */
    private ArrayList<CameraEntry> buildItemList(){
        /* Create an ArrayList to store the item list */
        ArrayList<CameraEntry> items = new ArrayList<>();

        /* Get top camera list */
        List<HdCameraData> hdCameraList = settings.getTopCameraList();

        /* Find a selected camera top id */
        String baseTopVianaId = settings.getBaseVianaIdOnTop();

        /* Add a blank entry at the start and end of the list to allow start and end selection */
        CameraEntry blankCameraEntry = new CameraEntry("", "", 0);

        // The same blank entry pads both ends so that, with a three-row picker, the first real
        // entry can snap into the middle row. Its empty base id makes Done ignore it.
        items.add(blankCameraEntry);

        /* Position of Top camera in list */
        int selectedCamFromTopPos = -1;

        /* Size of top camera list */
        int topCamCount = 0;

        if(hdCameraList != null && hdCameraList.size() > 0){
            /* Get size of top camera list */
            topCamCount = hdCameraList.size();

            // The selected top camera is moved to the front only while the hub is searching.
            // Otherwise every top camera is appended after the base cameras.
            if(settings.isHubSearching()){
                /* Iterate through top camera list */
                for (int i = 0; i < topCamCount; i++){
                    HdCameraData cameraItem = hdCameraList.get(i);

                    /* If we are in top search mode & the base station then treat the top camera as
                    top of list and remember its position*/
                    if(cameraItem.getBaseVianaId().equals(baseTopVianaId)) {
                        /* UI uses baseVianaId and name from topCamera */
                        items.add(new CameraEntry(cameraItem.getBaseVianaId(), cameraItem.getName(), 0));
                        // Remembered so the final loop skips this camera and it is not listed
                        // twice. It stays -1 when nothing matched.
                        selectedCamFromTopPos = i;
                        // Only the first top camera whose base id matches is moved to the front.
                        break;
                    }
                }
            }
        }

        /* Iterate through all base stations */
        for (int i = 0; i < baseEntries.size(); i++){
            // baseEntries must already be loaded; onViewCreated assigns it just before building
            // this list.
            BaseInformation baseItem = baseEntries.get(i);
            String baseId = baseItem.getBaseVianaId();

            // Returns null when no base number string exists for the index, and that base then
            // adds no rows.
            List<CameraInfo> cameras = getCamerasForBase(settings.getBaseVianaId(baseId));

            if(cameras != null){
                for (CameraInfo camera : cameras) {
                    items.add(new CameraEntry(camera.getBaseVianaId(), camera.getCameraName(), camera.getCameraNo()));
                }
            }
        }

        /* Add top list to the end of camera list for display in UI */
        if(topCamCount > 0) {
            for (int i = 0; i < topCamCount; i++) {
                HdCameraData cameraItem = hdCameraList.get(i);

                if (selectedCamFromTopPos != i) {
                    items.add(new CameraEntry(cameraItem.getBaseVianaId(), cameraItem.getName(), 0));
                }
            }
        }

        /* Add the blank entry at the end so the last item can be scrolled to the start */
        items.add(blankCameraEntry);

        // Always holds at least the two blank entries, even when no cameras are found.
        return items;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must run here, before the view is attached, or the window feature can no longer be
        // requested.
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();

        assert (window != null);

        WindowManager.LayoutParams wlp = window.getAttributes();
        // Anchors the dialog to the bottom of the screen at full width, with the height set by its
        // content.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wlp);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hdcameras_device_selection_picker_dialog, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The size is applied again once the dialog has started, so the full-width,
            // wrap-content layout holds after the content view is attached. The transparent
            // background lets the layout's own background show.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Get base entries */
        baseEntries = settings.getSortedAccessPointList();

        /* Create the simple item list to be used for the cameras picker */
        cameraItems = buildItemList();

        /* Get views */
        doneText = view.findViewById(R.id.txt_done);
        // These two lines mark the top and bottom of the middle row, which acts as the selection
        // bar.
        View fLine = view.findViewById(R.id.firstline);
        View sline = view.findViewById(R.id.secondline);


        /* Work out the item height */
        final TypedValue typedValue = new TypedValue();
        int itemHeight = 0;

        // If the attribute cannot be resolved, itemHeight stays 0, so the picker and both lines
        // collapse to zero height.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true)) {
            int height = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
            // For example, a 48dp row at density 2 is 96px, giving 288px. The lines then sit at 96
            // and 192, bracketing the middle row.
            itemHeight = height * 3; /* x3 for the 3 line label display */
        }

        /* Set y position of the 2 line views */
        fLine.setY(itemHeight * 1 / 3);
        sline.setY(itemHeight * 2 / 3);

        final RecyclerView cameraPicker = view.findViewById(R.id.camera_picker);
        final RelativeLayout.LayoutParams groupSize = (RelativeLayout.LayoutParams) cameraPicker.getLayoutParams();

        // Limits the picker to exactly three rows, which is the layout the blank padding entries
        // are sized for.
        groupSize.height = itemHeight;

        cameraPicker.setLayoutParams(groupSize);

        /* Initialise the Adapter for the cameras picker & combine it with a layout manager */
        final CameraItemAdapter adapter = new CameraItemAdapter(getActivity(), cameraItems);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        /* This modifier is used to help set the scroll position to show the selected item in the centre */
        final LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(cameraPicker);

        /* Set up layout manager and adapter for the recycler view */
        cameraPicker.setLayoutManager(layoutManager);
        cameraPicker.setOnFlingListener(snapHelper);
        cameraPicker.setAdapter(adapter);

        /* Add a scroll listener so we know when an item is on the centre selection bar */
        cameraPicker.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The snap view is the one closest to the centre. Its adapter position indexes
                    // cameraItems, because the adapter was built from that same list.
                    View coVi = snapHelper.findSnapView(layoutManager);

                    if (coVi != null) {
                        /* Remember the item snapped to the centre once scrolling stops */
                        int position = layoutManager.getPosition(coVi);
                        // This may be a blank padding entry; Done checks for that.
                        loadCamerasForGroup = cameraItems.get(position);
                    }

                }
            }
        });

        /* Add a click listener so we can tell when the Done button is clicked */
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ignores a null selection (never scrolled) and the blank padding entries, which
                // have an empty base id.
                if ((loadCamerasForGroup != null) && !(loadCamerasForGroup.getBaseVianaId().equals(""))) {
                    CameraLogger.logTrace("Camera Name Top: " + loadCamerasForGroup.getCameraName());
                    CameraLogger.logTrace("Base Viana Top: " + loadCamerasForGroup.getBaseVianaId());
                    CameraLogger.logTrace("Camera No Top: " + loadCamerasForGroup.getCameraNo());

                    settings.setBaseVianaTop(loadCamerasForGroup.getBaseVianaId());
                    // Stored as a string. Top-list entries always carry camera number 0.
                    settings.setCameraNoTop(Integer.toString(loadCamerasForGroup.getCameraNo()));

                    ViewManager.getInstance().showHdcamerasHome();
                }

                // Runs in every case, whether or not a selection was applied.
                dismiss();
            }
        });
    }
}
