package com.youku.jni;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;

public class CPUInfoTest {
	@Test
	public void featuresLineOfEveryCoreKeepsNeonAndVfpv3() throws Exception {
		Constructor<CPUInfo> make = CPUInfo.class.getDeclaredConstructor();
		make.setAccessible(true);
		CPUInfo info = make.newInstance();
		Method setFeatures = CPUInfo.class.getDeclaredMethod("setFeatures", String.class);
		setFeatures.setAccessible(true);
		// a two-core /proc/cpuinfo prints the same Features line in each core's block
		setFeatures.invoke(info, "swp half thumb fastmult vfp edsp neon vfpv3 tls");
		setFeatures.invoke(info, "swp half thumb fastmult vfp edsp neon vfpv3 tls");
		assertTrue(info.isSupportNEON());
		assertTrue(info.isSupportVFPV3());
	}
}
