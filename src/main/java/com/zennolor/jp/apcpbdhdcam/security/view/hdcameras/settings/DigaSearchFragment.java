/*
 * Shows a waiting screen while devices are searched for, then moves on to the next registration
 * step. onCreateView starts a looping frame animation, a ten-second count-up clock and a
 * ten-second progress animation. It then clears the stored device lists, resets the search and
 * sends the search event. When onSettingRefresh arrives, isProcessing runs through the handler and
 * opens the select screen if more than one entry was found; otherwise it stores the single entry
 * and opens the login screen. elapsedSeconds is shared: countdown ticks raise it, and the runnable
 * built in onSettingExit restarts it at 1 and feeds it to the progress bar.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.settings;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.model.ifandroid.TIMER_TYPE;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog3.DialogPresenter;
import com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialogs.HdcamerasDialogFactory;
import com.zennolor.jp.apcpbdhdcam.view.manager.UiEvent;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment display simulate progress searching Diga when register Diga
 */
public class DigaSearchFragment extends BaseSettingFragment {


    private AnimationDrawable imageAnimation;
    private ImageView linkImage;
    private View rootView;
    private TextView timerText;
    /**
     * Raised once per countdown tick and once per progress step after onSettingExit, which sets it
     * back to 1.
     */
    private int elapsedSeconds = 0;

    protected ModelInterface model;
    private ProgressBar progressBar;
    private Runnable progressRunnable = null;
    private int minutes = 0;
    private int seconds = 0;

    public DigaSearchFragment() {
        model = ModelInterface.getInstance();
    }



    public static DigaSearchFragment newInstance() {
        return new DigaSearchFragment();
    }

