/*
 * Maps a device's region to one of three tabled regions and answers per-region yes/no questions.
 * initTables, run by the constructor, fills fixed maps: mobile country code to country names,
 * country name to an index 0 to 2, index to a string resource, country name to a numeric code, and
 * eleven boolean tables keyed by that code. detectRegion reads the SIM's MCC, or the system locale
 * when there is none, and turns it into an index, returning 3 when nothing matches. codeForIndex
 * and stringResIdFor turn an index back into a code or a label, and setContext must be called
 * before anything that reads telephony or strings.
 */
package com.zennolor.jp.apcpbdhdcam.security.settings;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.zennolor.jp.apcpbdhdcam.R;
import com.zennolor.jp.apcpbdhdcam.middle.Log;
import com.zennolor.jp.apcpbdhdcam.model.db.HDCAMERAS_COUNTRY_NAME;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RegionResolver {

  /**
   * Fallback for countryCode: a name missing from countryNameToCode, null included, gets this
   * country's code.
   */
  private static final String defaultCountry = HDCAMERAS_COUNTRY_NAME.UNITED_STATES.toString();

  /**
   * Null until setContext stores one. While it is null, readSimMcc, getLocaleCountry and
   * diagnoseSimOperator return an empty string, and getRegionNames dereferences it directly.
   */
  private Context context = null;

  /**
   * Maps an MCC either to one country name or to a comma-separated list of codes when several
   * countries share that MCC.
   */
  private Map<String, String> mccToCountries = null;
  /**
   * Maps a country name to region index 0 to 2; its size (3) also bounds the index in
   * countryNameByIndex.
   */
  private Map<String, Integer> countryNameToIndex = null;
  private Map<Integer, Integer> indexToStringResId = null;
  private Map<String, Integer> countryNameToCode = null;
  /**
   * Eleven per-country boolean tables keyed by the numeric country code, all filled in initTables
   * with the same value for each of the three codes.
   */
  private Map<Integer, Boolean> flagOne = null;
  private Map<Integer, Boolean> flagTwo = null;
  private Map<Integer, Boolean> flagThree = null;
  private Map<Integer, Boolean> flagFour = null;
  private Map<Integer, Boolean> flagFive = null;
  private Map<Integer, Boolean> flagSix = null;
  private Map<Integer, Boolean> flagSeven = null;
  private Map<Integer, Boolean> flagEight = null;
  private Map<Integer, Boolean> flagNine = null;
  private Map<Integer, Boolean> flagTen = null;
  private Map<Integer, Boolean> flagEleven = null;

  /**
   * Builds every table, but the context stays null, so detectRegion returns 3 until setContext is
   * called.
   */
  public RegionResolver() {

    initTables();
  }

  /**
   * Goes from index to name to code. An index of 3 or more is clamped to 2, the last one, so 3
   * (the no-match index from detectRegion) gives the code for OTHER. A negative index finds no
   * name, and that null name falls back to the default country's code.
   */
  public int codeForIndex(final int regionIndex) {

    final String countryName = countryNameByIndex(regionIndex);
    return countryCode(countryName);
  }

  private int countryCode(final String countryName) {

    return (countryNameToCode.containsKey(countryName) ? countryNameToCode.get(countryName)
            : countryNameToCode.get(defaultCountry));
  }

  private String countryNameByIndex(final int regionIndex) {

    int toIndex = regionIndex;
    if (toIndex >= countryNameToIndex.size()) {
      toIndex = countryNameToIndex.size() - 1;
    }
    if (countryNameToIndex.containsValue(toIndex)) {
      // keySet and values of the same unmodified HashMap iterate in the same order, so keys[i] and
      // values[i] belong to one entry.
      final String[] keys = countryNameToIndex.keySet().toArray(new String[] {});
      final Integer[] values = countryNameToIndex.values().toArray(new Integer[] {});
      for (int i = 0; i < keys.length; i++) {
        if (toIndex == values[i]) {
          return keys[i];
        }
      }
    }
    return null;
  }

  private Context getContext() {

    return this.context;
  }

  /**
   * Returns the first three digits of the SIM operator string (MCC followed by MNC), for example
   * "31026" gives "310". It returns an empty string when there is no context, no TelephonyManager,
   * no SIM, or a length outside 3 to 6.
   */
  private String readSimMcc() {

    if (getContext() == null) {
      CameraLogger.logErrorTrace("Context instance is null.");
      return "";
    }

    final TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(
            Context.TELEPHONY_SERVICE);
    if (telephonyManager == null) {
      CameraLogger.logErrorTrace("TelephonyManager instance does not get.");
      return "";
    }

    final String simOperaString = telephonyManager.getSimOperator();
    if (simOperaString == null) {
      CameraLogger.logWarn("SIM does not insert.");
      return "";
    }
    if ((simOperaString.length() < 3) || (simOperaString.length() > 6)) {
      CameraLogger.logWarn("SimOperator string is not validate.");
      return "";
    }

    return simOperaString.substring(0, 3);
  }

  private String getLocaleCountry() {

    if (getContext() == null) {
      CameraLogger.logErrorTrace("Context instance is null.");
      return "";
    }

    // Reads the system-wide locale from Resources.getSystem, not the context's resources; the
    // context check above only makes a missing context return an empty string.
    final Locale locale = Resources.getSystem().getConfiguration().locale;

    if (locale != null) {
      // An ISO country code such as "JP", or an empty string if the locale has no country.
      return locale.getCountry();
    }

    CameraLogger.logErrorTrace("Locale instance does not get.");
    return "";
  }

  private void initTables() {

    mccToCountries = new HashMap<String, String>();
    mccToCountries.put("302", HDCAMERAS_COUNTRY_NAME.CANADA.toString());
    mccToCountries.put("440", HDCAMERAS_COUNTRY_NAME.JAPAN.toString());
    mccToCountries.put("441", HDCAMERAS_COUNTRY_NAME.JAPAN.toString());
    // Shared MCCs list two-letter codes, and detectRegion picks among them by the locale country.
    mccToCountries.put("310", "US,BM,GU,MP");
    mccToCountries.put("311", "US,GU");
    mccToCountries.put("312", HDCAMERAS_COUNTRY_NAME.UNITED_STATES.toString());
    mccToCountries.put("313", HDCAMERAS_COUNTRY_NAME.UNITED_STATES.toString());
    mccToCountries.put("314", HDCAMERAS_COUNTRY_NAME.UNITED_STATES.toString());
    mccToCountries.put("315", HDCAMERAS_COUNTRY_NAME.UNITED_STATES.toString());
    mccToCountries.put("316", HDCAMERAS_COUNTRY_NAME.UNITED_STATES.toString());

    countryNameToIndex = new HashMap<String, Integer>();
    countryNameToIndex.put(HDCAMERAS_COUNTRY_NAME.CANADA.toString(), 0);
    countryNameToIndex.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.toString(), 1);
    countryNameToIndex.put(HDCAMERAS_COUNTRY_NAME.OTHER.toString(), 2);

    indexToStringResId = new HashMap<Integer, Integer>();
    indexToStringResId.put(0, R.string.hdcameras_canada);
    indexToStringResId.put(1, R.string.hdcameras_united_states);
    indexToStringResId.put(2, R.string.hdcameras_other);

    countryNameToCode = new HashMap<String, Integer>();
    countryNameToCode.put(HDCAMERAS_COUNTRY_NAME.CANADA.toString(), HDCAMERAS_COUNTRY_NAME.CANADA.getCode());
    countryNameToCode.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.toString(), HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode());
    countryNameToCode.put(HDCAMERAS_COUNTRY_NAME.OTHER.toString(), HDCAMERAS_COUNTRY_NAME.OTHER.getCode());

    flagOne = new HashMap<Integer, Boolean>();
    flagOne.put(HDCAMERAS_COUNTRY_NAME.CANADA.getCode(), true);
    flagOne.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode(), true);
    flagOne.put(HDCAMERAS_COUNTRY_NAME.OTHER.getCode(), true);

    flagTwo = new HashMap<Integer, Boolean>();
    flagTwo.put(HDCAMERAS_COUNTRY_NAME.CANADA.getCode(), true);
    flagTwo.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode(), true);
    flagTwo.put(HDCAMERAS_COUNTRY_NAME.OTHER.getCode(), true);

    flagThree = new HashMap<Integer, Boolean>();
    flagThree.put(HDCAMERAS_COUNTRY_NAME.CANADA.getCode(), true);
    flagThree.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode(), true);
    flagThree.put(HDCAMERAS_COUNTRY_NAME.OTHER.getCode(), true);

    flagFour = new HashMap<Integer, Boolean>();
    flagFour.put(HDCAMERAS_COUNTRY_NAME.CANADA.getCode(), true);
    flagFour.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode(), true);
    flagFour.put(HDCAMERAS_COUNTRY_NAME.OTHER.getCode(), true);

    flagFive = new HashMap<Integer, Boolean>();
    flagFive.put(HDCAMERAS_COUNTRY_NAME.CANADA.getCode(), true);
    flagFive.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode(), true);
    flagFive.put(HDCAMERAS_COUNTRY_NAME.OTHER.getCode(), true);

    flagSix = new HashMap<Integer, Boolean>();
    flagSix.put(HDCAMERAS_COUNTRY_NAME.CANADA.getCode(), false);
    flagSix.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode(), false);
    flagSix.put(HDCAMERAS_COUNTRY_NAME.OTHER.getCode(), false);

    flagSeven = new HashMap<Integer, Boolean>();
    flagSeven.put(HDCAMERAS_COUNTRY_NAME.CANADA.getCode(), true);
    flagSeven.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode(), true);
    flagSeven.put(HDCAMERAS_COUNTRY_NAME.OTHER.getCode(), true);

    flagEight = new HashMap<Integer, Boolean>();
    flagEight.put(HDCAMERAS_COUNTRY_NAME.CANADA.getCode(), true);
    flagEight.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode(), true);
    flagEight.put(HDCAMERAS_COUNTRY_NAME.OTHER.getCode(), true);

    flagNine = new HashMap<Integer, Boolean>();
    flagNine.put(HDCAMERAS_COUNTRY_NAME.CANADA.getCode(), true);
    flagNine.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode(), true);
    flagNine.put(HDCAMERAS_COUNTRY_NAME.OTHER.getCode(), true);

    flagTen = new HashMap<Integer, Boolean>();
    flagTen.put(HDCAMERAS_COUNTRY_NAME.CANADA.getCode(), false);
    flagTen.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode(), false);
    flagTen.put(HDCAMERAS_COUNTRY_NAME.OTHER.getCode(), false);

    flagEleven = new HashMap<Integer, Boolean>();
    flagEleven.put(HDCAMERAS_COUNTRY_NAME.CANADA.getCode(), false);
    flagEleven.put(HDCAMERAS_COUNTRY_NAME.UNITED_STATES.getCode(), false);
    flagEleven.put(HDCAMERAS_COUNTRY_NAME.OTHER.getCode(), false);
  }

  /**
   * Turns the SIM MCC, or the locale country when the MCC is empty, into a region index: 0 to 2
   * for a tabled country, and 3 for an unknown MCC or a country with no index.
   */
  public int detectRegion() {

    final String mcc = readSimMcc();
    Log.w("mcc = " + mcc);
    final String localeCountry = getLocaleCountry();
    Log.w("localeCountry = " + localeCountry);
    if ((mcc == null) || mcc.equals("")) {
      return indexForCountry(localeCountry);
    }
    if (mccToCountries.containsKey(mcc)) {
      final String value = mccToCountries.get(mcc);
      // A single name also passes through the split and comes back as vlist[0], so either branch
      // yields it. Only a list depends on the locale, for example MCC "310" with locale "BM"
      // resolves to "BM".
      if (value.length() > 2) {
        // MCC shared by several countries: prefer the locale's one, else the first listed
        String resolve = "";
        final String[] vlist = value.split(",");
        for (final String v : vlist) {
          if (v.equals(localeCountry)) {
            // The listed codes in each entry are distinct, so at most one of them matches the
            // locale.
            resolve = v;
          }
        }
        // If no code matched the locale, or the locale was empty, the first listed code is taken,
        // so "310" with locale "FR" gives "US".
        if (resolve.equals("") == true) {
          resolve = vlist[0];
        }
        return indexForCountry(resolve);
      }
      return indexForCountry(value);
    }
    // Any MCC other than the ten keys above yields 3, which stringResIdFor maps to -1.
    return 3;
  }

  /**
   * Gives the label resource for index 0 to 2, and -1 for null or any other index, including the 3
   * that detectRegion returns on no match.
   */
  public int stringResIdFor(final Integer regionIndex) {

    if ((regionIndex != null) && indexToStringResId.containsKey(regionIndex)) {
      return indexToStringResId.get(regionIndex);
    }
    return -1;
  }

  /**
   * Returns 3, outside the tabled 0 to 2, for a null, empty or unknown name; lookups are exact and
   * case-sensitive.
   */
  public int indexForCountry(final String country) {

    if ((country != null) && !country.equals("") && countryNameToIndex.containsKey(country)) {
      return countryNameToIndex.get(country);
    }
    return 3;
  }

  /**
   * Ignores null and returns false, keeping any earlier context; a non-null context replaces the
   * stored one.
   */
  public boolean setContext(final Context c) {

    boolean result = false;

    if (c != null) {
      this.context = c;
      result = true;
    }

    return result;
  }

  /**
   * Answers from the first argument found in the table, and answers true with no arguments, a null
   * array or no known code. Each element is unboxed to int, so a null element throws
   * NullPointerException.
   */
  public boolean isFlagOne(final Integer... country) {

    if (country != null) {
      for (final int value : country) {
        if (flagOne.containsKey(value)) {
          return flagOne.get(value);
        }
      }
    }
    return true;
  }

  /**
   * Always true while getRegionNames builds three names, and like that method it needs a context.
   */
  public boolean hasMultipleRegions() {

    return getRegionNames().length > 2 ? true : false;
  }

  /**
   * Counts five checks and needs two of them. A code missing from every table still passes:
   * isFlagOne, isFlagTwo and isFlagFour default to true, giving 2, while the has-checks default to
   * false. For the CANADA code the One/Two pair, Four and Seven already give 3.
   */
  public boolean isHdSupported(final int country) {

    int v = 0;
    if (isFlagOne(country) && isFlagTwo(country)) {
      ++v;
    }
    if (isFlagFour(country)) {
      ++v;
    }
    if (hasFlagSix(country)) {
      ++v;
    }
    if (hasFlagSeven(country)) {
      ++v;
    }
    if (hasFlagNine(country)) {
      ++v;
    }
    return v >= 2 ? true : false;
  }

  public boolean isFlagTwo(final Integer... country) {

    if (country != null) {
      for (final int value : country) {
        if (flagTwo.containsKey(value)) {
          return flagTwo.get(value);
        }
      }
    }
    return true;
  }

  public boolean isFlagThree(final Integer... country) {

    if (country != null) {
      for (final int value : country) {
        if (flagThree.containsKey(value)) {
          return flagThree.get(value);
        }
      }
    }
    return true;
  }

  /**
   * The order matches indices 0 to 2 in indexToStringResId; throws NullPointerException if
   * setContext was never called.
   */
  public CharSequence[] getRegionNames() {
    return new CharSequence[] {
      context.getString(R.string.hdcameras_canada),
      context.getString(R.string.hdcameras_united_states),
      context.getString(R.string.hdcameras_other)
    };
  }

  /**
   * Works like readSimMcc, but also logs the SIM state, SIM country, network operator and operator
   * string at trace and warn level. It also accepts operator strings longer than six characters
   * and returns their first three.
   */
  public String diagnoseSimOperator() {

    if (getContext() == null) {
      CameraLogger.logErrorTrace("Context instance is null.");
      Log.w("Context instance is null.");
      CameraLogger.logWarn("Context instance is null.");
      return "";
    }

    final TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(
            Context.TELEPHONY_SERVICE);
    if (telephonyManager == null) {
      CameraLogger.logErrorTrace("TelephonyManager instance does not get.");
      Log.w("TelephonyManager instance does not get.");
      CameraLogger.logWarn("Context instance is null.");
      return "";
    }

    final String simOperaString = telephonyManager.getSimOperator();
    final int simState = telephonyManager.getSimState();
    final String simCountryIso = telephonyManager.getSimCountryIso();
    final String netWorkString = telephonyManager.getNetworkOperator();
    CameraLogger.logTrace("simOperaString = " + simOperaString);
    CameraLogger.logTrace("simState = " + simState);
    CameraLogger.logTrace("simCountryIso = " + simCountryIso);
    CameraLogger.logTrace("netWorkString = " + netWorkString);
    CameraLogger.logWarn("simOperaString = " + simOperaString);
    CameraLogger.logWarn("simState = " + simState);
    CameraLogger.logWarn("simCountryIso = " + simCountryIso);
    CameraLogger.logWarn("netWorkString = " + netWorkString);
    if (simOperaString == null) {
      CameraLogger.logWarn("SIM does not insert.");
      Log.w("SIM does not insert.");
      return "";
    } else if (simOperaString.length() < 3) {
      CameraLogger.logWarn("SimOperator string is not validate.");
      Log.w("SimOperator string is not validate.");
      return "";
    }
    return simOperaString.substring(0, 3);
  }

  public boolean isFlagFour(final Integer... country) {

    if (country != null) {
      for (final int value : country) {
        if (flagFour.containsKey(value)) {
          return flagFour.get(value);
        }
      }
    }
    return true;
  }

  public boolean isFlagFive(final Integer... country) {

    if (country != null) {
      for (final int value : country) {
        if (flagFive.containsKey(value)) {
          return flagFive.get(value);
        }
      }
    }
    return true;
  }

  /**
   * Unlike the is-checks, this returns true only when some argument maps to true, and false for no
   * arguments, a null array or only unknown codes. Elements must be non-null for the same unboxing
   * reason.
   */
  public boolean hasFlagSix(final Integer... country) {

    if ((country != null) && (country != null)) {
      for (final int value : country) {
        if (flagSix.containsKey(value) && (flagSix.get(value) == true)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean hasFlagSeven(final Integer... country) {

    if ((country != null) && (country != null)) {
      for (final int value : country) {
        if (flagSeven.containsKey(value) && (flagSeven.get(value) == true)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean hasFlagEight(final Integer... country) {

    if ((country != null) && (country != null)) {
      for (final int value : country) {
        if (flagNine.containsKey(value) && (flagNine.get(value) == true)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean hasFlagNine(final Integer... country) {

    if (country != null) {
      for (final int value : country) {
        if (flagEight.containsKey(value) && (flagEight.get(value) == true)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean hasFlagTen(final Integer... country) {

    if (country != null) {
      for (final int value : country) {
        if (flagTen.containsKey(value) && (flagTen.get(value) == true)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean hasFlagEleven(final Integer... country) {

    if (country != null) {
      for (final int value : country) {
        if (flagEleven.containsKey(value) && (flagEleven.get(value) == true)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Sales checks under the names the users' guide uses, from the setup device list
   * (HdcamerasSetupDeviceSelectActivity): flag one goes with the porch (front door) camera, flag
   * four with the HD camera unit, flag eight with the window unit.
   */
  public boolean isCameraUnitSaled(final Integer... country) {

    return isFlagOne(country);
  }

  public boolean isRegularCameraUnitSaled(final Integer... country) {

    return isFlagFour(country);
  }

  public boolean isHdcameraWindowSaled(final Integer... country) {

    // Returns false for codes outside its table, whereas the two checks above return true.
    return hasFlagEight(country);
  }
}
