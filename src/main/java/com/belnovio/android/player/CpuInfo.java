package com.belnovio.android.player;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The cpu as /proc/cpuinfo describes it: the processor name, the architecture version ("7" for
 * ARMv7, "8" for ARMv8) and the feature list that picks the native library variant. A field the
 * file doesn't have reads as "".
 */
public final class CpuInfo {

	private String processor = "";
	private String architecture = "";
	private String features = "";

	public CpuInfo() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int index = line.indexOf(':');
				if (index < 0)
					continue;
				String key = line.substring(0, index).trim();
				String value = line.substring(index + 1).trim();
				// ARM kernels name the cpu "Processor" (older) or "model name"; x86 uses
				// "model name" and lists features as "flags".
				if (processor.length() == 0 && ("Processor".equals(key) || "model name".equals(key)))
					processor = value;
				else if (architecture.length() == 0 && "CPU architecture".equals(key))
					architecture = value;
				else if (features.length() == 0 && ("Features".equals(key) || "flags".equals(key)))
					features = value;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// "AArch64" kernels report "8" directly; a 32-bit kernel may give "7" or "ARMv7"
		if (architecture.startsWith("AArch64"))
			architecture = "8";
		else if (architecture.toLowerCase().startsWith("armv"))
			architecture = architecture.substring(4);
	}

	public String getProcessor() {
		return processor;
	}

	public String getArchitecture() {
		return architecture;
	}

	public String getFeatures() {
		return features;
	}

	public boolean supportsNeon() {
		// 64-bit ARM lists NEON as "asimd"
		return hasFeature("neon") || hasFeature("asimd");
	}

	public boolean supportsVfpv3() {
		return hasFeature("vfpv3") || hasFeature("vfpv4") || hasFeature("asimd");
	}

	public boolean supportsVfp() {
		return hasFeature("vfp") || supportsVfpv3();
	}

	private boolean hasFeature(String feature) {
		for (String f : features.split("\\s+")) {
			if (f.equalsIgnoreCase(feature))
				return true;
		}
		return false;
	}

	public static String[] getSupportedAbis() {
		return Build.SUPPORTED_ABIS;
	}

	public static boolean isX86() {
		String[] abis = getSupportedAbis();
		if (abis != null) {
			for (String abi : abis) {
				if (abi != null && abi.startsWith("x86"))
					return true;
			}
		}
		return false;
	}
}
