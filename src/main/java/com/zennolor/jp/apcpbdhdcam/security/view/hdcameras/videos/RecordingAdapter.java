/*
 * Drives a RecyclerView of camera recordings in three shapes: a plain list with one row per
 * recording, an hourly timeline, and a finer timeline of minute slots inside each hour. A scroll
 * listener fires the load-more and visible-range callbacks. A touch listener turns a press held
 * for longDelay into a hold callback. When the activity is recording-only and the source is not
 * local, entry 0 of the items list is skipped, so the index into items is the adapter position
 * plus one. Each method that maps a position must apply that same shift. Timeline rows keep, in
 * the bucket lists, the total time first and then indices into items.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraInfo;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom.TimelineBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. getItemViewType returns one of them and onCreateViewHolder switches on it.
     * The header and timeline types inflate the same layout into a TimelineViewHolder, so
     * onBindViewHolder tells them apart by position, not by type.
     */
    private final int typeRecording = 0, typeLoading = 1, typeTimelineHeader = 2, typeTimeline = 3;
    private ThumbnailManager thumbnailManager;
    /**
     * Written on ACTION_DOWN by both holders and read by holdRunnable when it fires, so the hold
     * callback reports the row where the last press began.
     */
    private int pressedPosition = 0;
    private Handler handler;
    private Runnable holdRunnable;
    private List<RecordingItem> items = new ArrayList<>();
    private OnItemClickListener clickListener;
    private OnItemActionListener actionListener;
    private OnItemHoldListener holdListener;
    private OnScrollLoadListener scrollListener;
    private HdcamerasRecordingListActivity activity;
    /**
     * How long a press must last before holdRunnable runs; any up, cancel or click before then
     * removes the pending runnable.
     */
    private final int longPressDelay = 500; //ms
    /**
     * Set when a page load is requested and cleared by resetLoadingMore. While it is true no
     * further load is requested, and recording rows draw their texts disabled.
     */
    private boolean loadingMore = false;
    /**
     * lastVisiblePosition holds the last visible row seen at the previous idle scroll, so the next
     * idle can tell whether the list moved down. itemCount is the layout manager's count taken at
     * that idle.
     */
    private int lastVisiblePosition, itemCount;
    private LinearLayoutManager layoutManager;
    private CameraSettings settings;
    /**
     * Timeline data keyed by hour. Only their key order and their values are read here; the
     * adapter never changes them.
     */
    private Map<Integer, TimelineBuilder.TimeBucket> timeBuckets;
    private Map<Integer, Integer> hourCounts;
    private CameraInfo cameraInfo;

    /**
     * Holds the caller's list and maps by reference, so the caller can change them and then call a
     * notify method. The RecyclerView must already have a LinearLayoutManager and a
     * DefaultItemAnimator, because both are cast here without a check.
     */
    RecordingAdapter(HdcamerasRecordingListActivity activity, RecyclerView recyclerView, ArrayList<RecordingItem> arrayList, File directory, Map<Integer, TimelineBuilder.TimeBucket> timeBucket, Map<Integer, Integer> hourCount) {
        thumbnailManager = ThumbnailManager.getInstance();
        settings = CameraSettings.getInstance();
        handler = new Handler();
        // Posted with a delay on each press. If it is still pending when the delay runs out, the
        // hold listener receives pressedPosition.
        holdRunnable = new Runnable() {
            @Override
            public void run() {
                if (holdListener != null) {
                    holdListener.onItemHold(pressedPosition);
                }
            }
        };
        this.activity = activity;
        items = arrayList;
        timeBuckets = timeBucket;
        hourCounts = hourCount;
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Nothing is measured while the list is still moving or settling; the range and
                // load checks run once the scroll stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                    if (scrollListener != null) {
                        scrollListener.onVisibleRangeChanged(firstVisiblePosition, lastVisiblePosition);
                    }
                    activity.onFirstVisibleChanged(firstVisiblePosition);
                    // Compared with the value kept from the previous idle, before the field is
                    // overwritten below. Without that order every check would compare a position
                    // with itself.
                    boolean isScrolledDown = lastVisiblePosition > RecordingAdapter.this.lastVisiblePosition;
                    itemCount = layoutManager.getItemCount();
                    RecordingAdapter.this.lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Asks for more only in the mixed list, when no load is pending, the list is
                    // not at its top, it moved down, and the last visible row is within five of
                    // the end. The count must also be a multiple of 100. With 100 rows and row 96
                    // visible last, 100 <= 101 and 100 % 100 == 0, so a load starts. With 150 rows
                    // none starts.
                    if (!activity.isRecordingOnly() && !loadingMore && itemCount <= (RecordingAdapter.this.lastVisiblePosition + 5)
                            && firstVisiblePosition != 0 && isScrolledDown && itemCount % 100 == 0) {
                        if (scrollListener != null) {
                            scrollListener.onLoadMore();
                        }
                        loadingMore = true;
                        // Rebinds every row so that recording texts pick up the disabled state
                        // that loadingMore now implies.
                        notifyDataSetChanged();
                    }
                }
            }
        });
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false); // no blinking on item changes
    }

    /**
     * Joins the date and the length with a separator and gives the three characters after the date
     * (space, letter, space) their own typeface. For a date of ten characters the span covers
     * indices 10 to 12.
     */
    private SpannableString buildDateTimeSpan(String date, String time) {
        String dateTimeString = date + " l  " + time;
        SpannableString dateTimeStr = new SpannableString(dateTimeString);
        dateTimeStr.setSpan(new TypefaceSpan("sans-serif-regular"), date.length(), date.length() + 3, 0);
        return dateTimeStr;
    }

    /**
     * Takes a count of seconds and fills the resource format with zero-padded minutes and seconds.
     * 125 gives "02" and "05". Minutes over 99 print with more digits.
     */
    private String formatTotalTime(Integer totalTime)
    {
        int min = totalTime / 60;
        int second = totalTime % 60;
        return String.format(activity.getString(R.string.hdcameras_format_total_time), String.format("%1$02d", min), String.format("%1$02d", second));
    }

    // Two entries for a timeline row; the second one is the key of its time bucket
    private List<Integer> getTimelineGroup(int position) {
        CameraLogger.logTrace("onBindViewHolderTimeLine"+position);
        List<Integer> positionInGroup = new ArrayList<>();
        List<Integer> listKeyHour;
        // In the one-hour span both entries are bucket keys, read at position and at the mirrored
        // index size - position. With keys [a, b, c, d] and position 1, the result is b and d.
        // Position must lie between 1 and size for both reads to stay in range.
        if (activity.getTimeSpan() == HdcamerasRecordingListActivity.TimeSpan.ONE_HOURS) {
            listKeyHour = new ArrayList<>(timeBuckets.keySet());
            CameraLogger.logTrace("onBindViewHolderTimeLine"+listKeyHour.toString());
            positionInGroup.add(listKeyHour.get(position));
            positionInGroup.add(listKeyHour.get(listKeyHour.size() - position));
        } else {
            // In the other span the two entries are the hourCounts values stored under the keys at
            // the same two indices, not the keys themselves.
            listKeyHour = new ArrayList<>(hourCounts.keySet());
            CameraLogger.logTrace("onBindViewHolderTimeLine"+listKeyHour.toString());
            positionInGroup.add(hourCounts.get(listKeyHour.get(position)));
            positionInGroup.add(hourCounts.get(listKeyHour.get(listKeyHour.size() - position)));
        }
        return positionInGroup;
    }

    /**
     * Sets the hour with minute and second at zero, pads it to "HH:00" (hour 7 gives "07:00") and
     * runs it through the settings display format. It then pads the result so that the hour part
     * has two digits before it is shown.
     */
    private void bindHourLabel(int hour, TimelineViewHolder holder) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
        }catch (Exception e){
            e.printStackTrace();
        }
        String h = settings.formatTimeDisplay((cal.get(Calendar.HOUR_OF_DAY)<10?("0"+cal.get(Calendar.HOUR_OF_DAY)):(cal.get(Calendar.HOUR_OF_DAY)))+":"+((cal.get(Calendar.MINUTE)<10?("0"+cal.get(Calendar.MINUTE)):cal.get(Calendar.MINUTE))));
        String prefix = "";
        String postfix = "";
        // A result whose first character is not a digit, or whose first space-separated word is
        // not four characters long, is split after its first two characters, and a four-character
        // tail gains a leading zero. "AM9:00" becomes "AM09:00". A result of "9:00" takes the
        // other branch and becomes "09:00".
        if(!isNumeric(Character.toString(h.charAt(0))) || h.split(" ")[0].length() != 4) {
            prefix = h.substring(0,2);
            postfix = h.substring(2,h.length());
            if(postfix.length() == 4) postfix = "0" + postfix;
        } else {
            prefix = "0";
            postfix = h;
        }
        h = prefix+postfix;
        // A label of five characters or fewer gets a wider left padding than a longer one.
        if(h.length() <= 5)
            holder.timeText.setPadding((int) activity.getResources().getDimension(R.dimen.hdcameras_size_margin_19), 0, (int) activity.getResources().getDimension(R.dimen.hdcameras_size_2), 0);
        else
            holder.timeText.setPadding((int) activity.getResources().getDimension(R.dimen.hdcameras_size_2), 0, (int) activity.getResources().getDimension(R.dimen.hdcameras_size_2), 0);
        holder.timeText.setText(h);
    }

    /**
     * True when Double.parseDouble accepts the string. Here it only ever receives one character,
     * so digits pass and letters fail. A null string is not caught here, because parseDouble
     * throws NullPointerException for it.
     */
    public static boolean isNumeric(String str)  {
        try  {
            Double.parseDouble(str);
        }  catch(NumberFormatException nfe)  {
            return false;
        }
        return true;
    }

    /**
     * Sets the row's time label and returns the row's list: total time at index 0, then indices
     * into items. In the one-hour span it reads the whole bucket. Otherwise it reads the minute
     * slot for this position.
     */
    private List<Integer> bindTimelineHour(List<Integer> positionInGroup, int position, TimelineViewHolder holder) {
        List<Integer> countFileInTime;
        CameraLogger.logTrace(" onBindViewHolderTimeLineIndex"+positionInGroup);
        TimelineBuilder.TimeBucket timeBucket = timeBuckets.get(positionInGroup.get(1));
        if (activity.getTimeSpan() == HdcamerasRecordingListActivity.TimeSpan.ONE_HOURS) {
            bindHourLabel(positionInGroup.get(1), holder);
            countFileInTime = timeBucket.getCounts();
        } else {
            countFileInTime = new ArrayList<>();
            // The slot index inside the hour is the position minus the rows taken by earlier
            // groups. With four slots, group entry 2 and position 9, the slot is 9 - 8 = 1. The
            // minute is then 60 - 15 * 1 = 45, so the label reads "HH:45".
            int url = position - (positionInGroup.get(0) * timeBucket.getSlotCount());
            int minute = 60 - ((60/timeBucket.getSlotCount()) * url);
            String h = "00";
            if (minute != 0) h = Integer.toString(minute);
            String time = String.format("%02d:%s", positionInGroup.get(1) < 10 ? new Object[]{positionInGroup.get(1), h} : new Object[]{positionInGroup.get(1), h});
            holder.timeText.setText(time);
            countFileInTime = timeBucket.getMinuteSlots().get(url);
        }
        return countFileInTime;
    }


    /**
     * Starts from the default line colour, so a recycled row never keeps a highlight from its last
     * bind. The highlight colour is set as soon as one matching recording is found.
     */
    private void bindTimelineColor(TimelineViewHolder holder, List<Integer> countFileInTime) {
        holder.lineView.setBackgroundColor(Color.parseColor("#0064FF"));
        if (countFileInTime == null || countFileInTime.size() == 0) {
            return;
        }
        // Filter types 3 and 4 keep the default colour whatever the recordings are.
        if (activity.getFilterType() == 4 || activity.getFilterType() == 3) {
            holder.lineView.setBackgroundColor(Color.parseColor("#0064FF"));
            return;
        }
        // Filter types 2 and 7 highlight the row when any of its recordings is a favourite.
        if (activity.getFilterType() == 2 || activity.getFilterType() == 7) {
            for (int i = 0; i < countFileInTime.size(); i++) {
                if (items.get(countFileInTime.get(i)).isFavorite()) {
                    holder.lineView.setBackgroundColor(Color.parseColor("#00EAFF"));
                    return;
                }
            }
        } else {
            // Any other filter highlights the row only when the activity allows it and some
            // recording has detectionKind1 equal to 1.
            if(!activity.recordUserInteraction()) return;
            for (int i = 0; i < countFileInTime.size(); i++) {
                if (items.get(countFileInTime.get(i)).getDetectionKind1() == 1) {
                    holder.lineView.setBackgroundColor(Color.parseColor("#00EAFF"));
                    return;
                }
            }
        }
    }

    /**
     * Shows the thumbnail of the first index in the list and records on that item the position
     * where it is shown. An empty or null list hides the whole thumbnail area.
     */
    private void bindThumbnailSummary(TimelineViewHolder holder, List<Integer> imageFilesRecordList, int position) {
        Bitmap bitmap = null;
        if (imageFilesRecordList == null || imageFilesRecordList.size() == 0) {
            holder.thumbnailView.setVisibility(View.GONE);
            holder.backgroundView.setVisibility(View.GONE);
            holder.thumbnailLayout.setVisibility(View.GONE);
            return;
        }
        holder.backgroundView.setVisibility(View.VISIBLE);
        holder.thumbnailView.setVisibility(View.VISIBLE);
        holder.thumbnailLayout.setVisibility(View.VISIBLE);
        if (items.get(imageFilesRecordList.get(0)).isCloudAttached()) {
            bitmap = items.get(imageFilesRecordList.get(0)).getBitmap();
            items.get(imageFilesRecordList.get(0)).setDisplayIndex(position);
        } else {
            // For items not attached to the cloud, the display index is one less than the row
            // position on remote lists. Position 0 and local sources keep the position unchanged.
            items.get(imageFilesRecordList.get(0)).setDisplayIndex(position <= 0 || activity.isLocalSource() ? position : position - 1);
            bitmap = thumbnailManager.getCachedBitmap(thumbnailManager.getRecordingThumbnailPath(items.get(imageFilesRecordList.get(0)).getFilePath(),items.get(imageFilesRecordList.get(0)).getBaseVianaId()));
        }
        if (bitmap != null && imageFilesRecordList.size() != 0) {
            holder.thumbnailView.setImageBitmap(bitmap);
            holder.thumbnailView.setVisibility(View.VISIBLE);
            holder.readingIcon.setVisibility(View.GONE);
        } else {
            CameraLogger.logTrace("Reclist Thumbnail summary not set at position = " + position + ", path " + items.get(imageFilesRecordList.get(0)).getFilePath());
            holder.thumbnailView.setVisibility(View.GONE);
            holder.readingIcon.setVisibility(View.VISIBLE);
            // With no bitmap cached, the reading icon is shown and a background load is started.
            // The thumbnail appears only when the row is bound again later.
            thumbnailManager.loadThumbnailInBackground(items.get(imageFilesRecordList.get(0)));
        }
    }

    /**
     * Maps a row to a timeline row by the hour of its recording: the result is the bucket count
     * minus one minus that hour. With 24 buckets and a recording at 05:xx, it returns 18. Position
     * 0, or a date that fails to parse, gives 0.
     */
    public int getTimelineHourIndex(int position) {
        if (activity.isRecordingOnly() && !activity.isLocalSource()) {
            position += 1;
        }
        if (position == 0) {
            return 0;
        }
        int hourIndex = 0;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(items.get(position).getDateTime()));
            hourIndex = cal.get(Calendar.HOUR_OF_DAY);
            List<Integer> listKeyHour = new ArrayList<>(timeBuckets.keySet());
            return (listKeyHour.size() - 1) - hourIndex;
        } catch (Exception e) {
            return 0;
        }
    }

    /** タイムライン表示中か */
    public boolean isTimelineMode() {
        return activity.getViewMode() == HdcamerasRecordingListActivity.ViewMode.TIME_LINE;
    }

    /**
     * Looks up the camera that the settings mark as in use on the current base and keeps it in
     * cameraInfo. reloadItems calls this before it rebinds.
     */
    public void refreshCameraInfo() {
        cameraInfo = settings.findCameraByIndex(settings.getBaseVianaId(),settings.getInUseCameraNo());
    }

    public void setActionListener(OnItemActionListener listener) {
        this.actionListener = listener;
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setHoldListener(OnItemHoldListener listener) {
        this.holdListener = listener;
    }

    public void setScrollListener(OnScrollLoadListener listener) {
        this.scrollListener = listener;
    }

    /**
     * For a one-hour row, returns the first recording index in that hour's bucket. If the bucket
     * has none, it moves to a later row that has some. It returns 0 for position 0, for the other
     * time span, when nothing is found, and when any step throws.
     */
    public int getNextRecordIndex(int position) {
        if (activity.isRecordingOnly() && !activity.isLocalSource()) {
            position += 1;
        }
        if (position <= 0) {
            return 0;
        }
        List<Integer> positionInGroup = getTimelineGroup(position);
        List<Integer> nextHourPosition = new ArrayList<>();
        TimelineBuilder.TimeBucket timeBucket = timeBuckets.get(positionInGroup.get(1));
        if (activity.getTimeSpan() == HdcamerasRecordingListActivity.TimeSpan.ONE_HOURS) {
            List<Integer> currentPositionInGroup = timeBucket.getCounts();
            if (currentPositionInGroup != null && currentPositionInGroup.size() > 1) {
                // Index 0 of a bucket list is its total time, so the recording indices start at 1.
                nextHourPosition = currentPositionInGroup.subList(1, currentPositionInGroup.size());
            }
            if (nextHourPosition != null && nextHourPosition.size() > 0) {
                return nextHourPosition.get(0);
            } else if (nextHourPosition != null && nextHourPosition.size() == 0) {
                try {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(items.get(items.size() - 1).getDateTime()));
                    int lastFileHour = cal.get(Calendar.HOUR_OF_DAY);
                    // When the last item in the list has a later hour than this bucket's key, the
                    // method answers with that last item's index and does not scan.
                    if (lastFileHour > positionInGroup.get(1)) {
                        return items.size() - 1;
                    } else {
                        // Scans the rows after this one and returns the first recording index of
                        // the first bucket that has any. Each step uses the same mirrored mapping
                        // from getTimelineGroup.
                        for (int i = position + 1; i < timeBuckets.size(); i++) {
                            List<Integer> timeGroup = getTimelineGroup(i);
                            List<Integer> nextPositionInGroup = timeBuckets.get(timeGroup.get(1)).getCounts();
                            if (nextPositionInGroup != null && nextPositionInGroup.size() > 1) {
                                nextHourPosition = nextPositionInGroup.subList(1, nextPositionInGroup.size());
                            }
                            if (nextHourPosition != null && nextHourPosition.size() > 0) {
                                return nextHourPosition.get(0);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return 0;
    }

    /**
     * Called once a requested page has arrived, so that a later idle scroll may ask again; the
     * rebind re-enables the row texts.
     */
    public void resetLoadingMore() {
        loadingMore = false;
        notifyDataSetChanged();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Reads the camera again and rebinds every row. */
    public void reloadItems() {
        refreshCameraInfo();
        notifyDataSetChanged();
    }

    /** Back to the normal list: a pending hold is dropped and the rows are rebound. */
    public void resetViewMode() {
        cancelHoldCallback();
        notifyDataSetChanged();
    }

    /**
     * Drops a pending hold, so that onItemHold does not fire after a mode change or a click.
     */
    public void cancelHoldCallback() {
        handler.removeCallbacks(holdRunnable);
    }

    /**
     * The count follows the same shift as the other methods. Recording-only remote lists hide
     * entry 0 of items, or one bucket in the one-hour timeline, so they report one fewer. Any view
     * mode other than NORMAL or TIME_LINE gives 0, and a null source gives 0.
     */
    @Override
    public int getItemCount() {
        if (activity.isRecordingOnly()) {
            switch (activity.getViewMode()) {
                case NORMAL:
                    if (activity.isLocalSource()) {
                        return items == null ? 0 : items.size();

                    } else {
                        return items == null ? 0 : items.size() - 1;
                    }
                case TIME_LINE:
                    if (activity.getTimeSpan() == HdcamerasRecordingListActivity.TimeSpan.ONE_HOURS) {
                        if (!activity.isLocalSource()) {
                            return timeBuckets == null ? 0 : timeBuckets.size() - 1;
                        }
                        return timeBuckets == null ? 0 : timeBuckets.size();
                    } else {
                        return hourCounts == null ? 0 : hourCounts.size();
                    }
                default:
                    return 0;
            }
        } else {
            return items == null ? 0 : items.size();
        }
    }


    @Override
    public int getItemViewType(int position) {
        if (activity.isRecordingOnly() && !activity.isLocalSource()) {
            position += 1;
        }
        // The position can be 0 here only when no shift was applied. Together with the
        // recording-only test, this means the header appears only for a local recording-only list
        // whose first item is not null.
        if (position == 0 && items != null && items.get(position) != null && activity.isRecordingOnly()) {

            return typeTimelineHeader;
        } else if (activity.getViewMode() == HdcamerasRecordingListActivity.ViewMode.TIME_LINE) {
            // The timeline rows are either all timeline rows or all loading rows, depending on
            // whether the map for the current span has data.
            if (activity.getTimeSpan() == HdcamerasRecordingListActivity.TimeSpan.ONE_HOURS) {
                if (timeBuckets != null) {
                    List<Integer> listKeyHour = new ArrayList<>(timeBuckets.keySet());
                    if (timeBuckets.size() != 0) {
                        return typeTimeline;
                    }
                }
                return typeLoading;
            } else {
                if (hourCounts != null && hourCounts.size() != 0) {
                    return typeTimeline;
                }

                return typeLoading;
            }
        } else {
            // In the normal list a null entry in items is drawn as the loading row, and every
            // other entry as a recording.
            return items == null ? typeLoading : (items.get(position) == null ? typeLoading : typeRecording);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof RecordingViewHolder) {
            final RecordingViewHolder realHolder = (RecordingViewHolder) holder;
            // recording thumbnail
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                realHolder.thumbnailCard.setRadius(0.0f);
            }
            // The condition reduces to "not recording-only, or local source". So the item index is
            // pos + 1 only for recording-only remote lists, the same shift that getItemViewType
            // and getItemCount use.
            int position = ((activity.isRecordingOnly() && activity.isLocalSource() && activity.startOutsideHouseConnect() != HdcamerasRecordingListActivity.ActionMode2.VIEW) || !activity.isRecordingOnly() || activity.isLocalSource()) ? pos : pos + 1;
            final RecordingItem item = items.get(position);
            // protected icon
            realHolder.protectIcon.setVisibility(item.isProtectedRecord() && activity.startOutsideHouseConnect() != HdcamerasRecordingListActivity.ActionMode2.DIGA ? View.VISIBLE : View.INVISIBLE);

            // A protected recording is locked only in delete mode. It keeps its icon but shows no
            // checkbox and has its texts greyed out.
            boolean isLocked = item.isProtectedRecord() && activity.startOutsideHouseConnect() == HdcamerasRecordingListActivity.ActionMode2.DELETE;
            realHolder.cameraNameText.setEnabled(!loadingMore && !isLocked);
            realHolder.kindText.setEnabled(!loadingMore && !isLocked);
            realHolder.timeLengthText.setEnabled(!loadingMore && !isLocked);

            switch (activity.startOutsideHouseConnect()) {
                case VIEW:
                    realHolder.checkBox.setVisibility(View.GONE);
                    break;
                case PROTECT:
                case DELETE:
                    realHolder.checkBox.setVisibility(!isLocked ?  View.VISIBLE : View.INVISIBLE);
                    realHolder.checkBox.setChecked(item.isChecked());
                    break;
                case DIGA:
                case DROPBOX:
                    realHolder.checkBox.setVisibility(View.VISIBLE);
                    realHolder.checkBox.setChecked(item.isChecked());
                    break;
            }
            //showing camera name
            if (!activity.isRecordingOnly()) {
                if (TextUtils.isEmpty(item.getCameraName())) {
                    realHolder.cameraNameText.setText(R.string.hdcameras_unkown_camera);
                } else {
                    realHolder.cameraNameText.setText(item.getCameraName());
                }
            }
            // Recording-only rows hide the separate date, length and camera texts and show the
            // combined text built below instead.
            if (activity.isRecordingOnly()) {
                realHolder.timeLengthText.setVisibility(View.VISIBLE);
                realHolder.dateTimeText.setVisibility(View.GONE);
                realHolder.lengthText.setVisibility(View.GONE);
                realHolder.cameraNameText.setVisibility(View.GONE);
            }
            // mute icon
            realHolder.muteIcon.setVisibility(item.isMuted() && !activity.hasNoDevice() ? View.VISIBLE : View.GONE);

            // datetime
            realHolder.dateTimeText.setText(CameraSettings.dateTimeStringNoLocale(item.getDateTime(), true));

            // length
            realHolder.lengthText.setText(item.getSummaryText());
            realHolder.kindIcon.setImageResource(item.getRecordIconRes());
            if (item.getRecordLabelRes() == 0) {
                realHolder.kindText.setVisibility(View.GONE);
            } else {
                realHolder.kindText.setVisibility(View.VISIBLE);
                realHolder.kindText.setText(item.getRecordLabelRes());
            }

            // Built from the text already set on the hidden date and length views, so those two
            // must be set before this line, even in recording-only mode.
            realHolder.timeLengthText.setText(buildDateTimeSpan(realHolder.dateTimeText.getText().toString(), realHolder.lengthText.getText().toString()));
            Bitmap thumbnail;

            // Both branches read getBitmap. For a cloud item that call refreshes the bitmap from
            // the cloud file. This path never starts a background load; a row without a bitmap
            // shows the reading icon.
            if (item.getBitmap() != null) thumbnail = item.getBitmap();
            else thumbnail = item.getBitmap();
            if (thumbnail != null) {
                CameraLogger.logTrace("Reclist Recording thumbnail has been taken from mem cache");
                realHolder.readingIcon.setVisibility(View.GONE);
                realHolder.thumbnailView.setVisibility(View.VISIBLE);
                realHolder.thumbnailView.setImageBitmap(thumbnail);
            } else {
                CameraLogger.logTrace("Reclist no Thumbnail position " + pos + ", filePath = " + item.getFilePath());
                realHolder.readingIcon.setVisibility(View.VISIBLE);
                realHolder.thumbnailView.setVisibility(View.GONE);
            }

            //preset icon
            int presetIcon = item.isFavorite() ? View.VISIBLE : View.GONE;
            // In preset mode the icon is a footprint for recordings whose detectionKind1 is 1.
            // Otherwise it is a star for favourites.
            if (activity.isPresetMode()) {
                realHolder.presetIcon.setVisibility(item.getDetectionKind1() == 1 ? View.VISIBLE : View.GONE);
                realHolder.presetIcon.setImageResource(R.drawable.ic_footprint);
            } else {
                realHolder.presetIcon.setVisibility(presetIcon);
                realHolder.presetIcon.setImageResource(R.drawable.preset_star);
            }

        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        } else if (holder instanceof TimelineViewHolder) {//update for timeline

            TimelineViewHolder timelineViewHolder = (TimelineViewHolder) holder;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                timelineViewHolder.cardView.setRadius(0.0f);
                timelineViewHolder.backgroundView.setImageResource(R.drawable.thumbnail_plus02);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timelineViewHolder.cardView.getLayoutParams();
                lp.setMargins(0, 0, (int) activity.getResources().getDimension(R.dimen.hdcameras_size_2), (int) activity.getResources().getDimension(R.dimen.hdcameras_size_2));
                timelineViewHolder.cardView.setLayoutParams(lp);
            }
            int position = pos;
            // Row 0 of a local list is the header that opens rapid playback. Every other timeline
            // row shows an hour or a minute slot.
            if (pos == 0) {
                if (activity.isLocalSource()) {
                    timelineViewHolder.summaryText.setVisibility(View.VISIBLE);
                    timelineViewHolder.totalTimeText.setVisibility(View.INVISIBLE);
                    timelineViewHolder.imageLayout.setVisibility(View.INVISIBLE);
                    timelineViewHolder.dateText.setVisibility(View.GONE);
                    timelineViewHolder.totalTimeText.setVisibility(View.GONE);
                    timelineViewHolder.thumbnailView.setVisibility(View.GONE);
                    timelineViewHolder.backgroundView.setVisibility(View.VISIBLE);
                    timelineViewHolder.infoLayout.setVisibility(View.GONE);
                    timelineViewHolder.playIcon.setVisibility(View.VISIBLE);
                    // The header labels itself with the date time of the first item in the list.
                    RecordingItem item = items.get(position);
                    timelineViewHolder.summaryText.setText(item.getDateTime());
                    timelineViewHolder.lineLayout.setVisibility(activity.getViewMode() == HdcamerasRecordingListActivity.ViewMode.NORMAL ? View.GONE : View.VISIBLE);
                    timelineViewHolder.hiddenView.setVisibility(activity.getViewMode() == HdcamerasRecordingListActivity.ViewMode.NORMAL ? View.GONE : View.INVISIBLE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) timelineViewHolder.dividerView.getLayoutParams();
                    lp.setMargins((int) activity.getResources().getDimension(R.dimen.hdcameras_padding_20), 0, (int) activity.getResources().getDimension(R.dimen.hdcameras_padding_20), 0);
                    timelineViewHolder.dividerView.setLayoutParams(lp);

                    if (!activity.canRapidPlay()) {
                        timelineViewHolder.summaryText.setTextColor(activity.getResources().getColor(R.color.hdcameras_disable_text_greyout));
                        timelineViewHolder.playIcon.setImageResource(R.drawable.ic_rapid_play_disable);
                    } else {
                        timelineViewHolder.summaryText.setTextColor(activity.getResources().getColor(R.color.hdcameras_rapid_playback_text));
                        timelineViewHolder.playIcon.setImageResource(R.drawable.ic_rapid_play_blue);
                    }

                    // Takes up to three of the newest items, counted from the end of the list.
                    // With ten items it collects 9, 8 and 7. With a single item it collects
                    // nothing, so the thumbnail area is hidden.
                    List<Integer> imageFileRecordTimeLineList = new ArrayList<>();
                    for (int i = 1; i < items.size(); i++) {
                        imageFileRecordTimeLineList.add(items.size() - i);
                        if (i == 3) {
                            break;
                        }
                    }
                    bindThumbnailSummary(timelineViewHolder, imageFileRecordTimeLineList, position);
                    // In any action mode other than VIEW, the header is covered by its disabled
                    // layer.
                    timelineViewHolder.disabledLayout.setVisibility(activity.startOutsideHouseConnect() != HdcamerasRecordingListActivity.ActionMode2.VIEW ? View.VISIBLE : View.GONE);
                } else {
                    // Row 0 of a remote list is bound like any other hour row, after the usual
                    // shift, so it shows the next bucket.
                    if (activity.isRecordingOnly() && !activity.isLocalSource()) {
                        position += 1;
                    }
                    CameraLogger.logTrace("onBindViewHolderTimeLine"+position);
                    timelineViewHolder.disabledLayout.setVisibility(View.GONE);
                    timelineViewHolder.summaryText.setVisibility(View.GONE);
                    timelineViewHolder.dateText.setVisibility(View.GONE);
                    timelineViewHolder.infoLayout.setVisibility(View.VISIBLE);
                    timelineViewHolder.imageLayout.setVisibility(View.VISIBLE);
                    timelineViewHolder.playIcon.setVisibility(View.GONE);
                    timelineViewHolder.lineLayout.setVisibility(View.VISIBLE);
                    timelineViewHolder.hiddenView.setVisibility(View.INVISIBLE);
                    List<Integer> positionInGroup = getTimelineGroup(position);

                    // The returned list has the total time at index 0 and then recording indices.
                    // They are copied in reverse, from the last to index 1, so the first entry
                    // used for the thumbnail is the last index in the bucket.
                    List<Integer> countFilesInTime = bindTimelineHour(positionInGroup, position, timelineViewHolder);
                    List<Integer> imageFileRecordList = new ArrayList<>();
                    if (countFilesInTime != null && countFilesInTime.size() > 1) {
                        for (int i = countFilesInTime.size() - 1; i >= 1; i--) {
                            imageFileRecordList.add(countFilesInTime.get(i));
                        }
                    }
                    if (imageFileRecordList.size() != 0) {
                        timelineViewHolder.totalVideosText.setVisibility(View.VISIBLE);
                        timelineViewHolder.totalTimeText.setVisibility(View.VISIBLE);
                        // The total time is the bucket's entry 0 and the video count is the number
                        // of indices collected; both are hidden when the bucket has no recordings.
                        timelineViewHolder.totalTimeText.setText(formatTotalTime(countFilesInTime.get(0)));
                        timelineViewHolder.totalVideosText.setText(String.format(activity.getString(R.string.hdcameras_timeline_videos), String.valueOf(imageFileRecordList.size())));
                    } else {
                        timelineViewHolder.totalVideosText.setVisibility(View.GONE);
                        timelineViewHolder.totalTimeText.setVisibility(View.GONE);
                    }
                    bindTimelineColor(timelineViewHolder, imageFileRecordList);
                    bindThumbnailSummary(timelineViewHolder, imageFileRecordList, position);
                }
            } else {
                // Same hour-row binding as above, for rows after 0.
                if (activity.isRecordingOnly() && !activity.isLocalSource()) {
                    position += 1;
                }

                CameraLogger.logTrace("onBindViewHolderTimeLine"+position);
                timelineViewHolder.disabledLayout.setVisibility(View.GONE);
                timelineViewHolder.summaryText.setVisibility(View.GONE);
                timelineViewHolder.dateText.setVisibility(View.GONE);
                timelineViewHolder.infoLayout.setVisibility(View.VISIBLE);
                timelineViewHolder.imageLayout.setVisibility(View.VISIBLE);
                timelineViewHolder.playIcon.setVisibility(View.GONE);
                timelineViewHolder.lineLayout.setVisibility(View.VISIBLE);
                timelineViewHolder.hiddenView.setVisibility(View.INVISIBLE);
                List<Integer> positionInGroup = getTimelineGroup(position);

                List<Integer> countFilesInTime = bindTimelineHour(positionInGroup, position, timelineViewHolder);
                List<Integer> imageFileRecordList = new ArrayList<>();
                if (countFilesInTime != null && countFilesInTime.size() > 1) {
                    for (int i = countFilesInTime.size() - 1; i >= 1; i--) {
                        imageFileRecordList.add(countFilesInTime.get(i));
                    }
                }
                if (imageFileRecordList.size() != 0) {
                    timelineViewHolder.totalVideosText.setVisibility(View.VISIBLE);
                    timelineViewHolder.totalTimeText.setVisibility(View.VISIBLE);
                    timelineViewHolder.totalTimeText.setText(formatTotalTime(countFilesInTime.get(0)));
                    timelineViewHolder.totalVideosText.setText(String.format(activity.getString(R.string.hdcameras_timeline_videos), String.valueOf(imageFileRecordList.size())));
                } else {
                    timelineViewHolder.totalVideosText.setVisibility(View.GONE);
                    timelineViewHolder.totalTimeText.setVisibility(View.GONE);
                }
                bindTimelineColor(timelineViewHolder, imageFileRecordList);
                bindThumbnailSummary(timelineViewHolder, imageFileRecordList, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case typeLoading:
                View loadingView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hdcameras_item_loading, parent, false);

                return new LoadingViewHolder(loadingView);
            // The header and the timeline rows share this layout; onBindViewHolder shows or hides
            // its parts per row.
            case typeTimelineHeader:
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hdcameras_top_timeline_list_item, parent, false);
                return new TimelineViewHolder(headerView);
            case typeTimeline:
                View timeLineView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hdcameras_top_timeline_list_item, parent, false);
                return new TimelineViewHolder(timeLineView);
            default:
                View recordingView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hdcameras_row_recording_list_new_ui, parent, false);
                return new RecordingViewHolder(recordingView);
        }
    }

    /**
     * Receives the adapter position and the item. From a timeline row it receives the item's own
     * index instead, shifted down by one on remote lists.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, RecordingItem item);
    }

    /**
     * Receives the adapter position where a press was held for longDelay.
     */
    public interface OnItemHoldListener {
        void onItemHold(int position);
    }

    /**
     * Called in the PROTECT, DELETE, DIGA and DROPBOX modes once the checks in the row click pass.
     */
    public interface OnItemActionListener {
        void onItemAction(int position, RecordingItem item);
    }

    /**
     * onLoadMore asks for the next page. onVisibleRangeChanged reports the first and last visible
     * rows each time scrolling stops.
     */
    interface OnScrollLoadListener {
        void onLoadMore();

        void onVisibleRangeChanged(int from, int to);
    }

    /**
     * Looks up every view once. Its touch listener tracks holds and its click listener turns a tap
     * into a click or an action callback, according to the activity's action mode.
     */
    private class RecordingViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        CheckBox checkBox;
        ImageView thumbnailView;
        ImageView protectIcon;
        TextView lengthText;
        TextView cameraNameText;
        TextView dateTimeText;
        ImageView kindIcon;
        ImageView muteIcon;
        ImageView presetIcon, linkIcon;
        RelativeLayout rowLayout;
        ImageView presetLineView;
        LinearLayout timeLayout;
        TextView timeLengthText;
        ImageView readingIcon;
        CardView thumbnailCard;
        View dividerView;
        TextView kindText;
        public RecordingViewHolder(View view) {
            super(view);
            rootView = view;
            checkBox = (CheckBox) view.findViewById(R.id.video_checkbox);
            thumbnailView = (ImageView) view.findViewById(R.id.video_thumbnail);
            protectIcon = (ImageView) view.findViewById(R.id.video_protect_icon);
            lengthText = (TextView) view.findViewById(R.id.video_length);
            cameraNameText = (TextView) view.findViewById(R.id.video_camera_name);
            dateTimeText = (TextView) view.findViewById(R.id.video_datetime);
            kindIcon = (ImageView) view.findViewById(R.id.video_kind);
            muteIcon = (ImageView) view.findViewById(R.id.video_mute_icon);
            presetIcon = (ImageView) view.findViewById(R.id.img_rec_preset);
            linkIcon = (ImageView) view.findViewById(R.id.img_link);
            rowLayout = (RelativeLayout) view.findViewById(R.id.layout_row_recording_list);
            presetLineView = (ImageView) view.findViewById(R.id.img_view_line_preset);
            timeLayout = (LinearLayout) view.findViewById(R.id.layoutInfo_time_timelenght);
            timeLengthText = (TextView) view.findViewById(R.id.txt_time_and_videolenght_BS);
            readingIcon = (ImageView) view.findViewById(R.id.thumbnail_reading);
            thumbnailCard = (CardView) view.findViewById(R.id.cardview_thumbnail);
            dividerView = view.findViewById(R.id.view_divider_normal);
            kindText = (TextView) view.findViewById(R.id.txt_record_kind);
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Returning true for a row that has no adapter position consumes the event, so
                    // no click follows for a row that is being removed.
                    if (getAdapterPosition() < 0) {
                        return true;
                    }
                    // Holds are tracked only in VIEW mode. Returning false lets the click listener
                    // still see the tap.
                    if (activity.startOutsideHouseConnect() == HdcamerasRecordingListActivity.ActionMode2.VIEW) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pressedPosition = getAdapterPosition();
                                handler.postDelayed(holdRunnable, longPressDelay);
                                return false;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                handler.removeCallbacks(holdRunnable);
                                return false;
                        }
                    }
                    return false;
                }
            });

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelHoldCallback();
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    // Reduces to the same shift used in onBindViewHolder, so the record matches
                    // the row on screen.
                    final RecordingItem record = (((activity.isRecordingOnly() && activity.isLocalSource() && activity.startOutsideHouseConnect() != HdcamerasRecordingListActivity.ActionMode2.VIEW) || !activity.isRecordingOnly()||activity.isLocalSource()) ? items.get(getAdapterPosition()) : items.get(RecordingViewHolder.this.getAdapterPosition()+1));

                    // In VIEW mode the click listener gets the unshifted adapter position.
                    // Protected records are not passed on in DELETE mode, and the other action
                    // modes need only a listener, PROTECT also needing a record. Any mode not
                    // listed returns before the action callback.
                    switch (activity.startOutsideHouseConnect()) {
                        case VIEW:
                            if (clickListener != null) {
                                clickListener.onItemClick(RecordingViewHolder.this.getAdapterPosition(), record);
                            }
                            return;
                        case PROTECT:
                            if (record == null || actionListener == null) return;
                            break;
                        case DELETE:
                            if (record != null && !record.isProtectedRecord() && actionListener != null) {
                                break;
                            } else {
                                return;
                            }
                        case DIGA:
                            if (actionListener == null) return;
                            break;
                        case DROPBOX:
                            if (actionListener == null) return;
                            break;
                        default:
                            return;
                    }
                    actionListener.onItemAction(RecordingViewHolder.this.getAdapterPosition(), record);

                }
            });
        }
    }

    /**
     * Serves both the header row and the hour or minute rows. In VIEW mode a click opens playback
     * for the row.
     */
    private class TimelineViewHolder extends RecyclerView.ViewHolder {

        ImageView backgroundView;
        ImageView thumbnailView;
        View dividerView;
        TextView dateText;

        TextView timeText;
        TextView totalVideosText;
        TextView totalTimeText;
        View lineView;
        TextView summaryText;
        ImageView playIcon;
        ImageView readingIcon;
        LinearLayout infoLayout;
        LinearLayout imageLayout;
        RelativeLayout thumbnailLayout;
        LinearLayout lineLayout;
        View hiddenView;
        View rootView;
        CardView cardView;
        RelativeLayout disabledLayout;
        public TimelineViewHolder(View view) {
            super(view);
            rootView = view;
            thumbnailView = (ImageView) view.findViewById(R.id.img_thumbnail_summary);
            dateText = (TextView) view.findViewById(R.id.txt_date_summary);
            timeText = (TextView) view.findViewById(R.id.txt_time_summary);
            summaryText = (TextView) view.findViewById(R.id.txt_summary);
            infoLayout = (LinearLayout) view.findViewById(R.id.layout_Inf_Time);
            imageLayout = (LinearLayout) view.findViewById(R.id.layout_image_view);
            totalVideosText = (TextView) view.findViewById(R.id.txt_total_videos);
            totalTimeText = (TextView) view.findViewById(R.id.txt_total_time_bottom);
            lineView = view.findViewById(R.id.img_view_line);
            backgroundView = (ImageView) view.findViewById(R.id.img_thumbnail_one_record_summary_background);
            playIcon = (ImageView) view.findViewById(R.id.icon_play_back);
            readingIcon = (ImageView) view.findViewById(R.id.img_thumbnail_reading);
            thumbnailLayout = (RelativeLayout) view.findViewById(R.id.layout_video_thumbnail);
            lineLayout = (LinearLayout) view.findViewById(R.id.layout_line_view_sumary);
            dividerView = view.findViewById(R.id.view_divider);
            hiddenView = view.findViewById(R.id.hidden_view);
            cardView = (CardView) view.findViewById(R.id.cv_thumbnail_timeline);
            disabledLayout = (RelativeLayout) view.findViewById(R.id.layout_background_disable_sumary);
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // While the settings report timeline mode, no hold is tracked for these rows.
                    if (CameraSettings.getInstance().isTimeLineMode()) {
                        return false;
                    }
                    if (getAdapterPosition() < 0) {
                        return true;
                    }

                    if (activity.startOutsideHouseConnect() == HdcamerasRecordingListActivity.ActionMode2.VIEW) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pressedPosition = getAdapterPosition();
                                handler.postDelayed(holdRunnable, longPressDelay);
                                return false;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                handler.removeCallbacks(holdRunnable);
                                return false;
                        }
                    }
                    return false;
                }
            });

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.removeCallbacks(holdRunnable);
                    if (getAdapterPosition() < 0) {
                        return;
                    }
                    switch (activity.startOutsideHouseConnect()) {
                        case VIEW:
                            // The local header opens rapid playback with the last item in the
                            // list, and does so only when the activity allows rapid play.
                            if (getAdapterPosition() == 0 && activity.isLocalSource()) {
                                if (!activity.canRapidPlay()) {
                                    return;
                                } else {
                                    final RecordingItem record = items.get(items.size() - 1);
                                    clickListener.onItemClick(TimelineViewHolder.this.getAdapterPosition(), record);
                                    return;
                                }
                            }
                            if (clickListener != null) {
                                int position = getAdapterPosition();
                                if (activity.isRecordingOnly() && !activity.isLocalSource()) {
                                    position += 1;
                                }
                                List<Integer> positionInGroup = getTimelineGroup(position);
                                TimelineBuilder.TimeBucket timeBucket = timeBuckets.get(positionInGroup.get(1));
                                List<Integer> currentPositionInGroup = null;
                                if (activity.getTimeSpan() == HdcamerasRecordingListActivity.TimeSpan.ONE_HOURS) {
                                    currentPositionInGroup = timeBucket.getCounts();
                                } else {
                                    // Computes the slot index the same way as bindTimelineHour, so
                                    // the click matches the slot that was drawn.
                                    int url = position - (positionInGroup.get(0) * timeBucket.getSlotCount());
                                    currentPositionInGroup = timeBucket.getMinuteSlots().get(url);
                                }
                                List<Integer> countFilesInTime = new ArrayList<>();
                                if (currentPositionInGroup.size() > 1) {
                                    countFilesInTime = currentPositionInGroup.subList(1, currentPositionInGroup.size());
                                }

                                if (countFilesInTime != null && countFilesInTime.size() > 0) {
                                    // Opens the last index in the bucket or slot, the same
                                    // recording whose thumbnail the row shows. Remote lists report
                                    // that index minus one so it lines up with adapter positions.
                                    final RecordingItem record = items.get(countFilesInTime.get(countFilesInTime.size() - 1));
                                    if (activity.isLocalSource()) {
                                        clickListener.onItemClick((countFilesInTime.get(countFilesInTime.size() - 1)), record);
                                    } else {
                                        clickListener.onItemClick(countFilesInTime.get(countFilesInTime.size() - 1) - 1, record);
                                    }
                                }
                            }
                            break;
                        // Timeline rows ignore taps in every action mode except VIEW.
                        case PROTECT:
                        case DELETE:
                        case DIGA:
                        case DROPBOX:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Holds the progress bar for the row drawn when an entry in items is null; onBindViewHolder
     * sets it to indeterminate.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_cricle);
        }
    }

    /**
     * Keeps the fields of one recording, read by the rows and the listeners. The getters
     * overridden here answer from these fields, not from the base record.
     */
    public static class RecordingItem extends RecordItem {

        private int recordType, recordTime, personFlag, motionFlag;
        private int recordStatus, quality;
        private String dateTime, summaryText, recordPath, vianaId;
        private boolean muted, protectedFlag, pending, checked, favorite, cloudSynced;
        private int cameraNo;
        private Bitmap bitmap;
        private JSONObject detectionJson;
        public RecordingItem(int recordType, int motionFlag, int personFlag, String dateTime, int recordTime, boolean protectedFlag, boolean muted, String recordPath, int cameraNo, String vianaId, boolean favorite, int quality, int recordStatus, boolean cloudSynced, JSONObject detectionJson) throws JSONException {
            // The base record is given an empty JSON object; the detection values are read from
            // detectionJson below instead.
            super(vianaId, cameraNo, new JSONObject());
            this.recordType = recordType;
            this.personFlag = personFlag;
            this.motionFlag = motionFlag;
            this.dateTime = dateTime;
            this.recordTime = recordTime;
            // The length text is formatted once, when the item is built.
            this.summaryText = CameraSettings.formatMinutes(recordTime);
            this.protectedFlag = protectedFlag;
            // Taken from the protection flag when the item is created and never reassigned
            // afterwards, unlike protectedFlag, which setProtectedRecord can change.
            this.originallyChecked = protectedFlag;
            this.muted = muted;
            this.recordPath = recordPath;
            this.cameraNo = cameraNo;
            this.vianaId = vianaId;
            this.pending = false;
            this.favorite = favorite;
            this.recordStatus = recordStatus;
            this.quality = quality;
            this.cloudSynced = cloudSynced;
            this.detectionJson = detectionJson;
        }
        @Override
        public int getDetectionKind1() {
            // optInt gives 0 when the key is missing or not a number, and a null object also gives
            // 0, so callers can compare with 1 without any check.
            if (detectionJson == null) return 0;
            return detectionJson.optInt("detectionKind1");
        }

        @Override
        public int getDetectionKind2() {
            if (detectionJson == null) return 0;
            return detectionJson.optInt("detectionKind2");
        }

        @Override
        public int getDetectionKind3() {
            if (detectionJson == null) return 0;
            return detectionJson.optInt("detectionKind3");
        }

        @Override
        public int getDetectionKind4() {
            if (detectionJson == null) return 0;
            return detectionJson.optInt("detectionKind4");
        }

        /**
         * Type 3 gets the manual icon; every other type, including unknown ones, gets the motion
         * icon.
         */
        int getRecordIconRes() {
            switch (recordType) {
                case 3:
                    return R.drawable.manual_blue;
                case 2:
                default:
                    return R.drawable.motion_blue;
            }
        }

        /**
         * Types 1 and 3 read as manual. Types 2 and 7 are labelled person first, then motion. Any
         * other case returns 0, which hides the label in the row. So a type 2 record with
         * personFlag 1 is labelled person, not motion.
         */
        int getRecordLabelRes() {
            switch (recordType) {
                case 1:
                case 3:
                    return R.string.hdcameras_record_kind_manual;

                case 2:
                case 7:
                    if (isPersonRecord()) return R.string.hdcameras_person_filter_type;
                    if (isMotionRecord()) return R.string.hdcameras_record_kind_motion;
                    break;
            }
            return 0;
        }

        /**
         * For cloud items every call replaces the stored bitmap with the cloud file's thumbnail.
         * Otherwise it returns whatever setBitmap stored last, which may be null.
         */
        public Bitmap getBitmap() {
            if (isCloudAttached()) {
                bitmap = getCloudFile().getThumbnail();
            }
            return bitmap;
        }

        public String getDateTime() {
            return dateTime;
        }

        /** The record date the base sent is this row's date time. */
        @Override
        public String getRecordDate() {
            return dateTime;
        }

        @Override
        public int getRecordTime() {
            return recordTime;
        }

        @Override
        public String getFilePath() {
            return getRecordPath();
        }

        public String getSummaryText() {
            return summaryText;
        }

        public boolean isProtectedRecord() {
            return protectedFlag;
        }

        public String getRecordPath() {
            return recordPath;
        }

        @Override
        public boolean isMuted() {
            return muted;
        }

        @Override
        public int getCameraNo() {
            return cameraNo;
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * Looked up again on every call. An empty string means no camera matched, and the row then
         * shows the unknown-camera text.
         */
        public String getCameraName() {
            CameraInfo cameraInfo = CameraSettings.getInstance().getCameraSetting(CameraSettings.getInstance().getBaseVianaId(vianaId), cameraNo);
            if (cameraInfo != null) {
                return cameraInfo.getCameraName();
            }
            return "";
        }

        public String getVianaId() {
            return vianaId;
        }

        public int getRecordType() {
            return recordType;
        }

        public boolean isFavorite() {
            return favorite;
        }

        public int getPersonFlag() {
            return personFlag;
        }

        @Override
        public boolean isMotionRecord() {
            // Type 2 always counts as motion; type 7 counts only when motionFlag is 1.
            return recordType == 2 || (recordType == 7 && motionFlag == 1);
        }

        @Override
        public boolean isPersonRecord() {
            // Only types 2 and 7 can be person records, and only when personFlag is 1.
            return (recordType == 7 || recordType == 2) && personFlag == 1;
        }

        @Override public String getBaseVianaId() {
            return getVianaId();
        }

        public int getQuality() {
            return quality;
        }

        public int getRecordStatus() {
            return recordStatus;
        }

        public boolean isCloudSynced() {
            return cloudSynced;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setProtectedRecord(boolean protectedRecord) {
            this.protectedFlag = protectedRecord;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

        public void setRecordStatus(int status) {
            this.recordStatus = status;
        }

        public void setQuality(int videoMode) {
            this.quality = videoMode;
        }

        /** 一覧を読み込んだ時点の保護状態. 選択の変化はこれと比べる */
        private boolean originallyChecked;
        /** ディーガ転送状態 (1:転送済) */
        private int digaState;
        /** Dropbox転送状態 (1:転送対象, 2:転送済) */
        private int dropboxState;
        private boolean hasThumbnail;

        public boolean isOriginallyChecked() {
            return originallyChecked;
        }

        /**
         * Protection as an int: 1 when protected, 0 when not.
         */
        public int getProtectState() {
            return protectedFlag ? 1 : 0;
        }

        public int getDigaState() {
            return digaState;
        }

        public void setDigaForwarding(int state) {
            this.digaState = state;
        }

        @Override
        public int getDigaForwarding() {
            return digaState;
        }

        /**
         * Shares the single checked flag with setChecked, so checking for one action mode also
         * checks the row in the others.
         */
        public void setDigaChecked(boolean checked) {
            setChecked(checked);
        }

        public int getDropboxState() {
            return dropboxState;
        }

        public void setDropboxState(int state) {
            this.dropboxState = state;
        }

        public boolean hasThumbnail() {
            return hasThumbnail;
        }

        public void setHasThumbnail(boolean hasThumbnail) {
            this.hasThumbnail = hasThumbnail;
        }

        /** 録画したカメラのMACアドレス. カメラが見つからない場合は "" */
        public String getCameraSerial() {
            CameraInfo cameraInfo = CameraSettings.getInstance().findCameraByIndex(vianaId, cameraNo);
            return cameraInfo != null ? cameraInfo.getCameraMacAddress() : "";
        }

        /** 録画ファイルのパスからファイル名部分を返す */
        public String getRecordFileName() {
            if (recordPath == null) return "";
            // Everything after the last '/'. A path without any slash is returned whole, since
            // lastIndexOf gives -1 and the cut starts at 0.
            return recordPath.substring(recordPath.lastIndexOf('/') + 1);
        }
    }
}
