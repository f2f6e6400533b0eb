/*
 * Stores a handset list and phonebook and photo flags in static fields, so each construction
 * overwrites values shared by all instances, and the list reference is kept as passed.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import java.util.List;

public class PhoneBookInfo {

    private static List<String> sDestinationHandsetNumber;
    private static boolean sHasPhoneBook;
    private static boolean sHasPhoto;

    public PhoneBookInfo(List<String> handsetList, boolean hasPhonebook, boolean hasPhoto) {
        sDestinationHandsetNumber = handsetList;
        sHasPhoneBook = hasPhonebook;
        sHasPhoto = hasPhoto;
    }
}
