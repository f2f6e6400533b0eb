/*
 * Singleton cache of cloud recording listings, keyed by equipment id. recordDates maps each id to
 * its dates with recordings, and equipmentRecords maps each id to a per-date map of files. It also
 * holds the current query (equipment id, date, status, filter) that CloudManager sets and reads.
 * Each date list and day bucket carries a status int, which updateRecordStatus uses to drop or
 * keep entries. getRecordDates and getRecordFiles return new lists, not the stored ones.
 */
package com.zennolor.jp.apcpbdhdcam.cloud.manager;

import com.zennolor.jp.apcpbdhdcam.cloud.model.RecordItem;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordCache {
    /**
     * Created eagerly at class load, so getInstance's null check finds it set. The public
     * constructor still allows separate instances.
     */
    private static RecordCache instance = new RecordCache();
    private String equipmentId = "";
    private String date = "";
    /**
     * Starts at 0; CloudManager.clearRecordQuery resets it to -1.
     */
    private int recordStatus = 0;
    private String recordFilter = "";

    Map<String, RecordDateList> recordDates;
    /**
     * CloudManager.getRecordFilesJson looks this map up under the query id with the status
     * appended, for example "CAM1" and 2 give "CAM12".
     */
    Map<String, EquipmentRecordMap> equipmentRecords;

    public RecordCache() {
        this.recordDates = new HashMap<String, RecordDateList>();
        this.equipmentRecords = new HashMap<String, EquipmentRecordMap>();
    }

    public static synchronized RecordCache getInstance() {
        if(instance == null) {
            instance = new RecordCache();
        }
        return instance;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public String getRecordFilter() {
        return recordFilter;
    }

    public void setRecordFilter(String recordFilter) {
        this.recordFilter = recordFilter;
    }

    public String getEquipmentId(){
        return this.equipmentId;
    }
    public String getDate(){
        return this.date;
    }
    public int getRecordStatus(){
        return this.recordStatus;
    }

    /**
     * Replaces any cached list for the id, skipping null entries. If the input is null or leaves
     * no dates, the id has no entry, so getRecordDates returns an empty list. For example, [null,
     * "a"] stores ["a"], while [null] only removes the old entry.
     */
    public void setRecordDates(String equipmentId, List<String> dateStrings) {
        CameraLogger.logTrace("setCloudRecordDateList equipmentId = " + equipmentId);

        if(recordDates.containsKey(equipmentId)) {
            recordDates.remove(equipmentId);
        }
        if(dateStrings != null) {
            RecordDateList recordDateList = new RecordDateList();

            for( int i = 0 ; i < dateStrings.size() ; i++ ){
                String dateStr = dateStrings.get(i);
                if(dateStr != null) {
                    recordDateList.addDate(dateStr);
                }
            }

            if(recordDateList.getDateCount() > 0) {
                recordDates.put(equipmentId, recordDateList);
            }
        }
    }

    /**
     * Appends one file to the id/date bucket, creating the equipment map or the day bucket as
     * needed. A null file is logged and ignored, and nothing stops the same item being added
     * twice.
     */
    public void setRecordFile(String equipmentId, String date, RecordItem recordFile) {
        CameraLogger.logTrace("setCloudRecordFileList equipmentId = " + equipmentId);
        if(recordFile == null) {
            CameraLogger.logWarn("setCloudRecordFileList fileData is null.");
            return;
        }
        EquipmentRecordMap equipmentRecordMap = null;
        if(this.equipmentRecords.containsKey(equipmentId)) {
            equipmentRecordMap = equipmentRecords.get(equipmentId);
            DayRecordFiles dayRecordFiles = equipmentRecordMap.getRecordsByDate().get(date);
            if(dayRecordFiles != null) {
                equipmentRecordMap.getRecordsByDate().get(date).addFile(recordFile);
            } else {
                dayRecordFiles = new DayRecordFiles();
                dayRecordFiles.addFile(recordFile);
                equipmentRecordMap = new EquipmentRecordMap();
                equipmentRecordMap.getRecordsByDate().put(date, dayRecordFiles);
                // Stores the new day bucket in the existing equipment map, keeping its other
                // dates.
                this.equipmentRecords.get(equipmentId).getRecordsByDate().put(date, dayRecordFiles);
            }
        } else {
            DayRecordFiles dayRecordFiles = new DayRecordFiles();
            dayRecordFiles.addFile(recordFile);
            equipmentRecordMap = new EquipmentRecordMap();
            equipmentRecordMap.getRecordsByDate().put(date, dayRecordFiles);
            equipmentRecords.put(equipmentId, equipmentRecordMap);
        }
    }

    /**
     * Copies dates into a new list; an unknown id gives an empty list, never null.
     */
    public List<String> getRecordDates(String equipmentId) {
        List<String> dates = new ArrayList<String>();
        RecordDateList dateList = recordDates.get(equipmentId);
        if(dateList != null) {
            CameraLogger.logTrace("getCloudRecordDateList count = " + dateList.getDateCount());
            for(String date: dateList.getDates()) {
                dates.add(date);
            }
        }
        CameraLogger.logTrace("getCloudRecordDateList size = " + dates.size());
        return dates;
    }

    /**
     * The list is new but the RecordItem objects are the cached ones; an unknown id or date gives
     * an empty list.
     */
    public List<RecordItem> getRecordFiles(String equipmentId, String date) {
        List<RecordItem> recordFiles = new ArrayList<RecordItem>();
        EquipmentRecordMap equipmentRecordMap = equipmentRecords.get(equipmentId);
        if (equipmentRecordMap != null) {
            DayRecordFiles dayRecordFiles = equipmentRecordMap.getRecordsByDate().get(date);
            if (dayRecordFiles != null) {
                CameraLogger.logTrace("getCloudRecordFileList count = " + dayRecordFiles.getFileCount());
                for (RecordItem fileInfo : dayRecordFiles.getFiles()) {
                    recordFiles.add(fileInfo);
                }
            }
        }
        CameraLogger.logTrace("getCloudRecordFileList size = " + recordFiles.size());
        return recordFiles;
    }

    /**
     * Builds one object per file with movie_url, thumbnail_url and record_info (the item's raw
     * JSON). If a put throws, the object is still added with the keys set so far.
     */
    public JSONArray getRecordFilesJson(String equipmentId, String date) {

        JSONArray jarray = new JSONArray();
        EquipmentRecordMap equipmentRecordMap = equipmentRecords.get(equipmentId);
        if (equipmentRecordMap != null) {
            DayRecordFiles dayRecordFiles = equipmentRecordMap.getRecordsByDate().get(date);
            if (dayRecordFiles != null) {
                CameraLogger.logTrace("getCloudRecordFileList count = " + dayRecordFiles.getFileCount());
                for (RecordItem fileInfo : dayRecordFiles.getFiles()) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("movie_url", fileInfo.getRecordFileUrl());
                        object.put("thumbnail_url", fileInfo.getThumbnailFileUrl());
                        object.put("record_info", fileInfo.getRawJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jarray.put(object);
                }
            }
        }
        CameraLogger.logTrace("getCloudRecordFileList jarray size = " + jarray.length());
        return jarray;
    }

    /**
     * A null or empty id does nothing.
     */
    public void clearRecordDates(String equipmentId) {
        CameraLogger.logTrace("dateListClear equipmentId = " + equipmentId);

        if(equipmentId == null) {
            return;
        }

        if(equipmentId.isEmpty()) {
            return;
        }

        if(recordDates != null) {
            recordDates.remove(equipmentId);
        }

    }

    /**
     * Removes only that date's bucket, and the equipment entry stays even if emptied. A null or
     * empty id or date does nothing.
     */
    public void clearRecordFiles(String equipmentId, String date) {
        CameraLogger.logTrace("recordFileListClear equipmentId = " + equipmentId);
        CameraLogger.logTrace("recordFileListClear date = " + date);

        if(equipmentId == null) {
            return;
        }

        if(equipmentId.isEmpty()) {
            return;
        }

        if(date == null) {
            return;
        }

        if(date.isEmpty()) {
            return;
        }

        if(equipmentRecords.containsKey(equipmentId)) {
            if(equipmentRecords.get(equipmentId).getRecordsByDate().containsKey(date)) {
                equipmentRecords.get(equipmentId).getRecordsByDate().remove(date);
            }
        }
    }

    /**
     * Empties both caches but leaves the query fields, which CloudManager.clearRecordQuery resets.
     */
    public void clear() {
        CameraLogger.logTrace("initial");
        if(recordDates != null) {
            recordDates.clear();
        }
        if(equipmentRecords != null) {
            equipmentRecords.clear();
        }
    }

    /**
     * Applies one rule to the id's date list and to its bucket for date. If the new status is 0
     * and differs from the stored one, the entry is removed; otherwise the new status is stored.
     * For example, stored 2 with new 0 is removed, stored 0 with new 0 is kept, and stored 0 with
     * new 3 becomes 3. Ids or dates without an entry are ignored.
     */
    public void updateRecordStatus(String equipmentId, String date, int recStatus) {
        CameraLogger.logTrace("refreshCloudRecordFileList equipmentId = " + equipmentId);
        CameraLogger.logTrace("refreshCloudRecordFileList date = " + date);
        CameraLogger.logTrace("refreshCloudRecordFileList recStatus = " + recStatus);

        if(recordDates.containsKey(equipmentId)) {
            int beforeStatus = recordDates.get(equipmentId).getStatus();
            CameraLogger.logTrace("RecordDateMap beforeStatus = " + beforeStatus);
            if(beforeStatus != recStatus && recStatus == 0) {
                clearRecordDates(equipmentId);
            } else {
                recordDates.get(equipmentId).setStatus(recStatus);
            }
        }

        if(equipmentRecords.containsKey(equipmentId)) {
            if(equipmentRecords.get(equipmentId).getRecordsByDate().get(date) != null) {
                int beforeStatus = equipmentRecords.get(equipmentId).getRecordsByDate().get(date).getStatus();
                CameraLogger.logTrace("RecordFileMap beforeStatus = " + beforeStatus);
                if(beforeStatus != recStatus && recStatus == 0) {
                    clearRecordFiles(equipmentId, date);
                } else {
                    equipmentRecords.get(equipmentId).getRecordsByDate().get(date).setStatus(recStatus);
                }
            }
        }
    }

    /**
     * Dates for one id in insertion order, plus the status updateRecordStatus compares; getDates
     * returns the stored list.
     */
    static public class RecordDateList {
        private List<String> dates;
        int status = 0;

        public RecordDateList() {
            dates = new ArrayList<String>();
        }

        public List<String> getDates() {
            return this.dates;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void addDate(String date) {
            this.dates.add(date);
        }

        public int getDateCount() {
            return this.dates.size();
        }
        public int getStatus() { return this.status;}
    }

    /**
     * Maps a date string to that day's files for one equipment id.
     */
    static public class EquipmentRecordMap {
        private Map<String, DayRecordFiles> recordsByDate;

        public EquipmentRecordMap() {
            recordsByDate = new HashMap<String, DayRecordFiles>();
        }

        public Map<String, DayRecordFiles> getRecordsByDate() {
            return this.recordsByDate;
        }
    }

    /**
     * Files for one id and date in insertion order, with a status starting at 0.
     */
    public static class DayRecordFiles {
        private List<RecordItem> files;
        int status = 0;

        public DayRecordFiles() {
            files = new ArrayList<RecordItem>();
        }

        public List<RecordItem> getFiles() {
            return this.files;
        }

        public void setStatus(int status) { this.status = status; }

        public void addFile(RecordItem file) {
            this.files.add(file);
        }

        public int getFileCount() {
            return this.files.size();
        }

        public int getStatus() { return this.status;}
    }

}
