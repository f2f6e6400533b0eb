/*
 * Wraps a native core object behind the HdvcmCore interface: the constructor creates it through
 * newHdvcmCore and keeps its handle in nativePtr, and nearly every method forwards its arguments
 * to a private native method. Handle-based calls pass nativePtr together with the native handles
 * read from HdvcmCallImpl, HdvcmProxyConfigImpl, PayloadTypeImpl, HdvcmCallParamsImpl and
 * HdvcmAddressImpl, while the stream, view and statistics calls pass only a stream or video id.
 * Most methods are synchronized, so calls on one instance reach native code one at a time. Native
 * status codes become HdvcmCoreException and zero handles become null or exceptions, and destroy
 * frees the core and zeroes the handle.
 */
package com.zennolor.jp.apcpbdhdcam.middle;

import java.util.ArrayList;
import java.util.List;

public final class HdvcmCoreImpl implements HdvcmCore {
    /**
     * Listener given to the constructor; the same object is also handed to newHdvcmCore when the
     * native core is created.
     */
    private final HdvcmCoreListener mListener;
    /**
     * Handle of the native core returned by newHdvcmCore; 0 means there is no core, which isValid
     * treats as destroyed and which destroy sets after freeing it.
     */
    private long nativePtr = 0;

    @Override
    public synchronized int GetAudioVoiceSwitchStatus() {
        return nativegetAudioVoiceSwitchStatus();
    }

    /**
     * This call and the other statistics and stream calls that pass no nativePtr do not read the
     * handle, so destroy does not change what they send to native code.
     */
    @Override
    public synchronized int GetVideoDecodeSuccessCount() {
        return nativeGetVideoDecodeSuccessCount();
    }

    @Override
    public synchronized int GetVideoDecodeSuccessRate() {
        return nativeGetVideoDecodeSuccessRate();
    }

    @Override
    public synchronized void InitVideoDecodeSuccessRate() {
        nativeInitVideoDecodeSuccessRate();
    }

    @Override
    public synchronized boolean IsMediaStreamActive(int streamid) {
        return nativeIsMediaStreamActive(streamid);
    }

    @Override
    public synchronized void Notify2WayTalk() {
        nativeNotify2wayTalk();
    }

    @Override
    public synchronized void NotifyPushTalk() {
        nativeNotifyPushTalk();
    }

    /**
     * Not synchronized, unlike its neighbours, so it can reach native code while another thread is
     * inside a synchronized method of this object.
     */
    @Override
    public void NotifyStartPlayNewFile() {
        nativeNotifyStartNewRecordFile();
    }

    /**
     * The window is passed as an untyped Object straight to nativeOpenMp4Stream, and the returned
     * boolean is the native result.
     */
    @Override
    public synchronized boolean StartMp4Stream(int streamid, Object window, String filename, int width, int height,
            int reqhz,  boolean loopflag){
        return nativeOpenMp4Stream(streamid, window, filename, width, height, reqhz, loopflag);
    }

    /**
     * Both window objects are passed through untouched; the stream is chosen by streamid alone,
     * without the core handle.
     */
    @Override
    public synchronized boolean StartStream(int streamid, Object window, Object dummywindow){
        return nativeStartStream(streamid, window, dummywindow);
    }


    /**
     * nativeStopStream returns nothing, so this method reports true whatever the native side did.
     */
    @Override
    public synchronized boolean StopStream(int streamid){
        nativeStopStream(streamid);
        return true;
    }

    @Override
    public synchronized void UpdateVolumeConfig() {
        nativeUpdateVolumeConfig();
    }

    /**
     * Creates the native core at once and stores the handle unchecked, so a 0 result leaves the
     * object in the destroyed state and every isValid-guarded method will throw.
     */
    protected HdvcmCoreImpl(HdvcmCoreListener listener, String userAgent, String localIpAddress, String macAddress,String callId) {
        mListener = listener;
        nativePtr = newHdvcmCore(listener, userAgent, localIpAddress,macAddress,callId);
    }

