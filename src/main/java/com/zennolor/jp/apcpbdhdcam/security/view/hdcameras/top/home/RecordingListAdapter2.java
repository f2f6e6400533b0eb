/*
 * Binds RecordingListItem rows into one shared inflated layout and switches its sub-layouts by
 * visibility according to getItemViewType. Row 0 becomes a digest or summary header when
 * summaryVisible or digestEnabled is set. Other rows are plain recording rows when timelineMode is
 * 0 and timeline bucket rows when it is above 0. setRecordingListView must be called before rows
 * are drawn or queried, because getView, isEnabled and setRowColor consult that view. While it
 * reports the digest list as shown, non-header rows render an error message and are disabled.
 * refreshRowThumbnails and refreshItemThumbnail redraw only the thumbnail of a row already on
 * screen, without rebinding it.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.util.ThumbnailManager;

import org.json.JSONException;

/**
 * An {@link ArrayAdapter} to generates View objects for recording list row.
 */
public class RecordingListAdapter2 extends ArrayAdapter<RecordingListAdapter2.RecordingListItem> {
    /**
     * The inflater is cached for getView, which inflates its own row layout and ignores
     * resourceId.
     */
    RecordingListAdapter2(final Context context, final int resourceId) {
        super(context, resourceId);
        inflater = LayoutInflater.from(context);
    }

