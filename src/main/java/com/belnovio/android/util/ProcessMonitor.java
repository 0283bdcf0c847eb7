package com.belnovio.android.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Watches a process through /proc: sample() gives the share of cpu time (in percent of all cpus)
 * the process used since start() or the previous sample, getRate() the download speed in KB/s of
 * the process's network since start() or the previous rate. reset() forgets the baselines.
 */
public final class ProcessMonitor {

	private long lastProcessTicks = -1;
	private long lastTotalTicks = -1;
	private long lastRxBytes = -1;
	private long lastRxTime = 0;

	public synchronized void start(int pid) {
		lastProcessTicks = readProcessTicks(pid);
		lastTotalTicks = readTotalTicks();
		lastRxBytes = readRxBytes(pid);
		lastRxTime = System.currentTimeMillis();
	}

	public synchronized void reset() {
		lastProcessTicks = -1;
		lastTotalTicks = -1;
		lastRxBytes = -1;
		lastRxTime = 0;
	}

	public synchronized double sample(int pid) {
		long processTicks = readProcessTicks(pid);
		long totalTicks = readTotalTicks();
		double usage = 0.0;
		if (lastProcessTicks >= 0 && lastTotalTicks >= 0 && processTicks >= 0 && totalTicks > lastTotalTicks)
			usage = 100.0 * (processTicks - lastProcessTicks) / (totalTicks - lastTotalTicks);
		lastProcessTicks = processTicks;
		lastTotalTicks = totalTicks;
		return usage < 0.0 ? 0.0 : usage;
	}

	public synchronized double getRate(int pid) {
		long rxBytes = readRxBytes(pid);
		long now = System.currentTimeMillis();
		double rate = 0.0;
		if (lastRxBytes >= 0 && rxBytes >= lastRxBytes && now > lastRxTime)
			rate = (rxBytes - lastRxBytes) / 1024.0 / ((now - lastRxTime) / 1000.0);
		lastRxBytes = rxBytes;
		lastRxTime = now;
		return rate;
	}

	/** utime + stime of the process, in clock ticks; -1 when unreadable. */
	private static long readProcessTicks(int pid) {
		String line = readFirstLine("/proc/" + pid + "/stat");
		if (line == null)
			return -1;
		// the command name in brackets may hold spaces; fields count from after it
		int end = line.lastIndexOf(')');
		String[] fields = line.substring(end + 2).split("\\s+");
		try {
			// fields 14 and 15 of the line are 12 and 13 after "pid (comm)"
			return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** All cpu time of the system, in clock ticks; -1 when unreadable. */
	private static long readTotalTicks() {
		String line = readFirstLine("/proc/stat");
		if (line == null || !line.startsWith("cpu"))
			return -1;
		long total = 0;
		String[] fields = line.trim().split("\\s+");
		for (int i = 1; i < fields.length; i++) {
			try {
				total += Long.parseLong(fields[i]);
			} catch (NumberFormatException e) {
			}
		}
		return total;
	}

	/** Bytes received on every interface but loopback, as the process sees them; -1 when unreadable. */
	private static long readRxBytes(int pid) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/" + pid + "/net/dev"));
			long total = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0 || line.substring(0, colon).trim().equals("lo"))
					continue;
				String[] fields = line.substring(colon + 1).trim().split("\\s+");
				total += Long.parseLong(fields[0]);
			}
			return total;
		} catch (IOException e) {
			return -1;
		} catch (RuntimeException e) {
			return -1;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String readFirstLine(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			return reader.readLine();
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
