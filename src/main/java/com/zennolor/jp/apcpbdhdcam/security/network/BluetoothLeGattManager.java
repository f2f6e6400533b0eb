/*
 * Runs a Bluetooth LE exchange with a peripheral. It scans for advertisers whose manufacturer data
 * carries an expected model string, connects with one automatic retry, negotiates an MTU and
 * discovers a fixed service. It then sends JSON requests as 4-byte-headed packets over a write
 * characteristic, and reassembles the reply packets that arrive as indications on a second
 * characteristic. Scan and GATT outcomes are broadcast as package-targeted intents to the inner
 * GattEventReceiver, which turns them into NetworkController notifications, so that receiver must
 * be registered for those results to arrive. requestMtu must run before sendRequest, because
 * splitting a request divides by mtuSize, and operationState, pendingPackets and responseBuffer
 * carry state between the asynchronous steps.
 */
package com.zennolor.jp.apcpbdhdcam.security.network;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.zennolor.jp.apcpbdhdcam.model.ModelInterface;
import com.zennolor.jp.apcpbdhdcam.security.CameraLogger;
import com.zennolor.jp.apcpbdhdcam.security.settings.SecurityResult;
import com.zennolor.jp.apcpbdhdcam.view.manager.ScreenId;
import com.zennolor.jp.apcpbdhdcam.view.manager.ViewManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothLeGattManager {
    //----------------------------------------------------------------------------------------------
    // local variable
    //----------------------------------------------------------------------------------------------
    // UUID
    private static UUID serviceUuid = UUID.fromString("202b6cfd-96bf-4b63-95b2-b4b794591caa");
    /**
     * Characteristic that outgoing request packets are written to; it is looked up in
     * onServicesDiscovered, or lazily in sendRequest.
     */
    private static UUID writeCharUuid = UUID.fromString("5c3e424f-0a82-4bd7-b0b4-c6a4fe64b293");
    /**
     * Characteristic whose indications carry response packets, which onCharacteristicChanged
     * reassembles.
     */
    private static UUID notifyCharUuid = UUID.fromString("a3d26714-e0d8-40b2-8af3-b66b0e7b04ee");
    /**
     * Descriptor on the notify characteristic that onServicesDiscovered writes with
     * ENABLE_INDICATION_VALUE so the peripheral starts sending indications.
     */
    private static UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // GATT: Generic Attribute Profile

    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Cached characteristic handles stay null until services are discovered or sendRequest finds
     * the service, and writeToGatt assumes writeCharacteristic is already set.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;

    // mListDevices: List of temp device were found when scan BT LE device
    private List<ScanResult> scanResults = new ArrayList<>();

    /**
     * Addresses read from the first six bytes of each advertiser's manufacturer data; the scan
     * callback uses them to drop repeat advertisements, and startScan and disconnect2 clear them.
     */
    private List<String> scannedAddresses = new ArrayList<>();
    // selectedDevice: device was selected by user
    private BluetoothDevice           selectedDevice    = null;
    /**
     * Live GATT client from connectGatt; it is null before connecting and after disconnect2, which
     * is why getService, discoverServices and requestMtu check it.
     */
    private BluetoothGatt             bluetoothGatt     = null;
    /**
     * Field initializers run in declaration order, so the manager is obtained before the adapter
     * and the adapter before the scanner, and ModelInterface must already hold an app context when
     * this class is constructed.
     */
    private BluetoothManager          bluetoothManager  = (BluetoothManager) getAppContext4().getSystemService(Context.BLUETOOTH_SERVICE);
    private BluetoothAdapter          bluetoothAdapter  = bluetoothManager.getAdapter();
    /**
     * May be null when taken at construction, in which case startScan fetches it again.
     */
    private BluetoothLeScanner        bleScanner        = bluetoothAdapter.getBluetoothLeScanner();
    /**
     * Clears retryEnabled first so the resulting disconnect is treated as final instead of
     * triggering the one-shot reconnect in gattCallback. With no GATT client it still broadcasts
     * ACTION_GATT_DISCONNECTED, so the receiver reports an NG connect result just as it would for
     * a real disconnect.
     */
    public void disconnect2()
    {
        CameraLogger.logTrace("Hdcam18 BT log start at disconnect() func");
        retryEnabled = false;
        scannedAddresses = new ArrayList<>();
        if (bluetoothAdapter == null || bluetoothGatt == null)
        {
            broadcastUpdate2("ACTION_GATT_DISCONNECTED");
            return;
        }

        // Disconnect then close releases the client, and the field is nulled afterwards so that
        // later calls take the early-return path.
        bluetoothGatt.disconnect();
        bluetoothGatt.close();

        if (bluetoothAdapter.isDiscovering())
        {
            bluetoothAdapter.cancelDiscovery();
        }

        bluetoothGatt = null;
        operationState = OperationState.NONE;
    }
    // receiverRegistered: check state of receiver, use flag
    private boolean                 receiverRegistered = false;

    // operationState: using to check what is current operation
    private OperationState          operationState     = OperationState.NONE;
    // gattEventReceiver variable will receive data from Broadcast and update to UI
    private GattEventReceiver       gattEventReceiver  = new GattEventReceiver();
    // State of the request currently being sent
    private Integer dataLength = 0;
    /**
     * Largest payload per packet excluding the 4-byte header. requestMtu seeds it with 512,
     * onMtuChanged replaces it with the negotiated MTU minus 4 capped at 508, and it is zero until
     * requestMtu runs.
     */
    private int mtuSize;
    /**
     * Split-send bookkeeping: sendDivided sets totalPackets and packetIndex, while sendIndex is
     * the position in pendingPackets that sendNextPacket advances.
     */
    private Integer totalPackets  = 0;
    private Integer packetIndex   = 1;
    private Integer sendOffset    = 0;
    private Integer sendIndex     = 0;
    /**
     * Set when a characteristic write reports a non-zero status; once it is true, sendNextPacket
     * stops queuing further chunks.
     */
    private boolean writeFailed = false;
    /**
     * Request code of the last sendRequest call; parseIndication reads it to decide whether the
     * reply must be decrypted.
     */
    private int requestCode = 0;

    /**
     * Returns the byte at offset 2 of a packet header, the packet-type field, and only logs the
     * reserved byte after it. onCharacteristicChanged passes just the first three header bytes,
     * and Arrays.copyOfRange pads the missing fourth position with zero, so the type still comes
     * from offset 2.
     */
    public byte getPacketType(byte[] data) {
        // Packet Structure
        // +---------------------+----------------------+------------------+----------------+
        // | 2 byte: data length | 1 byte: packet type  | 1 byte: reserved | 4 ... n n+1 .. |
        // +---------------------+----------------------+------------------+----------------+
        byte[] typeByte = Arrays.copyOfRange(data, 2, 4);
        byte[] TypeFirstByte = Arrays.copyOfRange(typeByte, 0, 1);
        byte[] TypeReservedByte = Arrays.copyOfRange(typeByte, 1, 2);
        CameraLogger.logTrace("Type data first byte: " + Arrays.toString(TypeFirstByte));
        CameraLogger.logTrace("Type data second byte: " + Arrays.toString(TypeReservedByte));
        byte packetType;
       if(TypeFirstByte.length > 0)
        {
            packetType = TypeFirstByte[0];
            return packetType;
        }
        else
        {
            return -1;
        }
    }
    /**
     * A 40001 response turns this on or off. When it is on, 40003 and 40004 request bodies are
     * encrypted and replies to 40003, 40004 and 40005 are decrypted.
     */
    public boolean encryptionEnabled = false;
    /**
     * The scan callback ignores results while this is false; startScan sets it to true.
     */
    private boolean scanning = true;
    /**
     * retryEnabled marks that the current connection attempt may be retried once; retryInProgress
     * records that the single retry has already been issued.
     */
    private boolean retryEnabled = false;
    private boolean retryInProgress = false;

    /**
     * Peer key string taken from a successful 40002 response just before
     * NetworkController.computeSharedKey is called.
     */
    public String publicKey = "";

    /**
     * Big-endian encoding of the low 16 bits, so 1200 becomes {0x04, 0xB0}. Negative values throw,
     * and callers then keep their all-zero default array.
     */
    public static final byte[] intToTwoBytes(int value)
            throws Exception {
        byte[] tempByte = new byte[2];
        if (value > Math.pow(2, 31) || value < 0) {
            throw new Exception("Integer value " + value + " is larger than 2^32");
        }
        tempByte[0] = (byte) ((value >>> 8) & 0xFF);
        tempByte[1] = (byte) (value & 0xFF);
        return tempByte;
    }

    /**
     * Setting the package makes the broadcast reach only this app's receivers. When ModelInterface
     * has no context nothing is sent, so the receiver never hears of that outcome.
     */
    private void broadcastUpdate2(String action)
    {
        CameraLogger.logTrace("Hdcam18 BT log start at broadcastUpdate() func");
        final Intent intent = new Intent(action);
        Context appContext = getAppContext4();
        if (appContext == null)
        {
            return;
        }
        intent.setPackage(appContext.getPackageName());
        appContext.sendBroadcast(intent);
    }
    /**
     * The header carries the full request length, not the chunk length, so every packet of one
     * split request repeats the same value: for 1200 bytes each chunk is preceded by {0x04, 0xB0,
     * type, 0xFF}.
     */
    private byte[] buildPacket(Integer dataLength, byte packetType, byte[] packetData) {
        // Packet Structure
        // +---------------------+----------------------+------------------+----------------+
        // | 2 byte: data length | 1 byte: packet type  | 1 byte: reserved | 4 ... n n+1 .. |
        // +---------------------+----------------------+------------------+----------------+
        // +---------------------+
        // | packet type         |
        // +---------------------+
        // | 0x01: first packet  |
        // | 0x02: end packet    |
        // | 0x03: middle packet |
        // | 0x04: no divide     |
        // +---------------------+
        byte[] LocalpacketType = {packetType, (byte) 0xFF};
        // Stays {0, 0} if intToTwoBytes throws, and the packet is still built.
        byte[] LocalDataLengthPacket = new byte[2];
        try {
            LocalDataLengthPacket = intToTwoBytes(dataLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] tmpData = new byte[LocalpacketType.length + LocalDataLengthPacket.length];
        System.arraycopy(LocalDataLengthPacket, 0, tmpData, 0, LocalDataLengthPacket.length);
        System.arraycopy(LocalpacketType, 0, tmpData, LocalDataLengthPacket.length, LocalpacketType.length);
        byte[] output = new byte[tmpData.length + packetData.length];
        System.arraycopy(tmpData, 0, output, 0, tmpData.length);
        System.arraycopy(packetData, 0, output, tmpData.length, packetData.length);

        return output;
    }

    /**
     * Arms the one-shot retry and marks the state CONNECTING before connectGatt, because
     * gattCallback's disconnect handling reads both to decide whether to reconnect. autoConnect is
     * false, so the platform makes a direct connection attempt.
     */
    private void connectToDevice2(BluetoothDevice btDevice)
    {
        CameraLogger.logTrace("Hdcam18 BT log start at connectToDevice() func");
        retryEnabled = true;
        retryInProgress = false;
        connectionState = ConnectionState.WIN_BT_CONNECTING;
        bluetoothGatt = btDevice.connectGatt(getAppContext4(),false,gattCallback);
        operationState = OperationState.CONNECT_BT_DEVICE;
    }

    /**
     * When encryption is on, only 40003 and 40004 bodies go through
     * NetworkController.encryptData2; other codes are sent as plain UTF-8. A null cipher result is
     * reported as ACTION_GATT_SEND_REQUEST_NG and nothing is written. Bodies longer than mtuSize
     * are split: with mtuSize 508, a 400-byte body is sent whole and a 1200-byte body goes as
     * three packets.
     */
    private void prepareAndSend(String request, int requestCode) {
        CameraLogger.logTrace("Hdcam18 BT log start at processDataJsonToSendBT() func");
        byte[] packetData;
        if (this.encryptionEnabled) {
            if ((requestCode != 40003) && (requestCode != 40004)) {
                packetData = request.getBytes(StandardCharsets.UTF_8);
            } else {
                packetData = callbackListener.encryptData2(request);
            }
            if (packetData == null) {
                broadcastUpdate2("ACTION_GATT_SEND_REQUEST_NG");
                return;
            }
        } else {
            packetData = request.getBytes(StandardCharsets.UTF_8);
        }
        dataLength = packetData.length;
        CameraLogger.logTrace("Data Json Length:" + dataLength);
        if (dataLength > mtuSize)
        {
            sendDivided(packetData);
            // onCharacteristicWrite checks this state to decide whether to request the next chunk;
            // in the undivided state it only logs.
            operationState = OperationState.SEND_REQUEST_DIVIDE_DATA_TO_GATT;
        }
        else
        {
            sendUndivided(packetData);
            operationState = OperationState.SEND_REQUEST_NO_DIVIDE_DATA_TO_GATT;
        }
    }

    /**
     * Header for a request that fits in one packet: the length, type 0x04 and reserved 0xFF. A
     * 100-byte body gives {0x00, 0x64, 0x04, 0xFF}.
     */
    private byte[] buildLengthHeader(int length)
    {
        byte[] lengthBytes = new byte[2];
        try {
            lengthBytes = intToTwoBytes(length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] packetType = {(byte) 0x04, (byte) 0xFF};
        byte[] header = new byte[lengthBytes.length + packetType.length];
        System.arraycopy(lengthBytes, 0, header, 0, lengthBytes.length);
        System.arraycopy(packetType, 0, header, lengthBytes.length, packetType.length);
        return header;
    }
    /**
     * Prepends the no-divide header, so a 100-byte body becomes a 104-byte write.
     */
    private void sendUndivided(byte[] packetData)
    {
        // Uses the dataLength field set by prepareAndSend, which equals packetData.length on this
        // path.
        byte[] CompressedData = buildLengthHeader(dataLength);
        byte[] output1 = new byte[CompressedData.length + packetData.length];
        System.arraycopy(CompressedData, 0, output1, 0, CompressedData.length);
        System.arraycopy(packetData, 0, output1, CompressedData.length, packetData.length);
        writeToGatt(output1);
    }

    /**
     * Builds all chunks up front into pendingPackets but writes only the first here; the rest
     * follow one at a time as each write completes. With mtuSize 508 and 1200 bytes, totalPackets
     * is 3 and the chunks cover 0-508 (type 1), 508-1016 (type 3) and 1016-1200 (type 2).
     */
    private void sendDivided(byte[] packetData)
    {

        // Ceiling division: 1016 bytes at 508 gives exactly 2 packets, and 1017 bytes gives 3.
        totalPackets = (dataLength % (mtuSize) != 0) ? ((dataLength / (mtuSize)) + 1) : (dataLength / (mtuSize));
        CameraLogger.logTrace("Total Data Send: " + totalPackets);
        packetIndex = 1;
        sendOffset = 0;
        Integer offetTo = mtuSize;
        pendingPackets = new ArrayList<>();
        do {
            byte[] dataTmp = Arrays.copyOfRange(packetData, sendOffset, offetTo);
            byte newDataType = 0;
            // Type follows position: the first packet is 0x01, the last is 0x02 and any between
            // are 0x03, so a two-packet request has no middle packet.
            if (packetIndex == 1) {
                newDataType = 1;
            } else if (packetIndex > 1 && packetIndex < totalPackets) {
                newDataType = 3;
            } else {
                newDataType = 2;
            }
            byte[] finalDataSend = buildPacket(dataLength, newDataType, dataTmp);
            pendingPackets.add(finalDataSend);
            packetIndex++;

            sendOffset += mtuSize;
            offetTo += mtuSize;
            // Clamps the end of the last chunk to the data length so copyOfRange does not pad it
            // with zeros; in the 1200-byte example, 1524 is cut back to 1200.
            if (offetTo > dataLength)
            {
                offetTo = dataLength;
            }
        } while (packetIndex <= totalPackets);

        sendIndex = 0;
        writeToGatt(pendingPackets.get(sendIndex));
    }

    /**
     * Needs writeCharacteristic and bluetoothGatt to be set, which sendRequest checks for the
     * characteristic. The outcome of the write arrives later in onCharacteristicWrite.
     */
    private void writeToGatt(byte[] byteArray)
    {
        CameraLogger.logTrace("Hdcam18 BT log start at doRequestDataByteArrayToBTLE at func()");
        logDataBytes(byteArray);
        writeCharacteristic.setValue(byteArray);
        bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    /**
     * Writes only a trace marker; the bytes themselves are not logged.
     */
    private void logDataBytes(byte[] byteArray)
    {
        CameraLogger.logTrace("Hdcam18 BT log start at logDataJsonFromDataByteArray() func");
    }
    private Context getAppContext4(){
        return ModelInterface.getInstance().getAppContext();
    }
    // get all BT_LES can connect from mListDevices
    private List<ScanResult> getUniqueScanResults()
    {
        CameraLogger.logTrace("Hdcam18 BT log start at getScanResult() func" + " mListDevices = " + scanResults.toString());
        // Keeps the first result for each platform-reported device address, in scan order, and
        // drops results with no device or address. This is separate from the scan callback's
        // filter, which dedupes by the address read from manufacturer data.
        List<ScanResult> finalList = new ArrayList<>();
        List<String> uniqueAddresses = new ArrayList<>();
        for(ScanResult r:this.scanResults) {
            if (r.getDevice() != null && r.getDevice().getAddress() != null) {
                String address = r.getDevice().getAddress();
                CameraLogger.logTrace("Hdcam18 BT log start at getScanResult()" + " address of device from mListDevices = " + address);
                if (!uniqueAddresses.contains(address)) {
                    uniqueAddresses.add(address);
                    finalList.add(r);
                    CameraLogger.logTrace("Hdcam18 BT log start at getScanResult()" + " add to final list devices = " + address);
                }
            }
        }
        return  finalList;
    }
    /**
     * Must list every action that broadcastUpdate2 sends, because onReceive only sees actions in
     * this filter; the spelling of ACTION_GATT_SEND_REQUEST_RERRY has to match handleResponse and
     * onReceive exactly.
     */
    private static IntentFilter createIntentFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_GATT_CONNECTED");
        intentFilter.addAction("ACTION_GATT_RECONNECT");
        intentFilter.addAction("ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED_NG");
        intentFilter.addAction("ACTION_GATT_SEND_REQUEST_SUCCESS");
        intentFilter.addAction("ACTION_GATT_SEND_REQUEST_CONTINUE");
        intentFilter.addAction("ACTION_GATT_SEND_REQUEST_RERRY");
        intentFilter.addAction("ACTION_GATT_SEND_REQUEST_NG");
        intentFilter.addAction("ACTION_STOP_SCAN");
        intentFilter.addAction("ACTION_SCAN_COMPLETED");
        intentFilter.addAction("ACTION_GATT_GET_MTU_NG");
        intentFilter.addAction("ACTION_GATT_GET_MTU_SUCCESS");
        intentFilter.addAction("ACTION_GATT_RESPONSE_WRONG_PASSWORD");
        intentFilter.addAction("ACTION_GATT_RESPONSE_SSID_NOT_FOUND");
        intentFilter.addAction("ACTION_GATT_RESPONSE_OTHERS_ERROR");
        return intentFilter;
    }

    /**
     * Runs after each successful chunk write and posts the next write 100 ms later on the main
     * looper, leaving a gap between chunks. With 3 packets it posts while sendIndex is 0 or 1; at
     * 2 the last chunk has gone, so it only logs that a response is awaited.
     */
    private void sendNextPacket() {
        if (sendIndex < totalPackets - 1 && !writeFailed) {
            CameraLogger.logTrace("Continue to send data at: " + sendIndex);
            CameraLogger.logTrace("Sending next data json at: " + sendIndex);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendIndex++;
                    // If the index has run past the list, nothing is written and sendIndex returns
                    // to 0.
                    if (sendIndex < pendingPackets.size()) {
                        byte[] pendingData = pendingPackets.get(sendIndex);
                        writeToGatt(pendingData);
                    } else {
                        sendIndex = 0;
                    }
                }
            }, 100);
        } else {
            CameraLogger.logTrace("Waiting for response of request: " + requestCode);
        }
    }

    /**
     * Handles the broadcasts from broadcastUpdate2 on the main thread. Each action is first mapped
     * to an operation code, and then the code to one NetworkController call.
     */
    public class GattEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CameraLogger.logTrace("Hdcam18 BT log start at onReceive() func" + " intent = " + intent);
            // With Bluetooth switched off, the incoming action is ignored and the operation
            // recorded in operationState is failed instead; a scan still hands over the devices
            // found so far. Send and idle states get no notification.
            if (!bluetoothAdapter.isEnabled()) {
                SecurityResult result = new SecurityResult(SecurityResult.ResultCode.NG);
                switch(operationState)
                {
                    case SCAN_BT_DEVICE:
                        callbackListener.notifyScanResults(getUniqueScanResults());
                        break;
                    case CONNECT_BT_DEVICE:
                        callbackListener.notifyConnectResult(result);
                        break;
                    case REQUEST_MTU:
                        callbackListener.notifyMtuResult(result);
                        break;
                    case GET_GATT_INFO:
                        callbackListener.notifyGattInfoResult(result);
                        break;
                    default:
                        break;
                }
                return;
            }

            final String action = intent.getAction();
            int operationCode = -1;
            // An unknown action leaves the code at -1, which falls to the default branch and is
            // reported as a failed connection.
            switch (action) {
                case "ACTION_STOP_SCAN":
                    operationCode = 0;
                    break;
                case "ACTION_SCAN_COMPLETED":
                    operationCode = 1;
                    break;
                case "ACTION_GATT_CONNECTED":
                    operationCode = 2;
                    break;
                case "ACTION_GATT_RECONNECT":
                    operationCode = 3;
                    break;
                case "ACTION_GATT_SERVICES_DISCOVERED":
                    operationCode = 4;
                    break;
                case "ACTION_GATT_SERVICES_DISCOVERED_NG":
                    operationCode = 5;
                    break;
                case "ACTION_GATT_GET_MTU_SUCCESS":
                    operationCode = 6;
                    break;
                case "ACTION_GATT_GET_MTU_NG":
                    operationCode = 7;
                    break;
                case "ACTION_GATT_SEND_REQUEST_SUCCESS":
                    operationCode = 8;
                    break;
                case "ACTION_GATT_SEND_REQUEST_CONTINUE":
                    operationCode = 9;
                    break;
                case "ACTION_GATT_SEND_REQUEST_RERRY":
                    operationCode = 10;
                    break;
                case "ACTION_GATT_SEND_REQUEST_NG":
                    operationCode = 11;
                    break;
                case "ACTION_GATT_RESPONSE_SSID_NOT_FOUND":
                    operationCode = 12;
                    break;
                case "ACTION_GATT_RESPONSE_WRONG_PASSWORD":
                    operationCode = 13;
                    break;
                case "ACTION_GATT_RESPONSE_OTHERS_ERROR":
                    operationCode = 14;
                    break;
                case "ACTION_GATT_DISCONNECTED":
                    operationCode = 15;
                    break;
            }

            switch(operationCode)
            {
                case 0:
                    // Scan outcomes are passed on only while the search screen is showing: a
                    // stopped scan reports null and a completed scan reports the unique list.
                    if (ViewManager.getInstance().getScreenState() == ScreenId.HDCAM18_SEARCH_BT)
                    {
                        callbackListener.notifyScanResults(null);
                    }
                    break;
                case 1:
                    if (ViewManager.getInstance().getScreenState() == ScreenId.HDCAM18_SEARCH_BT)
                    {
                        callbackListener.notifyScanResults(getUniqueScanResults());
                    }
                    break;
                case 2:
                    SecurityResult resultSuccess = new SecurityResult(SecurityResult.ResultCode.SUCCESS);
                    callbackListener.notifyConnectResult(resultSuccess);
                    break;
                case 3:
                    SecurityResult resultState = new SecurityResult(SecurityResult.ResultCode.RESULT_RETRY);
                    callbackListener.notifyConnectResult(resultState);
                    break;
                case 4:
                    SecurityResult result2 = new SecurityResult(SecurityResult.ResultCode.SUCCESS);
                    callbackListener.notifyGattInfoResult(result2);
                    break;
                case 5:
                    SecurityResult result3 = new SecurityResult(SecurityResult.ResultCode.NG);
                    callbackListener.notifyGattInfoResult(result3);
                    break;
                case 6:
                    SecurityResult result4 = new SecurityResult(SecurityResult.ResultCode.SUCCESS);
                    callbackListener.notifyMtuResult(result4);
                    break;
                case 7:
                    SecurityResult result5 = new SecurityResult(SecurityResult.ResultCode.NG);
                    callbackListener.notifyMtuResult(result5);
                    break;
                case 8:
                    // Request outcome codes are 0 for success, 1 for retry and 2 for failure, plus
                    // 600, 601 and 602 for the specific 40003 results. Only codes 0 and 1 pass the
                    // current encryptionEnabled value.
                    callbackListener.notifyRequestResult(0, "", encryptionEnabled);
                    break;
                case 9:
                    // A chunk write has finished, so the next chunk of a split request is queued.
                    sendNextPacket();
                    break;
                case 10:
                    callbackListener.notifyRequestResult(1, "", encryptionEnabled);
                    break;
                case 11:
                    callbackListener.notifyRequestResult(2, "", false);
                    break;
                case 12:
                    callbackListener.notifyRequestResult(600, "", false);
                    break;
                case 13:
                    callbackListener.notifyRequestResult(601, "", false);
                    break;
                case 14:
                    callbackListener.notifyRequestResult(602, "", false);
                    break;
                case 15:
                // ACTION_GATT_DISCONNECTED and any unmapped action both end as an NG connect
                // result.
                default:
                    SecurityResult result6 = new SecurityResult(SecurityResult.ResultCode.NG);
                    callbackListener.notifyConnectResult(result6);
                    break;
            }
        }
    }


    /**
     * Accepts only advertisements whose first manufacturer-data entry is longer than 14 bytes.
     * Bytes 0-5 are read as a colon-separated hex address and bytes 6-14 as a 9-character model
     * string, and a result is kept only when that string matches the expected value and the
     * address is new.
     */
    private class SampleScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            CameraLogger.logTrace("Hdcam18 BT log start at onScanResult() func");
            if(!scanning)
            {
                return;
            }
            if (result == null) {
                CameraLogger.logTrace("SCAN: Support NEW FW ManufacturerSpecificData ScanResult = null");
                return;
            }

            ScanRecord record = result.getScanRecord();
            if ((record == null)) {
                CameraLogger.logTrace("SCAN: Support NEW FW ManufacturerSpecificData Scan record = null");
                return;
            }

            SparseArray<byte[]> data = record.getManufacturerSpecificData();
            if (data == null || data.size() <= 0) {
                return;
            }
            // Only the entry at index 0 of the sparse array is read; other manufacturer IDs in the
            // same record are ignored.
            byte[] byData = data.get(data.keyAt(0));
            if (byData == null || byData.length <= 14) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            int i = 0;
            // Formats six bytes as lower-case hex with colons between them: a colon follows
            // indexes 0-4 and the loop breaks after index 5, giving 17 characters.
            for (byte b : byData) {
                sb.append(String.format("%02x", b & 0xff));
                if(i<5)
                {
                    sb.append(":");
                }
                if (i == 5)
                {
                    break;
                }
                i++;
            }
            String scanned_mac = sb.toString();

            byte[] device_name = new byte[9];
            System.arraycopy(byData, 6, device_name, 0, 9);
            // Decoded with the platform default charset, and the comparison below needs an exact
            // 9-character match with no trimming.
            String deviceName = new String(device_name);
            CameraLogger.logTrace("SCAN: Support NEW FW ManufacturerSpecificData scan device =" + deviceName);

            if(deviceName.equals("KX-HNC500"))
            {
                // Repeat advertisements from the same address are dropped, so scanResults holds
                // one entry per device.
                if(!scannedAddresses.contains(scanned_mac))
                {
                    CameraLogger.logTrace("SCAN: Support NEW FW ManufacturerSpecificData DeviceName=" + deviceName);
                    scanResults.add(result);
                    scannedAddresses.add(scanned_mac);
                    CameraLogger.logTrace("SCAN: Support NEW FW ManufacturerSpecificData scan device MAC Address = " + scanned_mac);
                    CameraLogger.logTrace("SCAN: Support NEW FW ManufacturerSpecificData mListDevices count=" + scanResults.size());
                }
            }
        }
        /**
         * Batch results are only logged, so devices are collected solely through onScanResult.
         */
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            CameraLogger.logTrace("Hdcam18 BT log start at onBatchScanResults() func");
        }

        /**
         * Failures are only logged; the caller learns nothing until stopScan or completeScan
         * broadcasts.
         */
        @Override
        public void onScanFailed(int errorCode) {
            CameraLogger.logTrace("Scan Failed");
        }
    }

    /**
     * One callback instance is shared by startScan, stopScan and completeScan, because stopping a
     * scan needs the same object that started it.
     */
    private ScanCallback scanCallback = new SampleScanCallback();

    // NetworkController use to notify data to NetworkController
    private  NetworkController callbackListener = NetworkController.getInstance();

    // This enum is use to check connection state of BT Connection
    private enum ConnectionState {

        /**
         * Apart from the initial WIN_BT_NONE, this class assigns only CONNECTING, RETRY_CONNECT,
         * CONNECTED and DISCONNECTED, and the retry logic in gattCallback reads CONNECTING and
         * RETRY_CONNECT.
         */
        WIN_BT_CONNECTED,
        WIN_BT_CONNECTING,
        WIN_BT_RETRY_CONNECT,
        WIN_BT_DISCONNECTED,
        WIN_BT_OTHERS_ERROR,
        WIN_BT_NONE
    }

    // This enum is use to check what is current operation
    private enum OperationState {
        /**
         * The receiver reads this to fail the right operation when Bluetooth is off, and
         * onCharacteristicWrite reads it to detect a split send.
         */
        SCAN_BT_DEVICE,
        CONNECT_BT_DEVICE,
        REQUEST_MTU,
        GET_GATT_INFO,
        SEND_REQUEST_DIVIDE_DATA_TO_GATT,
        SEND_REQUEST_NO_DIVIDE_DATA_TO_GATT,
        WAITING_RESPONSE_DATA_TO_GATT,
        NONE
    }

    // this variable is used to check connection State of BT
    private ConnectionState connectionState = ConnectionState.WIN_BT_NONE;
    /**
     * Encoded chunks of the current split request, written in order by sendDivided and
     * sendNextPacket.
     */
    private ArrayList<byte[]> pendingPackets;
    /**
     * Response bytes collected so far with headers removed; sendRequest resets it, and so does
     * each complete response once parsed.
     */
    private byte[] responseBuffer;

    /**
     * Maps a parsed reply to one broadcast action using its response code and result field. A
     * missing or non-zero result is a failure, except for 600, 601 and 602 on 40003 and 1 (retry)
     * on 40004. A null object, an unknown response code or a JSON error sends nothing, so the
     * caller then gets no request result.
     */
    public void handleResponse(JSONObject responseObject) {
        if ( responseObject != null && responseObject.has("response")) {

            try {
                int step = responseObject.getInt("response");
                String strAction;
                switch (step) {
                    case 40001:
                        if (responseObject.has("result") && responseObject.getInt("result") == 0) {
                            CameraLogger.logTrace("Request 40001 is response successful!");
                            if (responseObject.has("data"))
                            {
                                JSONObject dataObj = responseObject.getJSONObject("data");
                                // A successful 40001 reply sets encryption for later requests, and
                                // a failed one turns it off; without an enableEncryption field the
                                // previous setting stays.
                                if (dataObj.has("enableEncryption")) {
                                    if (dataObj.getInt("enableEncryption") == 1) {
                                        encryptionEnabled = true;
                                    } else {
                                        encryptionEnabled = false;
                                    }
                                }
                            }
                            strAction = "ACTION_GATT_SEND_REQUEST_SUCCESS";
                        } else {
                            encryptionEnabled = false;
                            strAction = "ACTION_GATT_SEND_REQUEST_NG";
                        }
                        break;
                    case 40002:
                        if (responseObject.has("result") && responseObject.getInt("result") == 0) {
                            CameraLogger.logTrace("Request 40002 is response successful!");
                            if (responseObject.has("data"))
                            {
                                JSONObject dataObj = responseObject.getJSONObject("data");
                                if (dataObj.has("publicKey")) {
                                    // Without a publicKey field the reply still counts as success,
                                    // but no shared key is computed.
                                    publicKey = dataObj.getString("publicKey");
                                    callbackListener.computeSharedKey();
                                }
                            }
                            strAction = "ACTION_GATT_SEND_REQUEST_SUCCESS";
                        } else {
                            strAction = "ACTION_GATT_SEND_REQUEST_NG";
                        }
                        break;
                    case 40003:
                        if (responseObject.has("result") && responseObject.getInt("result") == 0) {
                            CameraLogger.logTrace("Request 40003 is response successful!");
                            strAction = "ACTION_GATT_SEND_REQUEST_SUCCESS";
                        } else if (responseObject.has("result") && responseObject.getInt("result") == 600) {
                            strAction = "ACTION_GATT_RESPONSE_SSID_NOT_FOUND";
                        } else if (responseObject.has("result") && responseObject.getInt("result") == 601) {
                            strAction = "ACTION_GATT_RESPONSE_WRONG_PASSWORD";
                        } else if (responseObject.has("result") && responseObject.getInt("result") == 602) {
                            strAction = "ACTION_GATT_RESPONSE_OTHERS_ERROR";
                        } else {
                            strAction = "ACTION_GATT_SEND_REQUEST_NG";
                        }
                        break;
                    case 40004:
                        if (responseObject.has("result") && responseObject.getInt("result") == 0) {
                            CameraLogger.logTrace("Request 40004 is response successful!");
                            strAction = "ACTION_GATT_SEND_REQUEST_SUCCESS";
                        } else if (responseObject.has("result") && responseObject.getInt("result") == 1) {
                            strAction = "ACTION_GATT_SEND_REQUEST_RERRY";
                        } else {
                            strAction = "ACTION_GATT_SEND_REQUEST_NG";
                        }
                        break;
                    default:
                        return;
                }
                broadcastUpdate2(strAction);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns true once responseBuffer holds a whole response. A 0x04 packet replaces the buffer
     * and 0x01 starts a new one; 0x03 and 0x02 append to the buffer a first packet started, and
     * 0x02 completes it. For a three-packet reply of 508, 508 and 184 bytes, the calls return
     * false, false, true and leave 1200 bytes. Unknown types change nothing and return false.
     */
    public boolean collectPacket(byte packetType, byte[] packetData) {
        // Packet Structure
        // +---------------------+----------------------+------------------+----------------+
        // | 2 byte: data length | 1 byte: packet type  | 1 byte: reserved | 4 ... n n+1 .. |
        // +---------------------+----------------------+------------------+----------------+
        // +---------------------+
        // | packet type         |
        // +---------------------+
        // | 0x01: first packet  |
        // | 0x02: end packet    |
        // | 0x03: middle packet |
        // | 0x04: no divide     |
        // +---------------------+
        if (packetType == (byte) 0x04) {
            // No divide: the whole response is in this packet
            responseBuffer = packetData;
            return true;
        } else if (packetType == (byte) 0x01 || packetType == (byte) 0x03) {
            // FIRST PACKET || MIDDLE PACKET
            if (packetType == (byte) 0x01) {
                // A first packet discards any partial response left from before.
                responseBuffer = new byte[packetData.length];
                System.arraycopy(packetData, 0, responseBuffer, 0, packetData.length);

            } else {
                byte[] tmpData = new byte[responseBuffer.length + packetData.length];
                System.arraycopy(responseBuffer, 0, tmpData, 0, responseBuffer.length);
                System.arraycopy(packetData, 0, tmpData, responseBuffer.length, packetData.length);
                responseBuffer = new byte[tmpData.length];
                System.arraycopy(tmpData, 0, responseBuffer, 0, tmpData.length);
            }
            CameraLogger.logTrace("Waiting others package");
            return false;
        } else if (packetType == (byte) 0x02) {
            // END PACKET
            byte[] tmpData = new byte[responseBuffer.length + packetData.length];
            System.arraycopy(responseBuffer, 0, tmpData, 0, responseBuffer.length);
            System.arraycopy(packetData, 0, tmpData, responseBuffer.length, packetData.length);
            responseBuffer = new byte[tmpData.length];
            System.arraycopy(tmpData, 0, responseBuffer, 0, tmpData.length);
            CameraLogger.logTrace("Completed to collect response!!!");
            return true;
        } else {
            // Unknown packet type
            CameraLogger.logTrace("Some ERR in here!!!. Please check it");
            return false;
        }
    }

    // Parse String to JSON indication
    public JSONObject parseIndication(byte[] responseData) {
        // Replies to 40003, 40004 and 40005 requests are decrypted through NetworkController when
        // encryption is on; all others are decoded with the platform default charset.
        String jsonString = null;
        if (this.encryptionEnabled) {
            if (requestCode == 40003 || requestCode == 40004 || requestCode == 40005) {
                // Decrypt data
                jsonString = callbackListener.decryptBytes(responseData, responseData.length);
            } else {
                jsonString = new String(responseData);
            }
        }
        else
        {
            jsonString = new String(responseData);
        }
        JSONObject response = null;
        // Any parse failure, including a null decrypted string, is logged and yields null, which
        // handleResponse ignores.
        try {
            response = new JSONObject(jsonString);
        } catch (Throwable t) {
            CameraLogger.logTrace("Could not parse malformed JSON: \"" + jsonString + "\"");
        }
        // A reply whose indication field equals 40005 is logged in full; the object is returned
        // either way.
        if (response != null && response.has("indication")) {
            try
            {
                if (response.getInt("indication") == 40005)
                {
                    CameraLogger.logTrace("Log for request 40005:" + "\n" + jsonString);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return response;
    }
    /**
     * Returns true only when the adapter is on. Otherwise it returns false, and when showPopup is
     * set it first asks the system to enable Bluetooth with request code 1, whose answer goes to
     * the activity's onActivityResult.
     */
    public boolean checkBluetoothEnabled(Activity activity, boolean showPopup){
        BluetoothManager btManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter btAdapter = btManager.getAdapter();
        if (!btAdapter.isEnabled())
        {
            if(btAdapter.isEnabled())
            {
                return true;
            }
            if (!showPopup)
            {
                return false;
            }
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBTIntent, 1);

            return false;
        }
        return true;
    }

    private BluetoothDevice getSelectedDevice() {
        return selectedDevice;
    }

    // Get BLE service
    public BluetoothGattService getService(UUID serviceUuid) {
        // Returns null before a connection exists or when the peripheral lacks the service.
        if (bluetoothGatt == null) {
            return null;
        }
        return bluetoothGatt.getService(serviceUuid);
    }

    // Save device which user selected
    public void saveSelectedDevice(BluetoothDevice deviceSelected) {
        CameraLogger.logTrace("Hdcam18 BT log start at saveSelectedBTID() func"+" deviceSelected = "+ deviceSelected);
        selectedDevice = deviceSelected;
    }
    // Scan all BT LE near current position, device found will be save into mListDevices
    public void startScan() {
        CameraLogger.logTrace("SCAN: Hdcam18 BT log start at startScanBluetoothLE() func");
        if (this.bleScanner == null) {
            CameraLogger.logTrace("Hdcam18 BT btScanner is null");
            this.bleScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        scanning = true;
        // Results from an earlier scan are discarded, so the lists reflect only this scan.
        scanResults = new ArrayList<>();
        scannedAddresses = new ArrayList<>();
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // With no filters every advertisement reaches the callback, which does its own filtering;
        // low-latency mode keeps scanning until stopScan or completeScan.
        bleScanner.startScan(null, scanSettings, scanCallback);
        operationState = OperationState.SCAN_BT_DEVICE;
    }

    /**
     * Clears any partial response, resolves the characteristics if onServicesDiscovered has not,
     * and records requestCode before sending so that parseIndication can pick the decoding. If the
     * service is missing it reports ACTION_GATT_SEND_REQUEST_NG instead.
     */
    public void sendRequest(String request, int requestCode) {
        CameraLogger.logTrace("Hdcam18 BT log start at sendRequestToGATTServer() func");
        responseBuffer = null;
        if (notifyCharacteristic == null) {
            if (this.getService(serviceUuid) != null) {
                notifyCharacteristic = bluetoothGatt.getService(serviceUuid).getCharacteristic(notifyCharUuid);
            }
        }
        if (writeCharacteristic == null) {
            if (this.getService(serviceUuid) != null) {
                writeCharacteristic = bluetoothGatt.getService(serviceUuid).getCharacteristic(writeCharUuid);
            } else {
                broadcastUpdate2("ACTION_GATT_SEND_REQUEST_NG");
                return;
            }
        }
        this.requestCode = requestCode;
        prepareAndSend(request, requestCode);
    }

    // ConnectGATT and discover all services from GATT Server
    public void discoverServices()
    {
        // operationState is set before the request so that a Bluetooth-off broadcast fails the
        // info step; the outcome arrives in onServicesDiscovered.
        if(bluetoothGatt == null)
        {
            CameraLogger.logTrace("Hdcam18 BT log start at connectGATTAndGetInformation() func" + " mBluetoothGatt is null");
        }
        else
        {
            operationState = OperationState.GET_GATT_INFO;
            CameraLogger.logTrace("Hdcam18 BT log start at connectGATTAndGetInformation() func request ok is " + bluetoothGatt.discoverServices());
        }
    }

    // ConnectGATT and get MTU size
    public void requestMtu()
    {
        // Seeds mtuSize with 512, which stays in place if the MTU callback reports failure; on
        // success onMtuChanged narrows it.
        if(bluetoothGatt == null)
        {
            CameraLogger.logTrace("Hdcam18 BT log start at getMTUSize() func" + " mBluetoothGatt is null");
        }
        else
        {
            operationState = OperationState.REQUEST_MTU;
            mtuSize = 512;
            CameraLogger.logTrace("Hdcam18 BT log start at getMTUSize() func" + " request ok is " + bluetoothGatt.requestMtu(mtuSize));
        }
    }

    // completeScan BluetoothLE
    public void completeScan()
    {
        CameraLogger.logTrace("SCAN: Hdcam18 BT log start at scanBluetoothLECompleted() func");
        // Stops scanning and broadcasts ACTION_SCAN_COMPLETED, which hands the unique device list
        // to the controller while the search screen is showing.
        bleScanner.stopScan(scanCallback);
        broadcastUpdate2("ACTION_SCAN_COMPLETED");
    }

    // Check unique result from mListDevice after finish scan BLE
    public boolean checkScanResults()
    {
        CameraLogger.logTrace("SCAN: Hdcam18 BT log start at checkScanBluetoothLE() func");
        // Ends the scan early once at least one device has been found; with none, it leaves the
        // scan running and returns false.
        List<ScanResult> listDevice = getUniqueScanResults();
        if(!listDevice.isEmpty()) {
            completeScan();
            return true;
        }
        return false;
    }

    // stopScanBluetoothLE for completely stop ScanBLE which already be started.
    public void stopScan() {
        CameraLogger.logTrace("SCAN: Hdcam18 BT log start at stopScanBluetoothLE() func");
        // Unlike completeScan, this broadcasts ACTION_STOP_SCAN, for which the receiver reports
        // null instead of a list.
        bleScanner.stopScan(scanCallback);
        broadcastUpdate2("ACTION_STOP_SCAN");
    }


    public void registerReceiver()
    {
        CameraLogger.logTrace("Hdcam18 BT log start at registeredBTReceiver() func");
        Context appContext = getAppContext4();
        if (appContext == null)
        {
            return;
        }
        receiverRegistered = true;
        // From Android 13 a runtime receiver must state whether it is exported; not exported keeps
        // out other apps' broadcasts, while the package-targeted intents from broadcastUpdate2
        // still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            appContext.registerReceiver(gattEventReceiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            appContext.registerReceiver(gattEventReceiver, createIntentFilter());
        }
    }

    public void unregisterReceiver()
    {
        CameraLogger.logTrace("Hdcam18 BT log start at unregisteredBTReceiver() func");
        Context appContext = getAppContext4();
        if (appContext == null)
        {
            return;
        }
        // The flag is cleared before trying. Unregistering a receiver that was never registered
        // throws IllegalArgumentException, which is caught and printed, and the receiver reference
        // is dropped in both cases.
        receiverRegistered = false;
        if (gattEventReceiver != null)
        {
            try
            {
                appContext.unregisterReceiver(gattEventReceiver);
                gattEventReceiver = null;
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
        gattEventReceiver = null;
    }

    public boolean isReceiverRegistered()
    {
        return receiverRegistered;
    }

    /**
     * Connects to the device chosen through saveSelectedDevice; with none selected it reports an
     * NG connect result at once, without a broadcast.
     */
    public void connectBluetoothLe() {
        CameraLogger.logTrace("Hdcam18 BT log start at connectBTLEWith() func");
        // check if user haven't choose any deivce to connect
        BluetoothDevice curDevice = getSelectedDevice();
        if (curDevice != null) {
            connectToDevice2(curDevice);
        } else {
            SecurityResult result = new SecurityResult(SecurityResult.ResultCode.NG);
            callbackListener.notifyConnectResult(result);
        }
    }

    // Callback Connect/Disconnect, Service discovered, Received notification, functions of GATT SERVER
    // Callback func will call when successful or errors on getting information or connecting from our device
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Connection changes are only turned into broadcasts here, and the receiver handles them
        // afterwards.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            CameraLogger.logTrace("Hdcam18 BT log start at onConnectionStateChange() func newState = " + newState);
            String strAction;
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:


                    // successfully connected to the GATT Server
                    CameraLogger.logTrace("Hdcam18 BT GATT State == STATE_CONNECTED");

                    // After a retry succeeds the retry flags are cleared, so a later disconnect is
                    // reported instead of retried; a first-attempt success only broadcasts.
                    if (connectionState == ConnectionState.WIN_BT_RETRY_CONNECT) {
                        // reset retry flag to initialize status
                        retryInProgress = false;
                        retryEnabled = false;
                        // Connection State
                        connectionState = ConnectionState.WIN_BT_CONNECTED;
                        strAction = "ACTION_GATT_CONNECTED";
                        broadcastUpdate2(strAction);
                    } else {
                        strAction = "ACTION_GATT_CONNECTED";
                        broadcastUpdate2(strAction);
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // disconnected from the GATT Server
                    if (retryEnabled) {
                        // While retries are allowed, a disconnect is not broadcast. The first one
                        // during CONNECTING reissues connect on the same client and reports
                        // ACTION_GATT_RECONNECT, and any later one returns without broadcasting.
                        CameraLogger.logTrace("onConnectionStateChange >> enable flag for retry with state:"+ operationState);
                        if (!retryInProgress && connectionState == ConnectionState.WIN_BT_CONNECTING ){
                            retryInProgress = true;
                            connectionState = ConnectionState.WIN_BT_RETRY_CONNECT;
                            CameraLogger.logTrace("onConnectionStateChange >> retry connect GATT Server ");
                            bluetoothGatt.disconnect();
                            CameraLogger.logTrace("onConnectionStateChange >> retry connect GATT Server:" + bluetoothGatt.connect());
                            strAction = "ACTION_GATT_RECONNECT";
                            broadcastUpdate2(strAction);
                        }
                        return;
                    }
                    // Reached once retryEnabled has been cleared, as disconnect2 and a successful
                    // retry both do.
                    connectionState = ConnectionState.WIN_BT_DISCONNECTED;
                    strAction = "ACTION_GATT_DISCONNECTED";
                    CameraLogger.logTrace("BT LE DISCONNECTED");
                    broadcastUpdate2(strAction);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            CameraLogger.logTrace("Hdcam18 BT log start at onServicesDiscovered() func");

            String strAction;
            // Success needs both a GATT_SUCCESS status and the expected service.
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
                writeCharacteristic = bluetoothGatt.getService(serviceUuid).getCharacteristic(writeCharUuid);
                notifyCharacteristic = service.getCharacteristic(notifyCharUuid);
                if (notifyCharacteristic != null) {
                    // Enabling notification locally is not enough on its own; the descriptor write
                    // asks the peripheral to send indications, and without it no response packets
                    // arrive.
                    gatt.setCharacteristicNotification(notifyCharacteristic, true);
                    BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(descriptorUuid);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        CameraLogger.logTrace("Hdcam18 BT log start at onServicesDiscovered() func connected = " + gatt.writeDescriptor(descriptor));
                    }
                }
                // Discovery counts as done only when the write characteristic exists; if the
                // service lacks it, no action is broadcast.
                if (writeCharacteristic != null)
                {
                    strAction = "ACTION_GATT_SERVICES_DISCOVERED";
                    broadcastUpdate2(strAction);
                }
            } else {
                strAction = "ACTION_GATT_SERVICES_DISCOVERED_NG";
                broadcastUpdate2(strAction);
            }
        }

        // Get Response Indication succesfully
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            CameraLogger.logTrace("Hdcam18 BT log start at onCharacteristicChanged() func");
            super.onCharacteristicChanged(gatt, characteristic);
            // Each indication is one packet: the 4-byte header is stripped, the rest is added to
            // the response, and parsing waits until collectPacket reports completion.
            byte[] rawData = characteristic.getValue();
            byte[] typeByteRaw = Arrays.copyOfRange(rawData, 0, 3);
            byte dataType = getPacketType(typeByteRaw);
            byte[] rawDataNode = Arrays.copyOfRange(rawData, 4, rawData.length);
            if(!collectPacket(dataType, rawDataNode))
            {
                return;
            }
            JSONObject indicationData = parseIndication(responseBuffer);
            // Cleared before handling so that the next response starts from an empty buffer.
            responseBuffer = null;
            handleResponse(indicationData);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String strAction;
            CameraLogger.logTrace("Hdcam18 BT log start at onCharacteristicWrite() func");
            // Any non-zero status fails the request and, through writeFailed, stops further
            // chunks.
            if (status != 0) {
                CameraLogger.logTrace("onCharacteristicWrite");
                writeFailed = true;
                strAction = "ACTION_GATT_SEND_REQUEST_NG";
                broadcastUpdate2(strAction);
                return;
            }

            super.onCharacteristicWrite(gatt, characteristic, status);
            CameraLogger.logTrace("Characteristic " + characteristic.getUuid() + " written");

            // In a split send, a successful write triggers the next chunk through
            // ACTION_GATT_SEND_REQUEST_CONTINUE; otherwise the response indication completes the
            // request.
            if (operationState != OperationState.SEND_REQUEST_DIVIDE_DATA_TO_GATT) {
                CameraLogger.logTrace("onCharacteristicWrite completed!!!");
            } else {
                strAction = "ACTION_GATT_SEND_REQUEST_CONTINUE";
                broadcastUpdate2(strAction);
            }
        }
        // Only logs; responses arrive through onCharacteristicChanged.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            CameraLogger.logTrace("Hdcam18 BT log start at onCharacteristicRead() func");
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        // Leaves 4 bytes of each write for the packet header: an MTU of 247 gives chunks of 243,
        // and anything over 512 is capped at 508. On failure mtuSize keeps the 512 set by
        // requestMtu.
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            CameraLogger.logTrace("Hdcam18 BT log start at onMtuChanged() func" + " mtu = " +mtu);
            String strAction;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mtu > 512)
                {
                    mtuSize = 508;
                }
                else{
                    mtuSize = mtu - 4;
                }
                strAction = "ACTION_GATT_GET_MTU_SUCCESS";
            } else {
                strAction = "ACTION_GATT_GET_MTU_NG";
            }
            broadcastUpdate2(strAction);
        }
    };

}