    /**
     * The call must be an HdvcmCallImpl because its native handle is read directly; any other
     * HdvcmCall implementation fails the cast with ClassCastException.
     */
    @Override
    public synchronized void acceptCall(HdvcmCall call) {
        isValid();
        acceptCall(nativePtr, ((HdvcmCallImpl) call).nativePtr);

    }
    /**
     * The native call returns 0 on success; any other value is turned into HdvcmCoreException.
     */
    @Override
    public synchronized void addAuthInfo(HdvcmAuthInfo info) throws HdvcmCoreException {
        isValid();
        if (addAuthInfo(nativePtr, ((HdvcmAuthInfoImpl) info).nativePtr) != 0) {
            throw new HdvcmCoreException("bad auth info");
        }
    }

    /**
     * Unlike setDefaultProxyConfig, this passes the Java config object as well as its native
     * handle; a nonzero native status throws.
     */
    @Override
    public synchronized void addProxyConfig(HdvcmProxyConfig proxyCfg)
            throws HdvcmCoreException {
        isValid();
        int err = addProxyConfig(proxyCfg, nativePtr,
                ((HdvcmProxyConfigImpl) proxyCfg).nativePtr);
        if (err != 0) {
            throw new HdvcmCoreException("bad proxy config");
        }
    }

    @Override
    public synchronized void cancelAudioVpq(){
        nativeCancelAudioVpq(nativePtr);

    }
    @Override
    public synchronized void cancelVideoVpq(){
        nativeCancelVideoVpq(nativePtr);
    }

    @Override
    public synchronized void clearAuthInfos() {
        isValid();
        clearAuthInfos(nativePtr);
    }

    @Override
    public synchronized void clearProxyConfigs() {
        isValid();
        clearProxyConfigs(nativePtr);
    }

    /**
     * Each call builds a new HdvcmCallParamsImpl around the handle the native side returns.
     */
    @Override
    public synchronized HdvcmCallParams createDefaultCallParameters() {
        long ptr = createDefaultCallParams(nativePtr);
        return new HdvcmCallParamsImpl(ptr);
    }

    /**
     * Guarded by isValid, so a second destroy throws RuntimeException instead of calling delete
     * again; zeroing nativePtr afterwards makes every guarded method throw from then on.
     */
    @Override
    public synchronized void destroy() {
        isValid();
        delete(nativePtr);
        nativePtr = 0;
    }

    /**
     * Returns nothing despite the name: it throws RuntimeException when nativePtr is 0 and
     * otherwise has no effect.
     */
    private void isValid() {
        if (nativePtr == 0) {
            throw new RuntimeException("object already destroyed");
        }
    }

    public synchronized void enableEchoCancellation(boolean enable) {
        isValid();
        enableEchoCancellation(nativePtr, enable);
    }
    /**
     * A nonzero native status throws, and the message includes pt through string concatenation, so
     * pt's toString text appears in it.
     */
    @Override
    public synchronized void enablePayloadType(PayloadType pt , boolean enable)
            throws HdvcmCoreException {
        isValid();
        if (enablePayloadType(nativePtr,((PayloadTypeImpl) pt).nativePtr ,
                enable) != 0) {
            throw new HdvcmCoreException("cannot enable payload type [" + pt
                    + "]");
        }

    }

    /**
     * A 0 handle from native code means no payload type matched the MIME type and clock rate,
     * which is reported as null rather than thrown.
     */
    @Override
    public synchronized PayloadType findPayloadType(String mime, int clockRate) {
        isValid();
        long ptr = findPayloadType(nativePtr, mime, clockRate);
        if (0 == ptr) {
            return null;
        } else {
            return new PayloadTypeImpl(ptr);
        }
    }

