/*
 * Contact request with no setters of its own, filled only through the inherited addParams.
 */
package com.evvivel.client.request;

public class ContactRequest extends BaseRequest {

}