    /**
     * A cloud-attached record supplies its cloud file's thumbnail, other records their own. With a
     * bitmap the image is shown and the reading placeholder hidden; with none the reverse happens.
     * A null item touches neither view, so a recycled row keeps its previous visibility.
     */
    private void setThumbnailImage(final RecordItem item, final ImageView imageView, final ImageView imReading) {
        if (item != null) {
            Bitmap bitmap;
            if (item.isCloudAttached()) {
                bitmap = item.getCloudFile().getThumbnail();
            } else {
                bitmap = item.getThumbnail();
            }
            if (bitmap != null) {
                CameraLogger.logTrace("Reclist setThumbnailImage success");
                imReading.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
            } else {
                CameraLogger.logTrace("Reclist setThumbnailImage no thumbnail");
                imReading.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any value above 0 turns non-header rows into timeline rows and also stops
     * refreshItemThumbnail, which acts only while the mode is 0.
     */
    public void setTimelineMode(int timelineMode) {
        this.timelineMode = timelineMode;
    }

    /**
     * Holds either one recording or one timeline bucket. Plain rows read digestRecord. Timeline
     * rows read timeLabel, videoCount, totalTime, locked and summaryRecord. The header reads
     * summaryRecord.
     */
    public static class RecordingListItem {
        private int order;

        private String timeLabel;

        private int layoutType;

        private boolean locked;

        private RecordItem summaryRecord;

        private int videoCount;

        private String totalTime;

        private RecordItem digestRecord;

        private RecordItem detailRecord;

        public RecordItem getSummaryRecord() {
            return summaryRecord;
        }

        public void setLayoutType(int i) {
            this.layoutType = i;
        }

        public void setDigestRecord(RecordItem record) {
            this.digestRecord = record;
        }

        public void setTimeLabel(String label) {
            this.timeLabel = label;
        }

        public void setLocked(boolean isLocked) {
            this.locked = isLocked;
        }

        public RecordItem getDigestRecord() {
            return digestRecord;
        }

        public void setTotalTime(String total) {
            this.totalTime = total;
        }

        public void setVideoCount(int videosCount) {
            this.videoCount = videosCount;
        }

        public void setSummaryRecord(RecordItem summaryRecord) {
            this.summaryRecord = summaryRecord;
        }


        private RecordItem timelineRecord;

        public String getTimeLabel() {
            return timeLabel;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setTimelineRecord(RecordItem timelineRecord) {
            this.timelineRecord = timelineRecord;
        }

        public int getVideoCount() {
            return videoCount;
        }

        public void setDetailRecord(RecordItem item) {
            this.detailRecord = item;
        }

        public String getTotalTime() {
            return totalTime;
        }

        public int getOrder() {
            return order;
        }

        public boolean isLocked() {
            return locked;
        }
    }


    /**
     * 0 selects plain recording rows. Any positive value selects timeline rows and changes the
     * header's divider margin and line layout.
     */
    private int timelineMode = 0;

    /**
     * When true, the header shows fixed digest drawables in place of a record thumbnail, and both
     * refresh methods skip row 0.
     */
    private boolean digestEnabled = false;
    private boolean summaryVisible = false;
    private boolean rapidPlayEnabled = false;
    /**
     * Must be set before the first bind, since selection locking, row colour and error-text choice
     * all call into it.
     */
    private HdcamerasTopRecordingListView recordingListView;

    /**
     * One holder per inflated row caches every child view of the shared layout, because a recycled
     * row may be rebound as any view type.
     */
    private static class RecordingViewHolder {

        TextView timeText;

        TextView dateText;

        TextView timeAndLength;

        ImageView thumbnail;

        ImageView thumbnailReading;

        ImageView statusIcon;

        ImageView presetIcon;

        ImageView transferIcon;

        TextView recordKind;

        ImageView muteIcon;

        ImageView linePresetIcon;

        View dividerView;

        View lineView;

        ImageView lockIcon;

        RelativeLayout listLayout;

        LinearLayout summaryListLayout;

        TextView totalVideos;

        TextView totalTime;

        LinearLayout imageLayout;

        TextView totalTimeBottom;

        TextView summaryDate;

        TextView summaryTime;

        TextView summaryText;

        LinearLayout infTimeLayout;

        RelativeLayout videoThumbnailLayout;

        RelativeLayout errorLayout;

        ImageView playBackIcon;

        TextView errorText;

        LinearLayout normalLayout;

        ImageView summaryThumbnail;

        ImageView summaryBackground;

        ImageView readingThumbnail;

        CardView thumbnailCard;

        CardView timelineCard;

        LinearLayout summaryLineLayout; // view line when select Timeline

        View hiddenView; // hidden view timeline list to summary list
    }

    private LayoutInflater inflater;

    /**
     * Locked whenever the owning view reports the digest list as shown. getView then renders
     * placeholders and returns early.
     */
    private boolean isSelectionLocked() {
        return recordingListView.isDigestListShown();
    }

    /**
     * Values 0, 1 and 2 are the results of getItemViewType. The header type is 1.
     */
    static final int TYPE_RECORDING_LIST_TIMELINE = 2;

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    /**
     * The header row is always enabled. While locked, plain and timeline rows are disabled.
     * Otherwise a timeline row is enabled only if its bucket holds videos, e.g. videoCount 0
     * disables it and 3 enables it.
     */
    @Override
    public boolean isEnabled(final int position) {
        RecordingListItem item = getItem(position);
        int viewType = getItemViewType(position);
        if ((viewType == TYPE_RECORDING_LIST_TIMELINE || viewType == TYPE_RECORDING_LIST_ITEM)
                && isSelectionLocked()) {
            // rows showing the error text are disabled
            return false;
        } else if (viewType == TYPE_RECORDING_LIST_TIMELINE) {
            // disable if there's no video
            return item.getVideoCount() > 0;
        }
        return true;
    }

    private int viewMode;

    private ThumbnailManager settings = ThumbnailManager.getInstance();

    /**
     * Refresh the thumbnail of row currently shown.
     *
     * @param position        row position
     * @param cameraMode      camera's mode
     * @param onScreenListView listview contains the row
     */
    public void refreshRowThumbnails(int position, int cameraMode, ListView onScreenListView) {
        // Maps the adapter position to a child index of the visible rows. For example, position 12
        // with first visible position 10 gives child 2. An off-screen position yields null, and
        // nothing is redrawn.
        View itemView = null;
        if (onScreenListView != null) {
            itemView = onScreenListView.getChildAt(position - onScreenListView.getFirstVisiblePosition());
        }

        if (itemView != null) {
            ImageView summaryThumbnail = (ImageView) itemView.findViewById(R.id.img_thumbnail_summary);
            ImageView imReading = (ImageView) itemView.findViewById(R.id.img_thumbnail_reading);
            // With digest on, row 0 keeps its fixed digest drawable and must not be overwritten.
            if (position == 0 && digestEnabled) {
                return;
            }
            // Uses summaryRecord, the record that timeline and header rows take their thumbnail
            // from.
            setThumbnailImage(getItem(position).getSummaryRecord(), summaryThumbnail, imReading);
        }
    }

    /**
     * Only in list mode, using each row's digestRecord. Row 0 as a header uses the summary image
     * views, and every other row uses the list thumbnail views.
     */
    public void refreshItemThumbnail(int position, ListView listView) {
        View itemView = null;
        if (listView != null) {
            itemView = listView.getChildAt(position - listView.getFirstVisiblePosition());
        }
        if (itemView != null && timelineMode == 0) {
            ImageView imageView;
            ImageView imReading;
            // If summary alone is on, the header shows row 0's digestRecord thumbnail. If digest
            // is on, the method returns and the fixed drawable stays.
            if (position == 0 && (summaryVisible || this.digestEnabled)) {
                imageView = (ImageView) itemView.findViewById(R.id.img_thumbnail_summary);
                imReading = (ImageView) itemView.findViewById(R.id.img_thumbnail_reading);
                if (this.digestEnabled) return;
            } else {
                imageView = (ImageView) itemView.findViewById(R.id.thumbnail_view);
                imReading = (ImageView) itemView.findViewById(R.id.thumbnail_reading);
            }
            setThumbnailImage(getItem(position).getDigestRecord(), imageView, imReading);
        }
    }

    public void setRecordingListView(HdcamerasTopRecordingListView recordingListView) {
        this.recordingListView = recordingListView;
    }

    public void setSummaryVisible(boolean visible) {
        this.summaryVisible = visible;
    }

    public boolean getRapidPlayEnabled() {
        return rapidPlayEnabled;
    }

    public int getTimelineMode() {
        return timelineMode;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public void setRapidPlayEnabled(boolean b) {
        rapidPlayEnabled = b;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setDigestEnabled(boolean enabled) {
        digestEnabled = enabled;
    }

    static final int TYPE_DIGEST_SUMMARY = 1;

    /**
     * Mode 5 hides the mute icon on plain rows.
     */
    public boolean isDigestMode() {
        return viewMode == 5;
    }

    /**
     * Mode 6 makes the preset icon show the footprint drawable, driven by detection kind 1.
     */
    public boolean isFootprintMode() {
        return viewMode == 6;
    }

    static final int TYPE_RECORDING_LIST_ITEM = 0;

    @Override
    public int getItemViewType(int position) {
        // For example, with summaryVisible true and timelineMode 1, row 0 has type 1 and every
        // later row has type 2. Without summary or digest, row 0 gets the same type as the rest.
        if (position == 0 && getItem(position) != null && (summaryVisible || digestEnabled)) {
            return TYPE_DIGEST_SUMMARY;
        }
        return timelineMode > 0 ? TYPE_RECORDING_LIST_TIMELINE : TYPE_RECORDING_LIST_ITEM;
    }

    /**
     * A locked bucket gets the light line colour only when viewMode is 2 or 7 or the list view
     * supports filtering. Every other row gets the dark blue line.
     */
    private void setRowColor(RecordingViewHolder holder, boolean locked, int viewMode) {
        if ((viewMode == 2 || recordingListView.isFilterSupported() || viewMode == 7) && locked) {
            holder.lineView.setBackgroundColor(Color.parseColor("#00EAFF"));
        } else {
            holder.lineView.setBackgroundColor(Color.parseColor("#0064FF"));
        }
    }

    /**
     * Joins date and duration with " l  " and applies the font span to the three characters right
     * after the date. A 5-character date like "10:30" puts the span at indices 5 to 8, covering "
     * l ".
     */
    private SpannableString buildSummaryLabel(String dateLabel,
                                              String videoDuration) {
        String label = dateLabel + " l  " + videoDuration;
        SpannableString spannableLabel = new SpannableString(label);
        TypefaceSpan quicksandFont = new TypefaceSpan("sans-serif-regular");
        spannableLabel.setSpan(quicksandFont, dateLabel.length(), dateLabel.length() + 3, 0);
        return spannableLabel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates and fills a holder only for a fresh row. A recycled row brings its holder back
        // through its tag.
        View view = convertView;
        RecordingViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.petcameras_top_recording_list_item, parent, false);
            holder = new RecordingViewHolder();
            holder.summaryBackground = (ImageView) view.findViewById(R.id.img_thumbnail_one_record_summary_background);
            holder.summaryThumbnail = (ImageView) view.findViewById(R.id.img_thumbnail_summary);
            holder.summaryDate = (TextView) view.findViewById(R.id.txt_date_summary);
            holder.summaryTime = (TextView) view.findViewById(R.id.txt_time_summary);
            holder.summaryText = (TextView) view.findViewById(R.id.txt_summary);
            holder.infTimeLayout = (LinearLayout) view.findViewById(R.id.layout_Inf_Time);
            holder.imageLayout = (LinearLayout) view.findViewById(R.id.layout_image_view);
            holder.totalVideos = (TextView) view.findViewById(R.id.txt_total_videos);
            holder.totalTime = (TextView) view.findViewById(R.id.txt_total_time);
            holder.summaryListLayout = (LinearLayout) view.findViewById(R.id.fl_item_summary_list_recording);
            holder.listLayout = (RelativeLayout) view.findViewById(R.id.fl_item_list_recording);
            holder.totalTimeBottom = (TextView) view.findViewById(R.id.txt_total_time_bottom);
            holder.dateText = (TextView) view.findViewById(R.id.date_view);
            holder.thumbnail = (ImageView) view.findViewById(R.id.thumbnail_view);
            holder.statusIcon = (ImageView) view.findViewById(R.id.status_view);
            holder.lockIcon = (ImageView) view.findViewById(R.id.img_rec_lock);
            holder.presetIcon = (ImageView) view.findViewById(R.id.icon_preset);
            holder.transferIcon = (ImageView) view.findViewById(R.id.icon_transfer_reservation);
            holder.lineView = view.findViewById(R.id.img_view_line);
            holder.dividerView = view.findViewById(R.id.view_divider);
            holder.linePresetIcon = (ImageView) view.findViewById(R.id.img_view_line_preset);
            holder.videoThumbnailLayout = (RelativeLayout) view.findViewById(R.id.layout_video_thumbnail);
            holder.timeText = (TextView) view.findViewById(R.id.time_view);
            holder.playBackIcon = (ImageView) view.findViewById(R.id.icon_play_back);
            holder.normalLayout = (LinearLayout) view.findViewById(R.id.layout_record_list_normal);
            holder.thumbnailReading = (ImageView) view.findViewById(R.id.thumbnail_reading);
            holder.readingThumbnail = (ImageView) view.findViewById(R.id.img_thumbnail_reading);
            holder.thumbnailCard = (CardView) view.findViewById(R.id.cardview_thumbnail);
            holder.timelineCard = (CardView) view.findViewById(R.id.cv_thumbnail_timeline);
            holder.summaryLineLayout = (LinearLayout) view.findViewById(R.id.layout_line_view_sumary);
            holder.hiddenView = view.findViewById(R.id.hidden_view);
            holder.recordKind = (TextView) view.findViewById(R.id.txt_record_kind);
            holder.muteIcon = (ImageView) view.findViewById(R.id.video_mute_icon);
            holder.timeAndLength = (TextView) view.findViewById(R.id.txt_time_and_videolenght);
            holder.errorLayout = (RelativeLayout) view.findViewById(R.id.layout_text_error);
            holder.errorText = (TextView) view.findViewById(R.id.text_error);
            view.setTag(holder);
        } else {
            holder = (RecordingViewHolder) view.getTag();
        }

        // Before Lollipop, runs on every bind, not only on inflation: drops card corner radii,
        // swaps the header background and adds bottom and right margins to the timeline card.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holder.thumbnailCard.setRadius(0);
            holder.timelineCard.setRadius(0);
            holder.summaryBackground.setImageResource(R.drawable.thumbnail_plus02);
            float dface = getContext().getResources().getDimension(R.dimen.hdcameras_size_2);
            RelativeLayout.LayoutParams layoutParams = 
                    (RelativeLayout.LayoutParams) holder.timelineCard.getLayoutParams();
            layoutParams.setMargins(0, 0, (int) dface, (int) dface);
            holder.timelineCard.setLayoutParams(layoutParams);
        }
        int viewType = getItemViewType(position);
        RecordingListItem item = getItem(position);
        // Locked rendering returns before normal binding. The "no item data" text appears only
        // when the quick summary is empty and today does have recordings; every other case shows
        // the "no recording today" text.
        if (isSelectionLocked()) {
            switch (viewType) {
                case TYPE_RECORDING_LIST_ITEM:
                case TYPE_RECORDING_LIST_TIMELINE:
                    holder.normalLayout.setVisibility(View.GONE);
                    holder.summaryListLayout.setVisibility(View.GONE);
                    holder.errorLayout.setVisibility(View.VISIBLE);                 
                    if (recordingListView.isQuickSummaryEmpty()&&!recordingListView.isNoRecordToday()) {
                        holder.errorText.setText(R.string.hdcameras_no_item_data);
                    } else {
                        holder.errorText.setText(R.string.hdcameras_no_todays_recording);
                    }
                    break;
                case TYPE_DIGEST_SUMMARY:
                    holder.normalLayout.setVisibility(View.GONE);
                    holder.summaryListLayout.setVisibility(View.VISIBLE);
                    holder.totalTime.setVisibility(View.GONE);
                    holder.imageLayout.setVisibility(View.GONE);
                    holder.summaryDate.setVisibility(View.GONE);
                    holder.totalVideos.setVisibility(View.GONE);
                    holder.totalTimeBottom.setVisibility(View.GONE);
                    holder.summaryListLayout.findViewById(R.id.layout_Inf_Time).setVisibility(View.GONE);
                    holder.summaryText.setVisibility(View.VISIBLE);
                    holder.playBackIcon.setVisibility(View.VISIBLE);
                    holder.videoThumbnailLayout.setVisibility(View.VISIBLE);
                    holder.summaryLineLayout.setVisibility(View.GONE);
                    holder.hiddenView.setVisibility(View.GONE);
                    // The left divider margin is always padding_20. The right margin is padding_20
                    // in list mode and 0 in timeline mode.
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
                    int summarymarb = 0;
                    if (timelineMode == 0) {
                        summarymarb = (int) getContext().getResources().getDimension(R.dimen.hdcameras_padding_20);
                    }
                    param.setMargins((int) getContext().getResources().getDimension(R.dimen.hdcameras_padding_20), 0, summarymarb, 0);
                    holder.dividerView.setLayoutParams(param);
                    holder.summaryText.setTextColor(getContext().getResources().getColor(R.color.hdcameras_rapid_playback_text));
                    holder.summaryText.setText(R.string.hdcameras_digest_summary);
                    holder.summaryThumbnail.setVisibility(View.VISIBLE);
                    holder.summaryThumbnail.setImageResource(R.drawable.thumbnail_base);
                    holder.readingThumbnail.setImageResource(R.drawable.ic_digest_blue_l);
                    holder.readingThumbnail.setVisibility(View.VISIBLE);
                    holder.summaryBackground.setVisibility(View.GONE);
                    holder.playBackIcon.setVisibility(View.GONE);
                    holder.timelineCard.setRadius(getContext().getResources().getDimension(R.dimen.hdcameras_size_8));
                    break;

            }
            return view;
        }

        // Rows are recycled across types, so each branch sets the visibility of every view it
        // relies on rather than trusting the prior state.
        switch (viewType) {
            // Setup data from recording data
            case TYPE_RECORDING_LIST_ITEM:
                holder.normalLayout.setVisibility(View.VISIBLE);
                holder.summaryListLayout.setVisibility(View.GONE);
                holder.playBackIcon.setVisibility(View.GONE);
                item = getItem(position);
                // Plain rows take every value from digestRecord, which must be non-null for this
                // row type.
                holder.dateText.setText(CameraSettings.formatMinutes(item.getDigestRecord().getRecordTime()));
                holder.timeText.setText(CameraSettings.dateTimeStringNoLocale(item.getDigestRecord().getRecordDate(), true));
                // Reuses the time text set just above and adds the formatted duration through
                // buildSummaryLabel.
                holder.timeAndLength.setText(buildSummaryLabel(holder.timeText.getText().toString(),
                        CameraSettings.formatMinutes(item.getDigestRecord().getRecordTime())));
                setThumbnailImage(item.getDigestRecord(), holder.thumbnail, holder.thumbnailReading);
                // Any nonzero protection value shows the lock icon.
                holder.lockIcon.setVisibility((item.getDigestRecord().getFileProtected() == 0) ? View.GONE : View.VISIBLE);
                int labelRes = item.getDigestRecord().getRecordKindLabelRes();
                // Resource id 0 means no kind label. The text is cleared so a recycled row doesn't
                // keep an old label.
                if (labelRes == 0) {
                    holder.recordKind.setVisibility(View.GONE);
                    holder.recordKind.setText("");
                } else {
                    holder.recordKind.setVisibility(View.VISIBLE);
                    holder.recordKind.setText(labelRes);
                }
                boolean isMute = item.getDigestRecord().getMute() == 1;
                holder.muteIcon.setVisibility((isMute && (!isDigestMode())) ? View.VISIBLE : View.GONE);
                if (isFootprintMode()) {
                    // If getDetectionKind1 throws, the icon's visibility and image stay as the
                    // recycled row left them.
                    try {
                        holder.presetIcon.setVisibility((item.getDigestRecord().getDetectionKind1() == 1) ? View.VISIBLE : View.GONE);
                        holder.presetIcon.setImageResource(R.drawable.ic_footprint);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.presetIcon.setVisibility(item.getDigestRecord().isPresetOnly() ? View.VISIBLE : View.GONE);
                    holder.presetIcon.setImageResource(R.drawable.preset_star);
                }
                break;

            // Setup data from quick summary
            case TYPE_RECORDING_LIST_TIMELINE:
                // Timeline bucket row. The divider's right margin is reset to 0, overwriting any
                // header margin from a recycled view.
                CameraLogger.logDebug("total video: " + item.getVideoCount());
                holder.summaryLineLayout.setVisibility(View.GONE);
                holder.hiddenView.setVisibility(View.INVISIBLE);
                holder.normalLayout.setVisibility(View.GONE);
                holder.summaryListLayout.setVisibility(View.VISIBLE);
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.totalTimeBottom.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.playBackIcon.setVisibility(View.GONE);
                holder.summaryBackground.setVisibility(View.VISIBLE);
                holder.timelineCard.setRadius(getContext().getResources().getDimension(R.dimen.hdcameras_padding_10));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
                params.setMargins((int) getContext().getResources().getDimension(R.dimen.hdcameras_padding_20), 0, 0, 0);
                holder.dividerView.setLayoutParams(params);
                // The label must be non-null. Labels of five characters or fewer get the larger
                // text and wider left padding; longer ones get the smaller text and narrow
                // padding.
                if (item.getTimeLabel().length() <= 5) {
                    holder.summaryTime.setTextSize(getContext().getResources().getDimension(R.dimen.hdcameras_detection_15));
                    holder.summaryTime.setPadding((int) getContext().getResources().getDimension(R.dimen.hdcameras_size_margin_19),
                            0, (int) getContext().getResources().getDimension(R.dimen.hdcameras_size_2), 0);
                } else {
                    holder.summaryTime.setTextSize(getContext().getResources().getDimension(R.dimen.hdcameras_padding_14));
                    holder.summaryTime.setPadding((int) getContext().getResources().getDimension(R.dimen.hdcameras_size_2),
                            0, (int) getContext().getResources().getDimension(R.dimen.hdcameras_size_2), 0);
                }
                holder.summaryTime.setText(item.getTimeLabel());
                holder.summaryDate.setVisibility(View.GONE);
                holder.summaryText.setVisibility(View.GONE);
                holder.infTimeLayout.setVisibility(View.VISIBLE);
                holder.videoThumbnailLayout.setVisibility(View.VISIBLE);
                setRowColor(holder, item.isLocked(), getViewMode());
                // A bucket with videos shows its count, total time and summary thumbnail. An empty
                // bucket hides those and makes the thumbnail area INVISIBLE, so it still takes up
                // space and the row keeps its height.
                if (item.getVideoCount() > 0) {
                    holder.totalVideos.setVisibility(View.VISIBLE);
                    // The count goes in as a string argument to the resource's format pattern.
                    holder.totalVideos.setText(String.format(getContext().getString(R.string.hdcameras_timeline_videos), String.valueOf(item.getVideoCount())));
                    holder.totalTimeBottom.setText(item.getTotalTime());
                    setThumbnailImage(item.getSummaryRecord(), holder.summaryThumbnail, holder.readingThumbnail);
                } else {
                    holder.totalVideos.setVisibility(View.GONE);
                    holder.totalTime.setVisibility(View.GONE);
                    holder.totalTimeBottom.setVisibility(View.GONE);
                    holder.videoThumbnailLayout.setVisibility(View.INVISIBLE);
                }
                break;

            // Setup Digest Summary
            case TYPE_DIGEST_SUMMARY:
                holder.normalLayout.setVisibility(View.GONE);
                // getItemViewType assigns this type only to position 0, so this block runs for
                // every header row.
                if (position == 0) {
                    holder.summaryListLayout.setVisibility(View.VISIBLE);
                    holder.totalTime.setVisibility(View.GONE);
                    holder.imageLayout.setVisibility(View.GONE);
                    holder.summaryDate.setVisibility(View.GONE);
                    holder.totalVideos.setVisibility(View.GONE);
                    holder.totalTimeBottom.setVisibility(View.GONE);
                    holder.summaryListLayout.findViewById(R.id.layout_Inf_Time).setVisibility(View.GONE);
                    holder.summaryText.setVisibility(View.VISIBLE);
                    holder.playBackIcon.setVisibility(View.VISIBLE);
                    holder.videoThumbnailLayout.setVisibility(View.VISIBLE);
                    // In timeline mode the line layout shows and hiddenView stays INVISIBLE to
                    // keep its space. In list mode both are GONE.
                    holder.summaryLineLayout.setVisibility(timelineMode == 0 ? View.GONE : View.VISIBLE);
                    holder.hiddenView.setVisibility(timelineMode == 0 ? View.GONE : View.INVISIBLE);
                    RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) holder.dividerView.getLayoutParams();
                    int summarymarb2 = 0;
                    if (timelineMode == 0) {
                        summarymarb2 = (int) getContext().getResources().getDimension(R.dimen.hdcameras_padding_20);
                    }
                    param2.setMargins((int) getContext().getResources().getDimension(R.dimen.hdcameras_padding_20), 0, summarymarb2, 0);
                    holder.dividerView.setLayoutParams(param2);
                    holder.summaryBackground.setVisibility(View.VISIBLE);
                    holder.timelineCard.setRadius(getContext().getResources().getDimension(R.dimen.hdcameras_padding_10));
                }
                // The summary thumbnail is applied first. The digest branch below then overrides
                // it with fixed drawables.
                setThumbnailImage(item.getSummaryRecord(), holder.summaryThumbnail, holder.readingThumbnail);
                if (digestEnabled) {
                    holder.summaryThumbnail.setVisibility(View.VISIBLE);
                    holder.summaryThumbnail.setImageResource(R.drawable.thumbnail_base);
                    holder.summaryBackground.setVisibility(View.GONE);
                    holder.readingThumbnail.setImageResource(R.drawable.ic_digest_blue_l);
                    holder.readingThumbnail.setVisibility(View.VISIBLE);
                    holder.summaryText.setTextColor(getContext().getResources().getColor(R.color.hdcameras_rapid_playback_text));
                    holder.summaryText.setText(R.string.hdcameras_digest_summary);
                    holder.playBackIcon.setVisibility(View.GONE);
                    holder.timelineCard.setRadius(getContext().getResources().getDimension(R.dimen.hdcameras_size_8));
                } else {
                    // Without digest, the header is the timeline summary. Its icon and text turn
                    // grey when rapid play is disabled and blue otherwise.
                    if (!rapidPlayEnabled) {
                        holder.playBackIcon.setImageResource(R.drawable.ic_rapid_play_disable);
                        holder.summaryText.setTextColor(getContext().getResources().getColor(R.color.hdcameras_disable_text_greyout));
                    } else {
                        holder.summaryText.setTextColor(getContext().getResources().getColor(R.color.hdcameras_rapid_playback_text));
                        holder.playBackIcon.setImageResource(R.drawable.ic_rapid_play_blue);
                    }
                    holder.summaryText.setText(R.string.hdcameras_timeline_summary);
                }
                break;
        }

        return view;
    }
}
