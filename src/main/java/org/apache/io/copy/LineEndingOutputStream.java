/*
 * Rewrites line endings on their way to the wrapped stream: a bare LF gains a CR in front of it,
 * while CR LF pairs and lone CRs pass through unchanged.
 */
package org.apache.io.copy;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class LineEndingOutputStream extends FilterOutputStream {
	/**
	 * Records whether the previous byte was CR, so an LF right after it is not given a second CR;
	 * the flag carries across separate write calls.
	 */
	private boolean lastWasCarriageReturn = false;
	
	public LineEndingOutputStream (final OutputStream out) {
		super(out);
	}
	
	@Override
	public synchronized void write(int b) throws IOException {
	     if (b==13) {
	        lastWasCarriageReturn = true;
	        this.out.write(13); //CR
	     } else if (b==10) {
	           if (!lastWasCarriageReturn) {
	              this.out.write(13);   //CR
	           }
	           lastWasCarriageReturn = false;
	           this.out.write(10);   //LF
	     } else {
	           lastWasCarriageReturn = false;
	           this.out.write(b);
	     }
	}
	
	@Override
	public synchronized void write(final byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}
	
	@Override
	public synchronized void write(final byte[] b,
                                   int off,
                                   int len) throws IOException {
        // Each byte goes through write(int), so the CR tracking also covers array writes; for
        // example the bytes 'a', LF come out as 'a', CR, LF.
        while(len-- > 0) {
        	this.write(b[off++]);
        }
	}


}