    /**
     * Reads the count once and then fetches each index, e.g. a count of 2 asks for calls 0 and 1;
     * the raw list is presized to the count and each native object is cast to HdvcmCall.
     */
    @Override
    public synchronized List getCalls() {
        int num = getCallsNb(nativePtr);
        List calls = new ArrayList(num);
        for (int i = 0; i < num; i++) {
            calls.add((HdvcmCall) getCall(nativePtr, i));
        }
        return calls;
    }

    @Override
    public synchronized int getCallsNb() {
        return getCallsNb(nativePtr);
    }

    /**
     * The native side returns the call object itself, not a handle, so it is cast instead of
     * wrapped.
     */
    @Override
    public synchronized HdvcmCall getCurrentCall() {
        isValid();
        return (HdvcmCall) getCurrentCall(nativePtr);
    }

    @Override
    public List<HdvcmCall> getCurrentCalls() {
        return null;
    }


    /**
     * Results are written into the caller's viewinfo array; nothing is returned.
     */
    @Override
    public synchronized void getCurrentViewInfo(int videoid, float[] viewinfo){
        nativegetCurrentViewInfo(videoid, viewinfo);
    }

    /**
     * Builds a new wrapper with the handle-only constructor each time, which leaves ownPtr false,
     * so dropping the wrapper never deletes the native config; 0 becomes null.
     */
    @Override
    public synchronized HdvcmProxyConfig getDefaultProxyConfig() {
        isValid();
        long ptr= getDefaultProxyConfig(nativePtr);
        if (0 != ptr) {
            return new HdvcmProxyConfigImpl(ptr);
        } else {
            return null;
        }
    }

    @Override
    public synchronized int getMaxCalls() {
        return getMaxCalls(nativePtr);
    }
    /**
     * The three playback position getters pass no stream id and no core handle to native code.
     */
    @Override
    public synchronized int getStreamPlayCurrentTimePos() {
        return nativegetStreamPlayCurrentTimePos();
    }

    @Override
    public synchronized int getStreamPlayPos() {
        return nativegetStreamPlayPos();
    }

    @Override
    public synchronized int getStreamPlayStartTimePos() {
        return nativegetStreamPlayStartTimePos();
    }

    @Override
    public synchronized float getVideoPacketLossRate() {
        return nativegetVideoPacketLossRate();
    }

    @Override
    public void initSip() {
        initSip(nativePtr);
    }

    @Override
    public synchronized void initVideoPacketLossRate(int streamid) {
        nativeinitVideoPacketLossRate(streamid);
    }

    /**
     * A 0 handle means the native side could not interpret url and becomes HdvcmCoreException;
     * otherwise the address wrapper is built with true as its second argument.
     */
    @Override
    public synchronized HdvcmAddress interpretUrl(String url)
            throws HdvcmCoreException {
        long ptr = interpretUrl(nativePtr, url);
        if (0 == ptr) {
            throw new HdvcmCoreException("Cannot interpret [" + url + "]");
        } else {
            return new HdvcmAddressImpl(ptr, true);
        }
    }

    /**
     * adr and params must be the Impl classes because their native handles are read directly; the
     * native side returns the call object itself, and null becomes HdvcmCoreException naming the
     * address.
     */
    @Override
    public synchronized HdvcmCall inviteAddressWithParams(HdvcmAddress adr,
            HdvcmCallParams params,String subject)throws HdvcmCoreException {

        long addressPtr = ((HdvcmAddressImpl) adr).nativePtr;
        long paramsPtr = ((HdvcmCallParamsImpl) params).nativePtr;
        HdvcmCall ptr = (HdvcmCall) inviteAddressWithParams(nativePtr, addressPtr, paramsPtr,subject);
        if (ptr == null) {
            throw new HdvcmCoreException("Unable to invite with params "
                    + adr.toString());
        } else {
            return ptr;
        }
    }

    @Override
    public boolean isIncall() {
        return false;
    }

    @Override
    public synchronized boolean isMicMuted() {
        return isMicMuted(nativePtr);
    }

