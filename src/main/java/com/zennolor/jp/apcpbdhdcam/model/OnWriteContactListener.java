/*
 * Callback for writing or deleting one IF_Contacts.Contact, with an availableWrite flag on both
 * calls; OutputFileType lists CONTACTS, PHOTO and ALL.
 */
package com.zennolor.jp.apcpbdhdcam.model;

import com.zennolor.jp.apcpbdhdcam.model.ifandroid.IF_Contacts;

public interface OnWriteContactListener {

    enum OutputFileType {
        CONTACTS,
        PHOTO,
        ALL,
    }

    boolean onWrite(IF_Contacts.Contact target, boolean sync, boolean availableWrite);

    void onDelete(IF_Contacts.Contact target, boolean availableWrite);

}
