package org.apache.io.copy;

import java.util.EventListener;

/**
 * Told after each write of a copy: the bytes copied so far, the bytes of this write and the
 * expected total.
 */
public interface ProgressListener extends EventListener {

	void onProgress(long bytesCopied, int bytesJustCopied, long totalBytes);
}
