package com.jalrerex.bwished;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipInputStream extends FilterInputStream {
	public SkipInputStream(final InputStream in) {
		super(in);
	}

	// Falls back to reading a single byte when the wrapped stream skips nothing
	public final long skip(final long n) throws IOException {
		long skipped = 0L;
		// A zero or negative n returns 0 without touching the stream.
		while(skipped < n) {
			long step = in.skip(n - skipped);
			if(step == 0L) {
				// Reading one byte forces progress. End of stream stops the loop, so the result
				// can be less than n.
				if(read() < 0) {
					break;
				}
				step = 1L;
			}
			skipped += step;
		}

		return skipped;
	}
}
