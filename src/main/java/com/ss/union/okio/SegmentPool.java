package com.ss.union.okio;

/**
 * Shared free list of segments guarded by the class lock; byteCount counts 8192 per pooled
 * segment.
 */
final class SegmentPool {
    static Segment head;
    static long byteCount;

    private SegmentPool() {
    }

    static Segment take() {
        Segment segment;
        synchronized (SegmentPool.class) {
            if (SegmentPool.head != null) {
                segment = SegmentPool.head;
                SegmentPool.head = segment.next;
                // Detached so the caller gets an unlinked segment.
                segment.next = null;
                SegmentPool.byteCount -= 0x2000L;
                return segment;
            }
        }
        return new Segment();
    }

    static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) {
            throw new IllegalArgumentException();
        }
        if(segment.shared) {
            return;
        }
        synchronized (SegmentPool.class) {
            // Caps the pool at 65536 bytes, i.e. 8 segments; extras are dropped.
            if(SegmentPool.byteCount + 8192L <= 65536L) {
                SegmentPool.byteCount += 8192L;
                segment.next = SegmentPool.head;
                segment.limit = 0;
                segment.pos = 0;
                SegmentPool.head = segment;
            }
        }
    }
}
