package com.ss.union.okio;

import java.io.Closeable;
import java.io.IOException;

/**
 * Byte source that reads into a Buffer; closable, with its own timeout.
 */
public interface Source extends Closeable{
    long read(Buffer sink, long byteCount) throws IOException;

    @Override
    void close() throws IOException;

    Timeout timeout();
}
