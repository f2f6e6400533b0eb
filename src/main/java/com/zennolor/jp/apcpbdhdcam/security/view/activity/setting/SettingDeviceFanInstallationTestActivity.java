/*
 * Runs an installation test screen for fans. The device numbers stored in app state are split into
 * pages of five, and each ViewPager page lists its fans with signal strength, status and an on/off
 * toggle. Every request goes out as a request code and body on appState plus an HTTP_REQUEST
 * event. Each answer comes back through handleResponse, which reposts it to uiHandler so
 * handleResponse4 can dispatch on the request code. Nearly every user action first sends a
 * stop-blinking request (749) and records in actionAfterStopBlinking what to send once that
 * request is answered: the page's fan list (740), a condition refresh (742), a toggle (745) or a
 * start-blinking request (748). blinkingItemId, pendingBlinkTask, conditionRequested and
 * fanConditionTask are shared by click handlers, runnables and response code, so each must be set
 * before the request whose answer reads it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.activity.setting;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own page-change listener and as the click listener for the refresh, next and
 * previous buttons.
 */
public class SettingDeviceFanInstallationTestActivity extends SettingActivity implements ViewPager.OnPageChangeListener,
	View.OnClickListener {
    /**
     * Supplies one FanAdapter per page; getCurrentPage returns the adapter that the response code
     * fills and redraws.
     */
    protected SettingPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    /**
     * Zero-based index of the shown page; it selects the slice of deviceNoList sent in 740
     * requests and checked in 740 answers.
     */
    private int currentPage;
    /**
     * Computed once in onCreate as the number of five-device pages.
     */
    private int pageCount;
    private ArrayList<Integer> deviceNoList;
    /**
     * Id of the fan whose toggle was last tapped; the 745 answer flips that item's on flag.
     */
    private long pollingItemId = 0;
    /**
     * Id of the fan treated as blinking, or 0 for none; forgetBlinkingTask, a failed 748 answer
     * and most 749 follow-ups reset it to 0.
     */
    private long blinkingItemId = 0;
    /**
     * Follow-up for the next 749 answer: 0 nothing, 1 and 4 start blinking blinkingItemId, 2 go
     * back, 3 refresh, 5 request the page's fans, 6 send lastRequest, 7 request fan conditions.
     */
    private int actionAfterStopBlinking = 0;
    private Button nextButton;
    private Button previousButton;
    /**
     * Posted 60 seconds after a confirmed start-blinking answer; every sendStopBlinking call
     * removes it, so the id is dropped only when no stop was sent in between.
     */
    private Runnable forgetBlinkingTask = new Runnable() {
	@Override
	public void run() {
	    CameraLogger.logTrace("Forgot which fan was blinking.");
	    blinkingItemId = 0;
	}
    };
    /**
     * Delayed condition refresh scheduled by each 745 answer; null when none is queued or after
     * cancelFanConditionTask.
     */
    private Runnable fanConditionTask;
    /**
     * True from when FanConditionRunnable fires until a 740 or 742 answer arrives; while true, a
     * tapped fan name waits in pendingBlinkTask instead of running at once.
     */
    private boolean conditionRequested;
    private BlinkRunnable pendingBlinkTask;
    /**
     * Toggle request body built by setBlinkRequest and sent by sendBlinkRequest once the stop
     * answer with action 6 arrives.
     */
    private JSONObject lastRequest;

    /**
     * Fills the header row with column titles and hides its description and image slots, using the
     * same view ids as the list rows.
     */
    private void setupHeaderRow(View root) {
	TextView rowTitle = (TextView) root.findViewById(R.id.row_name_title);
	rowTitle.setText(R.string.setting_name);
	rowTitle.setVisibility(View.VISIBLE);
	TextView rowDescription = (TextView) root.findViewById(R.id.row_name_description);
	rowDescription.setText(R.string.e_title_led);
	rowDescription.setVisibility(View.VISIBLE);
	root.findViewById(R.id.row_column1_text).setVisibility(View.VISIBLE);
	root.findViewById(R.id.row_column1_image).setVisibility(View.GONE);
	TextView columnTitle1 = (TextView) root.findViewById(R.id.row_column1_text_title);
	columnTitle1.setText(R.string.setting_signal_strength);
	columnTitle1.setVisibility(View.VISIBLE);
	TextView columnDescription1 = (TextView) root.findViewById(R.id.row_column1_text_description);
	columnDescription1.setVisibility(View.GONE);
	TextView columnTitle2 = (TextView) root.findViewById(R.id.row_column2_title);
	columnTitle2.setText(getString(R.string.e_title_status) + "\n" + getString(R.string.e_title_control));
	columnTitle2.setVisibility(View.VISIBLE);
	View columnDescription2 = root.findViewById(R.id.row_column2_description);
	columnDescription2.setVisibility(View.GONE);
	View columnImage2 = root.findViewById(R.id.row_column2_image);
	columnImage2.setVisibility(View.GONE);
    }

    /**
     * Toggles blinking for one fan, always by way of a stop request; the follow-up code it sets
     * decides whether the 749 answer starts this fan blinking (4) or leaves it stopped (3).
     */
    private static class BlinkRunnable implements Runnable {
	private WeakReference<SettingDeviceFanInstallationTestActivity> activityRef;
	private FanAdapter.FanItem item;
	private FanAdapter adapter;

	public BlinkRunnable(FanAdapter adapter, FanAdapter.FanItem item) {
	    super();
	    this.adapter = adapter;
	    this.activityRef = new WeakReference<SettingDeviceFanInstallationTestActivity>(adapter.getActivity());
	    this.item = item;
	}

	@Override
	public void run() {
	    if (item == null || activityRef == null || activityRef.get() == null) {
		return;
	    }
	    SettingDeviceFanInstallationTestActivity activity = activityRef.get();
	    long id = item.id;
	    // No fan is blinking: stop with this item's kind and number, then start this one when the
	    // stop is answered; if the request body could not be built, reload instead.
	    if (activity.blinkingItemId == 0) {
		if (activity.sendStopBlinking(item.deviceKind, item.deviceNo)) {
		    activity.actionAfterStopBlinking = 4;
		    activity.blinkingItemId = id;
		} else {
		    activity.refreshAll();
		}
		return;
	    }
	    // Another fan is blinking: the stop is followed by starting this one (action 4). Same fan:
	    // action 3 refreshes and, on the answer, clears blinkingItemId, so a second tap stops it.
	    if (id != activity.blinkingItemId) {
		this.adapter.findItemById(activity.blinkingItemId);
		activity.actionAfterStopBlinking = 4;
		activity.blinkingItemId = id;
	    } else {
		activity.actionAfterStopBlinking = 3;
	    }
	    activity.sendStopBlinking(item.deviceKind, item.deviceNo);
	}
    }

    /**
     * Stores the toggle request without sending it: a checked box gives mode 2, an unchecked one
     * mode 1. If building fails, lastRequest keeps its previous value.
     */
    private void setBlinkRequest(boolean shouldBlink, int deviceKind, int deviceNo) {
	JSONObject request = new JSONObject();
	try {
	    request.put("deviceKind", deviceKind);
	    request.put("deviceNo", deviceNo);
	    request.put("mode", shouldBlink ? 2 : 1); // 2-start 1-end
	    lastRequest = request;
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Accepts a 740 answer only if every deviceNo in it lies in the current page's slice of
     * deviceNoList. With 12 devices and 3 pages, page 1 covers indexes 5 to 9 and the last page
     * covers 10 and 11 only. An empty fans array passes.
     */
    private boolean isCurrentPageFans(JSONArray fansList) {
	int fromIndex = getCurrentPage() * 5;
	int toIndex = ((getCurrentPage() + 1) == pageCount) ? deviceNoList.size() : fromIndex
		+ 5;
	List<Integer> expectedFans = deviceNoList.subList(fromIndex, toIndex);
	List<Integer> fansInResponse = new ArrayList<Integer>();
	for (int i = 0; i < fansList.length(); i++) {
	    fansInResponse.add(fansList.optJSONObject(i).optInt("deviceNo"));
	}
	return expectedFans.containsAll(fansInResponse);
    }

    /**
     * Callers must have called setBlinkRequest first, since the body sent is whatever lastRequest
     * holds.
     */
    private void sendBlinkRequest() {
	appState.setRequestCode(745);
	appState.setRequestBody(lastRequest);
	screenController.sendEvent(UiEvent.HTTP_REQUEST);
    }

    /**
     * error is true for any status other than 200, a missing body or a result other than 0, so
     * status 200 with result 3 still counts as an error. Only the 745 and 748 branches read error.
     */
    private void handleResponse4(int requestId, int responseStatus, JSONObject data, UiEvent errorEvent) {
	CameraLogger.logTrace("refleshViewReal reqCode:" + requestId + " reqResult:" + responseStatus
		+ " mActionAfterStopBlicking:" + actionAfterStopBlinking);
	boolean error = responseStatus != 200 || data == null;
	int result = -1;
	if (!error) {
	    try {
		result = data.getInt("result");
	    } catch (JSONException e) {
		e.printStackTrace();
		result = -1;
	    }
	}
	error = error || (result != 0);
	switch (requestId) {
	case 740: {
	    JSONObject responseData = (JSONObject) data.optJSONObject("data");
	    if (responseData == null) {
		break;
	    }
	    // Replaces the page's items with the kind 22 fans of the answer, sorted by device number.
	    FanAdapter adapter = pagerAdapter.getCurrentPage();
	    JSONArray fansList = responseData.optJSONArray("fans");
	    // Ignore responses that belong to a page that is no longer shown
	    if (isCurrentPageFans(fansList) == false) {
		break;
	    }
	    adapter.setItems(FanAdapter.FanItem.parseFiltered(fansList, new FanAdapter.FanItem.FanFilter() {
		public boolean matches(FanAdapter.FanItem item) {
		    return item.deviceKind == 22;
		}
	    }));
	    Collections.sort(adapter.getItems(), new FanAdapter.DeviceNoComparator());
	    // A fan-name tap that arrived during a condition request runs now; otherwise the spinner
	    // is hidden here.
	    if (pendingBlinkTask != null) {
		uiHandler.post(pendingBlinkTask);
		pendingBlinkTask = null;
	    } else {
		screenController.hideSpinner();
	    }
	    // Closes the window in which fan-name taps are deferred.
	    conditionRequested = false;
	    pagerAdapter.setCurrentPage(adapter);
	    // The page has changed or loaded, so both buttons are re-evaluated against currentPage.
	    nextButton.setEnabled(hasNextPage());
	    previousButton.setEnabled(hasPreviousPage());
	}
	    break;
	case 742: {
	    JSONObject responseData = (JSONObject) data.optJSONObject("data");
	    if (responseData == null) {
		break;
	    }
	    FanAdapter adapter = pagerAdapter.getCurrentPage();
	    JSONArray fansList = responseData.optJSONArray("fans");
	    if (pendingBlinkTask != null) {
		uiHandler.post(pendingBlinkTask);
		pendingBlinkTask = null;
		screenController.refreshScreen();
	    } else {
		screenController.hideSpinner();
	    }
	    // Merges condition data into rows that already exist; fans absent from the page are not
	    // added.
	    adapter.updateItems(fansList);
	    Collections.sort(adapter.getItems(), new FanAdapter.DeviceNoComparator());
	    conditionRequested = false;
	    pagerAdapter.setCurrentPage(adapter);
	}
	    break;
	// Whatever the outcome, a condition refresh is scheduled one second later, reusing the queued
	// FanConditionRunnable if there is one.
	case 745: {
	    FanAdapter adapter = pagerAdapter.getCurrentPage();
	    FanAdapter.FanItem targetItem = adapter.findItemById(pollingItemId);
	    CameraLogger.logTrace("PostDelayed sendHttpGetFanConditionList");
	    if (fanConditionTask == null) {
		fanConditionTask = new FanConditionRunnable(this);
	    }
	    uiHandler.postDelayed(fanConditionTask, 1000);
	    if (targetItem == null) {
		break;
	    }
	    // On failure the row is redrawn from item.on, which resets the checkbox the user already
	    // flipped; on success the stored flag follows the new checkbox state.
	    if (error) {
		adapter.notifyDataSetChanged();
		break;
	    }
	    targetItem.on = !targetItem.on;
	}
	    break;
	// A confirmed start schedules forgetBlinkingTask; a failed one means no fan is treated as
	// blinking. Either way the follow-up code is cleared.
	case 748:
	    if (!error) {
		// Forget the blinking fan after a minute
		uiHandler.postDelayed(forgetBlinkingTask, 60000);
	    } else {
		blinkingItemId = 0;
	    }
	    actionAfterStopBlinking = 0;
	    break;
	// Runs the follow-up chosen before the stop was sent. Cases 1 and 4 keep blinkingItemId when
	// the start request goes out; 5, 6 and 7 send the next request and keep it too; every other
	// path ends by clearing both the follow-up and blinkingItemId.
	case 749:
	    switch (actionAfterStopBlinking) {
	    case 0:
	    default:
		break;
	    case 1: {
		FanAdapter adapter = pagerAdapter.getCurrentPage();
		FanAdapter.FanItem item = adapter.findItemById(blinkingItemId);
		screenController.refreshScreen();
		if (sendStartBlinking(item.deviceKind, item.deviceNo)) {
		    actionAfterStopBlinking = 0;
		    return;
		}
		refreshAll();
	    }
		break;
	    // Leaves the screen once a back press or pause has stopped the blinking fan.
	    case 2:
		screenController.selectTab(UiEvent.BACK);
		cancelDeregisterTimer();
		break;
	    case 3:
		refreshAll();
		break;
	    case 4: {
		FanAdapter adapter = pagerAdapter.getCurrentPage();
		FanAdapter.FanItem item = adapter.findItemById(blinkingItemId);
		if (sendStartBlinking(item.deviceKind, item.deviceNo)) {
		    actionAfterStopBlinking = 0;
		    return;
		}
		refreshAll();
	    }
		break;
	    case 5:
		sendDeviceNoListRequest();
		actionAfterStopBlinking = 0;
		return;
	    case 6:
		sendBlinkRequest();
		actionAfterStopBlinking = 0;
		return;
	    case 7:
		sendFanListRequest();
		actionAfterStopBlinking = 0;
		return;
	    }
	    actionAfterStopBlinking = 0;
	    blinkingItemId = 0;
	    break;
	default:
	    break;
	}
    }

    /**
     * With pageCount 3, pages 0 and 1 have a next page and page 2 does not.
     */
    public boolean hasNextPage() {
	return (currentPage != (pageCount - 1));
    }

    public boolean hasPreviousPage() {
	return currentPage != 0;
    }

    /**
     * Drops a queued condition refresh and reopens row taps. When no task is queued it does
     * nothing, and conditionRequested keeps its value.
     */
    protected void cancelFanConditionTask() {
	if (fanConditionTask != null) {
	    CameraLogger.logTrace("Cancel runable sendHttpGetFanConditionList");
	    uiHandler.removeCallbacks(fanConditionTask);
	    fanConditionTask = null;
	    conditionRequested = false;
	    pagerAdapter.getCurrentPage().enableRowClicks();
	}
    }

    protected int getCurrentPage() {
	return currentPage;
    }

    /**
     * Changing page or refreshing first stops all kind 22 fans; the 749 answer then loads the page
     * (action 5) or refreshes conditions (action 7).
     */
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_next:
	case R.id.btn_previous:
	    if (v.getId() == R.id.btn_next) {
		++currentPage;
	    } else {
		--currentPage;
	    }
	    cancelFanConditionTask();
	    nextButton.setEnabled(hasNextPage());
	    previousButton.setEnabled(hasPreviousPage());
	    actionAfterStopBlinking = 5;
	    sendStopBlinking(22, 0);
	    screenController.refreshScreen();
	    viewPager.setCurrentItem(currentPage);
	    break;
	case R.id.refresh:
	    actionAfterStopBlinking = 7;
	    sendStopBlinking(22, 0);
	    screenController.refreshScreen();
	    cancelFanConditionTask();
	    // Refresh also forgets the blinking fan, since a stop request has just been sent.
	    blinkingItemId = 0;
	    break;
	}
    }

    /**
     * Holds one page's fans and draws them as rows. Taps on a row name start or stop blinking, and
     * taps on the toggle switch a fan on or off; both are handed to the activity's stop-then-act
     * request sequence.
     */
    protected static class FanAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Orders FanItems by ascending deviceNo through the raw Comparator interface; equal numbers
	 * compare as 0, and Collections.sort keeps their order.
	 */
	public static class DeviceNoComparator implements Serializable, Comparator {

	    public int compareDeviceNo(FanItem item1, FanItem item2) {
		if (item1.deviceNo > item2.deviceNo) {
		    return 1;
		} else if (item1.deviceNo == item2.deviceNo) {
		    return 0;
		} else {
		    return -1;
		}
	    };

	    @Override
	    public int compare(Object arg0, Object arg1) {
		return compareDeviceNo((FanItem) arg0, (FanItem) arg1);
	    }
	}

	public static class FanItem {
	    public interface FanFilter {
		public boolean matches(FanItem item);
	    }

	    public long id;
	    public int deviceKind;
	    public int areaNo;
	    public int deviceNo;
	    public String name;
	    public boolean on;
	    public boolean running;
	    public int errorCode;
	    public int signalStrength;

	    public static FanItem fromJson(JSONObject json) {
		if (json == null) {
		    CameraLogger.logTrace("FanAbilityAdapter.Item creation failed. ");
		    return null;
		}
		FanItem item = new FanItem();
		item.deviceKind = json.optInt("deviceKind");
		item.deviceNo = json.optInt("deviceNo");
		// Packs kind into the high 32 bits and number into the low ones: kind 22 and number 3 give
		// 0x1600000003, so ids differ whenever kind or number differ.
		item.id = (((long) item.deviceKind) << 32) | item.deviceNo;
		item.areaNo = json.optInt("deviceAreaNo");
		item.name = json.optString("deviceName");
		// Status 0 is off and idle, 1 off and running, 2 on and idle, 3 on and running. Any other
		// value is kept as errorCode with both flags false, so -1 becomes errorCode -1. A missing
		// fanStatus reads as 0.
		switch (json.optInt("fanStatus")) {
		case 0:
		    item.on = false;
		    item.running = false;
		    item.errorCode = 0;
		    break;
		case 1:
		    item.on = false;
		    item.running = true;
		    item.errorCode = 0;
		    break;
		case 2:
		    item.on = true;
		    item.running = false;
		    item.errorCode = 0;
		    break;
		case 3:
		    item.on = true;
		    item.running = true;
		    item.errorCode = 0;
		    break;
		default: {
		    item.on = false;
		    item.running = false;
		    item.errorCode = json.optInt("fanStatus");
		}
		}
		item.signalStrength = json.optInt("signalStrength");
		CameraLogger.logTrace("Successfully created " + item);
		return item;
	    }

	    /**
	     * Returns null for a null array, skips entries that are not objects, and keeps every
	     * parsed item when filter is null.
	     */
	    public static ArrayList<FanItem> parseFiltered(JSONArray fromFans, FanFilter filter) {
		if (fromFans == null) {
		    return null;
		}
		int length = fromFans.length();
		ArrayList<FanItem> items = new ArrayList<FanItem>();
		FanItem item;
		for (int i = 0; i < length; ++i) {
		    item = fromJson(fromFans.optJSONObject(i));
		    if (item == null) {
			continue;
		    }
		    if (filter != null) {
			if (filter.matches(item)) {
			    items.add(item);
			}
		    } else {
			items.add(item);
		    }
		}
		return items;
	    }

	    @Override
	    public String toString() {
		return String.format(Locale.US,
			"FanAbilityAdapter.Item(ID=%#x,Kind=%d,AreaNo=%d,No=%d,Name=%s,On=%b,Run=%b,Error=%d,signalStrength=%d)",
			id, deviceKind, areaNo, deviceNo, name == null ? "null" : ("\"" + name + "\""), on, running,
			errorCode, signalStrength);
	    }
	}

	/**
	 * Indexed by signalStrength 0 to 3; any other value draws no icon.
	 */
	private static final int[] signalIcons = { R.drawable.fit_ss_0, R.drawable.fit_ss_1, R.drawable.fit_ss_2,
		R.drawable.fit_ss_3 };
	private ArrayList<FanItem> items;
	private SettingDeviceFanInstallationTestActivity activity;
	/**
	 * Every row-name view handed out by getView, so disableRowClicks and enableRowClicks reach all
	 * rows on this page.
	 */
	private ArrayList<View> rowNameViews;
	private ArrayList<TextView> rowTitleViews;

	public FanAdapter(SettingDeviceFanInstallationTestActivity activity) {
	    super();
	    this.activity = activity;
	    rowNameViews = new ArrayList<View>();
	    rowTitleViews = new ArrayList<TextView>();
	}

	public FanItem getItemAt(int position) {
	    if (items == null) {
		return null;
	    }
	    if (position < 0 || position >= items.size()) {
		return null;
	    }
	    return items.get(position);
	}

	/**
	 * Linear search; returns null before setItems has run or when no item has this id.
	 */
	public FanItem findItemById(long id) {
	    if (items == null) {
		return null;
	    }
	    FanItem item;
	    int length = items.size();
	    for (int i = 0; i < length; ++i) {
		item = getItemAt(i);
		if (item != null && item.id == id) {
		    return item;
		}
	    }
	    return null;
	}

	public SettingDeviceFanInstallationTestActivity getActivity() {
	    return activity;
	}

	public void setItems(ArrayList<FanItem> items) {
	    this.items = items;
	    notifyDataSetChanged();
	}

	/**
	 * Each fan in the answer replaces every stored item with the same deviceNo, and the stored
	 * signalStrength survives the replacement. Does nothing before setItems has run; an entry that
	 * is not an object is skipped through the caught JSONException.
	 */
	public void updateItems(JSONArray fans) {
	    if (items == null) {
		return;
	    }

	    for (int i = 0; i < fans.length(); ++i) {
		try {
		    FanItem fromJson = FanItem.fromJson(fans.getJSONObject(i));
		    for (int j = 0; j < items.size(); j++) {
			if (fromJson.deviceNo == items.get(j).deviceNo) {
			    fromJson.signalStrength = items.get(j).signalStrength;
			    items.set(j, fromJson);
			}
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
	    }
	    notifyDataSetChanged();
	}

	public ArrayList<FanItem> getItems() {
	    return items;
	}

	@Override
	public int getCount() {
	    return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
	    return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
	    FanItem item = getItemAt(position);
	    return item == null ? 0 : item.id;
	}

	/**
	 * Used while a toggle request is in flight; FanConditionRunnable and cancelFanConditionTask
	 * reopen the rows.
	 */
	protected void disableRowClicks() {
	    for (View rowView : rowNameViews) {
		rowView.setOnClickListener(null);
		rowView.setEnabled(false);
	    }
	}

	protected void enableRowClicks() {
	    for (View rowView : rowNameViews) {
		rowView.setEnabled(true);
		rowView.setOnClickListener(this);
	    }
	}

	/**
	 * A new row gets its toggle drawable once; recycled rows only have their tags, listeners and
	 * contents reset. Tags carry the position so onClick can find the item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View root;
	    if (convertView == null) {
		root = activity.getLayoutInflater().inflate(R.layout.setting_device_fan_list_row, parent, false);
		((TextView) root.findViewById(R.id.row_name_description)).setVisibility(View.GONE);
		root.findViewById(R.id.row_column1_text).setVisibility(View.GONE);
		root.findViewById(R.id.row_column2_text).setVisibility(View.GONE);
		CheckBox image2_toggle = (CheckBox) root.findViewById(R.id.row_column2_image_toggle);
		Drawable toggleDrawable = activity.getResources().getDrawable(R.drawable.hdcam_selector_buttom_on_off);
		image2_toggle.setMinWidth(toggleDrawable.getIntrinsicWidth());
		image2_toggle.setButtonDrawable(toggleDrawable);
	    } else {
		root = convertView;
	    }
	    FanItem item = getItemAt(position);
	    View row_name_text = root.findViewById(R.id.row_name_text);
	    row_name_text.setTag(position);
	    row_name_text.setOnClickListener(this);
	    TextView title = (TextView) root.findViewById(R.id.row_name_title);
	    rowNameViews.add(row_name_text);
	    rowTitleViews.add(title);
	    ImageView image1 = (ImageView) root.findViewById(R.id.row_column1_image_image);
	    TextView error = (TextView) root.findViewById(R.id.row_column2_image_error);
	    ImageView status = (ImageView) root.findViewById(R.id.row_column2_image_status);
	    CheckBox toggle = (CheckBox) root.findViewById(R.id.row_column2_image_toggle);
	    toggle.setTag(position);
	    toggle.setOnClickListener(this);
	    ImageView image2 = (ImageView) root.findViewById(R.id.row_column2_image_image);

	    // A position with no item clears the row.
	    if (item == null) {
		title.setText(null);
		image1.setImageResource(0);
		error.setText(null);
		status.setImageResource(0);
		toggle.setVisibility(View.GONE);
		toggle.setBackgroundResource(0);
		image2.setVisibility(View.GONE);
		image2.setImageResource(0);
		return root;
	    }
	    title.setText(item.name);
	    title.setVisibility(View.VISIBLE);
	    int signalStrengthImage = item.signalStrength;
	    if (signalStrengthImage < 0 || signalStrengthImage >= signalIcons.length) {
		signalStrengthImage = 0;
	    } else {
		signalStrengthImage = signalIcons[signalStrengthImage];
	    }
	    image1.setImageResource(signalStrengthImage);
	    image1.setVisibility(View.VISIBLE);
	    boolean toggleChecked = false;
	    int errorResId = 0;
	    int imageResId = 0;
	    int statusResId = 0;
	    // Codes -2 and -1 show a message and an error image in place of the toggle; other nonzero
	    // codes hide status and error and show an unchecked toggle.
	    if (item.errorCode != 0) {
		switch (item.errorCode) {
		case -2:
		    errorResId = R.string.device_defect;
		    imageResId = R.drawable.bmal_error;
		    break;
		case -1:
		    errorResId = R.string.out_of_range;
		    imageResId = R.drawable.bmal_error;
		    break;
		default:
		    break;
		}
	    } else {
		// Only kind 22 items get a checked state and a run or stop icon.
		switch (item.deviceKind) {
		case 22:
		    toggleChecked = item.on;
		    statusResId = item.running ? R.drawable.icon_fan_run : R.drawable.icon_fan_stop;
		    break;
		}
	    }
	    if (errorResId == 0) {
		error.setText(null);
		error.setVisibility(View.GONE);
	    } else {
		error.setText(errorResId);
		error.setVisibility(View.VISIBLE);
	    }
	    if (statusResId == 0) {
		status.setImageResource(0);
		status.setVisibility(View.GONE);
	    } else {
		status.setImageResource(statusResId);
		status.setVisibility(View.VISIBLE);
	    }
	    if (imageResId == 0) {
		toggle.setVisibility(View.VISIBLE);
		toggle.setChecked(toggleChecked);
		image2.setVisibility(View.GONE);
		image2.setImageResource(0);
		return root;
	    }
	    toggle.setVisibility(View.GONE);
	    image2.setVisibility(View.VISIBLE);
	    image2.setImageResource(imageResId);
	    return root;
	}

	@Override
	public void onClick(View v) {
	    // Every tap is ignored while allowQuickAction refuses.
	    if (activity.allowQuickAction() == false) {
		return;
	    }
	    switch (v.getId()) {
	    case R.id.row_column2_image_toggle: {
		FanItem item = getItemAt((Integer) v.getTag());
		if (item == null) {
		    return;
		}
		// The CheckBox has already changed its checked state, so isChecked is the requested state.
		// The request goes out as 745 only after the 749 answer (action 6), and rows stay disabled
		// until the following condition refresh fires or is cancelled.
		CheckBox checkBox = (CheckBox) v;
		activity.setBlinkRequest(checkBox.isChecked(), item.deviceKind, item.deviceNo);
		activity.pollingItemId = item.id;
		activity.actionAfterStopBlinking = 6;
		activity.sendStopBlinking(22, 0);
		activity.screenController.refreshScreen();
		activity.cancelFanConditionTask();
		disableRowClicks();
	    }
		break;
	    case R.id.row_name_text: {
		int position = (Integer) v.getTag();
		FanItem item = getItemAt(position);
		if (item == null) {
		    CameraLogger.logInfo("start/stop blinking - item is null at: " + position);
		    return;
		}
		// The blink task runs at once, unless a condition request is pending; then it is kept in
		// pendingBlinkTask and posted by the 740 or 742 answer.
		activity.screenController.refreshScreen();
		activity.pendingBlinkTask = new BlinkRunnable(this, item);
		// While a condition request is pending, the task runs after its response
		if (activity.conditionRequested == false) {
		    activity.uiHandler.post(activity.pendingBlinkTask);
		    activity.pendingBlinkTask = null;
		    return;
		}
	    }
		break;
	    }
	}
    }

    /**
     * Runs one second after a 745 answer: it marks a condition request as pending and sends a stop
     * whose answer requests 742 (action 7).
     */
    private static class FanConditionRunnable implements Runnable {
	private WeakReference<SettingDeviceFanInstallationTestActivity> activityRef;

	public FanConditionRunnable(SettingDeviceFanInstallationTestActivity activity) {
	    activityRef = new WeakReference<SettingDeviceFanInstallationTestActivity>(activity);
	}

	@Override
	public void run() {
	    CameraLogger.logTrace("Execute sendHttpGetFanConditionList");
	    SettingDeviceFanInstallationTestActivity activity = activityRef.get();
	    if (activity == null) {
		return;
	    }
	    activity.conditionRequested = true;
	    activity.actionAfterStopBlinking = 7;
	    activity.sendStopBlinking(22, 0);
	    activity.pagerAdapter.getCurrentPage().enableRowClicks();
	}
    }

    /**
     * Only Integer entries are copied from the stored deviceNoList; a missing or empty list leaves
     * deviceNoList empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setActionBarTitle(R.string.e_test_operation);
	setContentView(R.layout.setting_device_fan_installation_test_activity);
	View headerRoot = findViewById(R.id.header);
	setupHeaderRow(headerRoot);
	findViewById(R.id.refresh).setOnClickListener(this);
	nextButton = (Button) findViewById(R.id.btn_next);
	previousButton = (Button) findViewById(R.id.btn_previous);
	nextButton.setEnabled(false);
	previousButton.setEnabled(false);
	ArrayList<Integer> devices = (ArrayList<Integer>) appState.getValue("deviceNoList");
	deviceNoList = new ArrayList<Integer>();
	if (devices != null && devices.size() > 0) {
	    for (Object object : devices) {
		if (object instanceof Integer)
		    deviceNoList.add((Integer) object);
	    }
	}
	// Five devices per page
	pageCount = deviceNoList.size() / 5;
	// 12 devices give 12 / 5 = 2 full pages plus 1 for the remaining 2, so pageCount is 3.
	if (deviceNoList.size() % 5 != 0) {
	    pageCount += 1;
	}
	nextButton.setOnClickListener(this);
	previousButton.setOnClickListener(this);
	viewPager = (ViewPager) findViewById(R.id.viewpager);
	pagerAdapter = new SettingPagerAdapter(this, pageCount);
	viewPager.setAdapter(pagerAdapter);
	viewPager.setOnPageChangeListener(this);
	viewPager.setCurrentItem(currentPage);
    }

    /**
     * If a listed fan is blinking, the back press is consumed and the screen is left only after
     * the 749 answer (action 2). Otherwise blinkingItemId is cleared and the key goes to the
     * superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    if (blinkingItemId != 0) {
		FanAdapter.FanItem item = pagerAdapter.getCurrentPage().findItemById(blinkingItemId);
		if (item != null) {
		    screenController.refreshScreen();
		    if (sendStopBlinking(item.deviceKind, item.deviceNo) == true) {
			actionAfterStopBlinking = 2;
			return true;
		    } else {
			refreshAll();
		    }
		}
	    }
	    blinkingItemId = 0;
	}
	return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
	// Runs only when no screen transition is in progress and this screen is still current.
	if (!appState.isTransitioning() && screenController.getCurrentScreen() == ScreenId.SETTING_DEVICE_FAN_INSTALLATION_TEST) {
	    if (blinkingItemId != 0) {
		FanAdapter.FanItem item = pagerAdapter.getCurrentPage().findItemById(blinkingItemId);
		if (item != null) {
		    screenController.refreshScreen();
		    if (sendStopBlinking(item.deviceKind, item.deviceNo) == true) {
			actionAfterStopBlinking = 2;
		    } else {
			refreshAll();
		    }
		}
	    }
	    blinkingItemId = 0;
	}
	super.onPause();
    }

    /**
     * Each start stops all kind 22 fans and then, through action 5, loads the current page's fans.
     */
    @Override
    protected void onStart() {
	super.onStart();
	actionAfterStopBlinking = 5;
	sendStopBlinking(22, 0);
	screenController.refreshScreen();
    }

    /**
     * Row taps are reopened even when no condition task was queued, so a disabled page is usable
     * again after a restart.
     */
    @Override
    protected void onStop() {
	cancelFanConditionTask();
	FanAdapter adapter = pagerAdapter.getCurrentPage();
	if (adapter != null) {
	    adapter.enableRowClicks();
	}
	super.onStop();
    }

    /**
     * Sends a last stop for the blinking fan without setting a follow-up, so the 749 answer runs
     * whatever actionAfterStopBlinking already holds.
     */
    @Override
    public void onDestroy() {
	if (blinkingItemId != 0) {
	    FanAdapter.FanItem item = pagerAdapter.getCurrentPage().findItemById(blinkingItemId);
	    if (item != null) {
		screenController.refreshScreen();
		if (sendStopBlinking(item.deviceKind, item.deviceNo) == false) {
		    refreshAll();
		}
	    }
	}
	super.onDestroy();
    }

    /**
     * Sends the current page's slice of device numbers as {"deviceNoList":[...]} under request
     * code 740.
     */
    private void sendDeviceNoListRequest() {
	JSONObject param = new JSONObject();
	JSONArray fans;
	try {
	    int fromIndex = getCurrentPage() * 5;
	    int toIndex = ((getCurrentPage() + 1) == pageCount) ? deviceNoList.size() : fromIndex
		    + 5;
	    List<Integer> deviceNoSubList = deviceNoList.subList(fromIndex, toIndex);
	    fans = new JSONArray();
	    for (Integer deviceNo : deviceNoSubList) {
		fans.put(deviceNo);
	    }
	    param.put("deviceNoList", fans);
	    appState.setRequestCode(740);
	    appState.setRequestBody(param);
	    screenController.sendEvent(UiEvent.HTTP_REQUEST);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }

    /**
     * Request 742 carries no body; its answer updates conditions through updateItems.
     */
    private void sendFanListRequest() {
	appState.setRequestCode(742);
	appState.setRequestBody((JSONObject) null);
	screenController.sendEvent(UiEvent.HTTP_REQUEST);
    }

    /**
     * Returns false only when the request body cannot be built; success here means the request was
     * sent, not that the fan started blinking.
     */
    private boolean sendStartBlinking(int deviceKind, int deviceNo) {
	JSONObject param = new JSONObject();
	try {
	    param.put("deviceKind", deviceKind);
	    param.put("deviceNo", deviceNo);
	    appState.setRequestCode(748);
	    appState.setRequestBody(param);
	    screenController.sendEvent(UiEvent.HTTP_REQUEST);
	    return true;
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return false;
    }

    /**
     * For kind 22 the device number is always sent as 0, so a stop for a single kind 22 fan builds
     * the same body as the (22, 0) calls. Each call also cancels forgetBlinkingTask.
     */
    private boolean sendStopBlinking(int deviceKind, int deviceNo) {
	JSONObject param = new JSONObject();
	try {
	    param.put("deviceKind", deviceKind);
	    param.put("deviceNo", deviceKind == 22 ? 0 : deviceNo);
	    appState.setRequestCode(749);
	    appState.setRequestBody(param);
	    screenController.sendEvent(UiEvent.HTTP_REQUEST);
	    uiHandler.removeCallbacks(forgetBlinkingTask);
	    return true;
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * A swipe does what the page buttons do: cancels a pending condition refresh and stops
     * blinking, then loads the new page through action 5.
     */
    @Override
    public void onPageSelected(int arg0) {
	CameraLogger.logTrace("onPageSelected: " + arg0);
	currentPage = arg0;
	nextButton.setEnabled(hasNextPage());
	previousButton.setEnabled(hasPreviousPage());
	cancelFanConditionTask();
	actionAfterStopBlinking = 5;
	sendStopBlinking(22, 0);
	screenController.refreshScreen();
    }

    /**
     * Copies the arguments into final locals, as the anonymous class requires, and posts the call
     * so handleResponse4 runs on uiHandler in posting order.
     */
    @Override
    public void handleResponse(int requestId, int responseStatus, JSONObject data, UiEvent errorEvent) {
	final int requestId2 = requestId;
	final int responseStatus2 = responseStatus;
	final JSONObject data2 = data;
	final UiEvent errorEvent2 = errorEvent;
	uiHandler.post(new Runnable() {

	    @Override
	    public void run() {
		handleResponse4(requestId2, responseStatus2, data2, errorEvent2);
	    }
	});
    }
}
