/*
 * Abstract paging request: subclasses implement getData to load one page of results using the
 * requested page and per-page item count.
 */
package com.huawei.android.wfdft.ui;

import android.content.Context;

public abstract class PaginateCondition {
    /**
     * Stays -1 until setReqPage is called.
     */
    private int reqPage = -1;
    private int pageItemCount = 10;

    public abstract PaginateContainer getData(Context context) throws Exception;

    public void setPageItemCount(int pageCount) {
        this.pageItemCount = pageCount;
    }

    public int getReqPage() {
        return reqPage;
    }

    public void setReqPage(int page) {
        this.reqPage = page;
    }
}
