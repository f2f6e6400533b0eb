package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.common.actionbar.builders;

/**
 * Callbacks an activity can implement. The Builder takes HelpListener from the activity itself.
 */
public interface ActionBarCallbacks {

    /**
     * This interface is for listening HELP button event from actionbar.
     */
    interface HelpListener {
        /**
         * @return Help URL String.
         */
        String getHelpUrl();

        /**
         * Call back for when the help button is pushed.
         */
        void onHelpClick();
    }
}
