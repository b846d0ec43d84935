/*
 * Time entry list request using page, per_page and order inherited from PagedOrderedBase.
 */
package com.evvivel.client.request;

public class TimeEntryListRequest extends PagedOrderedBase {

}
