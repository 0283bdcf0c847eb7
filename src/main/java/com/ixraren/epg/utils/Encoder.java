/*
 * Contract for a byte codec that streams its output: encode writes plain[off..off+len) to dst in
 * encoded form, and each decode writes decoded bytes from a string or byte range.
 */
package com.ixraren.epg.utils;

import java.io.IOException;
import java.io.OutputStream;

public interface Encoder {
	public abstract int encode(final byte[] plain, final int off, final int len, final OutputStream dst) throws IOException;

	public abstract int decode(final String encoded, final OutputStream dst) throws IOException;

	public abstract int decode(final byte[] encoded, final int off, final int len, final OutputStream dst) throws IOException;
}
