package com.jalronor.android;

import com.belnovio.android.player.CpuInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The box every test runs on: an ARMv7 NEON cpu, whose native library variant the app ships. CpuInfo reads
 * /proc/cpuinfo, which under Robolectric is the build machine's (Arm or x86); robolectric.properties gives
 * this shadow to every test, so the app picks the same libraries on both.
 */
@Implements(CpuInfo.class)
public class ArmV7NeonCpu {
	@Implementation
	protected String getProcessor() {
		return "ARMv7 Processor rev 0 (v7l)";
	}

	@Implementation
	protected String getArchitecture() {
		return "7";
	}

	@Implementation
	protected boolean supportsNeon() {
		return true;
	}
}
