/*
 * An ApiException that copies another exception's code, message and details and carries a Uri
 * alongside them.
 */
package com.evvivel.android.sync;

import android.net.Uri;

import com.evvivel.client.response.ApiException;

public class RelatedUri extends ApiException {
    private Uri uri;

    public RelatedUri(Uri uri, ApiException cause) {
        super(cause.getErrorCode(), cause.getErrorMessage(), cause.getErrorDetails());
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
