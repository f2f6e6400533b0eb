package org.apache.io.copy;

import java.io.IOException;

/**
 * Thrown when a copy fails; carries the count of bytes written before the failure.
 */
public class CopyException extends IOException {
	private final long totalBytesCopied;

	public CopyException(final String message, final long totalBytesCopied, final IOException cause) {
		super(message, cause);
		this.totalBytesCopied = totalBytesCopied;
	}

	public long getTotalBytesCopied() {
		return totalBytesCopied;
	}
}
