package com.evvivel.client.models;

import java.util.List;

/**
 * List of items which is part of paged list, together with its pagination data.
 */
public class PagedList<T extends BaseModel> {

    /**
     * Filled only through setters. Until they are called, the counts read 0 and getItems returns
     * null. perPage and totalCount are stored as given and never checked against items.
     */
    private int currentPage;
    private List<T> items;
    private int pageCount;
    private int perPage;
    private int totalCount;

    public List<T> getItems() {
        return items;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * The number of pages: the sync handlers ask for pages 2 up to this value.
     */
    public int getPageCount() {
        return pageCount;
    }

    public void setPerPage(final int perPage) {
        this.perPage = perPage;
    }

    public void setItems(final List<T> items) {
        this.items = items;
    }

    public void setCurrentPage(final int page) {
        this.currentPage = page;
    }

    public void setPageCount(final int pages) {
        this.pageCount = pages;
    }

    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }
}
