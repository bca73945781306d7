/*
 * Connects this device over Wi-Fi Direct to one peer, chosen by its device address, and then opens
 * a network link to the group owner and runs the printer handshake over it. start stores the
 * target, port and timeout, registers a broadcast receiver and begins peer discovery. Peer-list
 * broadcasts lead to onPeersAvailable, which requests a connection to the matching peer. A
 * connected-state broadcast then leads to onConnectionInfoAvailable, which builds the link. Every
 * failure along this path puts the same status event on the shared event queue, and the connecting
 * flag keeps new peer lists from starting a second connect while one is pending.
 */
package com.fenvilia.connectivity;

import app.device.ProtocolException;
import device.event.Event;
import device.event.StatusEvent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.fenvilia.services.CommonService;
import com.fenvilia.services.posprinter.POSPrinterBaseService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as its own listener for both the peer list and the connection info, so requestPeers and
 * requestConnectionInfo call back into this object.
 */
public class WifiP2pService implements WifiP2pManager.ConnectionInfoListener, WifiP2pManager.PeerListListener {
    // Maps a WifiP2pDevice status code to a readable name.
    private String deviceStatusToString(int status) {
        switch (status) {
            case WifiP2pDevice.CONNECTED:
                return "Connected";
            case WifiP2pDevice.INVITED:
                return "Invited";
            case WifiP2pDevice.FAILED:
                return "Failed";
            case WifiP2pDevice.AVAILABLE:
                return "Available";
            case WifiP2pDevice.UNAVAILABLE:
                return "Unavailable";
            default:
                return "Unknown";
        }
    }

    // Maps an ActionListener failure reason to a readable name.
    private String failureReasonToString(int reason) {
        // Returns null for any reason other than the three named, so a caller must allow for null.
        switch (reason) {
            case WifiP2pManager.ERROR:
                return "ERROR";
            case WifiP2pManager.P2P_UNSUPPORTED:
                return "P2P_UNSUPPORTED";
            case WifiP2pManager.BUSY:
                return "BUSY";
            default:
                return null;
        }
    }

    // Maps a Wi-Fi P2P state code to a readable name.
    private String p2pStateToString(int state) {
        // Returns null for any state other than disabled or enabled.
        switch (state) {
            case WifiP2pManager.WIFI_P2P_STATE_DISABLED:
                return "WIFI_P2P_STATE_DISABLED";
            case WifiP2pManager.WIFI_P2P_STATE_ENABLED:
                return "WIFI_P2P_STATE_ENABLED";
            default:
                return null;
        }
    }

    /**
     * Holds the last device sent with a this-device-changed broadcast; it is null until one
     * arrives after start.
     */
    WifiP2pDevice getThisDevice() {
        return this.thisDevice;
    }

    /**
     * The stored target, port and timeout are read later by the callbacks, so start must run
     * before any of them can act. The success callback of discoverPeers only confirms the request;
     * peers arrive through the peers-changed broadcast.
     */
    void start(String targetAddress, int port, int timeoutMillis) {
        this.targetAddress = targetAddress;
        this.port = port;
        this.timeoutMillis = timeoutMillis;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        this.context.registerReceiver(this.receiver, intentFilter);
        this.manager.discoverPeers(this.channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int reason) {
                try {
                    // put blocks this callback while a bounded queue is full.
                    WifiP2pService.this.eventQueue.put(new StatusEvent(WifiP2pService.this.service, 2004));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    void sendData(byte[] data) {
        // Before a group forms, or after stop, there is no link and the data is dropped without
        // notice.
        if (this.networkService != null) {
            this.networkService.write(data);
        }
    }

    void stop() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example when stop runs twice or without start; that case is ignored.
            this.context.unregisterReceiver(this.receiver);
        } catch (IllegalArgumentException e) {

        }
        // Group removal is asynchronous; the network connection is closed and dropped once it
        // ends, whether or not the group was removed.
        this.manager.removeGroup(this.channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onFailure(int reason) {
                onSuccess();
            }

            @Override
            public void onSuccess() {
                if (WifiP2pService.this.networkService != null) {
                    WifiP2pService.this.networkService.close();
                    WifiP2pService.this.networkService = null;
                }
            }
        });
        if (this.executor != null) {
            // shutdownNow interrupts a running handshake. The loop then polls every 100 ms until
            // the thread ends, and an interrupt of the caller ends the wait early.
            this.executor.shutdownNow();
            try {
                while (!this.executor.awaitTermination(100, TimeUnit.MILLISECONDS)) ;
            } catch (InterruptedException e) {

            }
            this.executor = null;
        }
    }

