/*
 * Downloads one HLS segment, an M3u8Seg passed as the task's only parameter, into a temporary file
 * and tells the handler once the file is saved. The file name is built from the static fields
 * MainActivity.pTmpPath and MainActivity.vid plus the segment index padded to three digits. The
 * whole body is held in memory first. It is written only if StatFs reports enough free space on
 * the file's volume. The message type depends on MainActivity.currentSegIndex, which is read after
 * the download finishes.
 */
package com.youku.m3u8;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BufferedTSTask extends AsyncTask {

	private static final int BUFFER_IO_SIZE = 8000;
	private Handler mHandler;
	
	public BufferedTSTask(Handler mHandler) {
		this.mHandler = mHandler;
	}
	@Override
	protected Object doInBackground(Object... params) {
		M3u8Seg currSeg = (M3u8Seg) params[0];
		// For index 7 the name is pTmpPath + vid + "_007".
		File fileTmp = new File(MainActivity.pTmpPath+MainActivity.vid+"_"+formatFileSeq(currSeg.index));
		try {
			System.out.println("--buffered:"+MainActivity.currentSegIndex+" "+currSeg.index);
			// On failure no message is sent from here. When space is short, downloadTS1 has
			// already posted 3003 itself.
			if(!downloadTS1(currSeg.url, fileTmp.getAbsolutePath())){
				return null;
			}
			Message msg = new Message();
			msg.obj = currSeg;
			// If playback is already waiting on this segment, 5003 is sent; otherwise 5002 marks
			// it as prefetched. A failed download sends neither.
			if(MainActivity.currentSegIndex == currSeg.index){
				msg.what = 5003;
			}else{
				msg.what = 5002;
			}
			mHandler.sendMessage(msg);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Pads to at least three digits but never truncates: 7 becomes "007" and 1234 stays "1234".
	 */
	private String formatFileSeq(int seq){
		return String.format("%03d", seq);
	}
	
	private boolean downloadTS1(String url,String filename){
		InputStream in = null;
		FileOutputStream fos = null;
		File fileTmp = new File(filename);
		try{
			// Opening the stream creates or empties the target before any network I/O. The StatFs
			// call below therefore has an existing path to query, and a failed download leaves an
			// empty file behind.
			fos = new FileOutputStream(fileTmp);
			URL u = new URL(url);
			URLConnection urlConn = u.openConnection();
			in = urlConn.getInputStream();
			urlConn.setReadTimeout(10*1000);
			/*--get content length-- */
			int contentLngth = 0;
			if(urlConn.getHeaderField("Content-Length") != null){
				contentLngth = Integer.parseInt(urlConn.getHeaderField("Content-Length"));
			}
			
			String contentType = "";
			if(urlConn.getHeaderField("Content-Type") != null){
				contentType = urlConn.getHeaderField("Content-Type");
			}
			
			/*-- buffer data -- */
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] chunk = new byte[BUFFER_IO_SIZE];
			
			int c = 0;
			
			// Reads until EOF into memory, so nothing reaches disk unless the whole segment
			// arrives.
			while(true){
				c = in.read(chunk);
				if(c == -1) break;
				bos.write(chunk, 0, c);
			}
			byte[] buff = bos.toByteArray();
			/*--save data -- */
			StatFs statfs = new StatFs(filename);
			int avaliabelBlocks = statfs.getAvailableBlocks();
			// The cast keeps the product in long. For example, 1,000,000 blocks of 4096 bytes is
			// about 4.1e9, which would overflow int.
			if((long) avaliabelBlocks * statfs.getBlockSize() > buff.length){
				System.out.println(fileTmp.getAbsolutePath());
				fos.write(buff);
				fos.flush();
				System.out.println("save ts file length:"+fileTmp.length());
				return true;
			}else{
				System.out.println("机身存储空间不足");
				Message msg = new Message();
				msg.what = 3003;
				msg.obj = "机身存储空间不足,停止下载。";
				mHandler.sendMessage(msg);
				return false;
			}
			
		}catch(Exception e){
			e.printStackTrace(System.out);
			return false;
		}finally{
			try{
				in.close();
			}catch(Exception e){
				e.printStackTrace(System.out);
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
