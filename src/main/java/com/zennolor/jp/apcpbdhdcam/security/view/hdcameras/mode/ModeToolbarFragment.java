/*
 * Runs the toolbar of the mode screens: a home button, a title, a camera or base name, and one
 * action item with a text and an icon. The arguments chosen by the factory methods set a display
 * kind and a mode type; onCreate turns the mode type into a ModeState holding the title, action
 * text and icon. onCreateView connects the views to the click listener, reads the base's JSON
 * information, and fills the views by display kind. setEditing and setActionEnabled switch the
 * action later, but do nothing until the views exist.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.HdcamerasFitTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeToolbarFragment extends Fragment {
	private ImageView homeImage;
	private ImageView actionImage;
	private HdcamerasFitTextView actionText;
	private HdcamerasFitTextView titleText;
	private HdcamerasFitTextView cameraNameText;
	/**
	 * Attached only in onCreateView, so it must be set before the view is created to have any
	 * effect.
	 */
	private View.OnClickListener clickListener;
	private CameraSettings settings = CameraSettings.getInstance();
	private JSONObject cameraInfo;
	private static String KEY_MODE_DISPLAY = "key_mode_display";
	private static String KEY_MODE_TYPE = "key_mode_type";
	private int displayKind = 0;
	private int modeType = -1;
	private int modeCount = 0;
	
	/**
	 * Each constant holds the string and drawable resource ids for the title, the action text and
	 * the action icon; the constructor takes them in title, text, icon order.
	 */
	private enum ModeState {
		MODE_SELECTED(R.string.hdcameras_mode_select, R.string.hdcameras_recording_edit, R.drawable.hdcameras_selector_edit02),
		MODE_SELECTED_EDIT(R.string.hdcameras_mode_edit, R.string.hdcameras_done, R.drawable.done),
		MODE_SETTING_ADD(R.string.hdcameras_setting_individual_mode, R.string.hdcameras_amazon_google_create, R.drawable.done),
		MODE_SETTING_CREATE(R.string.hdcameras_mode_edit, R.string.hdcameras_done, R.drawable.done);
		private int titleRes = 0;
		private int iconRes = 0;
		private int actionTextRes = 0;
		
		ModeState(int titleRes, int actionTextRes, int iconRes) {
			this.titleRes = titleRes;
			this.iconRes = iconRes;
			this.actionTextRes = actionTextRes;
		}
	}
	
	private ModeState state = ModeState.MODE_SELECTED; 
	
	public int getLayoutResId() {
		return R.layout.hdcameras_mode_toolbar;
	}
	
	/**
	 * Mode type 0 makes onCreate start in MODE_SETTING_ADD.
	 */
	public static ModeToolbarFragment createForDisplay(int displayKind) {
		Bundle args = new Bundle();
		args.putInt(KEY_MODE_DISPLAY, displayKind);
		args.putInt(KEY_MODE_TYPE, 0);
		ModeToolbarFragment fragment = new ModeToolbarFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	public static ModeToolbarFragment createForDisplayAndType(int displayKind, int modeType) {
		Bundle args = new Bundle();
		args.putInt(KEY_MODE_DISPLAY, displayKind);
		args.putInt(KEY_MODE_TYPE, modeType);
		ModeToolbarFragment fragment = new ModeToolbarFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Returns an empty list, never null, when the settings have no camera array for the base.
	 */
	protected List<CameraInfo> loadModes(String baseId) {
		List<CameraInfo> result = new ArrayList<>();
		CameraInfo[] cameraList = settings.getCameraArray(baseId);
		if (null != cameraList) {
			Collections.addAll(result, cameraList);
		}
		CameraLogger.logTrace("result.size():" + result.size());
		return result;
	}

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CameraLogger.logTrace("onCreate");
		Bundle args = getArguments();
		// If the fragment has no arguments, modeType stays -1 and the state stays MODE_SELECTED;
		// any type other than 0 or 1 also keeps it.
		if (args != null) {
			displayKind = args.getInt(KEY_MODE_DISPLAY);
			modeType = args.getInt(KEY_MODE_TYPE);
		}
		if (modeType == 1){
			state = ModeState.MODE_SETTING_CREATE;
		} else if (modeType == 0){
			state = ModeState.MODE_SETTING_ADD;
		}
	}

	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		CameraLogger.logTrace("onCreateView");
		final View view = inflater.inflate(this.getLayoutResId(), container, false);
		homeImage = (ImageView) view.findViewById(R.id.img_home);
		titleText = (HdcamerasFitTextView) view.findViewById(R.id.txt_mode_title);
		cameraNameText = (HdcamerasFitTextView) view.findViewById(R.id.txt_camera_name);
		actionText = (HdcamerasFitTextView) view.findViewById(R.id.txt_mode_action);
		actionImage = (ImageView) view.findViewById(R.id.img_mode_action);
		homeImage.setOnClickListener(clickListener);
		actionText.setOnClickListener(clickListener);
		actionImage.setOnClickListener(clickListener);
		String baseId = settings.getBaseVianaId();
		// The JSON can be null, in which case refreshViews leaves the whole toolbar at its layout
		// defaults.
		cameraInfo = settings.readBaseInformationJson(baseId);
		refreshViews();
		return view;
	}

	public void setEditing(boolean isEdit) {
		if(actionText == null){
			return;
		}
		// decide toolbar layout
		state = isEdit ? ModeState.MODE_SELECTED_EDIT : ModeState.MODE_SELECTED;
		titleText.setText(state.titleRes);
		actionText.setText(state.actionTextRes);
		actionImage.setImageResource(state.iconRes);
	}
	
	public void setActionEnabled(boolean isEnable) {
		if(actionText == null){
			return;
		}
		actionText.setEnabled(isEnable);
		actionImage.setEnabled(isEnable);
	}

	/**
	 * Display kind 1 shows the edit state when Viana is supported, and display kind 2 shows the
	 * state chosen in onCreate; any other kind changes nothing. A device that is not a base
	 * station shows the base name and returns early. A base station falls through to show its
	 * first camera's name, which needs at least one camera in the list.
	 */
	private void refreshViews() {
		if (null == cameraInfo) {
			return;
		}
		String baseName = cameraInfo.optString("baseName");
		List<CameraInfo> modes = loadModes(settings.getBaseVianaId());
		switch (displayKind) {
			case 1: {
				boolean isEdit = settings.isVianaSupported();
				setEditing(isEdit);
				if (!settings.isBaseStationKind(cameraInfo.optInt("deviceKind"))) {
					cameraNameText.setText(baseName);
					try {
						// The action item is enabled only when the base has at least one mode. If
						// the mode key is missing, the caught exception skips this, and the count
						// and enabled state keep their earlier values.
						JSONArray array = cameraInfo.getJSONArray("mode");
						if (array != null) {
							modeCount = array.length();
						}
						actionText.setEnabled(modeCount != 0);
						actionImage.setEnabled(modeCount != 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
				break;
			}
			case 2: {
				titleText.setText(state.titleRes);
				actionText.setText(state.actionTextRes);
				actionImage.setImageResource(state.iconRes);
				if (!settings.isBaseStationKind(cameraInfo.optInt("deviceKind"))) {
					cameraNameText.setText(baseName);
					return;
				}
				break;
			}
			default: {
				return;
			}
		}
		// base station: show the first camera's name
		cameraNameText.setText(modes.get(0).getCameraName());
	}
}
