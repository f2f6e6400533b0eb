/*
 * Lists the base units found by a scan and lets the user rescan, search one IP address, or pick an
 * available unit and name it before moving on to registration. refreshView posts
 * updateBaseUnitList to the handler. That method rebuilds the adapter from
 * callInterface.getBaseUnitList and shows scanning or scanned, based on whether
 * ConnectionEventHandler reports a call active. The searchRequested flag links the scan triggers
 * to that refresh. Starting a scan clears it. The first refresh after the scan ends sets it again
 * and, if exactly one unit came back, skips the list and registers that unit. onCreate starts a
 * scan only when modelInterface2 says no base search has been done yet.
 */
package com.zennolor.jp.apcpbdhdcam.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifmiddle.BaseUnitData;
import com.zennolor.jp.apcpbdhdcam.security.controller.ConnectionEventHandler;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;

/**
 * ベースユニット検索Activityクラス
 * 
 */
public class BaseUnitSearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Button okButton;
    private Button setupButton;
    private Button cancelButton;
    private Button rescanButton;
    private ListView baseUnitListView;
    private TextView scanStatusText;
    /**
     * Singleton taken in the constructor; its base-searched and initial flags decide whether
     * onCreate starts a scan.
     */
    private ModelInterface modelInterface2;
    /**
     * Replaced by a new adapter on every updateBaseUnitList call; the OK button and the name
     * dialog read the selected unit from whichever adapter is current.
     */
    private BaseUnitListAdapter baseUnitAdapter;
    /**
     * False means a scan was just started and the next refresh that sees no active call may
     * auto-advance; true means the list stays on screen whatever it holds.
     */
    private boolean searchRequested;
    /**
     * Both dialogs are rebuilt each time their button is pressed and are cancelled in onPause.
     */
    private AlertDialog ipInputDialog;
    private EditText ipInputEditText;
    private AlertDialog nameDialog;
    private EditText baseUnitNameEditText;
    private EditText mobileNameEditText;


    /**
     * コンストラクタ
     */
    public BaseUnitSearchActivity() {
        modelInterface2 = ModelInterface.getInstance();
        // Starts true so that a refresh before any scan is started here cannot trigger the
        // single-unit auto-advance.
        searchRequested = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setPhoneTitle();
        setContentView(R.layout.base_unit_search);

        scanStatusText = (TextView) findViewById(R.id.scan);
        rescanButton = (Button) findViewById(R.id.rescan);
        baseUnitListView = (ListView) findViewById(R.id.list_base_unit);
        okButton = (Button) findViewById(R.id.ok);
        setupButton = (Button) findViewById(R.id.setup);
        cancelButton = (Button) findViewById(R.id.cancel);

        okButton.setOnClickListener(this);
        setupButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        rescanButton.setOnClickListener(this);
        baseUnitListView.setOnItemClickListener(this);

        // OK stays disabled until onItemClick sees a tap on an available unit.
        okButton.setEnabled(false);
        // The scan is started only on the first creation with no recorded base search;
        // setBaseSearched(true) makes later creations just show the existing list.
        if (!modelInterface2.isBaseSearched()) {
            // 初期状態の場合は検索表示を出す
            if (modelInterface2.isInitial()) {
                okButton.setEnabled(false);
                findViewById(R.id.base_unit_search).setVisibility(View.VISIBLE);
                modelInterface2.setInit(true);

                appController.setPendingTime(1L);
            }

            // Asks the controller for a rescan, then clears searchRequested so the refresh that
            // follows the end of this scan can auto-advance.
            appController.selectTab(UiEvent.RESCAN);
            modelInterface2.setBaseSearched(true);
            searchRequested = false;
        }

        appController.hideOnMainThread();
    }
    public void setDialog() {
    }
    public void setToast() {

    }
    public void showSettings() {
        refreshAndOpenSettings();
    }

    @Override
    public void refreshView() {
        // 画面（ボタン等）の再表示
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Posted through handler so the list and button updates run on the handler's
                // thread rather than on the thread that called refreshView.
                updateBaseUnitList();
            }
        });
    }

    private void createIpInputDialog() {

        // A new EditText per dialog, so each time Setup is pressed the field starts empty.
        ipInputEditText = new EditText(this);
        ipInputEditText.setFocusable(true);
        // Only digits and '.' can be typed, which is enough for a dotted IPv4 address; the input
        // type is the fixed value 4080.
        ipInputEditText.setKeyListener(new NumberKeyListener() {

            @Override
            protected char[] getAcceptedChars() {
                char[] chars = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '.'};
                return chars;
            }

            @Override
            public int getInputType() {
                return 4080;
            }
        });
        // Puts the cursor at the end of the text; for the new, empty field that is position 0.
        ipInputEditText.setSelection(ipInputEditText.getText().toString().length());
        ipInputDialog =
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.ip_input_title))
                        .setView(ipInputEditText)
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(final DialogInterface dialog, int which) {
                                        String ipAddress =
                                                ipInputEditText.getText().toString();

                                        // Starts a search aimed at the typed address and clears
                                        // searchRequested, so if exactly one unit answers, the
                                        // next refresh after the scan registers it straight away.
                                        callInterface.searchBaseUnit(ipAddress, null);
                                        searchRequested = false;
                                        appController.hideOnMainThread();
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(final DialogInterface dialog, int which) {

                                    }
                                }).create();
        // Re-checks the text on every change so the OK button tracks whether the current input is
        // a valid host; typing "192.168." keeps it off until setEnabledIfValidHost accepts the
        // text.
        ipInputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Works only once the dialog has been shown, because the positive button exists
                // from then on; typing can only happen after show, so this holds.
                setEnabledIfValidHost(ipInputDialog.getButton(AlertDialog.BUTTON_POSITIVE),
                        ipInputEditText.getText().toString());
            }
        });

    }

    private void createNameDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_name, null);

        baseUnitNameEditText = (EditText) view.findViewById(R.id.base_unit_name);
        mobileNameEditText = (EditText) view.findViewById(R.id.mobile_name);
        // The default handset name is cut to its first 10 characters, so a 14-character model name
        // keeps only 10; a name of 10 or fewer is used whole.
        if (Build.MODEL.length() > 10) {
            mobileNameEditText.setText(Build.MODEL.substring(0, 10));
        } else {
            mobileNameEditText.setText(Build.MODEL);
        }
        nameDialog =
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.name_title))
                        .setView(view)
                        .setPositiveButton(getString(R.string.ok),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(final DialogInterface dialog, int which) {
                                        BaseUnitData selectedBaseUnit =
                                                baseUnitAdapter.getSelectedItem();
                                        // Same guards as the OK button: with no selection or an
                                        // unavailable unit, the dialog closes without moving on.
                                        if (selectedBaseUnit == null) {
                                            return;
                                        }
                                        // 接続不能で選択された場合は処理しない
                                        if (!selectedBaseUnit.isAvailable()) {
                                            return;
                                        }
                                        // Stores the unit with the two names the user may have
                                        // edited, then raises SEARCH_REGIST to go to the
                                        // registration screen.
                                        appController.setUnitInfo(selectedBaseUnit,
                                                baseUnitNameEditText.getText().toString(),
                                                mobileNameEditText.getText().toString());
                                        // 次画面へ遷移
                                        appController.selectTab(UiEvent.SEARCH_REGIST);
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(final DialogInterface dialog, int which) {
                                        // Cancelling the name dialog sends CANCEL to the
                                        // controller rather than just closing the dialog.
                                        appController.selectTab(UiEvent.CANCEL);
                                    }
                                })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(final DialogInterface dialog, int keyCode,
                                    KeyEvent event) {
                                // Keys other than Back return false so the dialog handles them as
                                // usual.
                                if (keyCode != KeyEvent.KEYCODE_BACK) {
                                    return false;
                                }
                                // Both Back events are consumed by returning true, so the dialog's
                                // own cancel does not run; only the UP event dismisses it and
                                // sends CANCEL, so one press acts once.
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    dialog.dismiss();
                                    appController.selectTab(UiEvent.CANCEL);
                                }
                                return true;
                            };

                        })
                        .create();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.rescan:
                appController.selectTab(UiEvent.RESCAN);
                searchRequested = false;
                break;
            case R.id.setup:
                // Set before the dialog opens so that a scan ending while the user types cannot
                // auto-advance; the dialog's OK clears it again when it starts its own search.
                searchRequested = true;
                createIpInputDialog();
                ipInputDialog.show();
                // Must follow show(), because the positive button exists only after that; it stays
                // off until the text watcher accepts the typed address.
                ipInputDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
                        false);
                break;
            case R.id.ok: {
                // Pressing OK turns off auto-advance, so a scan result arriving later leaves the
                // user on this flow.
                searchRequested = true;
                BaseUnitData selectedBaseUnit = baseUnitAdapter.getSelectedItem();
                if (selectedBaseUnit == null) {
                    return;
                }
                // 接続不能で選択された場合は処理しない
                if (!selectedBaseUnit.isAvailable()) {
                    return;
                }

                // Availability is checked here before the name dialog opens and again in the
                // dialog's OK handler.
                createNameDialog();
                nameDialog.show();
                break;
            }
            case R.id.cancel:
                // Cancel turns off auto-advance and returns to the BASE_SEARCH_FIRST screen.
                searchRequested = true;
                appController.setView(ScreenId.BASE_SEARCH_FIRST);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
        if (parent.equals(baseUnitListView)) {
            ListView listView = (ListView) parent;
            BaseUnitListAdapter adapter = (BaseUnitListAdapter) listView.getAdapter();
            BaseUnitData baseUnit = (BaseUnitData) adapter.getItem(position);
            // Marks the row selected, then notifies and invalidates so the list redraws with the
            // new highlight.
            adapter.selectItem(position);
            adapter.notifyDataSetChanged();
            listView.invalidateViews();

            // OK is enabled only when the tapped unit is available; an unavailable row is still
            // highlighted.
            if (baseUnit.isAvailable()) {
                okButton.setEnabled(true);
            }
        }
    }


    private void updateBaseUnitList() {
        List<BaseUnitData> baseUnits = callInterface.getBaseUnitList();
        baseUnitAdapter = new BaseUnitListAdapter(this, baseUnits);
        baseUnitListView.setAdapter(baseUnitAdapter);
        // While a call is active the list shows scanning and Rescan is disabled, so no second scan
        // can be started before this one ends.
        if (ConnectionEventHandler.getInstance().isCallActive()) {
            scanStatusText.setText(getString(R.string.scanning));
            rescanButton.setEnabled(false);
        } else {
            scanStatusText.setText(getString(R.string.scanned));
            rescanButton.setEnabled(true);
            // 検索実行後、1件のみ見つかった場合はそのまま登録へ進む
            if (!searchRequested) {
                searchRequested = true;
                if (baseUnits.size() == 1) {
                    BaseUnitData unit = baseUnits.get(0);
                    // Marks the only unit selectable before handing it over, since no row tap
                    // selected it.
                    unit.setSelectable(true);
                    appController.setUnitInfo(unit, unit.getName(), Build.MODEL);
                    // 次画面へ遷移
                    appController.selectTab(UiEvent.SEARCH_REGIST);
                }

            }
        }
    }

    private void refreshAndOpenSettings() {
        refreshAll();
        openSettings();
    }


    
    @Override
    protected void onPause() {

        // Dialogs are cancelled when the activity pauses; they are null until Setup or OK first
        // builds them.
        if (ipInputDialog != null) {
            ipInputDialog.cancel();
        }
        if (nameDialog != null) {
            nameDialog.cancel();
        }
        super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while the controller's screen state is BASE_SEARCH; in any other state
        // the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ScreenId state = appController.getScreenState();
            switch (state) {
                case BASE_SEARCH:
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The UP event is swallowed under the same condition as onKeyDown, so Back has no effect
        // at all on BASE_SEARCH.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ScreenId state = appController.getScreenState();
            switch (state) {
                case BASE_SEARCH:
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

}
