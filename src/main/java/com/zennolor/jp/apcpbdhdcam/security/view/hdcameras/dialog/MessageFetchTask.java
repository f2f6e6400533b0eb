/*
 * Downloads a message feed in XML on a background thread, parses it with a pull parser into
 * NamedStrings entries, and hands them to DeviceRepository on the UI thread. doInBackground runs
 * loadMessages, which picks the language element from the default locale, builds the feed address
 * from the country region and fills entries. onPostExecute runs handleResult, which sets the Dh
 * flag by comparing cached acknowledged values with settings.getDeviceInfo(), stores the entries
 * through setCameraList2 and notifies the MessageListener. Parsing also writes shared repository
 * state: the message id goes to setCameraName, and the Dk flag is raised and cleared for each
 * message. The fields carry parse state from one event to the next.
 */
package com.zennolor.jp.apcpbdhdcam.security.view.hdcameras.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.zennolor.jp.apcpbdhdcam.model.db.HDCAMERAS_COUNTRY_NAME;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.DeviceRepository;
import com.zennolor.jp.apcpbdhdcam.security.settings.NamedStrings;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Helper class to get messages from the server using an async task
 */
public class MessageFetchTask extends AsyncTask {

    /**
     * Parser classes
     */
    private XmlPullParserFactory parserFactory;
    /**
     * Text of the most recent TEXT event; each END_TAG branch takes whatever text came last before
     * it.
     */
    private String currentText;

    private DeviceRepository settings = DeviceRepository.getInstance();
    // Current entry 
    private NamedStrings currentEntry;
    //entry list
    private List<NamedStrings> entries;
    private String[] messageArray;
    /**
     * Goes false when a version_a value fails isVersionOlder("3.2", value); reset to true at every
     * closing msg tag.
     */
    private boolean accepted = true;
    /**
     * version_a text of the message being parsed, or null if it had none so far; reset at every
     * closing msg tag.
     */
    private String pendingVersion;

    /**
     * The various tags for parsing the xml
     */
    private String tagMsgId = "msg_id";
    private String tagMsg = "msg";
    private String tagExpire = "expire";
    /**
     * Name of the element whose text becomes an entry's second field; detectLanguage overwrites it
     * before each parse.
     */
    private String language = "lang_ue";
    private String tagTimeStart = "time_s";
    private String tagTimeEnd = "time_e";
    private String tagVersionA = "version_a";
    private String tagVersionI = "version_i";
    private String tagUrl = "url";

    /**
     * File name parts filled in by buildUrl.
     */
    private String hourCode = "HH";
    private String countryCode = "US";

    private float scale = 1.0f;
    private boolean enabled = false;

    /**
     * Base urls of the xml source
     */
    private String usBaseUrl = "https://us.messages.example/msg/message_";
    private String stagingUsBaseUrl = "https://stg-us.messages.example/msg/message_";

    private String extBaseUrl = "https://ext.messages.example/msg/message_";
    private String stagingExtBaseUrl = "https://stg-ext.messages.example/msg/message_";

    /**
     * Listener to send notification when task is complete
     */
    MessageListener listener = null;
    private Activity activity;

    /**
     * activity supplies SharedPreferences in handleResult, and the listener must be non-null
     * because handleResult calls it without a check.
     */
    public MessageFetchTask(Activity activity, MessageListener mmsgListener) {
        listener = mmsgListener;
        this.activity = activity;

    }

    /**
     * Detect language code from system settings
     */
    private void detectLanguage() {
        CameraLogger.logTrace("language " + Locale.getDefault().getLanguage() + " " + Locale.getDefault().getCountry());
        // Maps the default locale to an element name: fr gives "lang_cf", es gives "lang_ls", en
        // outside the US gives "lang_e", and en_US or any other language gives "lang_ue".
        switch (Locale.getDefault().getLanguage()) {
            case "fr":
                language = "lang_cf";
                break;
            case "es":
                language = "lang_ls";
                break;
            case "en":
                if (!Locale.getDefault().getCountry().equalsIgnoreCase("US")) {
                    language = "lang_e";
                } else language = "lang_ue";
                break;
            default:
                language = "lang_ue";
                break;
        }

    }

    /**
     * Build the url for fetching the xml 
     *
     * @return the completed url
     */
    private String buildUrl() {
        // The region code is compared with the CANADA code; only countryCode differs between the
        // branches, so a Canadian region requests the name ending "HH_CA.xml" and any other region
        // requests the one ending "HH_US.xml", both under usBaseUrl.
        if (settings.getCountryRegion() == HDCAMERAS_COUNTRY_NAME.CANADA.getCode()) {
            hourCode = "HH";
            countryCode = "CA";
        } else {
            hourCode = "HH";
            countryCode = "US";
        }

        return usBaseUrl + hourCode + "_" + countryCode + ".xml";
    }


