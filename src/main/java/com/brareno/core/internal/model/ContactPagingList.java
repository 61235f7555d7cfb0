package com.brareno.core.internal.model;

/**
 * The friend list page that /contact/friends/listAll answers.
 */
public class ContactPagingList<T> extends com.brareno.core.model.PagingResult<T> {

}
