/*
 * Lists found devices and turns a tap into the stored selection. onCreateView builds one DigaItem
 * per stored description, named by the friendly name parsed from it and carrying the full
 * description as its single option. It hands them to a vertical RecyclerView with this fragment as
 * the click listener. onItemClick stores the tapped name, its description and the found-list entry
 * at the same position, then opens the login screen.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.ActionBarFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment shows registered list of available Diga
 */
public class DigaSelectFragment extends BaseSettingFragment implements DigaSelectAdapter.OnDigaItemClickListener {


    private RecyclerView recyclerView;
    private DigaSelectAdapter adapter;


    public static DigaSelectFragment newInstance() {
        return new DigaSelectFragment();
    }


    /**
     * Returns the text inside the last friendlyName tag pair matched on a line, or an empty string
     * if none; "<friendlyName>Den</friendlyName>" gives "Den".
     */
    private String extractFriendlyName(String content) {
        Pattern pattern;
        Matcher matcher;
        String friendlyPatternStr = "<friendlyName>.*</friendlyName>";
        pattern = Pattern.compile(friendlyPatternStr);
        matcher = pattern.matcher(content);

        String resultCompareStr = "";
        while (matcher.find()) {
            resultCompareStr = matcher.group();
        }
        resultCompareStr = resultCompareStr.replaceAll("<friendlyName>", "");
        resultCompareStr = resultCompareStr.replaceAll("</friendlyName>", "");

        return resultCompareStr;
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA;
    }


    @Override
    public void onItemClick(int position, DigaSelectAdapter.DigaItem item) {
        String option = item.getName();

        String [] locations = item.getOptions();

        // The adapter position indexes the found list, pairing the tapped row with the entry of
        // the same index; an empty found list stores an empty string instead.
        List<String> frlStrList = settingsStore.getFoundDigaList();
        String frlStr = "";

        if (frlStrList.size() != 0) {
            frlStr = frlStrList.get(position);
        }

        // Update parsed information:
        settingsStore.setSelection(frlStr, locations, option);

        changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA_LOGIN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ActionBarFactory fact = new ActionBarFactory();
        fact.createActionBar(getActivity(), ActionBarFactory.ActionBarScreen.SETTING_RECORDING_DIGA_REGISTRATION);

        View rootView = inflater.inflate(R.layout.hdcameras_diga_select_2, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_digaSelect);

        List<DigaSelectAdapter.DigaItem> list = new ArrayList<>();

        String [] digaLocations = settingsStore.getDigaDescriptions();
        for (String item : digaLocations) {
            String friendlyName = extractFriendlyName(item);
            // The whole description, tags included, becomes the item's one-element option array.
            String [] friendlyNameList = {item};
            DigaSelectAdapter.DigaItem digaItem = new DigaSelectAdapter.DigaItem(friendlyNameList, friendlyName);
            list.add(digaItem);
        }


        // valueOf needs the fragment's tag to be the name of a SettingScreen constant; any other
        // name throws IllegalArgumentException.
        adapter = new DigaSelectAdapter(getActivity(), list, HdcamerasSettingActivity.SettingScreen.valueOf(getTag()));
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);

        return rootView;
    }



}
