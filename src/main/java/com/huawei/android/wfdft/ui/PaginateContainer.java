/*
 * Result of getData: one page of transfer files plus the overall totals.
 */
package com.huawei.android.wfdft.ui;

import com.huawei.android.wfdft.common.TransferFile;

import java.util.ArrayList;

public class PaginateContainer {
    public ArrayList<TransferFile> responseData = new ArrayList<TransferFile>();
    /**
     * Integer.MIN_VALUE remains while a total has not been assigned.
     */
    public int totalPageCount = Integer.MIN_VALUE;
    public int totalCount = Integer.MIN_VALUE;
}
