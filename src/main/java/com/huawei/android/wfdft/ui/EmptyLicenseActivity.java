/*
 * Declares an activity that adds nothing to Activity's default behavior.
 */
package com.huawei.android.wfdft.ui;

import android.app.Activity;

public class EmptyLicenseActivity extends Activity {
}
