/*
 * Creates, binds, connects and closes a pair of UDP sockets, one for video and one for audio, and
 * hands out their descriptors through ParcelFileDescriptor. Each socket step runs on a short-lived
 * worker thread. The calling method holds lock, starts the worker and waits at most 200 ms. The
 * worker writes its result into the shared mSock or connectResult field and then notifies lock.
 * The connect methods need sockets made by a create method first; with null sockets they return
 * false.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.os.ParcelFileDescriptor;

import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpSocketManager
{
    /**
     * Worker for openSocket: binds on its own thread, stores the socket or null in mSock, then
     * wakes the waiting caller.
     */
    class CreateUDPSocketThread
            extends Thread
    {
        String addr;
        int port;

        CreateUDPSocketThread(String address, int portNo)
        {
            addr = address;
            port = portNo;
        }

        public void run() {
            UdpSocketManager.this.mSock = UdpSocketManager.bindSocket(this.addr, this.port);

            // The notify needs the lock, which the caller holds until its wait releases it. So the
            // notify cannot fire before the caller is waiting.
            synchronized (UdpSocketManager.this.lock) {
                CameraLogger.logTrace("mSockSync.notify()");
                UdpSocketManager.this.lock.notify();
            }
        }
    }


    /**
     * Worker for connectSocketAsync; writes the outcome into connectResult before waking the
     * caller.
     */
    class ConnectUDPSocketThread
            extends Thread
    {
        String addr;
        int port;
        DatagramSocket mSockXXXXDepend;

        ConnectUDPSocketThread(DatagramSocket sock, String address, int portNo)
        {
            mSockXXXXDepend = sock;
            addr = address;
            port = portNo;
        }

        public void run() {
            UdpSocketManager.this.connectResult = UdpSocketManager.connectSocket(this.mSockXXXXDepend, this.addr, this.port);

            synchronized (UdpSocketManager.this.lock) {
                CameraLogger.logTrace("mSockSync.notify()");
                UdpSocketManager.this.lock.notify();
            }
        }
    }


    /**
     * Worker for closeSocketAsync; disconnects and closes the given socket, and a null socket is
     * skipped.
     */
    class CloseUDPSocketThread
            extends Thread
    {
        DatagramSocket mSockXXXXDepend;

        CloseUDPSocketThread(DatagramSocket sock)
        {
            mSockXXXXDepend = sock;
        }

        public void run() {
            UdpSocketManager.closeSocket(mSockXXXXDepend);
            synchronized (UdpSocketManager.this.lock) {
                CameraLogger.logTrace("mSockSync.notify()");
                UdpSocketManager.this.lock.notify();
            }
        }
    }


    /**
     * Worker for openRandomPortSocket; stores the random-port socket, or null, into mSock.
     */
    class CreateRandomPortThread
            extends Thread
    {
        String addr;

        CreateRandomPortThread(String address)
        {
            addr = address;
        }

        public void run() {
            UdpSocketManager.this.mSock = UdpSocketManager.createRandomPortSocket(this.addr);

            synchronized (UdpSocketManager.this.lock) {
                CameraLogger.logTrace("mSockSync.notify()");
                UdpSocketManager.this.lock.notify();
            }
        }
    }


    class DisconnectSocketThread
            extends Thread
    {
        DatagramSocket mSockXXXXDepend;
        int port;

        DisconnectSocketThread(DatagramSocket sock, int portNo)
        {
            mSockXXXXDepend = sock;
            port = portNo;
        }

        public void run() {
            if ((this.mSockXXXXDepend != null) && (this.mSockXXXXDepend.isConnected())) {
                int portNo = this.mSockXXXXDepend.getPort();
                // Only a socket connected to a different remote port is disconnected. One already
                // connected to the requested port stays connected, and connectSocket then returns
                // true for it without reconnecting. Example: connected to 6000 and asked for 6000,
                // it is kept; asked for 6002, it is disconnected.
                if (portNo != this.port) {
                    this.mSockXXXXDepend.disconnect();
                }
            }
            synchronized (UdpSocketManager.this.lock) {
                CameraLogger.logTrace("mSockSync.notify()");
                UdpSocketManager.this.lock.notify();
            }
        }
    }

    /**
     * Monitor shared by all workers and the waiting methods; its wait and notify pairs hand
     * results from the worker threads back to callers.
     */
    private final Object lock = new Object();

    /**
     * Lazily built descriptor wrapper for the audio socket. It is cleared in closeAllSockets so
     * the next getAudioFd wraps the current socket.
     */
    private ParcelFileDescriptor audioFd;

    private DatagramSocket audioSocket;

    /**
     * Written by ConnectUDPSocketThread and reset to false before each connect, so a wait that
     * ends before the worker finishes reads false.
     */
    private boolean connectResult = false;

    /**
     * Written by the create workers and reset to null before each create, so a wait that ends
     * early returns null.
     */
    private DatagramSocket mSock = null;

    private ParcelFileDescriptor videoFd;
    private DatagramSocket videoSocket;


    /**
     * Returns a socket bound to the given local address and port, or null after logging if the
     * bind fails.
     */
    public static DatagramSocket bindSocket(String myAddress, int myPort)
    {
        CameraLogger.logTrace("createUDPSocketImpl myAddress=" + myAddress + " myPort=" + myPort);

        DatagramSocket sock = null;
        try
        {
            InetSocketAddress addr = new InetSocketAddress(myAddress, myPort);
            // Created unbound so address reuse can be switched on before bind, where the option
            // has to be set to take effect.
            sock = new DatagramSocket(null);
            sock.setReuseAddress(true);
            sock.bind(addr);
            CameraLogger.logTrace("==> ReBind addr is " + myAddress + "/port is " + myPort + "/socket is " + sock);
            return sock;
        }
        catch (SocketException se)
        {
            CameraLogger.logErrorTrace(se.toString());
        }
        catch (IllegalArgumentException ie)
        {
            // InetSocketAddress throws this for a port outside 0..65535 or a null host.
            CameraLogger.logErrorTrace(ie.toString());
        }
        // Closes a socket that was created but not bound, so a failed attempt leaves nothing open
        // and null is returned.
        if (sock != null) {
            sock.close();
            sock = null;
        }
        return sock;
    }

    public static void closeSocket(DatagramSocket sock)
    {
        if (sock != null) {
            sock.disconnect();
            sock.close();
        }
    }

    /**
     * Sets the socket's default peer. Returns true at once for a socket that is already connected,
     * whatever address it points at.
     */
    public static boolean connectSocket(DatagramSocket sock, String remoteAddress, int remotePort)
    {
        if (sock == null) {
            CameraLogger.logErrorTrace("socket is null");
            return false;
        }

        if (sock.isConnected()) {
            CameraLogger.logTrace("result is true");
            return true;
        }
        try
        {
            sock.connect(new InetSocketAddress(remoteAddress, remotePort));
        }
        catch (SocketException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions are only printed; the return value comes from the socket's state after the
        // attempt.
        boolean result = sock.isConnected();
        CameraLogger.logTrace("result is " + result);
        return result;
    }

    /**
     * Tries up to ten random even ports on the given address and returns the first socket that
     * binds, or null if all ten fail.
     */
    public static DatagramSocket createRandomPortSocket(String address)
    {
        CameraLogger.logTrace("createUDPSocketImpl myAddress=" + address);

        DatagramSocket sock = null;
        for (int i = 0; i < 10; i++) {
            // even port in the range 50000..59998
            int tempAddr = (int) (Math.random() * 9998.0D);
            // Example: Math.random() of 0.5 gives 4999, which is odd, so it becomes 5000 and the
            // port is 55000. A draw of 9997 becomes 9998, the top of the range.
            if ((tempAddr & 0x1) == 1) {
                tempAddr++;
            }
            int portNo =  50000 + tempAddr;
            CameraLogger.logTrace("random port=" + portNo);
            try
            {
                InetSocketAddress addr = new InetSocketAddress(address, portNo);
                sock = new DatagramSocket(null);
                sock.setReuseAddress(true);
                sock.bind(addr);
                CameraLogger.logTrace("==> addr is " + addr + "/port is " + portNo + "/socket is " + sock);
                return sock;
            }
            catch (SocketException se)
            {
                CameraLogger.logTrace(se.toString());
            }
            catch (IllegalArgumentException ie)
            {
                CameraLogger.logTrace(ie.toString());
            }
            // Drops the failed socket so the next pass starts fresh, and the loop ends with null
            // if no port bound.
            if (sock != null) {
                sock.close();
                sock = null;
            }
        }
        return sock;
    }

    /**
     * Remote address the video socket is connected to. It is an empty string when there is no
     * video socket or it is not connected.
     */
    public String getRemoteHostAddress()
    {
        if (videoSocket != null) {
            InetAddress address = videoSocket.getInetAddress();
            if (address != null) {
                return address.getHostAddress();
            }
        }
        return "";
    }

    /**
     * Synchronized on the instance so another synchronized create or connect cannot reset mSock
     * while this call waits. Returns what the worker stored within 200 ms, otherwise null.
     */
    public synchronized DatagramSocket openSocket(String myAddress, int myPort)
    {
        CameraLogger.logTrace("createUDPSocket myAddress=" + myAddress + " myPort=" + myPort);

        this.mSock = null;
        synchronized (this.lock)
        {
            CreateUDPSocketThread createUDPSocketThread = new CreateUDPSocketThread(myAddress, myPort);
            createUDPSocketThread.start();
            try {
                CameraLogger.logTrace("mSockSync.wait()");
                // the worker notifies when done; give up after 200 ms
                this.lock.wait(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return this.mSock;
    }

    /**
     * Starts the close on a worker and waits up to 200 ms, without reporting whether the close
     * finished.
     */
    public void closeSocketAsync(DatagramSocket sock)
    {
        CameraLogger.logTrace("closeUDPSocket");

        synchronized (this.lock)
        {
            CloseUDPSocketThread closeUdpSocketThread = new CloseUDPSocketThread(sock);
            closeUdpSocketThread.start();
            try {
                CameraLogger.logTrace("mSockSync.wait()");
                this.lock.wait(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disconnects sock only when it is connected to a remote port other than portNo; a null sock
     * is allowed.
     */
    public void disconnectIfPortChanged(DatagramSocket sock, int portNo)
    {
        CameraLogger.logTrace("disconnectUDPSocketIfDifferentPort");

        synchronized (this.lock)
        {
            DisconnectSocketThread disconnectSocketThread = new DisconnectSocketThread(sock, portNo);
            disconnectSocketThread.start();
            try {
                CameraLogger.logTrace("mSockSync.wait()");
                this.lock.wait(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates only the missing sockets on random even ports and leaves an existing one in place.
     * Returns true only when both exist afterwards; a null address returns false and changes
     * nothing.
     */
    public boolean createLocalSockets(String localAddress) {
        boolean result = false;
        if (localAddress == null) {
            return result;
        }
        CameraLogger.logTrace("createUDPLocal myAddress=" + localAddress);

        if (this.videoSocket == null) {
            this.videoSocket = openRandomPortSocket(localAddress);
        }
        if (this.audioSocket == null) {
            this.audioSocket = openRandomPortSocket(localAddress);
        }
        if ((this.videoSocket != null) &&
                (this.audioSocket != null)) {
            result = true;
        }
        return result;
    }

    public boolean connectRemoteSockets(String remoteAddress, int remoteVideoPort, int remoteAudioPort) {
        boolean result = false;
        if (remoteAddress == null) {
            return result;
        }
        CameraLogger.logTrace("connectUDPRemote baseAddress=" + remoteAddress + " baseVideoPort=" + remoteVideoPort + " baseAudioPort=" + remoteAudioPort);

        // A mismatched connection is cleared first because connectSocket skips any socket that is
        // already connected, so the new ports could not take effect otherwise.
        disconnectIfPortChanged(this.videoSocket, remoteVideoPort);

        disconnectIfPortChanged(this.audioSocket, remoteAudioPort);

        boolean result_video = connectSocketAsync(this.videoSocket, remoteAddress, remoteVideoPort);

        boolean result_audio = true;
        // An audio port of -1 skips the audio connect and counts audio as connected. The call
        // above has already disconnected any connected audio socket, since its port never equals
        // -1.
        if (-1 != remoteAudioPort) {
            result_audio = connectSocketAsync(this.audioSocket, remoteAddress, remoteAudioPort);
        }

        if ((result_video) && (result_audio)) {
            result = true;
        }
        return result;
    }

    @Deprecated
    public boolean createSocketsFromPorts(String localAddress, int[] localPorts) {
        boolean result = false;
        if (localAddress == null) {
            return result;
        }

        if (localPorts == null) {
            return result;
        }
        if (localPorts.length < 3) {
            return result;
        }

        CameraLogger.logTrace("createUDPViana localAddress=" + localAddress + " localPorts[1]=" + localPorts[1] + " localPorts[2]=" + localPorts[2]);

        this.videoSocket = openSocket(localAddress, localPorts[1]);
        this.audioSocket = openSocket(localAddress, localPorts[2]);
        if ((this.videoSocket != null) &&
                (this.audioSocket != null)) {
            result = true;
        }
        return result;
    }

    /**
     * Returns false if the worker has not finished within 200 ms, because connectResult is reset
     * to false first.
     */
    public synchronized boolean connectSocketAsync(DatagramSocket sock, String remoteAddress, int remotePort)
    {
        CameraLogger.logTrace("connectUDPSocket");
        this.connectResult = false;

        synchronized (this.lock)
        {
            ConnectUDPSocketThread connectUDPSocketThread = new ConnectUDPSocketThread(sock, remoteAddress, remotePort);
            connectUDPSocketThread.start();
            try {
                CameraLogger.logTrace("mSockSync.wait()");
                this.lock.wait(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return this.connectResult;
    }

    /**
     * Remote port of the video socket; -1 when there is no socket or it is not connected.
     */
    public int getVideoPort() {
        if (this.videoSocket != null) {
            return this.videoSocket.getPort();
        }
        return -1;
    }

    /**
     * With both sockets present, it closes them and binds new sockets to the same local address
     * and ports. Otherwise it closes whatever exists and creates fresh random-port sockets.
     * Returns false if either path fails.
     */
    public boolean reopenSockets(String localAddress) {
        boolean result = true;
        if ((this.videoSocket == null) || (this.audioSocket == null)) {
            closeAllSockets();
            result = createLocalSockets(localAddress);
        } else {
            int videoPort = this.videoSocket.getLocalPort();
            int audioPort = this.audioSocket.getLocalPort();
            // getLocalPort gives -1 for a closed socket, so the method fails here without closing
            // or rebinding anything.
            if ((videoPort == -1) || (audioPort == -1)) {
                result = false;
            } else {
                // The address and ports are read before closeAllSockets, which nulls the socket
                // fields.
                localAddress = this.videoSocket.getLocalAddress().getHostAddress();

                CameraLogger.logTrace("Socket ReCreate...");
                closeAllSockets();

                // Rebinding a port that was just closed relies on the reuse-address option set in
                // bindSocket.
                this.videoSocket = openSocket(localAddress, videoPort);
                this.audioSocket = openSocket(localAddress, audioPort);
                if ((this.videoSocket == null) || (this.audioSocket == null)) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Deprecated
    public boolean connectSocketsFromPorts(String remoteAddress, int[] remotePorts) {
        boolean result_video;
        boolean result_audio;

        boolean result = false;

        if (remoteAddress == null) {
            return result;
        }

        if ((this.videoSocket == null) || (this.audioSocket == null)) {
            return result;
        }

        if (remotePorts == null) {
            return result;
        }
        if (remotePorts.length < 3) {
            return result;
        }

        CameraLogger.logTrace("connectUDPViana remoteAddress=" + remoteAddress + " remotePorts[1]=" + remotePorts[1] + " remotePorts[2]=" + remotePorts[2]);

        result_video = connectSocketAsync(this.videoSocket, remoteAddress, remotePorts[1]);

        result_audio = connectSocketAsync(this.audioSocket, remoteAddress, remotePorts[2]);
        if ((result_video) && (result_audio)) {
            result = true;
        }
        return result;
    }

    public int getAudioPort() {
        if (this.audioSocket != null) {
            return this.audioSocket.getPort();
        }
        return -1;
    }

    /**
     * Same wait-and-return pattern as openSocket, but the worker picks a random even port.
     */
    public synchronized DatagramSocket openRandomPortSocket(String myAddress)
    {
        CameraLogger.logTrace("createUDPSocket myAddress=" + myAddress);

        this.mSock = null;
        synchronized (this.lock)
        {
            CreateRandomPortThread createUDPSocketThread = new CreateRandomPortThread(myAddress);
            createUDPSocketThread.start();
            try {
                CameraLogger.logTrace("mSockSync.wait()");
                this.lock.wait(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return this.mSock;
    }

    public int getVideoLocalPort()
    {
        if (this.videoSocket != null) {
            return this.videoSocket.getLocalPort();
        }
        return -1;
    }

    public int getAudioLocalPort()
    {
        if (this.audioSocket != null) {
            return this.audioSocket.getLocalPort();
        }
        return -1;
    }

    public DatagramSocket getVideoSocket() {
        return this.videoSocket;
    }

    public DatagramSocket getAudioSocket() {
        return this.audioSocket;
    }

    /**
     * Wraps the video socket in a ParcelFileDescriptor once, caches it, and returns its descriptor
     * number. Returns -1 when there is no video socket.
     */
    public int getVideoFd() {
        if (this.videoSocket == null) {
            return -1;
        }
        if (this.videoFd == null) {
            this.videoFd = ParcelFileDescriptor.fromDatagramSocket(this.videoSocket);
        }
        int fdv = this.videoFd.getFd();
        CameraLogger.logTrace("VideoFD is " + fdv + " localPort=" + this.videoSocket.getLocalPort() + " remotePort=" + this.videoSocket.getPort());
        return fdv;
    }

    /**
     * Same as getVideoFd but for the audio socket and its cached audioFd.
     */
    public int getAudioFd() {
        if (this.audioSocket == null) {
            return -1;
        }
        if (this.audioFd == null) {
            this.audioFd = ParcelFileDescriptor.fromDatagramSocket(this.audioSocket);
        }
        int fda = this.audioFd.getFd();
        CameraLogger.logTrace("AudioFD is " + fda + " localPort=" + this.audioSocket.getLocalPort() + " remotePort=" + this.audioSocket.getPort());

        return fda;
    }

    /**
     * Each field is nulled right after its close request, whether or not the worker finished
     * within its wait, so later calls see no sockets.
     */
    public synchronized void closeAllSockets()
    {
        CameraLogger.logTrace("closeUDPSocket");

        closeSocketAsync(this.videoSocket);
        this.videoSocket = null;
        this.videoFd = null;
        closeSocketAsync(this.audioSocket);
        this.audioSocket = null;
        this.audioFd = null;
    }
}
