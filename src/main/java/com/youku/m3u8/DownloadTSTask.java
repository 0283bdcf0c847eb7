/*
 * Mirrors a parsed Playlist to local storage for playback. It first writes a ts.m3u8 file under
 * MainActivity.sdPath that points each element at ts/NNN.ts. It then downloads every segment in
 * order into sdPath/ts/ under the same 1-based names. Progress goes to the handler: 3000 with the
 * sequence number for each saved segment, 3001 if an exception escapes, 3003 from downloadTS1 on
 * each failed attempt, and a final 3002 in every case. Failed segments are retried after a
 * three-second pause.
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
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import net.chilicat.m3u8.Element;
import net.chilicat.m3u8.Playlist;

public class DownloadTSTask extends AsyncTask {

	private static final int BUFFER_IO_SIZE = 8000;
	private Handler mHandler;
	
	public DownloadTSTask(Handler mHandler) {
		this.mHandler = mHandler;
	}
	@Override
	protected Object doInBackground(Object... params) {
		Playlist playlist = (Playlist) params[0];
		FileOutputStream fos = null;
		/*-- write a new playlist m3u8 file to sdcard , for hls player play l --*/
		for(int i = 0;i < playlist.getElements().size();i++){
			Element element = (Element) playlist.getElements().get(i);
			try{
				if(MainActivity.sdPath != null){
					if(i == 0){
						File m3u8 = new File(MainActivity.sdPath,"ts.m3u8");
						System.out.println("tmp: "+m3u8.getAbsolutePath());
						fos = new FileOutputStream(m3u8);
						System.out.println("m3u8fos: "+fos.toString());
						fos.write("#EXTM3U\n".getBytes());
						fos.write("#EXT-X-TARGETDURATION:30\n".getBytes());
						fos.write("#EXT-X-MEDIA-SEQUENCE:1\n".getBytes());
					}
					fos.write(("#EXTINF:"+element.getDuration()+"\n").getBytes());
					// Names are 1-based: element 0 is listed as ts/001.ts, matching the i+1 passed
					// to downloadTS1 below.
					fos.write(("ts/"+formatFileSeq(i+1)+".ts\n").getBytes());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		if(fos != null){
			try {
				fos.write("#EXT-X-ENDLIST\n".getBytes());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		if(fos != null){
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		/*-- download all ts files by retry -- */
		int retry = 0;
		for(int i = 0;i < playlist.getElements().size();i++){
			Element element = (Element) playlist.getElements().get(i);
			Message msg = Message.obtain();
			try{
				if(downloadTS1(element.getURI(),i+1)){
					msg.what = 3000;
					msg.arg1 = i+1;//当前完成下载的ts分片seq
					mHandler.sendMessage(msg);
					retry = 0;//重置重试次数
					continue;
				}else{
					// Undoes the loop's i++ so the same element is tried again.
					i--;
				}
			}catch(Exception e){
				e.printStackTrace();
				// Only an exception escaping downloadTS1 or getURI gets here. It reports the
				// 1-based sequence and abandons the remaining segments without retrying.
				msg.what = 3001;
				msg.arg1 = i+1;//当前下载失败的ts分片seq
				mHandler.sendMessage(msg);
				break;
			}
			try{
				Thread.sleep(3*1000);
			}catch(Exception e){}
			if(retry >= 3){
				break;
			}
			retry++;
		}
		
		// Sent whether every segment was saved or the loop stopped early.
		Message msg = Message.obtain();
		msg.what = 3002;//ts分片下载结束
		mHandler.sendMessage(msg);
		return null;
	}

	private String formatFileSeq(int seq){
		return String.format("%03d", seq);
	}
	
	private boolean downloadTS1(URI pURL,int fileseq){
		InputStream in = null;
		FileOutputStream fos = null;
		long start = System.currentTimeMillis();
		File fileTmp = new File(MainActivity.tsPath,formatFileSeq(fileseq)+".ts");
		// Removes the old copy under tsPath, although the new bytes are written under sdPath/ts
		// below.
		if(fileTmp.exists()) fileTmp.delete();
		try{
			URL u = new URL(pURL.toString());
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
			System.out.println("----"+fileTmp.getName()+"----");
			
			System.out.println("url:"+pURL.toString());
			System.out.println("Content-Type:"+contentType);
			System.out.println("Content-Length:"+contentLngth);
			/*-- buffer data -- */
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] chunk = new byte[BUFFER_IO_SIZE];
			
			int c = 0;
			
			while(true){
				c = in.read(chunk);
				if(c == -1) break;
				bos.write(chunk, 0, c);
			}
			byte[] buff = bos.toByteArray();
			/*--save data -- */
			if(MainActivity.sdPath != null){
				StatFs statfs = new StatFs(MainActivity.sdPath.getAbsolutePath());
				// Declared long, so multiplying by the int blockSize is done in long arithmetic
				// and cannot overflow.
				long avaliabelBlocks = statfs.getAvailableBlocks();
				int blockSize = statfs.getBlockSize();
				System.out.println("sdcard available size:"+(avaliabelBlocks * blockSize)/1024/1024+"MB");
				System.out.println("sdcard getAvailableBlocks():"+avaliabelBlocks+" statfs.getBlockSize():"+blockSize + " "+avaliabelBlocks*blockSize);
				if(avaliabelBlocks * blockSize > buff.length){
					File sdfile = new File(MainActivity.sdPath.getAbsolutePath()+"/ts/",formatFileSeq(fileseq)+".ts");
					// Creates the ts directory when the first segment is saved.
					if(!sdfile.getParentFile().exists()){
						sdfile.getParentFile().mkdirs();
					}
					System.out.println(sdfile.getAbsolutePath());
					fos = new FileOutputStream(sdfile);
					fos.write(buff);
					System.out.println("save sdcard ts file length:"+sdfile.length());
					return true;
				}else{
					System.out.println("sd卡存储空间不足");
					Message msg = Message.obtain();
					msg.what = 3003;
					msg.obj = "sd卡存储空间不足";
					mHandler.sendMessage(msg);
					return false;
				}
			}
		}catch(Exception e){
			System.out.println("---Read InputStream Exception:");
			System.out.println(pURL.toString());
			e.printStackTrace(System.out);
			Message msg = Message.obtain();
			msg.what = 3003;
			msg.obj = "下载失败";
			mHandler.sendMessage(msg);
			return false;
		}finally{
			if(in != null){
				try{
					in.close();
				}catch(Exception e){
					System.out.println("---Close Inpustream Exception:");
					System.out.println(pURL.toString());
					e.printStackTrace(System.out);
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Logs the elapsed time for each attempt, successful or not.
			long run = System.currentTimeMillis() - start;
			System.out.println("run times:"+run);
		}
		return true;
	}
	/**
	 * 把URL指定的分片按照seq重新命名下载并存储到sdcard
	 * @param pURL
	 * @param fileseq
	 * @throws Exception
	 */
	private void downloadTS(URI pURL,int fileseq)  throws Exception{
        // Writes straight to tsPath/NNN.ts in 1 KB chunks, with no in-memory buffering and no
        // free-space check.
        File tmp = new File(MainActivity.tsPath,formatFileSeq(fileseq)+".ts");
        InputStream stream = pURL.toURL().openStream();
        if(stream == null) {
                throw new RuntimeException("stream is null");
        }
        FileOutputStream fos = new FileOutputStream(tmp);
        byte[] buff = new byte[1024];
        int i = 0;
        while(true){
        	i = stream.read(buff);
        	if(i == -1) break;
        	fos.write(buff,0,i);
        }
        stream.close();
        fos.close();
	}
	
	/**
	 * Copies until read returns a negative count. Neither stream is closed here, so the caller
	 * owns both.
	 */
	private void copy(InputStream from, OutputStream to) throws IOException {
        byte[] buff = new byte[256];
        while(true) {
                int read = from.read(buff);
                if(read < 0) {
                        break;
                }
                to.write(buff, 0, read);
        }
	}
	
}