    /**
     * Main access point for xml fetching
     *
     * @param params unused
     * @return always null
     */
    protected String loadMessages(String... params) {
        // A fresh list on every run, so a failed download leaves it empty rather than holding old
        // entries.
        entries = new ArrayList<>();

        detectLanguage();
        try {
            parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();

            // If the request throws, control jumps to the catch below, the loop is skipped, and
            // handleResult still stores whatever entries holds.
            InputStream stream = openStream(buildUrl());


            parser.setInput(new InputStreamReader(stream));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName() is null for TEXT events, but only the START_TAG and END_TAG branches
                // use tagName.
                String tagName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A new entry starts at each opening msg tag; the END_TAG branches for its
                        // child elements fill this object.
                        if (tagName.equalsIgnoreCase(tagMsg)) {
                            currentEntry = new NamedStrings();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        currentText = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (tagName.equalsIgnoreCase(tagMsgId)) {
                            // The msg_id text goes to the repository rather than into the entry,
                            // so with several messages the last id parsed is the one kept.
                            settings.setCameraName(currentText);

                        } else if (tagName.equalsIgnoreCase(tagMsg)) {
                            // The entry's first field holds the expire text set at the closing
                            // expire tag; only unexpired entries are added.
                            if (!isExpired(currentEntry.getFirst())) {
                                entries.add(currentEntry);

                                // drop the message again when its version requirement is not met
                                if (pendingVersion != null && (pendingVersion.isEmpty() || !accepted)
                                        || pendingVersion == null && settings.isDkActive()) {
                                    entries.remove(currentEntry);
                                }
                            }
                            // Clears the per-message version state so the next msg element starts
                            // with accepted true, no pending version and the Dk flag off.
                            accepted = true;
                            pendingVersion = null;
                            settings.setFlagDk(false);
                        } else if (tagName.equalsIgnoreCase(tagExpire)) {
                            currentEntry.setFirst(currentText);

                        } else if (tagName.equalsIgnoreCase(language)) {
                            currentEntry.setSecond(currentText);
                        } else if (tagName.equalsIgnoreCase(tagTimeStart)) {
                            currentEntry.setThird(currentText);
                        } else if (tagName.equalsIgnoreCase(tagTimeEnd)) {
                            currentEntry.setFourth(currentText);
                        } else if (tagName.equalsIgnoreCase(tagVersionA)) {
                            settings.setFlagDk(true);
                            pendingVersion = currentText;
                            // True only when the text is a later version than 3.2; only then is it
                            // stored as the entry's fifth field.
                            if (isVersionOlder("3.2", currentText)) {
                                currentEntry.setFifth(currentText);
                                accepted = true;
                            } else {
                                accepted = false;
                            }
                        } else if (tagName.equalsIgnoreCase(tagVersionI)) {
                            settings.setFlagDk(true);
                        } else if (tagName.equalsIgnoreCase(tagUrl)) {
                            currentEntry.setSixth(currentText);
                        }


                        break;
                    default:
                        break;
                }
                // Advances to the next event; the loop ends when the parser reports END_DOCUMENT.
                eventType = parser.next();
            }

        } catch (XmlPullParserException | IOException | URISyntaxException e) {
            // Parse, network and URI errors are only printed; entries keeps what was collected
            // before the failure.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Handles fetch completion
     *
     * @param result unused
     */
    protected void handleResult(String result) {
        // Passes the String result to AsyncTask's default onPostExecute before the result is
        // processed.
        super.onPostExecute(result);

        // Reads the same cache that the OK button of MessageDialogFragment writes.
        messageArray = loadCachedMessages(activity);


        ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(messageArray));

        // The Dh flag ends true if any cached value equals the device info, ignoring case, and
        // false otherwise; with an empty cache the loop does not run and the flag is left as it
        // was.
        for (int i = 0; i < arrayList.size(); i++) {

            if (arrayList.get(i) != null && arrayList.get(i).equalsIgnoreCase(settings.getDeviceInfo())) {

                settings.setFlagDh(true);
                break;
            } else {
                settings.setFlagDh(false);
            }
        }

        settings.setCameraList2(entries);


        // Reports true even when the download or parse failed and entries is empty.
        listener.onMessagesLoaded(true);

    }

