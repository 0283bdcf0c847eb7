package com.jalronor.android.dltest;

import java.io.File;
import java.io.FileFilter;

final class SoFileFilter implements FileFilter
{
	SoFileFilter(File file)
	{
		excludedFile = file;
	}
	
	public final boolean accept(File file)
	{
		return !file.equals(excludedFile) && !file.isDirectory() && file.getAbsolutePath().endsWith(".so");
	}
	
	final File excludedFile;
}
