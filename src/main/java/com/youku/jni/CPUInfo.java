/*
 * Reads /proc/cpuinfo once, when getInstance is first called, and turns its lines into fields: the
 * processor model, a count of processor entries, BogoMIPS text, one architecture digit, the
 * hardware name and a bit set of feature flags. The constructor tests each line against six
 * patterns and passes the model text to setFamily and the feature text to setFeatures. After that
 * the getters only read these fields, and isARMv7 and the NEON and VFPv3 checks combine them.
 */
package com.youku.jni;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CPUInfo {
	/**
	 * Set once by syncInit. Every later getInstance call returns the same object.
	 */
	private static CPUInfo mInstance = null;

	private int mCPUFamily;
	private int mProcessorNumber;
	/**
	 * Holds the single digit captured after "CPU architecture". It stays 0 if that line is missing
	 * or fails to parse.
	 */
	private int mArch;
	private String mBogoMIPS;
	private String mProcessor;
	/**
	 * Bit set built from the flag constants below. getInfomation prints it as a decimal number.
	 */
	private int mFeatures;
	private String mHardware;
	/**
	 * Model text up to its first space, set by setFamily.
	 */
	private String mProcessorShort;

	public final static int ARM = 1;

	public final static int X86 = 2;
	/**
	 * isARMv7 compares the architecture digit against this value.
	 */
	private final static int ARM_V7 = 7;
	private final static int SWP = 0x1;
	private final static int HALF = 0x2;
	private final static int THUMB = 0x4;
	private final static int FASTMULT = 0x8;
	private final static int VFP = 0x10;
	private final static int EDSP = 0x20;
	private final static int VFPV3 = 0x40;
	private final static int VFPV3D16 = 0x80;
	private final static int VFPV3D32 = 0x100;
	private final static int NEON = 0x200;
	private final static int JAVA = 0x400;

	private CPUInfo() {

		mProcessor = null;
		mProcessorNumber = 0;
		mArch = 0;
		mFeatures = 0;
		mHardware = null;
		mProcessorShort = null;
		
		File file = new File("/proc/cpuinfo");
		FileInputStream fs = null;
		InputStreamReader is = null;
		BufferedReader reader = null;

		try {
			fs = new FileInputStream(file);
			is = new InputStreamReader(fs);
			reader = new BufferedReader(is);

			String line;
			// The pattern with capital P matches the model line. The lowercase pattern on the next
			// line matches each per-core entry, and those matches are what count the processors,
			// because matching is case sensitive.
			Pattern p0 = Pattern.compile("Processor\\s*:\\s*(.*)");
			Pattern p1 = Pattern.compile("processor\\s*:\\s*\\d*");
			Pattern p2 = Pattern.compile("BogoMIPS\\s*:\\s*(.*)");
			Pattern p3 = Pattern.compile("Features\\s*:\\s*(.*)");
			Pattern p4 = Pattern.compile("CPU architecture\\s*:\\s*(\\d)");
			Pattern p5 = Pattern.compile("Hardware\\s*:\\s*(.*)");
			Matcher matcher;
			// Each line sets at most one field, because every match ends with continue. A field
			// repeated in the file keeps its last value, except Features, whose flags join the
			// earlier ones.
			while ((line = reader.readLine()) != null) {
				matcher = p0.matcher(line);
				if (matcher.find()) {
					mProcessor = matcher.group(1);
					setFamily(mProcessor);
					continue;
				}
				matcher = p1.matcher(line);
				if (matcher.find()) {
					// Example: a file with four "processor : n" lines gives 4.
					mProcessorNumber++;
					continue;
				}
				matcher = p2.matcher(line);
				if (matcher.find()) {
					mBogoMIPS = matcher.group(1);
					continue;
				}
				matcher = p3.matcher(line);
				if (matcher.find()) {
					setFeatures(matcher.group(1));
					continue;
				}
				matcher = p4.matcher(line);
				if (matcher.find()) {
					String str = matcher.group(1);
					try {
						mArch = Integer.valueOf(str);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					continue;
				}
				matcher = p5.matcher(line);
				if (matcher.find()) {
					mHardware = matcher.group(1);
					continue;
				}
			}

		} catch (IOException exception) {
			exception.printStackTrace();
		} finally {
			try {
				reader.close();
				is.close();
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized static void syncInit() {
		if (mInstance == null) {
			mInstance = new CPUInfo();
		}
	}

	/**
	 * The first test runs without a lock. syncInit repeats the test under the class lock, so the
	 * constructor runs at most once.
	 */
	public static CPUInfo getInstance() {
		if (mInstance == null) {
			syncInit();
		}
		return mInstance;
	}

	public int getFamily() {
		return mCPUFamily;
	}

	public int getProcessorNumber() {
		return mProcessorNumber;
	}

	public int getArch() {
		return mArch;
	}

	public String getBogoMIPS() {
		return mBogoMIPS;
	}

	public boolean isARMv7() {
		// Both conditions are needed: the model line must name ARM, and the architecture digit
		// must be 7 or more.
		return (mCPUFamily == ARM) && (mArch >= ARM_V7);
	}

	public boolean isSupportNEON() {
		return (mFeatures & NEON) != 0;
	}

	public boolean isSupportVFPV3() {
		return (mFeatures & VFPV3) != 0;
	}

	public String getHardware() {
		return mHardware;
	}

	public String getInfomation() {
		// Example: model "ARMv7 Processor rev 0", features "swp neon" and hardware "X" give
		// "ARMv7_513_X", since SWP is 1 and NEON is 512.
		return notNullString(mProcessorShort) + "_" + notNullString(String.valueOf(mFeatures)) + "_"
				+ notNullString(mHardware);
	}

	private String notNullString(String value) {
		return value == null ? "" : value;
	}

	/**
	 * The family is set only when the model text contains "ARM". Otherwise mCPUFamily stays 0, and
	 * this method never sets X86.
	 */
	private void setFamily(String modelname) {
		if (modelname != null) {
			int index = modelname.indexOf(" ");
			if (index > 0) {
				mProcessorShort = modelname.substring(0, index);
			} else {
				mProcessorShort = modelname;
			}
		}

		if (modelname.contains("ARM")) {
			mCPUFamily = ARM;
		}
	}

	/**
	 * Matching is by substring, so "vfpv3" also sets VFP, and "vfpv3d16" also sets VFP and VFPV3.
	 * Flags are ORed in, so a Features line repeated for every core sets each flag once.
	 */
	private void setFeatures(String features) {
		if (features.contains("swp")) {
			mFeatures |= SWP;
		}
		if (features.contains("half")) {
			mFeatures |= HALF;
		}
		if (features.contains("thumb")) {
			mFeatures |= THUMB;
		}
		if (features.contains("fastmult")) {
			mFeatures |= FASTMULT;
		}
		if (features.contains("vfp")) {
			mFeatures |= VFP;
		}
		if (features.contains("edsp")) {
			mFeatures |= EDSP;
		}
		if (features.contains("vfpv3")) {
			mFeatures |= VFPV3;
		}
		if (features.contains("vfpv3d16")) {
			mFeatures |= VFPV3D16;
		}
		if (features.contains("vfpv3d32")) {
			mFeatures |= VFPV3D32;
		}
		if (features.contains("neon")) {
			mFeatures |= NEON;
		}
		if (features.contains("java")) {
			mFeatures |= JAVA;
		}
	}
}
