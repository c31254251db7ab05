/*
 * A ListView that loads its rows page by page through a PaginateTask, driven by its own scroll
 * callbacks. start() clears all paging state and requests startPage at once. After that, onScroll
 * requests mCurrentPage + 1 whenever fewer than mCacheCount loaded rows remain below the last
 * visible one and no load is flagged as running. The task writes results back through setPageInfo,
 * setCurrentPage, setAllDataList, setLoading and setLoadedWholeData, so these fields are shared
 * between the view and the running task. setPaginateCondition and setPaginateAdapter must be
 * called before start(), or loadPage throws.
 */
package com.huawei.android.wfdft.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.TransferFile;

import java.util.ArrayList;

public class PaginateListView extends ListView implements AbsListView.OnScrollListener {
    private boolean isInitComplete = false;
    /** load the next page once fewer than this many items remain below the visible ones */
    private int mCacheCount = 50;
    /** the number of data in each page */
    private int pageItemCount = 50;
    /** initialize the page id that the list view should start and stop loading */
    private int startPage = 1;
    /** the page id to stop loading at; Integer.MAX_VALUE means no limit */
    private int endPage = Integer.MAX_VALUE;
    /** set the load page operation enable error retry */
    private boolean autoRetry = false;
    protected Context mContext = null; // the context that hosts this list view
    /** parse the total page number */
    private int mTotalPageCount = Integer.MIN_VALUE;
    /** parse the total count */
    private int mTotalCount = Integer.MIN_VALUE;
    /** current page num */
    private int mCurrentPage = 0;
    /** the data of each page is storage,query from top page */
    private ArrayList<TransferFile> mAllDataList = new ArrayList<TransferFile>();
    private boolean loading = false; // track if last page is loading
    private boolean scrolling = true; // track if listview is scrolling
    /**
     * Set only by start() and cleared by reset(); onScroll requests no page while it is false.
     */
    private boolean isStart = false;
    private boolean isLoadedWholeData = false; // track if all data of listview is load.
    private WiFiDirectTransferAdapter paginateAdapter = null;
    private PaginateTask paginateTask = null; // task loading the current page
    private PaginateCondition mPaginateCondition = null;
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount = 0;
    private int mTotalItemCount = 0;
    private int mLastVisibleItemCount = 0;

    
    public PaginateListView(Context context) {
        super(context);
        initPaginateListView(context);
    }

