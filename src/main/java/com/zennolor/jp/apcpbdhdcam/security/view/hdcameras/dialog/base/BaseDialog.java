package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog.base;

/**
 * Базовый класс окон диалога.
 */

public abstract class BaseDialog {
}