    /**
     * Not synchronized itself but takes the lock inside getDefaultProxyConfig, which also throws
     * after destroy; with no default proxy it returns false, otherwise callId must be non-null
     * since equals is called on it.
     */
    @Override
    public boolean isMyself(String callId) {
        HdvcmProxyConfig proxy = getDefaultProxyConfig();
        if (proxy == null) {
            return false;
        }
        String myId = proxy.getIdentity();
        return callId.equals(myId);
    }

    @Override
    public synchronized boolean isReceivedValidPacket(int streamid) {
        return nativeisReceivedValidPacket(streamid);
    }

    @Override
    public synchronized void iterate() {
        try {
            isValid();
        }catch(RuntimeException e){
            Log.e("RuntimeException :", e);
        }
        iterate(nativePtr);
    }

    @Override
    public synchronized void muteMic(boolean val) {
        muteMic(nativePtr, val);
    }

    @Override
    public synchronized void resetAudioCrypt() {
        nativeResetAudioCrypt(nativePtr);
    }

    @Override
    public synchronized void resetVideoCrypt() {
        nativeResetVideoCrypt(nativePtr);
    }

    /**
     * Returns the native status code unchanged instead of throwing as addAuthInfo does.
     */
    @Override
    public int sendInfo(HdvcmCall call, String info){
        return sendInfo(nativePtr, ((HdvcmCallImpl)call).nativePtr, info) ;
    }


    @Override
    public void sendMessage(String info){
        sendMessage(nativePtr, info);
    }

    @Override
    public synchronized boolean sendStartAudioStream(int streamid) {
        return sendStartAudioStream(nativePtr, streamid) ;
    }

    @Override
    public synchronized boolean sendStopAudioStream(int streamid) {
        return sendStopAudioStream(nativePtr, streamid);
    }

    @Override
    public synchronized boolean setAudioControl(int sndrcvflg, int audiostrid){
        return  nativesetAudioControl(sndrcvflg, audiostrid);
    }

    /**
     * Handle-based, unlike setSrtpInfo, which addresses a stream id and passes explicit key sizes;
     * the boolean is the native result.
     */
    @Override
    public synchronized boolean setAudioCrypt(long type, byte[] key, byte[] salt, byte[] extra) {
        return nativeSetAudioCrypt(nativePtr, type, key, salt, extra);
    }

    @Override
    public synchronized void setBandwidth(int bandwidth){
        setBandwidth(nativePtr, bandwidth);
    }

    /**
     * Only the native handle of the config is passed, not the Java object as addProxyConfig does.
     */
    @Override
    public synchronized void setDefaultProxyConfig(HdvcmProxyConfig proxyCfg) {
        isValid();
        setDefaultProxyConfig(nativePtr,
                ((HdvcmProxyConfigImpl) proxyCfg).nativePtr);
    }

    public synchronized void setDeviceRotation(int rotation) {
        Log.d("tracelog: HdvcmCoreImpl setDeviceRotation() rotation=" + rotation);
        setDeviceRotation(nativePtr, rotation);
    }

    @Override
    public synchronized void setFramerate(int framerate) {
        nativesetFramerate(framerate);
    }

    @Override
    public synchronized void setLocalAddress(String account) {
        setLocalAddress(nativePtr, account);
    }

    @Override
    public synchronized void setLocalMacAddress(String account) {
        setLocalMacAddress(nativePtr, account);
    }

    @Override
    public synchronized void setMaxCalls(int max) {
        setMaxCalls(nativePtr, max);
    }

    /**
     * Passes the mValue and key fields of menc to native code, so menc must not be null.
     */
    @Override
    public synchronized void setMediaEncryption(MediaEncryption menc) {
        setMediaEncryption(nativePtr, menc.mValue ,menc.key);
    }

