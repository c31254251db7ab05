// Stand-in for the vendor SDK's NoExtAPIException: thrown where a vendor API is absent.
package com.huawei.android.util;

public class NoExtAPIException extends RuntimeException {
}
