package com.jalrerex.bwished;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipInputStream extends FilterInputStream {
	public SkipInputStream(final InputStream inputstream) {
		super(inputstream);
	}

	// Falls back to reading a single byte when the wrapped stream skips nothing
	public final long skip(final long l) throws IOException {
		long l1 = 0L;
		// A zero or negative l returns 0 without touching the stream.
		while(l1 < l) {
			long l2 = in.skip(l - l1);
			if(l2 == 0L) {
				// Reading one byte forces progress. End of stream stops the loop, so the result
				// can be less than l.
				if(read() < 0) {
					break;
				}
				l2 = 1L;
			}
			l1 += l2;
		}

		return l1;
	}
}
