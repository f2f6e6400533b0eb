/*
 * EditText that also carries a displayed name for HdvcmManager.AddressType. Any change to the text
 * empties that name.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AddressText extends EditText implements HdvcmManager.AddressType {

    private String mDisplayedName;

    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearDisplayedName() {
        mDisplayedName = "";
    }

    @Override
    public String getDisplayedName() {
        return mDisplayedName;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Cleared before super runs, so a name must be set after the text it belongs to, or the
        // next text change erases it.
        clearDisplayedName();
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    public void setDisplayedName(String name) {
        mDisplayedName = name;
    }

    public void setHandsetNumber(CharSequence number) {
        // intentionally empty
    }

    public void setLineType(LineType typeOfLine) {
        // intentionally empty
    }
}