    /**
     * Picks the next screen from the found list. Two or more entries go to the select screen,
     * where the user chooses. Otherwise the first found entry, all descriptions and the friendly
     * name parsed from the first description are stored as the selection. An empty found list or
     * empty description array raises IndexOutOfBoundsException (array index errors are a
     * subclass), and the search error dialog opens instead.
     */
    private void isProcessing() {
        CameraLogger.logTrace("refleshViewReal()");
        List<String> frlList = settingsStore.getFoundDigaList();

        if(frlList.size() > 1) {
            changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA_SELECT);
        } else {
            try {
                String[] locations = settingsStore.getDigaDescriptions();
                String option = extractFriendlyName(locations[0]);

                settingsStore.setSelection(frlList.get(0), locations, option);
                changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA_LOGIN);

            } catch(IndexOutOfBoundsException e) {
                onDialogType(HdcamerasDialogFactory.DialogType.DIA152_DIGA_SEARCH_ERROR);
            }
        }

    }

    /**
     * Returns the text inside the last friendlyName tag pair found, or an empty string when
     * nothing matches. The greedy .* does not cross line ends, so on one line it spans from the
     * first opening tag to the last closing one. All tags are then stripped from the match; for
     * example "<friendlyName>Den</friendlyName>" yields "Den".
     */
    private String extractFriendlyName(String content) {
        Pattern pattern;
        Matcher matcher;
        String friendlyPatternStr = "<friendlyName>.*</friendlyName>";
        pattern = Pattern.compile(friendlyPatternStr);
        matcher = pattern.matcher(content);

        String resultCompareStr = "";
        // Each find overwrites the previous match, so only the last one is kept.
        while (matcher.find()) {
            resultCompareStr = matcher.group();
        }
        resultCompareStr = resultCompareStr.replaceAll("<friendlyName>", "");
        resultCompareStr = resultCompareStr.replaceAll("</friendlyName>", "");

        return resultCompareStr;
    }

    @Override
    public void onSettingExit() {
        // Starting at 1 makes the first step show 1 on the 0 to 20 scale set below.
        elapsedSeconds = 1;

        // This local shadows the field, but the same id on the same rootView finds the bar the
        // field was given in onCreateView.
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.hdcameras_diga_setup_progresbar);
        progressBar.setMax(20);
        progressBar.incrementProgressBy(0);
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Each second while the SoftAP connect timer runs, the bar shows elapsedSeconds
                // and the runnable reposts itself. The first run, one second after onSettingExit,
                // shows 1 and the fifth shows 5. Once the timer has stopped, the bar jumps to the
                // full 20 and reposting ends.
                if (model.isTimerStart(TIMER_TYPE.SOFTAP_CONNECT_TIMER)){
                    DigaSearchFragment.this.progressBar.setProgress(elapsedSeconds);
                    elapsedSeconds++;
                    handler.postDelayed(this, (long)1000);
                } else {
                    DigaSearchFragment.this.progressBar.setProgress(20);
                }
            }
        };
        handler.postDelayed(progressRunnable, (long)1000);
    }

    @Override
    public void onSettingRefresh() {
        // isProcessing runs later as a handler message, not inside this callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                isProcessing();
            }
        });
    }

    @Override
    public HdcamerasSettingActivity.SettingScreen getSettingItem() {
        return HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA;
    }

    @Override
    public void onDialogType(HdcamerasDialogFactory.DialogType type) {
        // The type argument is not read; every call builds the search error dialog.
        HdcamerasDialogFactory fact = new HdcamerasDialogFactory(HdcamerasDialogFactory.DialogType.DIA152_DIGA_SEARCH_ERROR);
        DialogPresenter dialog = new DialogPresenter(getActivity(), fact);
        dialog.show();

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Any button closes the dialog and switches to the screen this fragment reports from
        // getSettingItem.
        dismissCurrentDialog();
        changeSettingItem(HdcamerasSettingActivity.SettingScreen.HDCAMERAS_SETTING_RECORDING_DIGA);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewController.sendEvent(UiEvent.HDCAMERAS_DIGA_INITIAL_START);

        // The action bar is hidden during the search; onDestroy shows it again.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            settingsStore.hideActionBarAnimation(actionBar);
            getActivity().getActionBar().hide();
        }

        rootView = inflater.inflate(R.layout.hdcameras_diga_search_2, container, false);

        linkImage = (ImageView) rootView.findViewById(R.id.img_linking);
        // The cast requires the img_linking drawable in this layout to be an AnimationDrawable.
        imageAnimation = (AnimationDrawable) linkImage.getDrawable();
        imageAnimation.start();

        timerText = (TextView) rootView.findViewById(R.id.tv_timer);
        timerText.setText("0:00");

        minutes = 0;
        seconds = 0;
        progressBar = (ProgressBar) rootView.findViewById(R.id.hdcameras_diga_setup_progresbar);


        // 10 seconds searching Diga
        new CountDownTimer(10000, 1000) {

            @Override
            public void onTick(long l) {

                elapsedSeconds++;

                // Splits elapsed whole seconds into minutes and seconds and pads seconds below ten
                // with a zero; for example 7 gives "0:07" and 65 gives "1:05".
                seconds = elapsedSeconds % 60;
                minutes = elapsedSeconds / 60;

                String disSeconds, sTime;

                if(seconds < 10){
                    disSeconds = String.format("0%s", String.valueOf(seconds));
                }else{
                    disSeconds = String.format("%s", String.valueOf(seconds));
                }
                sTime = String.format("%s:%s", String.valueOf(minutes), disSeconds);
                timerText.setText(sTime);
            }

            @Override
            public void onFinish() {
                // Writes the final reading directly rather than relying on the tick count.
                timerText.setText("0:10");
            }
        }.start();


        ProgressBar progressBar_ = (ProgressBar) rootView.findViewById(R.id.hdcameras_diga_setup_progresbar);
        // Animates progress from its current value up to the bar's max over ten seconds, slowing
        // toward the end.
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar_, "progress", progressBar_.getMax());
        animation.setDuration(10000);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();

        // Runs three seconds after creation. It posts itself again for two seconds later and then
        // calls onPause, which removes pending posts of progressRunnable. That drops the repost,
        // so this runs once unless the field has been replaced meanwhile.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(this, (long)2000);
                onPause();
            }
        };
        handler.postDelayed(progressRunnable, (long)3000);
        // reset variable
        settingsStore.setDigaList(null);
        // Together with the setDigaList call above, this clears the stored lists and search state
        // before the search event is sent.
        settingsStore.setDigaInfoList(null);
        settingsStore.resetDigaSearch();

        viewController.sendEvent(UiEvent.HDCAMERAS_DIGA_SEARCH);

        return rootView;
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        ActionBar actionBar = getActivity().getActionBar();

        if (actionBar != null) {
            settingsStore.hideActionBarAnimation(actionBar);
            // Shows the action bar that onCreateView hid.
            getActivity().getActionBar().show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending posts of whichever runnable progressRunnable holds at this moment.
        handler.removeCallbacks(progressRunnable);
    }

}
