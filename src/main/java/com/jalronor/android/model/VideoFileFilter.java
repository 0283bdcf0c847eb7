/*
 * File filter for picking video files out of a directory listing. Hidden files and directories are
 * always rejected, and the strict flag chooses how remaining files are checked.
 */
package com.jalronor.android.model;

import com.jalronor.android.database.VideoFileCache;

import java.io.File;
import java.io.FileFilter;

public class VideoFileFilter implements FileFilter
{
	boolean strict;
	
	public VideoFileFilter(boolean strict)
	{
		this.strict = strict;
	}

	@Override
	public boolean accept(File f)
	{
		if (f.isHidden() || f.isDirectory())
			return false;
		if (strict)
		{
			// Strict mode needs VideoFileCache to accept the path as video and the file to exceed
			// 102400 bytes, so a file of exactly 102400 bytes is rejected.
			if (VideoFileCache.isVideoFile(f.getAbsolutePath()) && f.length() > 102400)
			{
				return true;
			}
		}
		else
		{
			// Lenient mode checks only the extension, with no size limit.
			return VideoFileCache.hasVideoExtension(f.getAbsolutePath(), true);
		}
		return false;
	}
}
