/*
 * Collects strings in a queue while keeping a running total of their lengths, then writes them all
 * to a Writer through a char buffer the caller supplies. Writing does not empty the queue; b()
 * clears both the queue and the total.
 */
package com.tencent.a.a;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class e implements Iterable<String> {
    private ConcurrentLinkedQueue<String> a = null;
    private AtomicInteger b = null;

    public e() {
        this.a = new ConcurrentLinkedQueue<>();
        this.b = new AtomicInteger(0);
    }

    /**
     * Returns the total after this string is added; a null string throws at length() before
     * anything is queued.
     */
    public int a(String s) {
        int addedLen = s.length();
        this.a.add(s);
        return this.b.addAndGet(addedLen);
    }

    // Copies all queued strings into the buffer and writes it out chunk by chunk.
    public void a(Writer writer, char[] readBuffer) throws IOException {
        if ((writer != null) && (readBuffer != null) && (readBuffer.length != 0)) {
            int len = readBuffer.length;
            int nextOffset = 0;
            int nextLen = len;
            for (String s : this) {
                int strLen = s.length();
                // Example with a 4-char buffer and the strings "abc" and "defgh": "abc" fills 3
                // slots, then "d" completes the buffer and "abcd" is written. "efgh" then fills
                // the buffer and is written, which leaves nothing for the tail write.
                for (int srcPos = 0; strLen > 0; ) {
                    int cpLen = nextLen > strLen ? strLen : nextLen;
                    s.getChars(srcPos, srcPos + cpLen, readBuffer, nextOffset);
                    nextLen -= cpLen;
                    nextOffset += cpLen;
                    srcPos += cpLen;
                    strLen -= cpLen;

                    if (nextLen == 0) {
                        writer.write(readBuffer, 0, len);
                        nextLen = len;
                        nextOffset = 0;
                    }
                }
            }
            // Writes the partly filled last chunk; a null writer, null buffer or empty buffer
            // skips writing entirely.
            if (nextOffset > 0) {
                writer.write(readBuffer, 0, nextOffset);
            }
            writer.flush();
        }
    }

    public int a() {
        return this.b.get();
    }

    public void b() {
        this.a.clear();
        this.b.set(0);
    }

    @Override
    public Iterator<String> iterator() {
        return this.a.iterator();
    }
}
