// Stand-in for the Wi-Fi P2P radio: a Robolectric shadow of WifiP2pManager whose peers are the other phones on this machine.
package com.huawei.android.wfdft.host;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The radio of this phone. Each phone announces itself (settings phone.name and phone.mac) as the
 * file MAC.phone in the folder p2p.registry (default p2p-registry in the temporary folder), which
 * the phones of one run share. discoverPeers reports the other announced phones. connect leaves an
 * invitation (PEER.invite); the invited phone's radio takes it and writes the group on both sides
 * (MAC.group holds the peer's MAC and who owns the group); removeGroup, or the peer's end, ends
 * it on both. A thread of each phone watches its files and sends the broadcasts Android sends:
 * P2P state, this device, peers, discovery, and the connection with its NetworkInfo and
 * WifiP2pInfo (group owner address 127.0.0.1, this machine).
 */
@Implements(WifiP2pManager.class)
public class ShadowWifiP2pManager extends org.robolectric.shadows.ShadowWifiP2pManager {
    private static final long POLL_MS = 100;

    private static Thread watcher;
    private static volatile boolean discovering;
    private static String groupPeer;
    private static String peerListing = "";

    /** The folder the phones of this run share. */
    public static File registry() {
        File folder = new File(System.getProperty("p2p.registry",
                new File(System.getProperty("java.io.tmpdir"), "p2p-registry").getPath()));
        folder.mkdirs();
        return folder;
    }

    /** This phone as P2P reports it. */
    public static WifiP2pDevice thisDevice() {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceName = System.getProperty("phone.name", "Phone");
        device.deviceAddress = System.getProperty("phone.mac", "02:00:00:00:00:01");
        device.primaryDeviceType = "10-0050F204-5";
        device.status = groupPeer != null ? WifiP2pDevice.CONNECTED : WifiP2pDevice.AVAILABLE;
        return device;
    }

    /**
     * Switches the radio on: announces this phone, sends the state and this-device broadcasts, and
     * starts watching the registry.
     */
    public static synchronized void switchOn() {
        WifiP2pDevice me = thisDevice();
        write(file(me.deviceAddress, ".phone"), me.deviceName);
        file(me.deviceAddress, ".phone").deleteOnExit();
        file(me.deviceAddress, ".group").deleteOnExit();
        send(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        send(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, me));
        if (watcher == null) {
            watcher = new Thread(ShadowWifiP2pManager::watch, "p2p-radio");
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    @Resetter
    public static synchronized void reset() {
        org.robolectric.shadows.ShadowWifiP2pManager.reset();
        if (watcher != null) {
            watcher.interrupt();
            watcher = null;
        }
        discovering = false;
        groupPeer = null;
        peerListing = "";
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        discovering = true;
        send(new Intent(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED));
        peerListing = "";
        answer(listener, true);
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        discovering = false;
        send(new Intent(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STOPPED));
        answer(listener, true);
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        // Every announced phone is listed whether or not discovery has run, where Android reports
        // only peers that discovery has found.
        WifiP2pDeviceList peers = peers();
        if (listener != null) {
            main().post(() -> listener.onPeersAvailable(peers));
        }
    }

    /** Invites the peer; its radio forms the group. */
    @Implementation
    @Override
    protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
        boolean known = config != null && file(config.deviceAddress, ".phone").exists();
        if (known) {
            // config.groupOwnerIntent and the WPS setup are ignored: the invited phone's radio
            // always makes itself owner (see watch), where Android negotiates the owner from both
            // sides' intents.
            write(file(config.deviceAddress, ".invite"), thisDevice().deviceAddress);
            sendPeers();
        }
        answer(listener, known);
    }

    /** Withdraws an invitation the peer has not taken yet. */
    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        boolean withdrawn = false;
        for (File invite : invites()) {
            if (thisDevice().deviceAddress.equals(read(invite))) {
                withdrawn |= invite.delete();
            }
        }
        sendPeers();
        answer(listener, withdrawn);
    }

    /** Ends the group on both phones. */
    @Implementation
    @Override
    protected void removeGroup(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        String[] group = group(thisDevice().deviceAddress);
        if (group != null) {
            file(group[0], ".group").delete();
            file(thisDevice().deviceAddress, ".group").delete();
        }
        answer(listener, group != null);
    }

    @Implementation
    @Override
    protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
        WifiP2pInfo info = info(group(thisDevice().deviceAddress));
        main().post(() -> listener.onConnectionInfoAvailable(info));
    }

    @Implementation
    @Override
    protected void requestGroupInfo(WifiP2pManager.Channel channel, WifiP2pManager.GroupInfoListener listener) {
        String[] group = group(thisDevice().deviceAddress);
        WifiP2pGroup info = null;
        if (group != null) {
            info = new WifiP2pGroup();
            WifiP2pDevice peer = device(group[0], WifiP2pDevice.CONNECTED);
            boolean owner = "owner".equals(group[1]);
            info.setIsGroupOwner(owner);
            info.setOwner(owner ? thisDevice() : peer);
            info.addClient(owner ? peer : thisDevice());
            // Each side names the network after its own device here, where Android's network name
            // is the owner's group SSID (DIRECT-, two random characters, then the name) and is the
            // same on both phones.
            info.setNetworkName("DIRECT-" + thisDevice().deviceName);
        }
        WifiP2pGroup answer = info;
        main().post(() -> listener.onGroupInfoAvailable(answer));
    }

    /** Every POLL_MS: takes invitations, reports group and peer changes. */
    private static void watch() {
        while (!Thread.currentThread().isInterrupted()) {
            String me = thisDevice().deviceAddress;
            File invite = file(me, ".invite");
            String from = read(invite);
            // An invitation is taken without asking, where Android shows the invited phone's user
            // a prompt to accept it.
            if (from != null && invite.delete() && file(from, ".phone").exists()) {
                write(file(from, ".group"), me + "\nclient");
                write(file(me, ".group"), from + "\nowner");
            }
            String[] group = group(me);
            if (group != null && !file(group[0], ".phone").exists()) {
                // the peer has gone: its group ends
                file(me, ".group").delete();
                group = null;
            }
            String peer = group == null ? null : group[0];
            if (!Objects.equals(peer, groupPeer)) {
                groupPeer = peer;
                discovering = discovering && peer == null;
                sendConnection(group);
                send(new Intent(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
                        .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE, thisDevice()));
                sendPeers();
            } else if (discovering && !listing().equals(peerListing)) {
                sendPeers();
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void sendConnection(String[] group) {
        NetworkInfo network = ShadowNetworkInfo.newInstance(
                group != null ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI_P2P, 0, true,
                group != null ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        send(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)
                .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info(group)));
    }

    private static WifiP2pInfo info(String[] group) {
        WifiP2pInfo info = new WifiP2pInfo();
        if (group != null) {
            info.groupFormed = true;
            info.isGroupOwner = "owner".equals(group[1]);
            info.groupOwnerAddress = InetAddress.getLoopbackAddress();
        }
        return info;
    }

    private static synchronized void sendPeers() {
        peerListing = listing();
        send(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, peers()));
    }

    /** The other announced phones, with their status as seen from here. */
    private static WifiP2pDeviceList peers() {
        String me = thisDevice().deviceAddress;
        String[] group = group(me);
        ArrayList<WifiP2pDevice> devices = new ArrayList<>();
        File[] files = registry().listFiles((dir, name) -> name.endsWith(".phone"));
        for (File file : files == null ? new File[0] : files) {
            String mac = file.getName().replace(".phone", "").replace('-', ':');
            if (mac.equals(me)) {
                continue;
            }
            int status = WifiP2pDevice.AVAILABLE;
            if (group != null && group[0].equals(mac)) {
                status = WifiP2pDevice.CONNECTED;
            } else if (me.equals(read(file(mac, ".invite")))) {
                status = WifiP2pDevice.INVITED;
            }
            devices.add(device(mac, status));
        }
        return new WifiP2pDeviceList(devices);
    }

    private static String listing() {
        StringBuilder listing = new StringBuilder();
        for (WifiP2pDevice device : peers().getDeviceList()) {
            listing.append(device.deviceAddress).append(device.deviceName).append(device.status).append(';');
        }
        return listing.toString();
    }

    private static WifiP2pDevice device(String mac, int status) {
        WifiP2pDevice device = new WifiP2pDevice();
        device.deviceAddress = mac;
        device.deviceName = String.valueOf(read(file(mac, ".phone")));
        device.primaryDeviceType = "10-0050F204-5";
        device.status = status;
        return device;
    }

    private static List<File> invites() {
        File[] files = registry().listFiles((dir, name) -> name.endsWith(".invite"));
        return files == null ? new ArrayList<>() : List.of(files);
    }

    /** The peer's MAC and "owner" or "client", or null outside a group. */
    private static String[] group(String mac) {
        String text = read(file(mac, ".group"));
        return text == null ? null : text.split("\n");
    }

    private static File file(String mac, String suffix) {
        return new File(registry(), mac.replace(':', '-') + suffix);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    private static void write(File file, String text) {
        File part = new File(file.getPath() + ".part");
        try {
            Files.write(part.toPath(), text.getBytes(StandardCharsets.UTF_8));
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            part.delete();
        }
    }

    private static Handler main() {
        // Listener callbacks always run on the main looper here, whatever Looper the Channel was
        // initialized with, and the channel argument is ignored throughout; Android delivers them
        // on the channel's looper.
        return new Handler(Looper.getMainLooper());
    }

    /** As the system: the broadcast goes out on the main thread; state broadcasts are sticky. */
    private static void send(Intent intent) {
        if (Thread.currentThread().isInterrupted()) {
            return; // the radio thread of an earlier test, which reset() stopped
        }
        Context context = RuntimeEnvironment.getApplication();
        boolean sticky = !WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(intent.getAction());
        main().post(() -> {
            if (sticky) {
                context.sendStickyBroadcast(intent);
            } else {
                context.sendBroadcast(intent);
            }
        });
    }

    private static void answer(WifiP2pManager.ActionListener listener, boolean success) {
        if (listener != null) {
            main().post(() -> {
                if (success) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(WifiP2pManager.ERROR);
                }
            });
        }
    }
}
