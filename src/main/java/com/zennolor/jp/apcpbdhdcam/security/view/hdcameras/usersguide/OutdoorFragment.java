/*
 * Shows the outdoor camera guide page and, when the configured video URL begins with "http", makes
 * the watch-on-video text open it in whichever app handles ACTION_VIEW.
 * HdcamerasUsersGuideActivity creates it through newInstance for the outdoor guide state, and its
 * only state is the URL captured by the click listener.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.usersguide;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

public class OutdoorFragment extends Fragment {
    public static OutdoorFragment newInstance(){
        CameraLogger.logTrace("VIEW_KEY=HdcamerasUsersGuideOutdoorFragment newInstance.");
        return  new OutdoorFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        CameraLogger.logTrace("HdcamerasUsersGuideOutdoorFragment onCreateView.");

        View view = inflater.inflate(R.layout.hdcameras_users_guide_outdoor_2, container, false);
        TextView videoTxt = (TextView)view.findViewById(R.id.watch_on_video);
        LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.layout_watch_on_video_in_door);
        // Declared final for capture by the listener below; it is read once, each time the view is
        // created.
        final String url = getString(R.string.hdcameras_users_guide_video_outdoor_url);
        // The case-insensitive prefix test accepts both http and https URLs; any other value hides
        // the video row.
        if(!url.toLowerCase().startsWith("http"))
        {
            // Hiding the surrounding layout removes the link text with it, so no listener is set
            // in this branch.
            linearLayout.setVisibility(View.GONE);
        }
        else
        {
            videoTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse(url);
                    CameraLogger.logWarn("lunch browser uri=" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    try {
                        // The intent goes through the fragment's startActivity, so it is launched
                        // from the host activity.
                        startActivity(intent);
                    } catch(ActivityNotFoundException e) {
                        // No app can open the URL; only log it.
                        CameraLogger.logWarn("lunch browser failed.");
                    }
                }
            });
        }


        return view;
    }
}
