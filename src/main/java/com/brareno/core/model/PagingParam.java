/*
 * Holds a list request's start item and page size and turns them into the offset and limit request
 * parameters.
 */
package com.brareno.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Paging of a list request: the first item and the number of items.
 */
public class PagingParam {

    private int offset;
    private int limit;

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public static final int DEFAULT_LIMIT = 20;

    /**
     * The offset is narrowed to int by a cast, and the page size is DEFAULT_LIMIT: new
     * PagingParam(40L) asks for items 40 to 59.
     */
    public PagingParam(long offset) {
        this((int) offset, DEFAULT_LIMIT);
    }

    public PagingParam(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("offset", offset);
        map.put("limit", limit);
        return map;
    }
}
