/*
 * Wraps Android system services for the rest of the app: dial-key DTMF tones, button vibration,
 * opening the dialer or placing calls, keyguard state, proximity sensing and call-state changes.
 * Proximity and call-state changes are forwarded to the registered IF_AndroidSystemListener
 * objects. setContext must run before the methods that use the context or its AudioManager,
 * Vibrator and TelephonyManager. Proximity readings are reduced to far/near transitions under a
 * shared lock. They reach listeners only while setProximitySensorDetection has enabled detection,
 * and that method in turn needs registerProximitySensorListener to have set the sensor manager
 * first.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifandroid;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zennolor.jp.apcpbdhdcam.model.DIAL_KEY;
import com.zennolor.jp.apcpbdhdcam.model.MyApplication;
import com.zennolor.jp.apcpbdhdcam.model.TELEPHONE_STATE;
import com.zennolor.jp.apcpbdhdcam.notify.PhoneNotification;
import com.zennolor.jp.apcpbdhdcam.security.notification.SecurityNotifier;
import com.zennolor.jp.apcpbdhdcam.service.OutputDeviceStateService;
import com.zennolor.jp.apcpbdhdcam.service.PhoneService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IF_AndroidSystem
{
  public enum DialToneDestination
  {
    FOR_IDLE,
    FOR_TALKING,
  }
  private static final String TAG = "IF_AndroidSystem";

  private static final int DIAL_KEY_TONE_DURATION_MS = 200;

  private Context mContext;
  private AudioManager am;
  private Vibrator vib;
  /**
   * One lazily created generator per DialToneDestination, indexed by its ordinal, so FOR_IDLE uses
   * slot 0; adding a destination needs a larger array.
   */
  private ToneGenerator[] mToneGenerators = new ToneGenerator[2];
  /**
   * Filled once by createKeyMap from the constructor; startDialTone plays nothing for a key that
   * is absent from it.
   */
  private HashMap<DIAL_KEY, Integer> mKeyMap;

  private TelephonyManager mTelephonyManager;

  private List<IF_AndroidSystemListener> mListeners = new ArrayList<IF_AndroidSystemListener>();

  /**
   * Turns each call-state callback into listener notifications through telephoneStateChanged.
   */
  PhoneStateListener mPhoneStateListener = new PhoneStateListener()
  {
    @Override
    public void onCallStateChanged( int state, String incomingNumber )
    {
      telephoneStateChanged( state );
    }
  };

  private void createKeyMap()
  {
    mKeyMap = new HashMap<DIAL_KEY, Integer>();
    mKeyMap.put( DIAL_KEY.KEY0, ToneGenerator.TONE_DTMF_0 );
    mKeyMap.put( DIAL_KEY.KEY1, ToneGenerator.TONE_DTMF_1 );
    mKeyMap.put( DIAL_KEY.KEY2, ToneGenerator.TONE_DTMF_2 );
    mKeyMap.put( DIAL_KEY.KEY3, ToneGenerator.TONE_DTMF_3 );
    mKeyMap.put( DIAL_KEY.KEY4, ToneGenerator.TONE_DTMF_4 );
    mKeyMap.put( DIAL_KEY.KEY5, ToneGenerator.TONE_DTMF_5 );
    mKeyMap.put( DIAL_KEY.KEY6, ToneGenerator.TONE_DTMF_6 );
    mKeyMap.put( DIAL_KEY.KEY7, ToneGenerator.TONE_DTMF_7 );
    mKeyMap.put( DIAL_KEY.KEY8, ToneGenerator.TONE_DTMF_8 );
    mKeyMap.put( DIAL_KEY.KEY9, ToneGenerator.TONE_DTMF_9 );
    mKeyMap.put( DIAL_KEY.KEY_ASTER, ToneGenerator.TONE_DTMF_S );
    mKeyMap.put( DIAL_KEY.KEY_SHARP, ToneGenerator.TONE_DTMF_P );
    mKeyMap.put( DIAL_KEY.NON, 15 );

  }

  public IF_AndroidSystem()
  {
    createKeyMap();
  }

  /**
   * Returns null instead of throwing when the generator cannot be created. The two arguments go to
   * ToneGenerator's stream-type and volume parameters, so the 80 passed by startDialTone is a
   * volume on the 0 to 100 scale.
   */
  private ToneGenerator createToneGenerator( int toneType, int toneDurationMs )
  {
    try
    {
      return new ToneGenerator( toneType, toneDurationMs );
    }
    catch ( Exception e )
    {
      return null;
    }
  }

  /**
   * Takes a stream type such as AudioManager.STREAM_MUSIC. It yields 0 before setContext or
   * whenever the ringer is silent or vibrate-only, and isDtmfTone treats 0 as tones off.
   */
  private int getDtmfToneVolume( int toneType )
  {
    if ( am == null )
    {
      return 0;
    }

    if ( am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL )
    {
      return 0;
    }
    return am.getStreamVolume( toneType );
  }

  /**
   * True only when the system setting for tones when dialing is nonzero and the stream volume is
   * nonzero; a missing setting gives false.
   */
  private boolean isDtmfTone( int toneType )
  {
    int volume = getDtmfToneVolume( toneType );
    try
    {
      return ( Settings.System.getInt( mContext.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING ) != 0 )
          && ( volume != 0 );
    }
    catch ( Settings.SettingNotFoundException e )
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Follows the system haptic feedback setting; a missing setting gives false, so there is no
   * vibration.
   */
  private boolean isVibrator()
  {
    try
    {
      return Settings.System.getInt( mContext.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED ) != 0;
    }
    catch ( Settings.SettingNotFoundException e )
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Listeners are compared with equals, so adding one that is already present is ignored and each
   * gets one callback per event.
   */
  public void addIfAndroidSystemListener( IF_AndroidSystemListener listener )
  {
    boolean isDuplicated = false;
    for ( IF_AndroidSystemListener i : mListeners )
    {
      if ( i.equals( listener ) )
      {
        isDuplicated = true;
        break;
      }
    }
    if ( !isDuplicated )
    {
      mListeners.add( listener );
    }
  }

  /**
   * ACTION_CALL places the call at once and needs the CALL_PHONE permission, whose lint check is
   * suppressed here; only ActivityNotFoundException is caught and logged.
   */
  @SuppressLint( "MissingPermission" )
  public void callTelephone( String telNo )
  {
    try
    {
      Log.d( TAG, "call Telephone" );
      Intent callIntent = new Intent( Intent.ACTION_CALL, Uri.parse( "tel:" + telNo ) );
      mContext.startActivity( callIntent );
    }
    catch ( ActivityNotFoundException e )
    {
      Log.d( TAG, "Telephone not found" );
    }
  }

  /**
   * Cancels the app's notifications and then stops OutputDeviceStateService and PhoneService;
   * mContext must already be set.
   */
  public void exitSystem()
  {
    PhoneNotification.cancelStateNotification();
    PhoneNotification.cancelTam( 0, 0 );
    PhoneNotification.cancelMissedCallNotification();
    PhoneNotification.cancelVoicemailNotification();
    SecurityNotifier.cancelAllNotifications( mContext );
    Intent i;
    i = new Intent( mContext, OutputDeviceStateService.class );
    mContext.stopService( i );
    i = new Intent( mContext, PhoneService.class );
    mContext.stopService( i );
  }

  /**
   * Returns an empty string instead of failing when setContext has not run yet; getPackageName
   * follows the same rule.
   */
  public String getDefalutFolderName()
  {
    if ( mContext == null )
    {
      return "";
    }

    return mContext.getFilesDir().toString();
  }

  public String getPackageName()
  {
    if ( mContext == null )
    {
      return "";
    }
    return mContext.getPackageName();
  }

  /**
   * An unknown package name is caught and yields an empty string.
   */
  public String getVersionName()
  {
    PackageInfo pakage;
    try
    {
      pakage = mContext.getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_META_DATA );
    }
    catch ( PackageManager.NameNotFoundException e )
    {
      e.printStackTrace();
      return "";
    }
    return pakage.versionName;
  }

  /**
   * Falls back to the application context when setContext has not run, so it works before the rest
   * of this class is set up.
   */
  public boolean isLocked( )
  {
    Context context = mContext;
    if ( context == null )
    {
      context = MyApplication.getInstance().getApplicationContext();
    }
    KeyguardManager km = (KeyguardManager) context.getSystemService( Context.KEYGUARD_SERVICE );
    return km.inKeyguardRestrictedInputMode();
  }

  /**
   * Readings still update mProximitySensorValue while detection is off; only the delivery to
   * listeners is gated here.
   */
  public void proximitySensorChanged( boolean isFar )
  {
    if(mProximitySensorDetectionEnabled)
    {
      for ( IF_AndroidSystemListener l : mListeners )
      {
        l.proximitySensorChanged( isFar );
      }
    }
  }

  /**
   * Any earlier registration is removed first so the listener is never registered twice, and
   * mRegisteredSensor holds what registerListener returns. On a device without a proximity sensor
   * nothing is registered, though mSensorManager is still set.
   */
  public void registerProximitySensorListener()
  {
    mSensorManager = (SensorManager) mContext.getSystemService( Context.SENSOR_SERVICE );
    Sensor s = mSensorManager.getDefaultSensor( Sensor.TYPE_PROXIMITY );
    if ( s != null )
    {
      if ( mRegisteredSensor )
      {
        mSensorManager.unregisterListener( mProximitySensorListener );
        mRegisteredSensor = false;
      }
      mRegisteredSensor = mSensorManager.registerListener(mProximitySensorListener, s, SensorManager.SENSOR_DELAY_UI);
    }
  }

  /**
   * Removes the first listener equal to the argument; a listener that is not present is ignored.
   */
  public void removeOtherEventListener( IF_AndroidSystemListener listener )
  {
    IF_AndroidSystemListener target = null;
    for ( IF_AndroidSystemListener i : mListeners )
    {
      if ( i.equals( listener ) )
      {
        target = i;
        break;
      }
    }
    if ( target != null )
    {
      mListeners.remove( target );
    }
  }

  /**
   * Must be called before most other methods, since they use mContext and the services fetched
   * here.
   */
  public void setContext( Context cntxt )
  {
    mContext = cntxt;
    am = (AudioManager) mContext.getSystemService( Context.AUDIO_SERVICE );
    vib = (Vibrator) mContext.getSystemService( Context.VIBRATOR_SERVICE );
    mTelephonyManager = (TelephonyManager) mContext.getSystemService( Context.TELEPHONY_SERVICE );
  }

  /**
   * Guards mProximitySensorValue and mProximitySensorDetectionEnabled between the sensor callbacks
   * and setProximitySensorDetection; listener callbacks run while it is held.
   */
  private Object mProximitySensorLockObj = new Object();
  private SensorManager mSensorManager;
  private boolean mProximitySensorDetectionEnabled = false;
  private final int PROXIMITY_SENSOR_VALUE_FAR = 1;
  private final int PROXIMITY_SENSOR_VALUE_NEAR = 2;
  /**
   * The last state seen, FAR or NEAR. Because it starts at FAR, enabling detection before any
   * reading arrives reports far.
   */
  private int mProximitySensorValue = PROXIMITY_SENSOR_VALUE_FAR;

  /**
   * Enabling sends an immediate far notice when the stored state is FAR, so listeners start from a
   * known state; disabling resets the state to FAR. Example: enabling with no reading yet calls
   * proximitySensorChanged(true), and a later near reading then gives false. If
   * registerProximitySensorListener has not set mSensorManager, this only logs an error.
   */
  public void setProximitySensorDetection( boolean isEnable )
  {
    synchronized ( mProximitySensorLockObj )
    {
      if( mSensorManager != null && mProximitySensorListener != null )
      {
        if( isEnable )
        {
          mProximitySensorDetectionEnabled = true;
          if( mProximitySensorValue == PROXIMITY_SENSOR_VALUE_FAR )
          {
            proximitySensorChanged( true );
          }
        }
        else
        {
          mProximitySensorDetectionEnabled = false;
          mProximitySensorValue = PROXIMITY_SENSOR_VALUE_FAR;
        }
      }
      else
      {
        Log.e(TAG, "setProximitySensorDetection() invalid state. isEnable = " + isEnable + " / mSensorManager = " + mSensorManager);
      }
    }
  }

  /**
   * Vibrates for 8 ms per button press, and only when haptic feedback is enabled.
   */
  public void startButtonVibrator()
  {
    if ( isVibrator() )
    {
      vib.vibrate( 8 );
    }
  }

  /**
   * FOR_IDLE sounds the key's DTMF tone on the music stream for DIAL_KEY_TONE_DURATION_MS. Its
   * generator is created on first use and reused; a failed creation leaves the slot null, so the
   * next call tries again.
   */
  public void startDialTone( DIAL_KEY key, DialToneDestination destination )
  {

    if ( destination == DialToneDestination.FOR_IDLE )
    {
      if ( isDtmfTone( AudioManager.STREAM_MUSIC ) )
      {
        int index = destination.ordinal();
        if ( mToneGenerators[index] == null )
        {
          mToneGenerators[index] = createToneGenerator( AudioManager.STREAM_MUSIC, 80);
        }
        ToneGenerator target = mToneGenerators[index];
        if ( target != null )
        {
          if ( mKeyMap.containsKey( key ) )
          {
            target.startTone( mKeyMap.get( key ), DIAL_KEY_TONE_DURATION_MS );
          }
        }
      }

    }
    else if ( destination == DialToneDestination.FOR_TALKING )
    {

    }
  }

  /**
   * ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
   */
  public void startTelephone( String telNo )
  {
    try
    {
      Log.d( TAG, "start Telephone" );
      Intent intentionDial = new Intent( Intent.ACTION_DIAL, Uri.parse( "tel:" + telNo ) );
      mContext.startActivity( intentionDial );
    }
    catch ( ActivityNotFoundException e )
    {
      Log.d( TAG, "Telephone not found" );
    }

  }

  /**
   * Maps the three TelephonyManager call states to TELEPHONE_STATE; any other value notifies no
   * one.
   */
  public void telephoneStateChanged( int state )
  {
    boolean isExec = false;
    TELEPHONE_STATE calcState = null;
    switch ( state )
    {
      case TelephonyManager.CALL_STATE_IDLE:
        calcState = TELEPHONE_STATE.IDLE;
        isExec = true;
        break;
      case TelephonyManager.CALL_STATE_RINGING:
        calcState = TELEPHONE_STATE.RINGING;
        isExec = true;
        break;
      case TelephonyManager.CALL_STATE_OFFHOOK:
        calcState = TELEPHONE_STATE.OFFHOOK;
        isExec = true;
        break;
    }
    if ( isExec )
    {
      for ( IF_AndroidSystemListener l : mListeners )
      {
        l.telephoneStateChanged( calcState );
      }
    }
  }

  /**
   * Does nothing unless registration succeeded, so repeated calls have no effect.
   */
  public void unregisterProximitySensorListener()
  {
    if( mRegisteredSensor )
    {
      mSensorManager.unregisterListener(mProximitySensorListener);
      mRegisteredSensor = false;
    }
  }

  private boolean mRegisteredSensor = false;
  SensorEventListener mProximitySensorListener = new SensorEventListener()
  {
    public void onSensorChanged(SensorEvent event)
    {
      synchronized ( mProximitySensorLockObj )
      {
        if( event.sensor.getType() == Sensor.TYPE_PROXIMITY )
        {
          if( event.values != null && event.values.length != 0 )
          {
            // A reading at or beyond the sensor's maximum range counts as far, and anything closer
            // as near. For example, with a 5.0 maximum, 5.0 is far and 0.0 is near. Only a change
            // from the stored state is reported, so repeated equal readings stay silent.
            if ( event.values[0] >= event.sensor.getMaximumRange() )
            {
              if ( mProximitySensorValue != PROXIMITY_SENSOR_VALUE_FAR )
              {
                mProximitySensorValue = PROXIMITY_SENSOR_VALUE_FAR;
                proximitySensorChanged( true );
              }
            } else
            {
              if ( mProximitySensorValue != PROXIMITY_SENSOR_VALUE_NEAR )
              {
                mProximitySensorValue = PROXIMITY_SENSOR_VALUE_NEAR;
                proximitySensorChanged( false );
              }
            }
          }
        }
      }
    }

    @Override
    public void onAccuracyChanged( Sensor sensor, int accuracy )
    {

    }
  };

}
