package com.ss.union.okio;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * Byte sink that accepts data from a Buffer; also flushable and closable.
 */
public interface Sink extends Closeable, Flushable {
    void write(Buffer source, long byteCount) throws IOException;

    @Override
    void flush() throws IOException;

    Timeout timeout();

    @Override
    void close() throws IOException;
}
