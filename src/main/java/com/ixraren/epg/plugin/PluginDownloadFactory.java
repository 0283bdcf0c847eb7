/*
 * Saves an HTTP response body to a file, as the HttpFactoryBase<File> step that turns the response
 * stream into a result. The target path has to be set through setFileName before analysisContent
 * runs. The method copies the stream to that path and returns the File, and it closes both the
 * output and the incoming stream. createUri always returns null, whatever params holds.
 */
package com.ixraren.epg.plugin;

import android.util.Log;

import com.ixraren.epg.HttpFactoryBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PluginDownloadFactory extends HttpFactoryBase<File> {
	
	/**
	 * Full path of the file to write. It is read only when analysisContent runs, so it must be set
	 * before then.
	 */
	private String fileName = null;

	@Override
	protected String createUri(List<String> params) {
		return null;
	}

    @Override
    protected File analysisContent(InputStream is) throws IOException {
        FileOutputStream fos = null;
        File outputFile = null;
        try {
            outputFile = new File(fileName);
            // When the file already exists, FileOutputStream opens it without append, so the old
            // contents are replaced from the first byte.
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
                outputFile.createNewFile();
            }

            fos = new FileOutputStream(outputFile);

            byte[] temp = new byte[1024];
            int i = 0;

            // A read of 0 also ends the loop, so only reads that return data are written.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }

            return outputFile;
        } catch (IOException e) {
            Log.e("AppUtils", "---copy apk error---");
            e.printStackTrace();
            // The error is logged and then rethrown, so the caller still sees the failure; the
            // finally block runs either way.
            throw e;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
