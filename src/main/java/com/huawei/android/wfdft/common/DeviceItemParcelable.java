package com.huawei.android.wfdft.common;

import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Parcel;
import android.os.Parcelable;

import org.cybergarage.upnp.Device;

/**
 * A peer as the device list and the sending side know it: its IP address, name, UDN, device type
 * and whether it takes import requests. It is built from a UPnP device found by the control
 * point, or from a P2P peer and its UDN key. The one-letter accessors are the names the service
 * uses for the same fields.
 */
public class DeviceItemParcelable implements Parcelable {
    public static final Parcelable.Creator<DeviceItemParcelable> CREATOR =
            new Parcelable.Creator<DeviceItemParcelable>() {
                @Override
                public DeviceItemParcelable createFromParcel(Parcel in) {
                    return new DeviceItemParcelable(in);
                }

                @Override
                public DeviceItemParcelable[] newArray(int size) {
                    return new DeviceItemParcelable[size];
                }
            };

    private String deviceIp;
    private String friendlyName;
    private String udn;
    private String deviceType;
    private boolean valid;

    /**
     * A null device gives an item with every field empty. The IP is the host of the device's
     * description URL; a peer that answers CheckDevice is of the current version, which also takes
     * import requests. Its P2P device type is not known here.
     */
    public DeviceItemParcelable(Device device) {
        if (device == null) {
            return;
        }
        String location = device.getLocation();
        deviceIp = location == null ? null : Uri.parse(location).getHost();
        friendlyName = device.getFriendlyName();
        udn = device.getUDN();
        valid = device.getAction("CheckDevice") != null;
    }

    /**
     * A P2P peer keyed by the UDN its file-transfer device will have. It has no IP address yet.
     */
    public DeviceItemParcelable(WifiP2pDevice device, String key) {
        friendlyName = device.deviceName;
        udn = key;
        deviceType = device.primaryDeviceType;
    }

    private DeviceItemParcelable(Parcel in) {
        deviceIp = in.readString();
        friendlyName = in.readString();
        udn = in.readString();
        deviceType = in.readString();
        valid = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(deviceIp);
        out.writeString(friendlyName);
        out.writeString(udn);
        out.writeString(deviceType);
        out.writeInt(valid ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getDeviceName() {
        return friendlyName;
    }

    public String getUdn() {
        return udn;
    }

    public String getDeviceId() {
        return udn;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Whether the peer takes import requests.
     */
    public boolean isValid() {
        return valid;
    }
}