    @Override
    public synchronized void setMicVolume(double val) {
        setMicVolume(nativePtr, val);
    }
    @Override
    public synchronized void setPreviewWindow(Object wid , Object dummywid) {
        Log.d("tracelog: HdvcmCoreImpl setPreviewWindow() previewWindow=" + wid + " dummyWindow=" + dummywid);
        setPreviewWindowId(nativePtr ,wid, dummywid);
    }
    /**
     * Key arrays travel with separate size arguments, txkeysize and rxkeysize, which native code
     * receives alongside the arrays.
     */
    @Override
    public synchronized void setSrtpInfo(int streamid, int iscryptflag, boolean issendflag, long keytype, byte[] txkey, int txkeysize,
            byte[] rxkey, int rxkeysize, long encalgo){
        nativesetSrtpInfo(streamid,iscryptflag,issendflag,keytype,txkey,txkeysize,rxkey,rxkeysize,encalgo);
    }



    /**
     * All fifteen values are forwarded positionally and most are ints, so the order here must
     * match the native declaration exactly; a swapped pair would still compile.
     */
    @Override
    public synchronized void setStreamInfo(int idx, int streamid, int audiosndrcvflg, String selectedCodecPt,
            int audiosamplingrate, int audioavpfmode, int audiortcpintvalsbase, int audiortcpintvalssridx, int videosndrcvflg,
            int videowidth, int videoheight, int videoframerate, int videoavpfmode, int videortcpintvalsbase, int videortcpintvalssridx) {
        nativesetStreamInfo(idx, streamid, audiosndrcvflg, selectedCodecPt,
                audiosamplingrate, audioavpfmode, audiortcpintvalsbase, audiortcpintvalssridx, videosndrcvflg,
                videowidth, videoheight, videoframerate, videoavpfmode, videortcpintvalsbase, videortcpintvalssridx);


    }

    @Override
    public synchronized void setTemporaryGainAttenuation(int control, int attenuation, int audiostrid) {
        nativesetTemporaryGainAttenuation(control, attenuation, audiostrid);
    }

    @Override
    public synchronized void setUserStatus(UserStatus status) {
        setUserStatus(nativePtr,status.mValue);
    }

    @Override
    public synchronized boolean setVideoCrypt(long type, byte[] key, byte[] salt, byte[] extra) {
        return nativeSetVideoCrypt(nativePtr, type, key, salt, extra);
    }



    /**
     * Forwards to setVideoStreamInfo with the core handle first; the two addresses and six ports
     * are positional, so their order must match the native declaration.
     */
    @Override
    public synchronized void setVideoStreamParam(String remoteip, String localip, int remoteaudioport, int remoteaudiortcpport,
            int localaduioport, int localaudiortcpport, int remotevideoport, int remotevideortcpport) {
        setVideoStreamInfo(nativePtr,remoteip, localip, remoteaudioport, remoteaudiortcpport, localaduioport, localaudiortcpport, remotevideoport,
                remotevideortcpport);


    }
    /**
     * Forwards to setVideoSeesionInfo with the core handle and the four ints in the same order.
     */
    @Override
    public synchronized void setVideoStreamSessionParam(int flg, int audioportnum, int videoportnum, int myportnum){
        setVideoSeesionInfo(nativePtr, flg, audioportnum, videoportnum, myportnum);

    }
    @Override
    public synchronized void setVideoWindow(Object wid) {
        setVideoWindowId(nativePtr,wid);
    }

    @Override
    public synchronized void setViewInfo(int videoid, float tratioscale, float translateX, float translateY, float height, boolean isrotate) {
        nativesetViewInfo(videoid, tratioscale, translateX, translateY, height, isrotate);
    }

    /**
     * Both VPQ start methods return the native boolean, while the matching cancel methods pass
     * only the core handle.
     */
    @Override
    public synchronized boolean startAudioVpq(int flag, String path, int sampling, byte algorithm){
        return nativeStartAudioVpq(nativePtr, flag, path, sampling, algorithm);
    }

    @Override
    public synchronized boolean startVideoVpq(int flag, String path, int sampling, byte algorithm){
        return nativeStartVideoVpq(nativePtr, flag, path, sampling, algorithm);
    }

