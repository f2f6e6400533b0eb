/*
 * Shows a full-width dialog with no title that lists the filtered messages held by
 * DeviceRepository, and on confirmation records that the current device info string has been
 * acknowledged. The list comes from settings.getFilterList() and is bound through
 * MessageDataAdapter. The OK button is disabled until the list can no longer scroll down.
 * Acknowledged values are kept in the "hdcamerasmessage" SharedPreferences file as a size entry
 * plus one indexed string per element; saveCache writes them and loadCache reads them. The back
 * key, a tap on the outer layout and OK each call onMessageDialogClosed on the host, so the
 * fragment must be hosted by HdcamerasHomeActivity or the cast throws ClassCastException.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.NamedStrings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.MessageDataAdapter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.HdcamerasHomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageDialogFragment extends DialogFragment {

    /**
     * Fragment tag that showDialog uses when adding the dialog to the FragmentManager.
     */
    public static final String TAG = "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.a.a.b.s";
    /**
     * Read from the "view" argument in onCreate; newInstance puts no such key, so Bundle.getInt
     * yields 0 for instances built there.
     */
    private int viewType;
    LinearLayout layout;
    private DeviceRepository settings = DeviceRepository.getInstance();
    private List<NamedStrings> messages;
    private FragmentManager fragmentManager;
    /**
     * Acknowledged values loaded from the cache when OK is pressed, then replaced by the extended
     * array that is saved back.
     */
    private String[] selectedMessages;
    /**
     * Set by the OK handler when a cached entry equals currentVersion, ignoring case, which stops
     * it from being appended a second time.
     */
    private boolean found = false;
    /**
     * Value of settings.getDeviceInfo() captured in onViewCreated; this is the string the OK
     * handler looks for and stores.
     */
    private String currentVersion;

    public static MessageDialogFragment newInstance() {
        Bundle args = new Bundle();
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Records fm on this instance but shows the fragment passed in; if the two are different
     * objects, only the receiver's fragmentManager is set.
     */
    public void showDialog(MessageDialogFragment fragment, FragmentManager fm) {

        fragmentManager = fm;
        fragment.show(fm, TAG);

    }

    /**
     * Writes the length under "hdcamerasmessagedata_size" and each element under
     * "hdcamerasmessagedata_" plus its index; for example, ["a","b"] writes size 2, _0=a and _1=b.
     * commit() writes synchronously and its success flag is returned. Old index keys beyond a
     * shorter new size stay in the file, but readers stop at size and never see them.
     */
    public boolean saveCache(String[] array, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hdcamerasmessage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("hdcamerasmessagedata_size", array.length);
        for (int i = 0; i < array.length; i++)
            editor.putString("hdcamerasmessagedata_" + i, array[i]);
        return editor.commit();
    }

    /**
     * Reverse of saveCache: a file that was never written gives size 0 and an empty array, and a
     * missing index key gives null at that position. MessageFetchTask.loadCachedMessages reads the
     * same file and keys, so it sees what OK saves here.
     */
    public String[] loadCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hdcamerasmessage", Context.MODE_PRIVATE);
        int size = prefs.getInt("hdcamerasmessagedata_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++) {
            array[i] = prefs.getString("hdcamerasmessagedata_" + i, null);
            CameraLogger.logTrace("loadArray" + array[i]);
        }
        return array;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            viewType = args.getInt("view");

        }
    }



    /**
     * Does not call super, so the dialog's own state is not written into outState either.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // no state is saved
    }




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        Dialog dialog = new Dialog(activity);
        // The window has no title bar; the visible content is the view returned by onCreateView,
        // which DialogFragment places into this dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                    KeyEvent event) {
                // Reacting only on ACTION_UP handles one back press once, and returning true
                // consumes it so the default back handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    ((HdcamerasHomeActivity) getActivity()).onMessageDialogClosed();
                    arg0.dismiss();
                    return true;
                }
                return false;
            }


        });
        return dialog;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.hdcameras_message_dialog_fragment, container);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed whenever the fragment pauses, and this path does not call
        // onMessageDialogClosed.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog dialog = getDialog();

        if (dialog != null) {
            //This makes the dialog full width
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            // setLayout is applied in onStart because the dialog window exists by then;
            // MATCH_PARENT stretches it across the screen, and the transparent background leaves
            // only the inflated layout's own drawing visible.
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A tap on the outer parent layout closes the dialog in the same way as the back key.
        layout = (LinearLayout) view.findViewById(R.id.layout_parent);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                ((HdcamerasHomeActivity) getActivity()).onMessageDialogClosed();
                dismiss();
            }
        });
        messages = new ArrayList<>();
        // Captured once per view creation, so a device info change while the dialog is open is not
        // seen by the OK handler.
        currentVersion = settings.getDeviceInfo();
        ListView lv = (ListView) view.findViewById(R.id.listView);

        CameraLogger.logTrace("listSize" + settings.getFilterList().size());

        // Defined Array values to show in ListView
        messages = settings.getFilterList();

        // Define a new Adapter
        // First parameter - Context
        // Second parameter - Layout for the row
        // Third parameter - the list of data

        MessageDataAdapter adapter = new MessageDataAdapter(getActivity(),
                R.layout.row_message_data, messages);

        // Assign adapter to ListView
        lv.setAdapter(adapter);

        // Declared final so the scroll listener below can enable and disable the same button.
        final Button btn = (Button) view.findViewById(R.id.btn_ok);

        btn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                selectedMessages = loadCache(getActivity());
                // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList to
                // allow add().
                ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(selectedMessages));
                CameraLogger.logTrace("list "+ arrayList.size());
                if(arrayList.size()!=0){
                    for (int i = 0; i < arrayList.size(); i++) {

                        CameraLogger.logTrace("arrayList "+ arrayList.get(i));
                        // Null entries, from missing cache keys, are skipped; the comparison
                        // ignores case.
                        if (arrayList.get(i) != null && arrayList.get(i).equalsIgnoreCase(currentVersion)) {
                            found = true;
                            break;
                        }
                    }
                }
                else arrayList.add(currentVersion);



                if (!found) {
                    arrayList.add(currentVersion);
                }
                // toArray reuses the loaded array when it is large enough and otherwise allocates
                // a new one; for example, 2 cached values plus 1 appended gives a new array of
                // length 3.
                selectedMessages = arrayList.toArray(selectedMessages);
                saveCache(selectedMessages,getActivity());
                ((HdcamerasHomeActivity) getActivity()).onMessageDialogClosed();
                getDialog().dismiss();
            }
        });

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // canScrollVertically(1) is false once the list cannot move further down, so the
                // button is enabled only after the user has reached the bottom and is disabled
                // again if the list can still scroll.
                btn.setEnabled(!absListView.canScrollVertically(1));
            }
        });
    }
}
