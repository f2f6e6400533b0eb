/*
 * Turns a day's recordings into the rows and per-hour buckets that a timeline list shows, through
 * one shared instance from getInstance. buildRecordRows moves a reference time back from the end
 * of the recordings' day in fixed steps and emits one summary row per step. It keeps that walk
 * state in the referenceTime and finished fields. buildHourMap, ensureAllHourBucketsExist and
 * addEntryWithInterval fill TimeBucket objects keyed by hour, each holding a running minute total
 * and the sample values that fell into it. Hours after the current one are left out when the date
 * given to setTargetDate is today, and setContext must come before the methods that read string
 * resources.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.custom;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.top.home.RecordingListAdapter2;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.videos.RecordingAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TimelineBuilder {
    /**
     * Per-hour accumulator: element 0 of counts is the summed minutes and each later element is
     * one sample value. minuteSlots uses the same layout for each sub-hour slot, keyed from 1 up
     * to the slot count.
     */
    public class TimeBucket {
        private List<Integer> counts = new ArrayList<>();
        private Map<Integer, List<Integer>> minuteSlots = new TreeMap<>();
        private int slotCount = 1;

        /**
         * The default bucket has no slots, so for it only the counts filled by addSample carry
         * data.
         */
        TimeBucket() {
            this.counts.add(0);
        }

        /**
         * Seeds one list per slot key 1..slots with a leading 0, the running total that
         * addSampleWithSlots increments. A slot count of 0 leaves minuteSlots empty.
         */
        TimeBucket(int slots) {
            this.counts.add(0);
            this.slotCount = slots;
            for (int i = 1; i <= slots; i++) {
                List<Integer> list = this.minuteSlots.get(Integer.valueOf(i));
                if (list == null) {
                    list = new ArrayList<>();
                    this.minuteSlots.put(Integer.valueOf(i), list);
                }
                list.add(0);
            }
        }

        public Map<Integer, List<Integer>> getMinuteSlots() {
            return this.minuteSlots;
        }

        /**
         * Adds the minute argument to the total in counts[0] and appends the sample. For example,
         * two calls with minutes 5 and 7 leave counts as [12, s1, s2].
         */
        public void addSample(int sample, int minute) {
            this.counts.set(0, Integer.valueOf(this.counts.get(0).intValue() + minute));
            this.counts.add(Integer.valueOf(sample));
        }

        /**
         * slots lists slot start minutes in descending order ending with 0, as
         * addEntryWithInterval builds them; null slots leave the bucket untouched.
         */
        public void addSampleWithSlots(int sample, int minute, List<Integer> slots, int minuteTotal) {
            if (slots == null) {
                return;
            }
            this.counts.set(0, Integer.valueOf(this.counts.get(0).intValue() + minuteTotal));
            this.counts.add(Integer.valueOf(sample));
            // Scans from the last boundary toward the first. With [50,40,30,20,10,0], a minute of
            // 15 fails key 6 (0..9), steps down and matches key 5 (10..19), while 45 reaches key 2
            // (40..49). A minute at or above the first boundary takes the final branch on the
            // first pass and is filed under key size-1. A list of size 1 never enters the loop, so
            // only counts changes.
            int slotIndex = slots.size();
            while (slotIndex > 1) {
                List<Integer> upperLower = null;
                if (minute >= slots.get(slotIndex - 1).intValue() && minute < slots.get(slotIndex - 2).intValue()) {
                    upperLower = this.minuteSlots.get(Integer.valueOf(slotIndex));
                    if (upperLower == null) {
                        upperLower = new ArrayList<>();
                        this.minuteSlots.put(Integer.valueOf(slotIndex), upperLower);
                    }
                } else if (minute < slots.get(0).intValue()) {
                    slotIndex--;
                    continue;
                } else {
                    upperLower = this.minuteSlots.get(Integer.valueOf(slotIndex - 1));
                    if (upperLower == null) {
                        upperLower = new ArrayList<>();
                        this.minuteSlots.put(Integer.valueOf(slotIndex - 1), upperLower);
                    }
                }
                // The sample is appended first, and then element 0 gets the minute total added;
                // for lists seeded by the slotted constructor, element 0 is the slot's running
                // total.
                upperLower.add(sample);
                upperLower.set(0, Integer.valueOf(upperLower.get(0).intValue() + minuteTotal));
                return;
            }
        }

        public List<Integer> getCounts() {
            return this.counts;
        }

        public int getSlotCount() {
            return this.slotCount;
        }
    }

    /**
     * Created lazily by getInstance, so every caller shares the fields below.
     */
    private static TimelineBuilder instance;
    private DeviceRepository settings = DeviceRepository.getInstance();
    private Context context;
    /**
     * Start of the slot buildRecordRows is currently filling, moved back one interval at a time by
     * advanceTime.
     */
    private Calendar referenceTime;
    /**
     * Set by advanceTime once a step would go past midnight, which ends the loop in
     * buildRecordRows.
     */
    private boolean finished;
    /**
     * Chooses which record flag marks a row as locked: isKind1Detected when true, isPresetOnly
     * otherwise.
     */
    private boolean alternateFlag = false;

    public static synchronized TimelineBuilder getInstance() {
        if (instance == null) {
            instance = new TimelineBuilder();
        }
        return instance;
    }

    /**
     * Takes the date of the given record and moves it to the day's final slot. If the record is
     * null or its date fails to parse, the current time is returned unchanged and serves as the
     * end.
     */
    private Calendar computeEndTime(RecordItem lastRecord, int interval) {
        Calendar result = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String dateText = (lastRecord != null) ? lastRecord.getRecordDate() : "";
        try {
            result.setTime(format.parse(dateText));
            result.set(Calendar.HOUR_OF_DAY, 23);
            // A 60-minute interval ends the day at 23:00, other intervals at 23:50.
            result.set(Calendar.MINUTE, interval == 60 ? 0 : 50);
            result.set(Calendar.SECOND, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Fills missing buckets from the given hour down to 0 with slotless TimeBuckets. It skips the
     * work when the map size minus one already reaches the hour; for example, a map holding -1 and
     * 0..5 has size 7 and returns at once for any hour up to 6.
     */
    private void ensureHours(Map<Integer, TimeBucket> hourBuckets, int hour) {
        if (hourBuckets.size() - 1 >= hour) {
            return;
        }
        for (int i = hour; i >= 0; i--) {
            if (hourBuckets.get(i) == null) {
                hourBuckets.put(i, new TimeBucket(0));
            }
        }
    }

    /**
     * Files a sample under the hour of recordDate and creates a slotless bucket for hours the map
     * lacks. A date that fails to parse is logged and dropped.
     */
    private void addEntry(Map<Integer, TimeBucket> hourBuckets, String recordDate, int index, int minutes) {
        if (hourBuckets == null) {
            return;
        }
        TimeBucket bucket = null;
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            calendar.setTime(sdf.parse(recordDate));
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            bucket = hourBuckets.get(hour);
            if (bucket == null) {
                bucket = new TimeBucket();
                hourBuckets.put(hour, bucket);
            }
            bucket.addSample(index, minutes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like addEntry, but routes the sample into a minute slot by the record's minute, after
     * backfilling lower hours with ensureHours.
     */
    private void addEntryWithSlots(Map<Integer, TimeBucket> hourBuckets, String recordDate, int index, List<Integer> slotBoundaries, int minutes) {
        if (hourBuckets == null || slotBoundaries == null) {
            return;
        }
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            calendar.setTime(sdf.parse(recordDate));
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            ensureHours(hourBuckets, hour);
            TimeBucket bucket = hourBuckets.get(hour);
            if (bucket == null) {
                bucket = new TimeBucket();
                hourBuckets.put(hour, bucket);
            }
            bucket.addSampleWithSlots(index, minute, slotBoundaries, minutes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Any text that Double.parseDouble accepts counts, including signs, decimals and exponent
     * forms.
     */
    public static boolean isNumeric(String str) {
        try {
            Double.parseDouble(str);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Splits minutes into zero-padded hours and minutes for the total-time string; for example,
     * 135 gives "02" and "15". Without a context it returns an empty string.
     */
    @SuppressLint("DefaultLocale")
    private String formatDuration(int totalMinutes) {
        if (context == null) {
            return "";
        }
        int hour = totalMinutes / 60;
        int minute = totalMinutes % 60;
        return String.format(context.getString(R.string.hdcameras_format_total_time),
                String.format("%1$02d", hour),
                String.format("%1$02d", minute));
    }

    public ArrayList<RecordingListAdapter2.RecordingListItem> buildRecordRows(List<RecordItem> records, int minuteInterval, boolean hasTimelineHeader) {
        // Null or empty input returns an empty list before any walk state is touched.
        if (records == null || records.size() == 0) return new ArrayList<RecordingListAdapter2.RecordingListItem>();
        finished = false;

        ArrayList<RecordingListAdapter2.RecordingListItem> dataList = new ArrayList<>();
        // The walk starts at 23:00 or 23:50 on the last record's day. The finished flag was reset
        // just above, so a previous call cannot end this walk early.
        referenceTime = computeEndTime(records.get(records.size() - 1), minuteInterval);

        if (hasTimelineHeader) {
            RecordingListAdapter2.RecordingListItem timeItem = new RecordingListAdapter2.RecordingListItem();
            // The header's layout type carries the record count, and both of its records are the
            // list's last element.
            timeItem.setLayoutType(records.size());
            timeItem.setDigestRecord(records.get(records.size() - 1));
            timeItem.setSummaryRecord(records.get(records.size() - 1));
            dataList.add(timeItem);
        }

        // Interval 0 gives one digest row per record; a negative interval gives only the header.
        if (minuteInterval == 0) {
            for (int i = 0; i < records.size(); i++) {
                RecordingListAdapter2.RecordingListItem item = new RecordingListAdapter2.RecordingListItem();
                item.setDigestRecord(records.get(i));
                dataList.add(item);
            }
        }

        if (minuteInterval > 0) {
            // Walk back from the end of the day in minuteInterval steps, grouping records per slot.
            int recIdx = 0;
            int digestNo = 0;
            boolean specialFlag = false;
            int totalMinute = 0;
            int total = 0;
            RecordItem sumItem = null;

            // Each pass either consumes one record into the current slot or closes the slot and
            // steps back one interval, so the loop ends within a day's worth of steps plus the
            // record count. Records are taken strictly in list order, so they group only when
            // listed from latest to earliest. A record that misses the current slot waits for an
            // earlier slot.
            while (!finished) {
                Calendar compareCalendar;
                int stepHour = -1;
                int stepMinute = -1;
                int daySize = records.size();
                if (recIdx < daySize) {
                    stepHour = -1;
                    stepMinute = -1;
                    compareCalendar = records.get(recIdx).getRecordCalendar();
                    // A record without a calendar keeps stepHour at -1, so it is never consumed
                    // and every remaining slot closes empty.
                    if (compareCalendar != null) {
                        stepHour = compareCalendar.get(Calendar.HOUR_OF_DAY) - referenceTime.get(Calendar.HOUR_OF_DAY);
                        stepMinute = compareCalendar.get(Calendar.MINUTE) - referenceTime.get(Calendar.MINUTE);
                    }
                } else {
                    stepHour = -1;
                    stepMinute = -1;
                }

                RecordingListAdapter2.RecordingListItem item = new RecordingListAdapter2.RecordingListItem();
                // A record joins the slot when it shares the reference hour and falls 0 to
                // minuteInterval minutes after the slot start, both ends included. For example,
                // with interval 10 and reference 23:40, 23:47 joins, while 23:52 closes the slot.
                if (stepHour != 0 || stepMinute < 0 || stepMinute > minuteInterval) {
                    Calendar nowCalendar = Calendar.getInstance();

                    Calendar startCalendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    try {
                        startCalendar.setTime(simpleDateFormat.parse(records.get(0).getRecordDate()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Takes the later of the current hour and the first record's hour. Slots in
                    // later hours emit no row but still advance the time; for example, at 14:20
                    // with a first record at 10:05, slots from 23:50 to 15:00 are skipped and rows
                    // begin at 14:50.
                    int diffHour = nowCalendar.get(Calendar.HOUR_OF_DAY) >= startCalendar.get(Calendar.HOUR_OF_DAY) ? nowCalendar.get(Calendar.HOUR_OF_DAY) : startCalendar.get(Calendar.HOUR_OF_DAY);

                    if (!(referenceTime.get(Calendar.HOUR_OF_DAY) > diffHour)) {
                        // hh:mm label of the slot
                        String tempStr = String.valueOf(referenceTime.get(Calendar.HOUR_OF_DAY) < 10
                                ? ("0" + referenceTime.get(Calendar.HOUR_OF_DAY))
                                : referenceTime.get(Calendar.HOUR_OF_DAY)) + ":"
                                + String.valueOf(referenceTime.get(Calendar.MINUTE) < 10
                                ? ("0" + referenceTime.get(Calendar.MINUTE))
                                : referenceTime.get(Calendar.MINUTE));
                        DeviceRepository.getInstance();
                        tempStr = DeviceRepository.formatTimeDisplay(tempStr);

                        String displayStr = tempStr;
                        // Pads a single-digit hour in the formatted text. When the text starts
                        // with a digit and its first space-separated part has four characters, a 0
                        // is prefixed, so "9:40" becomes "09:40". Otherwise the first two
                        // characters are kept, and a four-character remainder is padded the same
                        // way.
                        if (isNumeric(Character.toString(tempStr.charAt(0))) && tempStr.split(" ")[0].length() == 4) {
                            displayStr = "0" + tempStr;
                        } else {
                            String temp1 = tempStr.substring(0, 2);
                            String temp2 = tempStr.substring(2, tempStr.length());
                            if (temp2.length() == 4) {
                                temp2 = "0" + temp2;
                            }
                            displayStr = temp1 + temp2;
                        }

                        item.setTimeLabel(displayStr);
                        item.setVideoCount(total);
                        item.setTotalTime(formatDuration(totalMinute));

                        // Without a header row, a digest number of 1 is reported as 0.
                        if (!hasTimelineHeader) {
                            if (digestNo == 1) {
                                digestNo = 0;
                            }
                        }
                        // Holds the index of the slot's first record, plus one when a header row
                        // sits at the top, or 0 for a slot with no records.
                        item.setOrder(digestNo);
                        item.setSummaryRecord(sumItem);
                        item.setTimelineRecord(null);
                        item.setDetailRecord(null);
                        // The row is locked when any record in the slot carried the flag chosen by
                        // alternateFlag.
                        item.setLocked(specialFlag);
                        dataList.add(item);
                    }
                    // The accumulators are reset here, so the next slot starts from zero whether
                    // or not a row was emitted.
                    advanceTime(minuteInterval);
                    sumItem = null;
                    digestNo = 0;
                    specialFlag = false;
                    totalMinute = 0;
                    total = 0;
                } else {
                    if (digestNo == 0) {
                        // The first record consumed sets digestNo. With no header and recIdx 0 it
                        // stays 0, so the slot's next record sets it again.
                        digestNo = hasTimelineHeader ? recIdx + 1 : recIdx;
                        item.setDigestRecord(records.get(recIdx));
                    }
                    // sumItem ends as the last record consumed in the slot, total counts the
                    // slot's records and totalMinute sums their getRecordTime values.
                    sumItem = records.get(recIdx);
                    total++;
                    totalMinute += records.get(recIdx).getRecordTime();
                    if (!specialFlag) {
                        specialFlag = alternateFlag ? records.get(recIdx).isKind1Detected() : records.get(recIdx).isPresetOnly();
                    }
                    recIdx++;
                }
            }
        }

        return dataList;
    }

    public Map<Integer, TimeBucket> buildHourMap(ArrayList<RecordingAdapter.RecordingItem> records) {
        // The TreeMap orders keys ascending, so the -1 bucket comes first even though the hours
        // are inserted from 23 down.
        Map<Integer, TimeBucket> hourMap = new TreeMap<>();
        hourMap.put(-1, new TimeBucket());
        for (int i = 23; i >= 0; i--) {
            if (isHourAvailable(i)) {
                TimeBucket bucket = hourMap.get(i);
                if (bucket == null) {
                    hourMap.put(i, new TimeBucket());
                }
            }
        }
        if (records == null) {
            return hourMap;
        }
        // Element 0 is skipped, and each later item is stored under its list position with its
        // record time added to the hour total. addEntry creates buckets for hours that were not
        // pre-created.
        for (int i = 1; i < records.size(); i++) {
            addEntry(hourMap, records.get(i).getRecordDate(), i, records.get(i).getRecordTime());
        }
        return hourMap;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Adds a recording to its hour bucket, split into minuteInterval slots:
     * - e.g. interval=10 -> slot starts 50,40,30,20,10,0
     */
    public void addEntryWithInterval(Map<Integer, TimeBucket> hourMap, RecordingAdapter.RecordingItem item, int minuteInterval, int minutes) {
        // An interval outside 1..60 gives zero slots. For example, 60 and 0 both produce just [0],
        // and 25 gives two slots, [35, 0].
        int slots = (minuteInterval > 0 && minuteInterval <= 60) ? (60 / minuteInterval) : 0;
        List<Integer> slotTimes = new ArrayList<>();
        for (int i = 1; i < slots; i++) {
            int t = 60 - (i * minuteInterval);
            if (t == 60) t = 0;
            slotTimes.add(t);
        }
        slotTimes.add(0); // minute-0 slot
        // The caller's minutes argument becomes the stored sample value, while the record time is
        // what adds to the totals.
        addEntryWithSlots(hourMap, item.getRecordDate(), minutes, slotTimes, item.getRecordTime());
    }

    /**
     * Creates slotted buckets for the header entry (-1) and every available hour,
     * and maps each slot index to its hour.
     */
    public void ensureAllHourBucketsExist(Map<Integer, TimeBucket> hourMap, Map<Integer, Integer> minuteToHour, int minuteInterval) {
        // Uses the same slot-count rule as addEntryWithInterval, so both sides agree on the slot
        // keys.
        int slots = (minuteInterval > 0 && minuteInterval <= 60) ? (60 / minuteInterval) : 0;
        // Create first bucket (h = -1)
        hourMap.put(-1, new TimeBucket(slots));
        minuteToHour.put(-1, -1);
        // Each available hour owns the slot keys hour*slots to hour*slots+slots-1; for example,
        // with 6 slots, hour 13 maps keys 78 through 83 to 13. Buckets already in the map are kept
        // as they are, even if they were built with another slot count.
        for (int i = 23; i >= 0; i--) {
            if (!isHourAvailable(i)) continue;
            TimeBucket b = hourMap.get(i);
            if (b == null) {
                hourMap.put(i, new TimeBucket(slots));
            }
            for (int j = 0; j < slots; j++) {
                minuteToHour.put(i * slots + j, i);
            }
        }
    }

    public void setAlternateFlag(boolean alternateFlag) {
        this.alternateFlag = alternateFlag;
    }

    /**
     * Hours after the current hour are unavailable when the target date is today.
     */
    public boolean isHourAvailable(int h) {
        // h is compared with the current hour only when isToday holds, so every hour passes for
        // other dates or when the target date fails to parse.
        Date nowDate = Calendar.getInstance().getTime();
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(nowDate);
        int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);

        boolean isToday = isToday();
        if (isToday && h > nowHour) {
            return false;
        } else {
            return true;
        }
    }

    // Build display texts for filter options
    public List<String> buildFilterLabels(boolean isPersonDetectMode) {
        // Each label is its text, a hyphen and the filter's enabled state, for example
        // "Preset1-true". Person mode yields four labels and the other mode six, in fixed order.
        // context is read without a null check, so setContext must be called first.
        List<String> filterTypeList = new ArrayList<>();
        if (isPersonDetectMode) {
            String personLabel = context.getResources().getString(R.string.hdcameras_person_filter_type) + "-" + DeviceRepository.FilterType.PERSON_FILTER_TYPE.isEnabled();
            String motionLabel = context.getResources().getString(R.string.hdcameras_record_kind_motion) + "-" + DeviceRepository.FilterType.MOTION_FILTER_TYPE.isEnabled();
            String manualLabel = context.getResources().getString(R.string.hdcameras_record_kind_manual) + "-" + DeviceRepository.FilterType.MANUAL_FILTER_TYPE.isEnabled();
            String protectedLabel = context.getResources().getString(R.string.hdcameras_protected_filter_type) + "-" + DeviceRepository.FilterType.PROTECT_FILTER_TYPE.isEnabled();
            filterTypeList.add(personLabel);
            filterTypeList.add(motionLabel);
            filterTypeList.add(manualLabel);
            filterTypeList.add(protectedLabel);
        } else {
            String noPresetLabel = context.getResources().getString(R.string.hdcameras_no_preset_filter_type) + "-" + DeviceRepository.FilterType.SHOOTING_POSITION_FILTER_TYPE.isEnabled();
            String preset1Label = "Preset1-" + DeviceRepository.FilterType.PRESET1_FILTER_TYPE.isEnabled();
            String preset2Label = "Preset2-" + DeviceRepository.FilterType.PRESET2_FILTER_TYPE.isEnabled();
            String preset3Label = "Preset3-" + DeviceRepository.FilterType.PRESET3_FILTER_TYPE.isEnabled();
            String preset4Label = "Preset4-" + DeviceRepository.FilterType.PRESET4_FILTER_TYPE.isEnabled();
            String protectedLabel = context.getResources().getString(R.string.hdcameras_protected_filter_type) + "-" + DeviceRepository.FilterType.PROTECT_FILTER_TYPE.isEnabled();
            filterTypeList.add(noPresetLabel);
            filterTypeList.add(preset1Label);
            filterTypeList.add(preset2Label);
            filterTypeList.add(preset3Label);
            filterTypeList.add(preset4Label);
            filterTypeList.add(protectedLabel);
        }
        return filterTypeList;
    }

    // Advance referenceTime by minuteInterval; set finished flag when crossing midnight boundary
    private void advanceTime(int minuteInterval) {
        // For example, 23:50 minus 10 is 1420 minutes, giving 23:40. From 00:05 the result is -5,
        // so referenceTime stays unchanged and finished is set.
        int totalMinutes = referenceTime.get(Calendar.HOUR_OF_DAY) * 60 + referenceTime.get(Calendar.MINUTE) - minuteInterval;
        if (totalMinutes >= 0) {
            referenceTime.set(Calendar.HOUR_OF_DAY, totalMinutes / 60);
            referenceTime.set(Calendar.MINUTE, totalMinutes % 60);
        } else {
            finished = true;
        }
    }

    /**
     * Read by isToday. Until setTargetDate supplies a date matching the yyyy-MM-dd HH:mm:ss
     * pattern, isToday returns false.
     */
    private String targetDate = "";

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public boolean isToday() {
        // Compares only the day, month and year of targetDate with the current date. The pattern
        // also requires the time part, so a date-only string fails to parse and counts as not
        // today; parse errors are swallowed silently.
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            calendar.setTime(sdf.parse(targetDate));
            int day = calendar.get(Calendar.DATE);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            Calendar calendar02 = Calendar.getInstance();
            int day02 = calendar02.get(Calendar.DATE);
            int month02 = calendar02.get(Calendar.MONTH);
            int year02 = calendar02.get(Calendar.YEAR);
            CameraLogger.logTrace("isToDay day02 = " + day02);
            if (day == day02 && month == month02 && year == year02) {
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }
}
