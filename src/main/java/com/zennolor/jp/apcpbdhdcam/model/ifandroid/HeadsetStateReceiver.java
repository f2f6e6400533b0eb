/*
 * Tracks whether a wired headset is plugged in, its reported name and whether it has a microphone,
 * by recording the extras of each headset-plug broadcast into one shared receiver instance.
 * getIntentFilter supplies the matching filter for registering that instance, and the getters then
 * return the values from the most recent broadcast.
 */
package com.zennolor.jp.apcpbdhdcam.model.ifandroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HeadsetStateReceiver extends BroadcastReceiver
{

  private static HeadsetStateReceiver mInstance = null;
  private static IntentFilter         mIntentFilter = new IntentFilter( Intent.ACTION_HEADSET_PLUG );
  /**
   * These keep the values of the latest broadcast; before the first one arrives they read as
   * unplugged, a null name and no microphone.
   */
  private boolean                     isPlugged = false;
  private String                      headsetType = null;
  private boolean                     isMicrophone = false;

  private HeadsetStateReceiver()
  {
    mInstance = null;
  }

  public static HeadsetStateReceiver getInstance()
  {
    if ( mInstance == null )
    {
      mInstance = new HeadsetStateReceiver();
    }
    return mInstance;
  }

  public static IntentFilter getIntentFilter()
  {
    return mIntentFilter;
  }

  public String getHeadsetType()
  {
    return headsetType;
  }

  public boolean isMicrophone()
  {
    return isMicrophone;
  }

  public boolean isPlugged()
  {
    return isPlugged;
  }

  @Override
  public void onReceive( Context context, Intent intent )
  {
    Log.d( "HandsetStateReceiver", "onReceive start" );
    if ( Intent.ACTION_HEADSET_PLUG.equals( intent.getAction() ) )
    {
      // A missing state extra defaults to 0 and so counts as unplugged; any value above 0 counts
      // as plugged.
      int state = intent.getIntExtra( "state", 0 );
      setPlugged( state > 0 );

      // Stored as received, so the type is null when the broadcast carries no name extra.
      String name = intent.getStringExtra( "name" );
      setHeadsetType( name );

      int microphone = intent.getIntExtra( "microphone", 0 );
      // Only a microphone value of exactly 1 counts; a missing extra reads as 0.
      setMicrophone( microphone == 1 );

      Log.d( "HandsetStateReceiver", "onReceive state = " + state + " name = " + name + " microphone = " + microphone );
    }
    Log.d( "HandsetStateReceiver", "onReceive end" );
  }

  public void setHeadsetType( String headsetType )
  {
    this.headsetType = headsetType;
  }

  public void setMicrophone( boolean microphone )
  {
    isMicrophone = microphone;
  }

  public void setPlugged( boolean plugged )
  {
    isPlugged = plugged;
    Log.d( "HandsetStateReceiver", "Handset Plugged = " + plugged );
  }

}