    @Override
    public synchronized void streamControl(int control) {
        nativestreamControl(control);
    }
    @Override
    public synchronized void terminateAllCalls() {
        terminateAllCalls(nativePtr);
    }

    /**
     * Checks the core before the call, so a destroyed core throws even when call is null; a null
     * call on a live core is ignored.
     */
    @Override
    public synchronized void terminateCall(HdvcmCall call) {
        isValid();
        if (call != null){
            terminateCall(nativePtr, ((HdvcmCallImpl) call).nativePtr );
        }
    }

    /**
     * A null params is sent as handle 0; call must be an HdvcmCallImpl, and the native int status
     * is returned unchanged.
     */
    @Override
    public synchronized int updateCall(HdvcmCall call , HdvcmCallParams params) {
        Log.d("tracelog: HdvcmCoreImpl updateCall()");
        long sess_nativePtr = ((HdvcmCallImpl) call).nativePtr;
        long param_nativePtr = params!=null ? ((HdvcmCallParamsImpl) params).nativePtr : 0;
        int ret = updateCall(nativePtr, sess_nativePtr, param_nativePtr);
        return ret;
    }
    //
    // native functions
    //
    private native int addAuthInfo(long lc, long info);

    /**
     * Receives the Java config object in addition to both handles; returns 0 on success.
     */
    private native int addProxyConfig(HdvcmProxyConfig obj, long lc, long cfg);

    private native void clearAuthInfos(long lc);

    private native void clearProxyConfigs(long lc);

    private native long createDefaultCallParams(long lc);

    /**
     * Frees the native core; destroy calls it once and then zeroes the handle.
     */
    private native void delete(long me);

    private native int enablePayloadType(long lc, long cp, boolean enable);

    private native long findPayloadType(long lc, String mime, int clockrate);

    /**
     * Returns a Java call object rather than a handle; getCalls asks for idx from 0 up to the
     * count minus 1.
     */
    private native Object getCall(long lc, int idx);

    private native int getCallsNb(long lc);

    private native Object getCurrentCall(long lc);

    private native long getDefaultProxyConfig(long lc);

    private native int getMaxCalls(long lc);

    /**
     * Returns 0 when the address cannot be interpreted.
     */
    private native long interpretUrl(long me, String addr);

    private native Object inviteAddressWithParams(long me, long addr,
            long params, String from);

    private native boolean isMicMuted(long lc);

    private native void iterate(long lc);

    private native void muteMic(long lc, boolean val);

    private native void setDefaultProxyConfig(long lc, long proxyCfg);

    private native int updateCall(long lc, long call, long callParams);

    private native void clearStunServer(long lc);

    private native int addStunServer(long lc, String addr, int ret, int framerate, String srcaddr);

    private native void setBandwidth(long lc, int control);

    private native void setUserStatus(long me, int status);

    /**
     * Called only from the constructor, which passes its userAgent, localIpAddress, macAddress and
     * callId in that order after the listener.
     */
    private native long newHdvcmCore(HdvcmCoreListener listener, String userAgent,
            String ring, String ringback   ,String callId);

    private native void setDeviceRotation(long lc, int rotation);

    private native void acceptCall(long lc, long call);

    private native void initSip(long lc);

    private native void setVideoStreamInfo(long lc , String remoteip, String localip, int remoteaudioport, int remoteaudiortcpport, int localaduioport, int localaudiortcpport, int remotevideoport, int remotevideortcpport);


    private native void setVideoSeesionInfo(long lc, int flg, int audioportnum, int videoportnum, int myportnum);

    private native void setVideoWindowId(long lc, Object wid);

    private native void setMicVolume(long lc, double val);

    private native void setPreviewWindowId(long lc, Object wid, Object dummywid);

    private native void terminateCall(long lc, long call);

    private native void terminateAllCalls(long lc);

    private native void enableEchoCancellation(long lc, boolean enable);

    private native void setVideoPolicy(long lc, boolean automaticallyInitiate, boolean automaticallyAccept);

