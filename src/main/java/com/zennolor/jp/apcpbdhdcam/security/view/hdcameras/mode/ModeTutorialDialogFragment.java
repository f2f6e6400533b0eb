/*
 * Hosts the mode tutorial as a modal dialog made of a ViewPager of pages, a dot indicator and one
 * button. The button advances the pager or, on the last page, records that the current mode's
 * tutorial was seen and closes the dialog. settings.isEnabledForModel for the current base decides
 * the length: five steps when it returns true, four otherwise, and both showStep and the button
 * handler branch on that same call. currentPage tells the button which page is showing; it is
 * updated only from the pager's page-change callback. Back and outside taps are blocked, so the
 * dialog closes itself only through the button.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.security.settings.CameraSettings;

public class ModeTutorialDialogFragment extends DialogFragment {

    /**
     * Tag under which show registers the dialog with the FragmentManager.
     */
    public final static String TAG = "com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.mode.o";

    private FragmentManager fragmentManager;
    private CameraSettings settings;

    private ImageView dotImage;
    private Button nextButton;
    /**
     * Index of the page the pager last reported as selected. It starts at 0 and changes only in
     * onPageSelected.
     */
    private int currentPage = 0;
    private ViewPager viewPager;
    /**
     * Mode type of the current base, read once in onViewCreated and used to pick which tutorial
     * flag to set on finish.
     */
    private int mode;
    private int viewType;

    /**
     * Page indices. stepFifth is reached only when isEnabledForModel is true; otherwise stepFourth
     * is the last page.
     */
    private final int stepFirst = 0;
    private final int stepSecond = 1;
    private final int stepThird = 2;
    private final int stepFourth = 3;
    private final int stepFifth = 4;

    public ModeTutorialDialogFragment() {
        settings = CameraSettings.getInstance();
    }

    /**
     * The arguments bundle is empty, so onCreate's getInt("view") yields 0 unless a caller puts a
     * "view" entry in it first.
     */
    public static ModeTutorialDialogFragment newInstance() {
        Bundle args = new Bundle();

        ModeTutorialDialogFragment fragment = new ModeTutorialDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the given dialog under TAG and keeps the manager on the instance this is called on,
     * which may be a different object.
     */
    public void show(final ModeTutorialDialogFragment object, final FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        object.show(fragmentManager, TAG);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            viewType = bundle.getInt("view");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Consuming the back key's release keeps the dialog's default back handling from
        // cancelling the tutorial.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.hdcameras_mode_tutorial_dialog_fragment, container);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Rect displayRectangle = new Rect();
            Window window = dialog.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            // Sets a full-width window whose height follows its content, and replaces the default
            // dialog background with a transparent one so the inflated layout supplies its own
            // look.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Together with the back-key listener, this keeps the dialog open until the button
        // dismisses it.
        getDialog().setCanceledOnTouchOutside(false);
        // The mode is fixed here. If the base's mode changes while the dialog is open, the flag
        // set on finish still follows this value.
        mode = settings.getBaseInformationData(settings.getBaseVianaId()).getModeType();
        dotImage = view.findViewById(R.id.img_dot);
        nextButton = view.findViewById(R.id.btn_next);
        viewPager = view.findViewById(R.id.view_pager);
        // Runs before the pager has an adapter, so the first page's dot and button text are set
        // directly rather than through onPageSelected.
        showStep(stepFirst);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog finishes only on the last page for the model: index 4 when
                // isEnabledForModel is true, index 3 otherwise. Every other page goes to the else
                // branch and advances by one. Example: with the model enabled and currentPage 3,
                // neither condition holds, so the pager moves to page 4.
                if (settings.isEnabledForModel(settings.getBaseVianaId()) && currentPage == stepFifth) {
                    // Modes 0 and 1 share the entrance flag and modes 4 and 8 share the shelf
                    // flag. A mode outside 0 to 8 sets no flag, but the dialog still closes.
                    switch (mode) {
                        case 0:
                        case 1:
                            settings.setEntranceTutorialChecked(true);
                            break;
                        case 2:
                            settings.setPetTutorialChecked(true);
                            break;
                        case 6:
                            settings.setPet2TutorialChecked(true);
                            break;
                        case 5:
                            settings.setWindowTutorialChecked(true);
                            break;
                        case 4:
                        case 8:
                            settings.setShelfTutorialChecked(true);
                            break;
                        case 7:
                            settings.setBabyTutorialChecked(true);
                            break;
                        case 3:
                            settings.setFloorTutorialChecked(true);
                            break;
                    }
                } else if (!settings.isEnabledForModel(settings.getBaseVianaId()) && currentPage == stepFourth) {
                    // Same mode-to-flag mapping as above, used on the last page of the four-step
                    // tutorial.
                    switch (mode) {
                        case 0:
                        case 1:
                            settings.setEntranceTutorialChecked(true);
                            break;
                        case 2:
                            settings.setPetTutorialChecked(true);
                            break;
                        case 6:
                            settings.setPet2TutorialChecked(true);
                            break;
                        case 5:
                            settings.setWindowTutorialChecked(true);
                            break;
                        case 4:
                        case 8:
                            settings.setShelfTutorialChecked(true);
                            break;
                        case 7:
                            settings.setBabyTutorialChecked(true);
                            break;
                        case 3:
                            settings.setFloorTutorialChecked(true);
                            break;
                    }
                } else {
                    // Returning here skips dismiss. currentPage is not set directly; it follows
                    // through onPageSelected.
                    viewPager.setCurrentItem(currentPage + 1);
                    return;
                }
                dismiss();
            }
        });

        // Uses the child manager so the page fragments belong to this dialog and go away with it.
        FragmentManager fragmentManager = getChildFragmentManager();
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(fragmentManager);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Because currentPage tracks swipes as well as button presses, the button's
                // last-page check stays correct after the user swipes.
                currentPage = i;
                showStep(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Moves the pager to currentPage, the last index this fragment recorded.
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Updates the dot image and button label for a page index. The last page of each tutorial
     * length shows OK instead of Next, at the same index where the click handler finishes instead
     * of advancing.
     */
    private void showStep(int index) {
        if (settings.isEnabledForModel(settings.getBaseVianaId())) {
            switch (index) {
                case stepFirst:
                    dotImage.setImageResource(R.drawable.step_5dot_01);
                    nextButton.setText(R.string.hdcameras_next);
                    break;
                case stepSecond:
                    dotImage.setImageResource(R.drawable.step_5dot_02);
                    nextButton.setText(R.string.hdcameras_next);
                    break;
                case stepThird:
                    dotImage.setImageResource(R.drawable.step_5dot_03);
                    nextButton.setText(R.string.hdcameras_next);
                    break;
                case stepFourth:
                    dotImage.setImageResource(R.drawable.step_5dot_04);
                    nextButton.setText(R.string.hdcameras_next);
                    break;
                case stepFifth:
                    dotImage.setImageResource(R.drawable.step_5dot_05);
                    nextButton.setText(R.string.hdcameras_ok);
                    break;
                // An index beyond the five pages shows the last dot but keeps Next.
                default:
                    dotImage.setImageResource(R.drawable.step_5dot_05);
                    nextButton.setText(R.string.hdcameras_next);
                    break;
            }
        } else {
            // In the four-step tutorial, index 0 falls to the default, which shows the first-dot
            // image; any unexpected index does the same.
            switch (index) {
                case stepSecond:
                    dotImage.setImageResource(R.drawable.step_4dot_02);
                    nextButton.setText(R.string.hdcameras_next);
                    break;
                case stepThird:
                    dotImage.setImageResource(R.drawable.step_4dot_03);
                    nextButton.setText(R.string.hdcameras_next);
                    break;
                case stepFourth:
                    dotImage.setImageResource(R.drawable.step_4dot_04);
                    nextButton.setText(R.string.hdcameras_ok);
                    break;
                default:
                    dotImage.setImageResource(R.drawable.step_4dot_01);
                    nextButton.setText(R.string.hdcameras_next);
                    break;
            }
        }
    }
}
