/*
 * Shows the local Wi-Fi P2P device in a preference row, with its name and an icon chosen from the
 * device's primary type. onBindView caches the row's name and icon views and fills in the name
 * from the WifiP2pDevice, or from DeviceInfo when there is none. It then calls refreshIcon, which
 * maps the type to a drawable through getDeviceIconResource, except that an iconMode of
 * Integer.MAX_VALUE forces the unknown icon.
 */
package com.huawei.android.wfdft.ui;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.wfdft.R;

import unnamed.DeviceInfo;
import unnamed.HwWifiDirectLog;

/**
 * 自定义显示本机设备的普通设置项<br>
 */
public class MyDevicePreference extends Preference {
    private static final String TAG = "MyDevicePreference";

    public TextView deviceNameView;

    public ImageView deviceIcon;

    public WifiP2pDevice wifiP2pDevice;

    /**
     * Only Integer.MAX_VALUE changes the icon choice. The one-argument constructor leaves this at
     * 0 and the two-argument one sets 60, and both of those use type-based icons.
     */
    public int iconMode;

    /**
     * 构造函数，在WifiP2PDevice为null时使用<br>
     * @param context 上下文
     */
    public MyDevicePreference(Context context) {
        super(context);
        // 指定显示当前设置项所使用的布局资源
        setLayoutResource(R.layout.wifi_direct_my_device);
    }

    /**
     * 构造函数<br>
     * @param context 上下文
     * @param p2pDevice WifiP2pDevice 当前的设备
     */
    public MyDevicePreference(Context context, WifiP2pDevice p2pDevice) {
        super(context);
        wifiP2pDevice = p2pDevice;
        // 指定显示当前设置项所使用的布局资源
        setLayoutResource(R.layout.wifi_direct_my_device);
        this.iconMode = 60;
    }

    public final int getDeviceIconResource() {
        int index;
        if (iconMode == Integer.MAX_VALUE) {
            // PMMC UI
            return R.drawable.ic_list_unknown;
        } else {
            // The category is the text before the first hyphen of primaryDeviceType. With no
            // device or no type it defaults to "10", which maps to the phone icon.
            String[] types = {""};
            if ((wifiP2pDevice != null) && (wifiP2pDevice.primaryDeviceType != null)) {
                // A type starting "7-" gives the field "7", index 6 and the display icon. A type
                // with no hyphen is kept whole.
                types = wifiP2pDevice.primaryDeviceType.split("-");
            } else {
                types[0] = "10";
            }
            String deviceType = types[0];
            // The mapping has two steps: the category string becomes an index one below its
            // number, and the index then picks the drawable. An unlisted category gives -1 and the
            // unknown icon.
            switch (deviceType) {
                case "10":
                    index = 9;
                    break;
                case "1":
                    index = 0;
                    break;
                case "5":
                    index = 4;
                    break;
                case "3":
                    index = 2;
                    break;
                case "2":
                    index = 1;
                    break;
                case "4":
                    index = 3;
                    break;
                case "6":
                    index = 5;
                    break;
                case "7":
                    index = 6;
                    break;
                case "8":
                    index = 7;
                    break;
                case "9":
                    index = 8;
                    break;
                case "11":
                    index = 10;
                    break;
                default:
                    index = -1;
                    break;
            }

            switch (index) {
                // 笔记本电脑
                case 0:
                    return R.drawable.ic_connection_laptop;
                // 输入设备
                case 1:
                    return R.drawable.ic_list_input;
                // 打印机
                case 2:
                    return R.drawable.ic_list_printer;
                // 相机设备
                case 3:
                    return R.drawable.ic_list_camera;
                // U盘和硬盘
                case 4:
                    return R.drawable.ic_list_storage;
                // 路由器
                case 5:
                    return R.drawable.ic_list_network;
                // 显示器
                case 6:
                    return R.drawable.ic_list_display;
                // 电子阅读器，游戏外设
                case 7:
                    return R.drawable.ic_list_multimedia;
                // 游戏机
                case 8:
                    return R.drawable.ic_list_psp;
                // 手机
                case 9:
                    return R.drawable.ic_list_mobile;
                // 音频设备，配件
                case 10:
                    return R.drawable.ic_list_audio;
                default:
                    return R.drawable.ic_list_unknown;
            }
        }
    }

    public final void refreshIcon() {
        HwWifiDirectLog.logInfo(TAG, "refresh()");
        // deviceIcon is set only in onBindView, so a call before the row is bound just logs and
        // returns.
        if (null == deviceIcon) {
            HwWifiDirectLog.logError(TAG, "refresh mDeviceIcon is null.");
            return;
        }
        int deviceIconResource = getDeviceIconResource();
        // 更新icon
        deviceIcon.setImageResource(deviceIconResource);
    }

    @Override
    public void onBindView(View view) {
        if (null == view) {
            HwWifiDirectLog.logError(TAG, "onBindView view is null");
            return;
        }
        deviceNameView = (TextView) view.findViewById(R.id.my_device);
        deviceIcon = (ImageView) view.findViewById(R.id.my_device_icon);
        CharSequence name;
        // An empty device name falls back to the device's MAC address. With no device at all, the
        // local name comes from DeviceInfo.
        if (null != wifiP2pDevice) {
            if (TextUtils.isEmpty(wifiP2pDevice.deviceName)) {
                name = wifiP2pDevice.deviceAddress;
            } else {
                name = wifiP2pDevice.deviceName;
            }
        } else {
            name = DeviceInfo.getDeviceName();
        }

        deviceNameView.setText(name);
        if (iconMode == Integer.MAX_VALUE) {
            // In this mode the image is cleared first, and refreshIcon then sets the unknown icon.
            deviceIcon.setImageDrawable(null);
        }
        refreshIcon();
        super.onBindView(view);
    }
}
