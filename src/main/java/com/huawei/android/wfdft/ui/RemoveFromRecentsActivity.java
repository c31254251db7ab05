/*
 * An Activity that finishes itself as soon as it is created, logging its creation and destruction
 * at level 2.
 */
package com.huawei.android.wfdft.ui;

import android.app.Activity;
import android.os.Bundle;

import com.huawei.android.wfdft.common.WiFiDirectFTUtils;

public class RemoveFromRecentsActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WiFiDirectFTUtils.log("RemoveFromRecentsActivity  onCreate", 2);
        finish();
    }
    @Override
    protected void onDestroy() {
       super.onDestroy();
       WiFiDirectFTUtils.log("RemoveFromRecentsActivity  onDestroy", 2);
    }
    
}
