/*
 * An AsyncTask that fetches one page for a PaginateListView. The constructor copies the view's
 * adapter, data list, page count and settings. doInBackground calls condition.getData off the UI
 * thread. onPostExecute appends the page to the shared list, gives it to the adapter, and writes
 * the current page, page info, loading flag and completeness back to the view. The loading flag
 * set in onPreExecute stops the view from starting another load.
 */
package com.huawei.android.wfdft.ui;

import android.content.Context;
import android.os.AsyncTask;

import com.huawei.android.wfdft.common.TransferFile;

import java.util.ArrayList;

public class PaginateTask extends
        AsyncTask<PaginateCondition, Exception, PaginateContainer> {
    private Context context = null;
    private PaginateListView listView = null;
    private WiFiDirectTransferAdapter adapter = null;
    private int reqPage = 1;
    private ArrayList<TransferFile> loadedData = new ArrayList<TransferFile>();
    private int totalPageCount = Integer.MIN_VALUE;
    private int startPage = 1;
    private int endPage = Integer.MAX_VALUE;
    private boolean autoRetry = false;
    private int lastPage = Integer.MIN_VALUE;

    public PaginateTask(Context context, PaginateListView listView) {
        this.context = context;
        this.listView = listView;
        this.adapter = this.listView.getPaginateAdapter();
        // This is the view's own list, so addAll in setResponseData appends to it in place.
        this.loadedData = this.listView.getAllDataList();
        this.totalPageCount = this.listView.getTotalPageCount();
        this.autoRetry = this.listView.isAutoRetry();
        this.startPage = this.listView.getStartPage();
        this.endPage = this.listView.getEndPage();
    }

    @Override
    protected void onPreExecute() {
        listView.setLoading(true);
        lastPage = getLastPage();
    }

    @Override
    protected void onProgressUpdate(Exception... e) {
        super.onProgressUpdate(e);
        if (e != null && e.length > 0) {
            // load failure
            e[0].printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(PaginateContainer result) {
        // With autoRetry, loading is cleared before the result is checked, so a failed or empty
        // load lets onScroll request again. Without it, loading is cleared only after a page is
        // stored.
        if (autoRetry)
            listView.setLoading(false); // enable retry to load
        
        if (result != null) {
            // The page count is refreshed from the result before lastPage is worked out.
            totalPageCount = result.totalPageCount;
        }
        // calculate the last page
        lastPage = getLastPage();

        // A cancelled task or missing data leaves all view state unchanged.
        if (isCancelled() || result == null || result.responseData == null
                || result.responseData.size() < 0) {
        } else {
            // it is the first loading page
            if (reqPage == startPage) {
                // Only the start page attaches the adapter to the list; later pages just notify
                // it.
                setResponseData(result);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // notify to update adapter
                setResponseData(result);
                adapter.notifyDataSetChanged();
            }

            listView.setPageInfo(result);
            listView.setCurrentPage(reqPage);
            // reset next page loading unless error retry 
            if (autoRetry == false)
                listView.setLoading(false);
            
            // lastPage is min(endPage, totalPageCount), e.g. with no end limit and 4 pages in
            // total, a request for page 4 marks all data loaded.
            if (reqPage >= lastPage) {  
                // Load to end page
                listView.setLoadedWholeData(true);
            } else { 
                // load to next page
                listView.setLoadedWholeData(false);
            }
        }
    }
    
    /**
     * Calculate the last page
     * @return the last page to load
     */
    private int getLastPage() {
        // calculate the last page
        int lastPage = Math.min(endPage, totalPageCount);
        return lastPage;
    }

    private void setResponseData(PaginateContainer result) {
        loadedData.addAll(result.responseData);
        listView.setAllDataList(loadedData);
        adapter.setData(loadedData);
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected PaginateContainer doInBackground(PaginateCondition... params) {

        PaginateContainer container = null;
        if (params.length != 1) {
            // do nothing
        } else {
            PaginateCondition condition = params[0];
            // Recorded here so onPostExecute knows which page the result belongs to.
            reqPage = condition.getReqPage();

            if (isCancelled()) {
            } else {
                try {
                    container = condition.getData(this.context);

                } catch (Exception e) {
                    // Sends the exception to onProgressUpdate on the UI thread; container stays
                    // null.
                    publishProgress(e);
                    e.printStackTrace();
                }
            }
        }
        return container;
    }
}
