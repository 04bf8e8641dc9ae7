/*
 * Callback contract that turns preview parameters into a document-open URL string.
 */
package com.cybezo.decoder;

import com.cybezo.decoder.common.PreviewParams;

public interface DocumentOpenCallback {
    String resolveOpenUrl(PreviewParams openParams);
}