    public PaginateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAttribute(context, attrs);
        initPaginateListView(context);
    }

    public PaginateListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttribute(context, attrs);
        initPaginateListView(context);
    }

    private void initPaginateListView(Context context) {
        // onScroll returns early while this is false.
        isInitComplete = false;
        mContext = context;
        setOnScrollListener(this);        
        isInitComplete = true;
    }

    private void setAttribute(Context ctx, AttributeSet attrs) {
        // Attributes are read by index 0 to 4 from the PaginateListView styleable, so their order
        // there must match. Only the XML constructors call this; the one-argument constructor
        // keeps the field defaults.
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs,R.styleable.PaginateListView);
        mCacheCount = typedArray.getInt(0,50);// set default attribute
        pageItemCount = typedArray.getInt(1, 50);
        startPage = typedArray.getInt(2, 1);
        // A start page below 1 becomes 1, and an end page below 1 means no limit, e.g. endPage 0
        // becomes Integer.MAX_VALUE.
        startPage = startPage < 1 ? 1 : startPage;
        endPage = typedArray.getInt(3, Integer.MAX_VALUE);
        endPage = endPage < 1 ? Integer.MAX_VALUE : endPage;
        autoRetry = typedArray.getBoolean(4, false);
        // Runs after clamping, so start 5 and end 3 become the range 3 to 5.
        swap();
        typedArray.recycle();
    }
    
    /**
     * Swap start and end page in case they are in the wrong order
     */
    private void swap(){
        if (startPage > endPage) {
            int temp = endPage;
            endPage = startPage;
            startPage = temp;
        }
    }
    
    public void setPaginateCondition(PaginateCondition paginateCondition) {
        mPaginateCondition = paginateCondition;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Positions are stored before the init check so onScrollStateChanged always sees the
        // latest values.
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        mTotalItemCount = totalItemCount;
        // Index of the last visible row, e.g. first 10 and count 5 give 14.
        mLastVisibleItemCount = firstVisibleItem + visibleItemCount -1;
        if (!isInitComplete) {
            return;
        }

        // Until the task reports a page count, mTotalPageCount is Integer.MIN_VALUE, so no real
        // page number matches it.
        if (!isLoadedWholeData && mCurrentPage == mTotalPageCount) {
            isLoadedWholeData = true;
        }

        try {
            // The first page is requested again from scroll callbacks while start() has run, no
            // page has been stored yet and no load is flagged.
            if (isStart && mCurrentPage == 0 && !loading) {
                loadPage(startPage);
            } else if (isStart
                    && isLoadNextPage(mCacheCount, firstVisibleItem, visibleItemCount, totalItemCount)) {

                // Allows one request at a time and none after the last page.
                if (mCurrentPage == 0 || isLoadedWholeData || loading) {
                    // do nothing
                } else {
                    // load next page
                    loadPage(mCurrentPage + 1);
                }
            }
        } catch (Exception e) {
            // Exceptions from loadPage, such as a missing condition or adapter, are printed and
            // not rethrown.
            e.printStackTrace();
        }
    }

    public void start() throws Exception {
        reset();
        isStart = true;
        loadPage(startPage);
    }

    protected void reset() {
        mTotalPageCount = Integer.MIN_VALUE;
        mTotalCount = Integer.MIN_VALUE;
        mCurrentPage = 0;
        // A new list replaces the old one instead of clearing it, so the adapter keeps its old
        // list until the next result calls setData.
        mAllDataList = new ArrayList<TransferFile>();
        loading = false;
        scrolling = true;
        isStart = false;
        isLoadedWholeData = false;
        mFirstVisibleItem = 0;
        mVisibleItemCount = 0;
        mTotalItemCount = 0;
        mLastVisibleItemCount = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle and touch scrolling both refresh the adapter.
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            scrolling = true;
            if (this.paginateAdapter != null){
            this.paginateAdapter.notifyDataSetChanged();
            }
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            // Clears scrolling only for a fling away from both ends, e.g. with 100 rows, last
            // visible index 98 < 99 and first row above 0.
            if ((mLastVisibleItemCount < mAllDataList.size() - 1)
                    && (mFirstVisibleItem > 0)) {
                scrolling = false;
            }
            break;
        default:
            break;
        }
        
    }

    public boolean isLoadNextPage(int cacheCount, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Example: cacheCount 50, 100 rows with no headers or footers, first 40, visible 12 gives
        // index 51, and 100 - 51 = 49 < 50, so the next page loads. Header rows count in the index
        // but not in loadedCount.
        int visibleItemIndex = firstVisibleItem + visibleItemCount - 1;
        int loadedCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        return (loadedCount - visibleItemIndex) < cacheCount ? true : false;
    }

    public void loadPage(int reqPage) throws Exception {
        if (mPaginateCondition == null) {
            throw new Exception("please call setPaginateCondition method");
        }

        if (paginateAdapter == null) {
            throw new Exception("please call registePaginateAdapter method");
        }

        // Each call builds a new task; the field holds only the latest one.
        paginateTask = new PaginateTask(this.mContext, this);
        // The one condition object is reused, so the request page is set on it before every
        // execute.
        mPaginateCondition.setReqPage(reqPage);
        mPaginateCondition.setPageItemCount(pageItemCount);
        // AsyncTask.execute must be called on the UI thread.
        paginateTask.execute(mPaginateCondition);
    }

    /**
     * Called by the task after each successful page.
     */
    public void setPageInfo(PaginateContainer result) {
        mTotalCount = result.totalCount;
        mTotalPageCount = result.totalPageCount;
    }

    public void notifySelf() {
        if (this.paginateAdapter != null) {
            this.paginateAdapter.notifyDataSetChanged();
        }
    }
    
    public WiFiDirectTransferAdapter getPaginateAdapter() {
        return this.paginateAdapter;
    }

    public void setPaginateAdapter(WiFiDirectTransferAdapter adapter) {
        this.paginateAdapter = adapter;
    }

    public int getStartPage() {
        return startPage;
    }
    
    public int getEndPage() {
        return endPage;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public int getTotalPageCount() {
        return mTotalPageCount;
    }
   
    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
    }

    public ArrayList<TransferFile> getAllDataList() {
        return mAllDataList;
    }

    public void setAllDataList(ArrayList<TransferFile> allDataList) {
        this.mAllDataList = allDataList;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setLoadedWholeData(boolean isLoadedWholeData) {
        this.isLoadedWholeData = isLoadedWholeData;
    }

}
