/*
 * Supplies the 32 localized location names, indexed by location number 0 to 31, and the order to
 * show them in. loadNames reads the names from resources and builds a copy sorted with the default
 * locale's Collator. The constructor then maps each sorted name back to its location number, so
 * sortedIndexes and displayIndexes list location numbers in display order. Both index lists start
 * with the same content but are separate lists.
 */
package com.zennolor.jp.apcpbdhdcam.hnc800.security.model;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LocationNames {

    private List<String> names;
    private ArrayList<Integer> sortedIndexes;
    private ArrayList<Integer> displayIndexes;
    private List<String> sortedNames;

    /**
     * indexOf returns the first match, so two locations with the same name text both map to the
     * lower number; if entries 4 and 9 read the same, 4 appears twice.
     */
    LocationNames() {
        loadNames();
        sortedIndexes = new ArrayList<>();
        displayIndexes = new ArrayList<>();
        for (String name : sortedNames) {
            int originIndex = names.indexOf(name);
            sortedIndexes.add(originIndex);
            displayIndexes.add(originIndex);
        }
    }

    public String getName(int locationNumber) {
        // Numbers outside 0 to 31 give an empty string rather than an exception.
        if (locationNumber < 0 || locationNumber > 31) {
            return "";
        }
        String ret = names.get(locationNumber);
        if (ret == null) {
            ret = "";
        }
        return ret;
    }

    public void loadNames() {
        MyApplication application = MyApplication.getInstance();
        names = new ArrayList<>();
        names.add(application.getString(R.string.location_name_0));
        names.add(application.getString(R.string.location_name_1));
        names.add(application.getString(R.string.location_name_2));
        names.add(application.getString(R.string.location_name_3));
        names.add(application.getString(R.string.location_name_4));
        names.add(application.getString(R.string.location_name_5));
        names.add(application.getString(R.string.location_name_6));
        names.add(application.getString(R.string.location_name_7));
        names.add(application.getString(R.string.location_name_8));
        names.add(application.getString(R.string.location_name_9));
        names.add(application.getString(R.string.location_name_10));
        names.add(application.getString(R.string.location_name_11));
        names.add(application.getString(R.string.location_name_12));
        names.add(application.getString(R.string.location_name_13));
        names.add(application.getString(R.string.location_name_14));
        names.add(application.getString(R.string.location_name_15));
        names.add(application.getString(R.string.location_name_16));
        names.add(application.getString(R.string.location_name_17));
        names.add(application.getString(R.string.location_name_18));
        names.add(application.getString(R.string.location_name_19));
        names.add(application.getString(R.string.location_name_20));
        names.add(application.getString(R.string.location_name_21));
        names.add(application.getString(R.string.location_name_22));
        names.add(application.getString(R.string.location_name_23));
        names.add(application.getString(R.string.location_name_24));
        names.add(application.getString(R.string.location_name_25));
        names.add(application.getString(R.string.location_name_26));
        names.add(application.getString(R.string.location_name_27));
        names.add(application.getString(R.string.location_name_28));
        names.add(application.getString(R.string.location_name_29));
        names.add(application.getString(R.string.location_name_30));

        // Only entries 0 to 30 are sorted; entry 31 is appended to both lists afterwards, so it
        // follows all the sorted names.
        sortedNames = new ArrayList<>(names);
        Collator thisCollator = Collator.getInstance(Locale.getDefault());
        Collections.sort(sortedNames, thisCollator);
        names.add(application.getString(R.string.location_name_31));
        sortedNames.add(application.getString(R.string.location_name_31));
        // remove(Object) drops only the first empty string, so at most one blank name is left out
        // of the display order, while names keeps all 32 entries.
        sortedNames.remove("");
    }

    /**
     * Returns the list itself, so changes a caller makes are seen by later callers.
     */
    public List<Integer> getSortedIndexes() {
        return sortedIndexes;
    }

    public List<Integer> getDisplayIndexes() {
        return displayIndexes;
    }
}
