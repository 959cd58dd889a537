package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the platform's id service: ids unique within this process.
 */
public class ID {

    private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis());

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
