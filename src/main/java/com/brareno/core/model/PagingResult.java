package com.brareno.core.model;

import java.util.List;

/**
 * One page of a list with the total count of items.
 */
public class PagingResult<T> {

    private List<T> list;
    private int totalCount;

    public List<T> getList() {
        return list;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
