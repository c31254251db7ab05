/*
 * Groups device preferences under a header with a scanning indicator. When the category holds no
 * real entries, it shows a placeholder row keyed "no_device_found" whose title says scanning or
 * gives an error. On each bind, onBindView decides whether to add or remove that placeholder, and
 * setScanning causes a rebind through notifyChanged.
 */
package com.huawei.android.wfdft.ui;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.wfdft.R;

import unnamed.DeviceInfo;
import unnamed.HwWifiDirectLog;

/**
 * 带扫描进度显示的首选项组<br>
 */
public class ProgressCategory extends PreferenceCategory {

    public Context context = null;

    public boolean scanning = false;

    /**
     * Tracks whether the placeholder was added, so onBindView removes it only once real entries
     * appear.
     */
    public boolean noDevicePreferenceAdded;

    public Preference noDevicePreference;

    public int errorTitleRes;

    /**
     * 构造函数 带属性
     * @param context 上下文
     * @param attrs AttributeSet
     */
    public ProgressCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setLayoutResource(R.layout.preference_progress_category);
    }

    public final void addNoDevicePreference() {
        if (findPreference("no_device_found") != null) {
            return;
        }
        // The placeholder is built once and its title is fixed then. A later change to scanning or
        // errorTitleRes does not retitle an existing placeholder.
        if (noDevicePreference == null) {
            noDevicePreference = new Preference(context);
            noDevicePreference.setKey("no_device_found");
            noDevicePreference.setLayoutResource(R.layout.preference_empty_list);
            if (scanning) {
                noDevicePreference.setTitle(R.string.progress_scanning);
            } else {
                // A zero or negative resource id leaves the title unset and only logs.
                if (errorTitleRes > 0) {
                    noDevicePreference.setTitle(errorTitleRes);
                } else {
                    HwWifiDirectLog.logError("PreferenceCategory", "search error");
                }
            }
            noDevicePreference.setSelectable(false);
        }
        try {
            addPreference(noDevicePreference);
        } catch (SecurityException securityException) {
            HwWifiDirectLog.logError("PreferenceCategory", "addPreference failed");
        } catch (Exception exception) {
            HwWifiDirectLog.logError("PreferenceCategory", "registerReceivingInfoCallback failed");
        }
        // Set to true even when addPreference threw.
        noDevicePreferenceAdded = true;
    }

    /**
     * 设置错误信息
     * @param resource 错误信息的资源索引
     */
    public void setErrorTitleRes(int resource) {
        errorTitleRes = resource;
    }

    /**
     * 设置是否扫描
     * @param scanning 是否正在扫描
     */
    public void setScanning(boolean scanning) {
        this.scanning = scanning;
        notifyChanged();
    }

    @Override
    public void onBindView(View view) {
        if (null == view) {
            return;
        }
        super.onBindView(view);

        View animView = view.findViewById(R.id.scanning_progress);
        animView.setVisibility(scanning ? View.VISIBLE : View.INVISIBLE);
        // True when the category is empty or holds only the placeholder; any other entry means
        // devices are listed, and the placeholder is removed.
        boolean removeNoDeviceFound = getPreferenceCount() == 0 || (getPreferenceCount() == 1 && getPreference(0) == noDevicePreference);

        if (!removeNoDeviceFound) {
            if (noDevicePreferenceAdded) {
                removePreference(noDevicePreference);
                noDevicePreferenceAdded = false;
            }
        } else if (DeviceInfo.isWifiP2pEnabled()) {
            addNoDevicePreference();
        } else {
            HwWifiDirectLog.logError("PreferenceCategory", "WiFiDirectFtNetwork bind view failed");
        }
    }
}
