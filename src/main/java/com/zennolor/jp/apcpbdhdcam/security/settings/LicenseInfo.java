/*
 * Parses a notice XML body into an expiry date and a message, and saves the body and expiry string
 * to CameraSettings when the expiry is newer than the saved one. The constructor does all parsing
 * and saving. isValid and isEnabled compare the parsed expireDate with a stored date and the
 * current time, and getMessage returns the parsed text.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LicenseInfo {
    private String xmlBody;
    private Date expireDate;
    private String message;

    /**
     * Leaves xmlBody, expireDate and message null.
     */
    LicenseInfo(){}

    /**
     * Any parser, date or null failure is printed and swallowed, so fields set before the failure
     * keep their values, later ones stay null, and nothing is saved.
     */
    LicenseInfo(String xmlBody){
        try {
            this.xmlBody = xmlBody;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references stay unexpanded and external entities resolve to empty content
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource is = new InputSource(new StringReader(this.xmlBody));
            Document doc = db.parse(is);
            // The "expire" text must begin in the layout of the pattern below; otherwise parse
            // throws ParseException, which the constructor catches.
            String strExpireDate = CameraSettings.getJpText(doc, "expire");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            expireDate = format.parse(strExpireDate);
            message = CameraSettings.getJpText(doc, "msg");
            // Turns each literal backslash-n pair in the text into an HTML line break.
            message = message.replace("\\n", "<br />");
            // Saving happens only here in the constructor, so the stored values change only when a
            // newer notice is parsed.
            if (isNewerThanStored(expireDate)) {
                CameraSettings.getInstance().saveForecastXml(this.xmlBody);
                CameraSettings.getInstance().saveForecastExpireXml(strExpireDate);
            }
        } catch (ParserConfigurationException | SAXException | IOException | ParseException | NullPointerException e){
            e.printStackTrace();
        }
    }
    /**
     * An empty stored expiry counts as newer. Otherwise the new date must lie after now and differ
     * from the stored date, so a notice already saved or already expired is not saved again; a
     * stored value that fails to parse gives false.
     */
    private boolean isNewerThanStored(Date newDate){

        String savedExpireDate = CameraSettings.getInstance().getNoticeForecastExpireTimeXml();
        if(savedExpireDate.isEmpty()){
            return true;
        }

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date expireTimeXml;
        try {
            expireTimeXml = format.parse(savedExpireDate);
            Date timeNow = new Date();
            CameraLogger.logTrace("timenow: " + format.format(timeNow) + " expireTimeXml: " + format.format(newDate) + " expireDateDB: " + savedExpireDate);
            return (newDate.after(timeNow)) && (!newDate.equals(expireTimeXml));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Compares against getNoticeForecastExpireTimeDb, not the value saved by the constructor. Empty
     * means valid; otherwise expireDate must be in the future and later than the stored date, and
     * a parse failure gives false.
     */
    public boolean isValid(){

        String strExpireDate = CameraSettings.getInstance().getNoticeForecastExpireTimeDb();
        if(strExpireDate.isEmpty()){
            return true;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date expireTimeDB;

        try {
            expireTimeDB = format.parse(strExpireDate);
            Date timeNow = new Date();
            return (expireDate.after(timeNow)) && (expireDate.after(expireTimeDB));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /** isValid under the name the camera home screen uses: the notice has not expired. */
    public boolean isEnabled() {
        return isValid();
    }

    /**
     * Null when the constructor failed before reading "msg".
     */
    public String getMessage() {
        return message;
    }
}
