/*
 * A PrintWriter that collects text in memory and sends it to Log.e as one entry each time it
 * flushes. Auto-flush is on, so println, printf and format each emit an entry.
 */
package com.ixraren.player.debug;

import java.io.PrintWriter;
import java.io.Writer;

public class LogcatPrintWriter extends PrintWriter {

    public LogcatPrintWriter(String tag) {
        super(new LogcatWriter(tag), true);
    }

    public LogcatPrintWriter() {
        super(new LogcatWriter(), true);
    }

    public void setTag(String tag) {
        // The cast holds because both constructors pass a LogcatWriter; the new tag applies from
        // the next flush on.
        LogcatWriter writer = (LogcatWriter) super.out;
        writer.setTag(tag);
    }

    private static class LogcatWriter extends Writer {

        private String TAG;
        private StringBuilder sb = new StringBuilder();

        public LogcatWriter() {

        }

        public LogcatWriter(String tag) {
            TAG = tag;
        }

        public void setTag(String tag) {
            TAG = tag;
        }

        @Override
        public void close() {
        }

        @Override
        public void flush() {
            Log.e(TAG, sb.toString());
            // A fresh builder means the next entry contains only text written after this flush.
            sb = new StringBuilder();
        }

        @Override
        public void write(char[] buffer, int offset, int count) {
            sb.append(buffer, offset, count);
        }

    }
}
