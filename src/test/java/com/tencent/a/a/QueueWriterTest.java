/*
 * The tests add strings to an e and then write them out through a Writer that records each
 * write(char[], int, int) call as one string. The expected lists therefore show how the output was
 * split up.
 */
package com.tencent.a.a;

import static org.junit.Assert.assertEquals;

import com.sun.hydraulics.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/** com.tencent.a.a.e: the queue of log strings and its write-out in buffer-sized chunks. */
@RunWith(AppTestRunner.class)
public class QueueWriterTest {

    /** Records each write as one chunk. */
    private static class Chunks extends StringWriter {
        final List<String> chunks = new ArrayList<>();

        /**
         * This is the only overload overridden, so the expected chunks assume the output arrives
         * through it.
         */
        @Override
        public void write(char[] buffer, int off, int len) {
            chunks.add(new String(buffer, off, len));
        }
    }

    @Test
    public void stringsAreCountedAndWrittenInBufferSizedChunks() throws Exception {
        e queue = new e();
        assertEquals(3, queue.a("abc"));
        assertEquals(8, queue.a("defgh"));
        // The expected values are running totals of characters: 3, then 3 + 5 = 8, then 8 + 2 =
        // 10.
        assertEquals(10, queue.a("ij"));

        Chunks out = new Chunks();
        queue.a(out, new char[4]);
        // 10 characters through a 4-char buffer give 4 + 4 + 2.
        assertEquals(List.of("abcd", "efgh", "ij"), out.chunks);

        // A buffer that fills exactly leaves no tail to write.
        Chunks exact = new Chunks();
        e two = new e();
        two.a("abc");
        two.a("d");
        two.a(exact, new char[2]);
        // 4 characters through a 2-char buffer give exactly two writes, with no empty third one.
        assertEquals(List.of("ab", "cd"), exact.chunks);
    }

    @Test
    public void noBufferWritesNothingAndClearingEmptiesTheQueue() throws Exception {
        e queue = new e();
        queue.a("abc");
        Chunks out = new Chunks();
        queue.a(out, new char[0]);
        queue.a(out, null);
        assertEquals(List.of(), out.chunks);
        // After the empty and null buffers nothing was written, and the total is still 3.
        assertEquals(3, queue.a());

        queue.b();
        assertEquals(0, queue.a());
        queue.a(out, new char[4]);
        // After b() the total is 0 and a later write-out produces no chunks.
        assertEquals(List.of(), out.chunks);
    }
}
