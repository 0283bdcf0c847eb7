/*
 * Collects text written through it and, on each flush, prints it to the wrapped PrintWriter with
 * the prefix in front. Because auto-flush is on, each println, printf or format call produces one
 * prefixed chunk. close() leaves the wrapped writer open.
 */
package com.ixraren.player.debug;

import java.io.PrintWriter;
import java.io.Writer;

public class PrefixPrintWriter extends PrintWriter {

	public PrefixPrintWriter(PrintWriter pw, final String prefix) {
		super(new Writer() {
			private StringBuilder sb = new StringBuilder();
			
			@Override
			public void write(char[] buf, int offset, int count) {
				sb.append(buf, offset, count); 
			}
			
			@Override
			public void flush() {
				pw.print(prefix + sb.toString());
				sb = new StringBuilder();
			}
			
			@Override
			public void close() {
			}
		}, true);
	}

	public PrefixPrintWriter(Dumpper dumpper) {
		this(dumpper.writer(), dumpper.prefix());
	}
}
