/*
 * Builds 32 localized location names with indexes 0 to 31, and keeps two lists of those indexes
 * ordered by display name under the default locale's collation, with index 31 always placed last.
 * The constructor starts with every listed location selected. setSelectedLocations decodes four
 * bitmask bytes into location numbers and rebuilds the selected list in the same display order,
 * reloading the names first. isLocationSelected and getLocationName answer from that state.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocationFilter {
    private List<String> locationNames;
    private List<String> sortedLocationNames;
    private ArrayList<Integer> allIndexes;
    private ArrayList<Integer> selectedIndexes;

    /**
     * Names must load first because both index lists are derived from the sorted names.
     */
    LocationFilter() {
        loadLocationNames();

        allIndexes = new ArrayList<>();
        selectedIndexes = new ArrayList<>();

        for (String obj : sortedLocationNames) {
            // indexOf returns the first match, so two locations with identical text both map to
            // the lower index.
            int position = locationNames.indexOf(obj);
            allIndexes.add(position);
            selectedIndexes.add(position);
        }
    }

    public void loadLocationNames() {
        MyApplication app = MyApplication.getInstance();

        locationNames = new ArrayList<>();

        locationNames.add(app.getString(R.string.location_name_0));
        locationNames.add(app.getString(R.string.location_name_1));
        locationNames.add(app.getString(R.string.location_name_2));
        locationNames.add(app.getString(R.string.location_name_3));
        locationNames.add(app.getString(R.string.location_name_4));
        locationNames.add(app.getString(R.string.location_name_5));
        locationNames.add(app.getString(R.string.location_name_6));
        locationNames.add(app.getString(R.string.location_name_7));
        locationNames.add(app.getString(R.string.location_name_8));
        locationNames.add(app.getString(R.string.location_name_9));
        locationNames.add(app.getString(R.string.location_name_10));
        locationNames.add(app.getString(R.string.location_name_11));
        locationNames.add(app.getString(R.string.location_name_12));
        locationNames.add(app.getString(R.string.location_name_13));
        locationNames.add(app.getString(R.string.location_name_14));
        locationNames.add(app.getString(R.string.location_name_15));
        locationNames.add(app.getString(R.string.location_name_16));
        locationNames.add(app.getString(R.string.location_name_17));
        locationNames.add(app.getString(R.string.location_name_18));
        locationNames.add(app.getString(R.string.location_name_19));
        locationNames.add(app.getString(R.string.location_name_20));
        locationNames.add(app.getString(R.string.location_name_21));
        locationNames.add(app.getString(R.string.location_name_22));
        locationNames.add(app.getString(R.string.location_name_23));
        locationNames.add(app.getString(R.string.location_name_24));
        locationNames.add(app.getString(R.string.location_name_25));
        locationNames.add(app.getString(R.string.location_name_26));
        locationNames.add(app.getString(R.string.location_name_27));
        locationNames.add(app.getString(R.string.location_name_28));
        locationNames.add(app.getString(R.string.location_name_29));
        locationNames.add(app.getString(R.string.location_name_30));

        // Only names 0 to 30 are sorted; 31 is appended afterwards to both lists so it ends them
        // whatever its text.
        sortedLocationNames = new ArrayList<>(locationNames);
        Collator collator = Collator.getInstance(Locale.getDefault());
        Collections.sort(sortedLocationNames, collator);

        locationNames.add(app.getString(R.string.location_name_31));
        sortedLocationNames.add(app.getString(R.string.location_name_31));
        // Drops the first empty name from the sorted list, so that location gets no index in
        // either list.
        sortedLocationNames.remove("");
    }

    /**
     * Null leaves the selection unchanged. Each of the four entries is a bitmask over eight
     * locations; entries past the end count as 0, and bits above the low eight are ignored.
     * Example: [5, 0, 0, 0] selects locations 0 and 2, plus 31.
     */
    public void setSelectedLocations(List<Integer> data) {
        if(data == null) {
            return;
        }
        List<Integer> selectedLocations = new ArrayList<>();
        int locations1 = 0;
        int locations2 = 0;
        int locations3 = 0;
        int locations4 = 0;
        try {
            locations1 = data.get(0);
            locations2 = data.get(1);
            locations3 = data.get(2);
            locations4 = data.get(3);
        } catch (IndexOutOfBoundsException e) {
            // missing entries stay 0
        }

        for(int i = 0; i < 8; i++) {
            if((locations1 & (1 << i)) != 0) {
                selectedLocations.add(i);
            }
        }
        for(int i = 0; i < 8; i++) {
            if((locations2 & (1 << i)) != 0) {
                selectedLocations.add(8 + i);
            }
        }
        for(int i = 0; i < 8; i++) {
            if((locations3 & (1 << i)) != 0) {
                selectedLocations.add(16 + i);
            }
        }
        for(int i = 0; i < 8; i++) {
            // i == 7 adds location 31 whatever its bit says.
            if((locations4 & (1 << i)) != 0 || i == 7) {
                selectedLocations.add(24 + i);
            }
        }

        // update data
        loadLocationNames();
        // A new list replaces the old one rather than clearing it, so a list earlier returned by
        // getSelectedIndexes keeps the old selection.
        selectedIndexes = new ArrayList<>();

        // Walking the sorted names puts the selected indexes in display order, not numeric order.
        for (String obj : sortedLocationNames) {
            int position = locationNames.indexOf(obj);
            if (selectedLocations.contains(position)) {
                selectedIndexes.add(position);
            }
        }
    }

    /**
     * Linear scan of the selected indexes; each Integer unboxes for the comparison.
     */
    public boolean isLocationSelected(int index) {
        boolean selected = false;
        for(Integer selIndex: getSelectedIndexes()) {
            if(index == selIndex) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    public String getLocationName(int index) {
        // locationNames holds exactly 32 names, so 0 to 31 are valid; anything else gives an empty
        // string rather than an exception.
        if(index < 0 || index > 31)
            return "";
        String locationName = locationNames.get(index);
        if (locationName == null) {
            locationName = "";
        }
        return locationName;
    }

    /**
     * Built once by the constructor; setSelectedLocations does not update it, and the stored list
     * itself is returned.
     */
    public List<Integer> getAllIndexes() {
        return allIndexes;
    }

    public List<Integer> getSelectedIndexes() {
        return selectedIndexes;
    }
}
