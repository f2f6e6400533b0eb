/*
 * Copies an input stream to an output stream through one buffer and returns the byte count,
 * reporting the running total to an optional listener after each write and optionally flushing
 * each time.
 */
package org.apache.io.copy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class StreamCopier {
	
	/**
	 * maxBytes only reaches the listener as the total; it does not limit the copy. Any IOException
	 * from reading, writing or flushing becomes a CopyException that carries the count reached so
	 * far.
	 */
	public static final long copy( final InputStream input,
			                       final OutputStream output,
					               final int bufferSize,
					               final long maxBytes,
					               final ProgressListener listener,
                                   final boolean flushAfterWrites ) throws CopyException {

		final byte[] buffer = new byte[bufferSize]; 
		long total = 0;
		
		try { 
		  int n = -1; 
		  
		  while ((n = input.read(buffer)) != -1) {
		     // A read of zero bytes, which happens when bufferSize is 0, falls back to a one-byte
		     // read so the loop keeps moving; end of stream there ends the copy.
		     if ( n == 0 ) {
		    	// No data available, attempt to get a byte.
		        final int r;
		        if ((r = input.read()) < 0) {
		        	break;
		        }
		        output.write(r);
		        if ( flushAfterWrites ) {
		           output.flush();
		        }		        
		        total++;
		        if ( listener != null ) {
		           // present progress-bar
		           listener.onProgress( total, 1, maxBytes );
		        }
		     } else {
		        output.write(buffer, 0, n);
		        if ( flushAfterWrites ) {
		           output.flush();
		        }
		        total = total + n;
		        if ( listener != null ) {
		           //present progress-bar
		           listener.onProgress( total, n, maxBytes );
                }		        
		     } 
		  } 
		     
		} catch (IOException e) {
			throw new CopyException("IOException caught while copying.", total, e );
		}
				
		return total;
	}
	
	/**
	 * Closes a non-null socket and ignores any IOException from the close.
	 */
	public static void closeQuietly(final Socket sock) {
	    if (sock != null)
	        try {
	            sock.close();
	        } catch (IOException ioe) {
	    	   // Does nothing.
	        }
	}
	
}
