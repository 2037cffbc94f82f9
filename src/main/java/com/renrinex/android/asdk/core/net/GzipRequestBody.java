/*
 * Wraps a request body so that its bytes are gzipped as they are written, while the wrapped body's
 * media type is kept.
 */
package com.renrinex.android.asdk.core.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public final class GzipRequestBody extends RequestBody {
    public final RequestBody body;

    public GzipRequestBody(RequestBody body) {
        this.body = body;
    }

    @Override
    public final MediaType contentType() {
      return this.body.contentType();
    }

    @Override
    public final long contentLength() {
      // The compressed size is unknown until writing ends, so -1 marks the length as unknown.
      return -1L;
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
      BufferedSink bufferedSink = Okio.buffer(new GzipSink(sink));
      this.body.writeTo(bufferedSink);
      // Closing flushes the buffer and makes GzipSink write the gzip trailer; without this the
      // stream would be incomplete.
      bufferedSink.close();
    }
}