    private native void enableVideo(long lc, boolean enable, boolean pviewflg);

    /**
     * These three stream methods address a stream by id alone and take no core handle.
     */
    private native void nativeStopStream(int cmd);

    private native boolean nativeStartStream(int cmd, Object wid , Object dummywid);

    private native boolean nativeOpenMp4Stream(int streamid, Object WebView,String mp4file, int width, int height, int reqhz,  boolean loopflag);

    /**
     * The crypt setters receive the public key, salt and extra arrays in these positions.
     */
    private native boolean nativeSetVideoCrypt(long lc, long type, byte[] txkey, byte[] rxkey,  byte[] extra);
    private native boolean nativeSetAudioCrypt(long lc, long type, byte[] txkey, byte[] rxkey,  byte[] extra);
    private native void nativeResetVideoCrypt(long lc);
    private native void nativeResetAudioCrypt(long lc);

    private native int setVideoDevice(long lc , int deviceID);
    private native int getVideoDevice(long lc);

    private native int[] getUploadVideoSize(long lc);
    private native int[]  getDownloadVideoSize(long lc);
    private native void setMaxCalls(long lc, int val);

    private native void setLocalAddress(long me, String account);
    private native void setLocalMacAddress(long me, String account);
    /**
     * Receives the mValue of the encryption enum as type and its key field as the string.
     */
    private native void setMediaEncryption(long me, int type, String custert2);

    private native void sendMessage(long lc, String info);

    private native int sendInfo(long lc, long call, String info);

    private native boolean sendStartAudioStream(long lc, int streamid);

    private native boolean sendStopAudioStream(long lc, int streamid);

    private native void nativeinitVideoPacketLossRate(int streamid);
    private native boolean nativeStartAudioVpq(long lc, int flg, String trk, int rate, byte alg);
    private native void nativeCancelAudioVpq(long lc);
    private native boolean nativeStartVideoVpq(long lc, int flg, String trk, int rate, byte alg);
    private native void nativeCancelVideoVpq(long lc);
    private native float nativegetVideoPacketLossRate();

    private native void nativesetFramerate(int rate);


    private native void nativesetStreamInfo(int idx, int streamid, int audiosndrcvflg, String selectedCodecPt,
            int audiosamplingrate, int audioavpfmode, int audiortcpintvalsbase, int audiortcpintvalssridx, int videosndrcvflg,
            int videowidth, int videoheight, int videoframerate, int videoavpfmode, int videortcpintvalsbase, int videortcpintvalssridx);

    private native void nativestreamControl(int control);

    private native boolean nativesetAudioControl(int sndrcvflg, int audiostrid);

    private native void nativesetTemporaryGainAttenuation(int control, int attenuation, int audiostrid);

    private native void nativesetSrtpInfo(int idx, int iscryptflag, boolean issendflag, long keytype,   byte[] txkey, int txkeysize,
               byte[] rxkey, int rxkeysize, long encalgo);

    private native void nativesetViewInfo(int videoid, float tratioscale, float translateX, float translateY, float height, boolean isrotate);

    /**
     * Writes into the passed array instead of returning values.
     */
    private native void nativegetCurrentViewInfo(int videoid, float[] viewinfo);

    private native void nativeUpdateVolumeConfig();

    private native void nativeNotify2wayTalk();

    private native void nativeNotifyPushTalk();

    private native void nativeNotifyStartNewRecordFile();

    private native int nativegetAudioVoiceSwitchStatus();

    private native int nativegetStreamPlayStartTimePos();
    private native int nativegetStreamPlayCurrentTimePos();
    private native int nativegetStreamPlayPos();

    private native boolean nativeisReceivedValidPacket(int streamid);

    private native boolean nativeIsMediaStreamActive(int streamid);

    private native void nativeInitVideoDecodeSuccessRate();
    private native int nativeGetVideoDecodeSuccessCount();
    private native int nativeGetVideoDecodeSuccessRate();
    private native void checkNatState(long lc);
}