    @Override
    public void onConnectionInfoAvailable(final WifiP2pInfo wifiP2pInfo) {
        // Runs only once a group exists. It opens the socket to the group owner at the port given
        // to start, then runs the printer handshake with a bounded wait. A failure puts the same
        // status event on the queue as a failed connect.
        if (wifiP2pInfo.groupFormed) {
            // A connected-state broadcast can come more than once: the link and handshake of the
            // one before are closed first.
            if (this.networkService != null) {
                this.networkService.close();
            }
            if (this.executor != null) {
                this.executor.shutdownNow();
            }
            try {
                // A fresh NetworkService is made for each formed group and is given the shared
                // data queue.
                this.networkService = new NetworkService(this.service, this.dataQueue);
                // Uses the group owner's host address as the server address; a failed connect
                // throws IOException, which is caught below.
                this.networkService.connect(wifiP2pInfo.groupOwnerAddress.getHostAddress(), this.port);
                Callable callable = new Callable() {
                    // The cast to POSPrinterBaseService fails with a RuntimeException if the
                    // service is of another kind, and that exception is reported like a handshake
                    // failure.
                    public Void run() throws ProtocolException {
                        ((POSPrinterBaseService) WifiP2pService.this.service).handshake();
                        return null;
                    }

                    @Override
                    public Object call() throws ProtocolException {
                        try {
                            return run();
                        } catch (ProtocolException | RuntimeException e) {
                            // offer does not block, so the event is lost if a bounded queue is
                            // full. Rethrowing makes the Future fail, which arrives below as
                            // ExecutionException, so that catch does not queue the event again.
                            WifiP2pService.this.eventQueue.offer(new StatusEvent(WifiP2pService.this.service, 2004));
                            throw e;
                        }
                    }
                };
                this.executor = Executors.newSingleThreadExecutor();
                // The wait runs on the main looper's thread, since the channel was set up with it.
                // With a timeout of zero or less it does not wait: the handshake runs on, without
                // limit, and reports its own failure.
                if (this.timeoutMillis > 0) {
                    // get blocks until the handshake ends or the timeout passes; for example, with
                    // 5000 ms, a handshake still running after five seconds gives a
                    // TimeoutException and one status event.
                    this.executor.submit(callable).get(this.timeoutMillis, TimeUnit.MILLISECONDS);
                } else {
                    this.executor.submit(callable);
                }
            } catch (InterruptedException e) {
                // Covers an interrupt of the waiting thread during get.
                this.eventQueue.offer(new StatusEvent(this.service, 2004));
            } catch (ExecutionException e) {
                // reported by the handshake
            } catch (IOException e) {
                this.eventQueue.offer(new StatusEvent(this.service, 2004));
            } catch (TimeoutException e) {
                this.eventQueue.offer(new StatusEvent(this.service, 2004));
            } finally {
                // Clearing the flag lets later peer-change broadcasts request peers again; it is
                // cleared once a group has formed, whatever the outcome, or when the connect fails.
                connecting.set(false);
            }
        }
    }


    public WifiP2pService(Context context, CommonService service, BlockingQueue<byte[]> dataQueue, BlockingQueue<Event> eventQueue) {
        this.manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // The channel is bound to the main looper with no channel listener, so the manager's
        // callbacks to this object run on the main thread.
        this.channel = this.manager.initialize(context, context.getMainLooper(), null);
        this.context = context;
        this.service = service;
        this.dataQueue = dataQueue;
        this.eventQueue = eventQueue;
    }


    private static final String TAG = "WifiP2pService";
    /**
     * Replaced as a whole by each peer list and cleared on a disconnected-state broadcast.
     */
    private final List<WifiP2pDevice> peers = new ArrayList<>();
    private WifiP2pDevice thisDevice;
    /**
     * Set when a connect to the target is requested; while it is set, peers-changed broadcasts do
     * not request peers.
     */
    private final AtomicBoolean connecting = new AtomicBoolean();


    private final Context context;
    private final WifiP2pManager manager;
    private final WifiP2pManager.Channel channel;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);

            } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // Skipping requestPeers while connecting keeps onPeersAvailable from issuing a
                // second connect to the same target.
                if (WifiP2pService.this.manager != null && !WifiP2pService.this.connecting.get()) {
                    WifiP2pService.this.manager.requestPeers(WifiP2pService.this.channel, WifiP2pService.this);
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                if (WifiP2pService.this.manager != null) {
                    // Only a connected state asks for connection info; any other state drops the
                    // peer list.
                    if (((NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO)).isConnected()) {
                        WifiP2pService.this.manager.requestConnectionInfo(WifiP2pService.this.channel, WifiP2pService.this);
                    } else {
                        WifiP2pService.this.peers.clear();
                    }
                }
            } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                WifiP2pService.this.thisDevice = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            }
        }
    };
    private final CommonService service;
    private final BlockingQueue<byte[]> dataQueue;
    private final BlockingQueue<Event> eventQueue;
    /**
     * Compared with each peer's deviceAddress by equals, so a null target matches no peer and no
     * connect is made.
     */
    private String targetAddress;

    private ExecutorService executor;
    private int port = 0;
    /**
     * With the default of zero, onConnectionInfoAvailable does not wait for the handshake.
     */
    private int timeoutMillis = 0;
    private NetworkService networkService;

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        // The old list is always replaced, even when the new one is empty or holds no match.
        this.peers.clear();
        this.peers.addAll(peers.getDeviceList());
        if (this.peers.size() != 0) {
            Iterator it = this.peers.iterator();
            while (it.hasNext()) {
                // For example, with target "aa" and peers "bb" and "aa", the loop skips "bb" and
                // connects to "aa".
                if (((WifiP2pDevice) it.next()).deviceAddress.equals(this.targetAddress)) {
                    this.connecting.set(true);
                    WifiP2pConfig wifiP2pConfig = new WifiP2pConfig();
                    wifiP2pConfig.deviceAddress = this.targetAddress;
                    // Asks for WPS keypad setup for the connection.
                    wifiP2pConfig.wps.setup = WpsInfo.KEYPAD;
                    this.manager.connect(this.channel, wifiP2pConfig, new WifiP2pManager.ActionListener() {
                        @Override
                        public void onFailure(int reason) {
                            // A failed connect lets the next peer-change broadcast try again.
                            WifiP2pService.this.connecting.set(false);
                            try {
                                WifiP2pService.this.eventQueue.put(new StatusEvent(WifiP2pService.this.service, 2004));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess() {

                        }
                    });
                    // Stops at the first match, so each peer list leads to at most one connect
                    // request.
                    return;
                }
            }
        }
    }
}
