package com.brareno.core.model;

import java.util.List;

/**
 * One page of a list: its items, the total count and where it starts.
 */
public class PagingList<T> {

    private List<T> list;
    private int total;
    private int offset;
    private int limit;

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    /** The page after this one, or null when this is the last. */
    public PagingParam nextPageParam() {
        int next = offset + (list == null ? 0 : list.size());
        return next < total ? new PagingParam(next, limit) : null;
    }
}
