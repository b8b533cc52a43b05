/*
 * Wraps the default Bluetooth adapter to list paired devices and open an RFCOMM socket to one of
 * them, reporting each step through a PrinterCallback. A callback must be set first. start then
 * checks the adapter and calls exactly one of onBluetoothNotSupported, onBluetoothDisabled or
 * onDevicesReady. connect closes any previous socket, then connects on a new thread and keeps the
 * socket so that disconnect and release can close it.
 */
package com.w38s.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

// a receipt printer reached over Bluetooth's serial port profile
@SuppressLint("MissingPermission")
public class BluetoothPrinter {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface PrinterCallback {
        void onDevicesReady(BluetoothAdapter adapter);

        void onBluetoothNotSupported();

        void onBluetoothDisabled();

        void onConnecting();

        // called off the UI thread
        void onConnected(BluetoothSocket socket);

        // called off the UI thread
        void onConnectFailed(BluetoothDevice device, IOException e);
    }

    // ESC/POS print modes
    public static class EscPosCommands {
        public static final byte[] FORMAT_DEFAULT = {0x1B, 0x21, 0x00};
        public static final byte[] FORMAT_HEADER = {0x1B, 0x21, 0x30};
        public static final byte[] FORMAT_DATE = {0x1B, 0x21, 0x01};
        public static final byte[] FORMAT_TITLE = {0x1B, 0x21, 0x10};
        public static final byte[] FORMAT_SECTION = {0x1B, 0x45, 0x01};
        public static final byte[] FORMAT_EMPHASIS_END = {0x1B, 0x45, 0x00};
        public static final byte[] FORMAT_HIGHLIGHT = {0x1D, 0x42, 0x01};
        public static final byte[] FORMAT_HIGHLIGHT_END = {0x1D, 0x42, 0x00};
    }

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth; start checks that case, and
     * getPairedDevices assumes start has already found an adapter.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private PrinterCallback callback;
    private BluetoothSocket socket;

    public void setCallback(PrinterCallback callback) {
        this.callback = callback;
    }

    public BluetoothAdapter getAdapter() {
        return adapter;
    }

    public void start() {
        // With no callback set, this line throws NullPointerException, so setCallback must run
        // before start.
        if (adapter == null) callback.onBluetoothNotSupported();
        else if (!adapter.isEnabled()) callback.onBluetoothDisabled();
        else callback.onDevicesReady(adapter);
    }

    public ArrayList<BluetoothDevice> getPairedDevices() {
        // Copies the bonded set into a new list, so callers can index it and change it without
        // touching the adapter's set.
        return new ArrayList<>(adapter.getBondedDevices());
    }

    public void connect(final BluetoothDevice device) {
        // Closing the old socket first means at most one connection is held open by this object.
        disconnect();
        callback.onConnecting();
        // The callback is captured now so that a release during the connection attempt, which
        // nulls the field, still leaves the thread a callback to report to.
        final PrinterCallback target = callback;
        new Thread(() -> {
            try {
                BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                // connect blocks until the link is up or throws IOException, which is why the
                // whole attempt runs off the calling thread.
                newSocket.connect();
                socket = newSocket;
                target.onConnected(newSocket);
            } catch (IOException e) {
                target.onConnectFailed(device, e);
            }
        }).start();
    }

    public void disconnect() {
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        // Clearing the field makes a second disconnect return early instead of closing the same
        // socket again.
        socket = null;
    }

    public void release() {
        disconnect();
        // After release, start and connect throw NullPointerException until setCallback is called
        // again.
        callback = null;
    }
}
