package com.jalrarix.core.util;

/**
 * Paging state of a list shared by its load tasks (see BaseListAsyncTask).
 */
public class RefreshInfo {

    /** true: load the first page again; false: load the next page. */
    public boolean refresh = true;

    /** The page being or last loaded, 1-based; 0 before the first load. */
    public int page = 0;

    /** Page size; a page with fewer items is the last one. */
    public int avgpage = 20;

    public void setAvgpage(int avgpage) {
        this.avgpage = avgpage;
    }
}
