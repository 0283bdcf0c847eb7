/*
 * Runs a shell command on the thread that calls run, reads its standard output as UTF-8 lines and
 * hands a map of selected key/value pairs to a MemInfoCallback. The mode, one of the ReadMode
 * constants, decides which lines are kept: processor lines for CPU_INFO, and MemTotal and MemFree
 * lines for MEM_INFO, whose values are converted from kB to MB. The callback gets the map once
 * output ends, or null when running the command fails or the wait is interrupted.
 */
package com.db.android.api.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

final class CommandOutputTask implements Runnable {
    private String command;
    private int mode;
    private MemInfoCallback callback;

    CommandOutputTask(String command, int mode, MemInfoCallback callback) {
        this.command = command;
        this.mode = mode;
        this.callback = callback;
    }

    /**
     * 执行命令并逐行读取输出，按模式收集 CPU 或内存信息后回调；出错时回调 null
     */
    @Override
    public final void run() {
        HashMap<String, String> runningAppsMemory = null;
        BufferedReader reader = null;
        Process runtime = null;

        try {
            runtime = Runtime.getRuntime().exec(this.command);
            // Blocks until the command exits, so its output is read only after that.
            runtime.waitFor();
            reader = new BufferedReader(new InputStreamReader(runtime.getInputStream(), "utf-8"));
            runningAppsMemory = new HashMap<>();

            while (true) {
                String readLine = reader.readLine();
                if (readLine == null) {
                    // End of output: the map is delivered even when no line matched, or when the
                    // mode is neither constant, so callers can receive an empty map.
                    if (this.callback != null) this.callback.onMemInfo(runningAppsMemory);
                    return;
                }

                if (this.mode == com.db.android.api.utils.ReadMode.CPU_INFO) {
                    if (!readLine.contains("Processor") && !readLine.contains("processor")) {
                    } else {
                        String[] parts = readLine.split(":");
                        // The key is trimmed but the value keeps any leading space; a repeated key
                        // overwrites the earlier entry, so only the last matching line per key
                        // remains.
                        runningAppsMemory.put(parts[0].trim(), parts[1]);
                    }
                } else {
                    if (this.mode == com.db.android.api.utils.ReadMode.MEM_INFO) {
                        if (readLine.contains("MemTotal") || readLine.contains("MemFree")) {
                            String[] parts = readLine.split(":");
                            parts[1] = formatMultiple(parts[1]);
                            runningAppsMemory.put(parts[0].trim(), parts[1]);
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (this.callback != null) this.callback.onMemInfo(null);
        } catch (InterruptedException e) {
            if (this.callback != null) this.callback.onMemInfo(null);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (runtime != null) {
                try {
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running, and only in that case is the process destroyed.
                    runtime.exitValue();
                } catch (IllegalThreadStateException e) {
                    runtime.destroy();
                }
            }

        }

    }


    /**
     * 把 "xxx kB" 形式的值换算成 MB；数值无法解析时返回默认占位串
     */
    private static String formatMultiple(String s) {
        // Fixed placeholder that is returned when the number cannot be parsed.
        String result = "\u03b4\u05aa";
        try {
            s = s.toLowerCase(Locale.CHINA);

            // Cuts the text before the last "kb" and the one character in front of it, then
            // integer-divides by 1024, so " 2048000 kB" becomes 2048000 / 1024 = 2000.
            int c = Integer.parseInt(s.substring(0, s.lastIndexOf("kb") - 1).trim()) / 1024;

            result = String.valueOf(c);
        } catch (NumberFormatException e) {
        }
        return result;
    }
}