    /**
     * Returns true when msgVersion is greater than currentVersion. Dot-separated parts are
     * compared as integers from left to right, and missing parts count as 0. Examples:
     * ("3.2","3.10") compares 3=3, then 2<10, giving true; ("3.2","3.2.0") is equal throughout,
     * giving false. A non-numeric part in msgVersion throws NumberFormatException to the caller.
     */
    public boolean isVersionOlder(String currentVersion, String msgVersion) {

        String[] currentV = currentVersion.split("\\.");


        String[] messageV = msgVersion.split("\\.");


        List<Integer> current = new ArrayList<>();
        List<Integer> message = new ArrayList<>();

        try {
            for (String nom1 : currentV) {

                current.add(Integer.parseInt(nom1));

            }
        } catch (Exception e) {
            // A non-numeric part of currentVersion ends its parsing and appends 1, so "3.x"
            // becomes [3, 1].
            current.add(1);
        }

        for (String nom2 : messageV) {
            message.add(Integer.parseInt(nom2));
        }


        // if the number of integer components are different then fill in the gaps with 0
        int cl = current.size();
        int ml = message.size();
        // Holds the larger part count, so the loop covers every part of the longer version and
        // pads the shorter one with 0.
        int min = Math.max(cl, ml);

        for (int i = 0; i < min; ++i) {

            CameraLogger.logTrace("compareVersion " + current + " " + message);

            int v1 = i < cl ? current.get(i) : 0;
            int v2 = i < ml ? message.get(i) : 0;
            // A larger current part means the message version is lower, so the loop stops and the
            // method returns false.
            if (v1 > v2)
                break;
            if (v1 < v2) {
                CameraLogger.logTrace("compareVersion true");
                return true;

            }
        }


        CameraLogger.logTrace("compareVersion false");
        return false;


    }

    /**
     * Same file and key scheme as MessageDialogFragment.loadCache: the size defaults to 0, and a
     * missing index key gives null.
     */
    public String[] loadCachedMessages(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hdcamerasmessage", context.MODE_PRIVATE);
        int size = prefs.getInt("hdcamerasmessagedata_size", 0);
        String array[] = new String[size];
        for (int i = 0; i < size; i++)
            array[i] = prefs.getString("hdcamerasmessagedata_" + i, null);

        CameraLogger.logTrace("HdcamerasMessage loadArray from cache: " + Arrays.toString(array));
        return array;
    }


    /**
     * Sends an Apache HttpClient GET and returns the response body stream for the parser to read.
     */
    public InputStream openStream(String sUrl) throws URISyntaxException, IOException {

        HttpClient httpClient = new DefaultHttpClient();

        HttpGet get = new HttpGet(new URI(sUrl));
        HttpResponse response = httpClient.execute(get);
        return response.getEntity().getContent();
    }


    /**
     * Parses the expire text as "yyyy-MM-dd HH:mm:ss" after replacing slashes with dashes, and
     * returns true when it is earlier than the current time. Both times are parsed as UTC and then
     * reformatted and reparsed in the default zone, which shifts both by the same amount, so the
     * result is the same as comparing them in UTC. For example, one hour before now gives true,
     * and exactly now gives false because compareTo returns 0. Unparseable text is printed and
     * gives false, so the message is kept.
     */
    public boolean isExpired(String startDate) {

        boolean isOlder = false;

        try {


            String myFormatString = "yyyy-MM-dd HH:mm:ss";

            SimpleDateFormat sdf = new SimpleDateFormat(myFormatString);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar c = Calendar.getInstance();
            String currentDate = sdf.format(c.getTime());

            String expDate = startDate.replace("/", "-");
            String currDate = currentDate.replace("/", "-");
            Date firstDate = sdf.parse(currDate);
            Date secondDate = sdf.parse(expDate);

            sdf.setTimeZone(TimeZone.getDefault());
            String dateString1 = sdf.format(firstDate);
            String dateString2 = sdf.format(secondDate);


            Date gmtFirst = sdf.parse(dateString1);
            Date gmtSecond = sdf.parse(dateString2);

            CameraLogger.logTrace("date format" + dateString1 + " " + dateString2);
            CameraLogger.logTrace("date gmt" + gmtFirst + " " + gmtSecond);

            int ret = gmtSecond.compareTo(gmtFirst);

            if (ret < 0) {
                isOlder = true;
            } else isOlder = false;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isOlder;
    }


    /**
     * Handled in background
     *
     * @param params unused
     * @return always null
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on the worker thread; the Object array is cast to String[] for loadMessages, which
        // ignores it.
        return loadMessages((String[]) params);
    }

    /**
     * Handled on post exec. handles onfetch complete
     *
     * @param result unused
     */
    @Override
    protected void onPostExecute(Object result) {

        // Runs on the UI thread after doInBackground, so handleResult may touch the activity and
        // the listener.
        handleResult((String) result);
    }


    /**
     * Interface to notify when async task has been completed
     */
    public interface MessageListener {
        /**
         * Implemented by the caller; it receives true from handleResult once the entries are
         * stored.
         */
        void onMessagesLoaded(Boolean isMessageLoaded);
    }
}
