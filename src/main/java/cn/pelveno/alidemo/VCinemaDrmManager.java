/*
 * Plays DRM-protected video by making sure a license exists for a content id and then handing the
 * caller a URI on a local playlist proxy. initialize stores the parameters, sets up the watermark
 * and calls start. start builds the URI at once when a stored license is still valid; otherwise it
 * requests a service token over HTTP. The arrival of the token is posted to the handler, which
 * passes the token to the engine, and the engine's license callback stores the license, builds the
 * proxy URI and calls the ICallBack. The handler also shows and hides a watermark overlay on a
 * fixed schedule, and startTime is a shared marker that each stage resets for its timing log.
 */
package cn.pelveno.alidemo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.vcinema.cinema.https.ApplicationConstant;
import cn.vcinema.cinema.https.HttpRequestAsyncTask;

import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.drm.Engine;
import com.intertrust.wasabi.drm.TransactionListener;
import com.intertrust.wasabi.drm.TransactionType;
import com.intertrust.wasabi.licensestore.License;
import com.intertrust.wasabi.licensestore.LicenseStore;
import com.intertrust.wasabi.media.PlaylistProxy;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VCinemaDrmManager implements ApplicationConstant,TransactionListener{
	/**
	 * Handler message code posted after a valid token has been stored; 406 and 407 are the codes
	 * that show and hide the watermark.
	 */
	public static final int GETTOKENSUCCESS=100;
	//服务器返回的令牌
	 private String token="";
		/**
		 * hasLicense replaces this with a freshly created engine, and processServiceToken and
		 * destroy act on whichever engine is current at the time.
		 */
		private Engine engine;
		private PlaylistProxy playlistProxy;
		private String logTag="VCinema";
		private String host;
		private String contentUrl="";//视频Url
		private boolean watermarkEnabled=false;
		private Context context;
		/**
		 * Watermark timing defaults, all in seconds: shown for 1, repeated every 300, first shown
		 * after 120; configureWatermark overwrites them.
		 */
		private int displaySeconds=1;
		private int intervalSeconds=300;
		private int initialDelaySeconds=120;
		private Date startTime;
		private boolean singleFile=false;
		/**
		 * Single worker thread whose only job is to post watermark messages to the handler;
		 * destroy shuts it down.
		 */
		private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
		private String contentId;
		private String operatorsId;
		private String tokenType;
		/**
		 * Screen size in pixels, used as the size of each new watermark view.
		 */
		private Point screenSize;
		private WatermarkView watermarkView;
		private FrameLayout layout;
		private String watermarkText="asd465745";
		/**
		 * Set by start and invoked with the proxy URI, either directly from start or later from
		 * onLicenseDataReceived.
		 */
		private ICallBack callBack;
		/**
		 * Initializes the runtime in the app's private directory named wasabi, creates the engine
		 * with this object as its transaction listener, and personalizes it if needed; failures
		 * are only printed, and the screen size is measured afterwards either way.
		 */
		public VCinemaDrmManager(Context context)
		{
			System.out.println("-----------------VCinema-----------------");
			this.context=context;
			System.out.println("-----------------初始化开始-----------------");
			startTime=new Date();
	        
	  		try{            
	  			System.out.println("wasabi runtime initialize begin");
	  			com.intertrust.wasabi.Runtime.initialize(this.context.getDir("wasabi", 0).getAbsolutePath());
				Log.d(this.logTag, "MarlinDrmManager" + this.context.getDir("wasabi", 0).getAbsolutePath());
				System.out.println("m_engine initialize begin");
				this.engine = new Engine();
				this.engine.addTransactionListener(this);
				if (!this.engine.isPersonalized()) {
					this.engine.personalize(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	       System.out.println("-----------------初始化结束："+"耗时"+(new Date().getTime()-startTime.getTime())+"-----------------");
	       screenSize=getScreenSize(context);
		}
		@SuppressWarnings("deprecation")
		private Point getScreenSize(Context context) {
			WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = manager.getDefaultDisplay();
			return new Point(display.getWidth(), display.getHeight());
		}
		/**
		 * Created without a Looper argument, so it runs on the thread that constructed this
		 * manager, and every watermark view change happens on that thread.
		 */
		private Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case GETTOKENSUCCESS://通过token获取license
					System.out.println("-----------------通过Token获取License-----------------");
					startTime=new Date();
					System.out.println("get token success");
					// The completion listener stores the token in the field before it sends this
					// message, so the value read here is the new one.
					processServiceToken(token);
					break;

				case 406:
					try {
						// removeAllViews clears every child of the layout, not only an earlier
						// watermark; when no layout was configured, the resulting exception is
						// caught and printed.
						layout.removeAllViews();
						watermarkView = new WatermarkView(context, screenSize.x,
								screenSize.y, watermarkText);
						watermarkView.setBackgroundColor(Color.TRANSPARENT);
						layout.addView(watermarkView);
						Message message = handler.obtainMessage();
						message.what = 407;
						// Queues the hide message; with the default displaySeconds of 1, message
						// 407 fires 1000 ms later.
						handler.sendMessageDelayed(message, displaySeconds * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 407:
					try {
						// Empties the layout again, which removes the watermark.
						layout.removeAllViews();
					} catch (Exception e) {
						e.printStackTrace();
					}
				default:
					break;
				}
			}
	};
		
		/**
		 * 向服务器请求Token
		 * @return
		 */
		private String requestToken(final String contentId,String contentUrl,String operatorsId,String tokenType)
		{
			// The HTTP request runs asynchronously, and start ignores the returned value; the new
			// token arrives through the completion listener, which stores it and posts
			// GETTOKENSUCCESS.
			System.out.println("-----------------开始请求Token服务-----------------");
			startTime=new Date();
			System.out.println("get token begin");
			
			List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("userIP", "192.168.0.1"));
			// start passes host here as contentUrl, so the host name is sent as both contentURL
			// and domain.
			params.add(new BasicNameValuePair("contentURL", contentUrl));
			params.add(new BasicNameValuePair("domain", contentUrl));
			params.add(new BasicNameValuePair("contentId", contentId));
			params.add(new BasicNameValuePair("operatorsId", operatorsId));
			params.add(new BasicNameValuePair("tokenType", tokenType));
			HttpRequestAsyncTask httpRequestAsyncTask=new HttpRequestAsyncTask(params);
			httpRequestAsyncTask.setOnCompleteListener(new HttpRequestAsyncTask.OnCompleteListener<String>() {
				
				@Override
				public void onComplete(String response) {
					System.out.println("-----------------请求Token服务完成。耗时："+(new Date().getTime()-startTime.getTime())+"毫秒-----------------");
					AuthenticateResponse authenticateResponse=new AuthenticateResponse();
					try
					{
						System.out.println("-----------------开始解析JSON-----------------");
						startTime=new Date();
						// Expects an object with a string result and a boolean valid; if parsing
						// fails, the defaults remain (valid false), which leads to the failure
						// toast below.
						JSONObject jsonObject=new JSONObject(response);
						String result=jsonObject.getString("result");
						boolean valid= jsonObject.getBoolean("valid");
						authenticateResponse.setResult(result);
						authenticateResponse.setValid(valid);
					}catch(JSONException e)
					{
						e.printStackTrace();
					}
					System.out.println("-----------------解析JSON。耗时："+(new Date().getTime()-startTime.getTime())+"毫秒-----------------");
					if (authenticateResponse.isValid())
					{
						token = authenticateResponse.getResult();
						handler.sendEmptyMessage(GETTOKENSUCCESS);
					}else
						Toast.makeText(context, "获取Token失败...", Toast.LENGTH_LONG).show();
						
				}

				
			});
			httpRequestAsyncTask.execute();
	        
	        return this.token;
		}
		
		/**
		 * 构造播放代理的uri地址
		 * @return
		 */
		private Uri buildPlaylistUri()
		{
			
	        // Returns null when contentUrl is null or empty; otherwise it returns a URI on the
	        // local proxy that serves the content.
	        Uri uri = null;
	        System.out.println("-----------------初始化本地播放代理-----------------");
	        startTime=new Date();
	        
	        if ((this.contentUrl != null) && (!"".equals(this.contentUrl)))
	        {
	            try 
	            {
	                
	                // Any earlier proxy is stopped before a new one is created and started.
	                if (this.playlistProxy != null)
	                    this.playlistProxy.stop();
	                this.playlistProxy = new PlaylistProxy();
	                // Activate the proxy
	                this.playlistProxy.start();
	            } catch (Exception localException) {
	                localException.printStackTrace();
	            }
	            PlaylistProxy.MediaSourceParams mediaSourceParams = new PlaylistProxy.MediaSourceParams();
	            String playlistProxyUrl = "";
	            PlaylistProxy.MediaSourceType type = PlaylistProxy.MediaSourceType.SINGLE_FILE;
	            
	            // Uses HLS with the mpegurl content type unless singleFile is set, in which case
	            // it uses a single MP4 file.
	            if(!this.singleFile)
	            {
	               	type = PlaylistProxy.MediaSourceType.HLS;
	                mediaSourceParams.sourceContentType = "application/vnd.apple.mpegurl";
	            }
	            else
	            {
	            	type = PlaylistProxy.MediaSourceType.SINGLE_FILE;
	                mediaSourceParams.sourceContentType = "video/mp4";
	            }
	            try
	            {
	            	playlistProxyUrl = this.playlistProxy.makeUrl(this.contentUrl, type, mediaSourceParams);
	            }catch (ErrorCodeException localErrorCodeException) {
	                localErrorCodeException.printStackTrace();
	                // On failure only the error code is logged, and the URI below is parsed from
	                // the unchanged initial value rather than from a proxy address.
	                Log.w(this.logTag, "启动播放代理失败。错误代码："+ localErrorCodeException.getErrorCode());
	            }
	            System.out.println("-----------------返回播放代理地址完成。耗时："+(new Date().getTime()-startTime.getTime())+"毫秒-----------------");
	            uri = Uri.parse(playlistProxyUrl);
	        }
	         return uri;
		}
	
		/**
		 * 根据contentId查询本地是否有有效证书
		 * @param contentId
		 * @return
		 */
		private boolean hasLicense(String contentId)
		{
			// Starts false and becomes true if any license for the id is unexpired; an
			// ErrorCodeException is swallowed, and the result stays false.
			boolean isValid=false;
			System.out.println("-----------------开始检测本地LicenseStore-----------------");
			startTime=new Date();
			System.out.println("check licenseStore");
			try {
				// Re-initializes the runtime and replaces the engine with a new personalized one
				// registered to this listener before the license store is opened.
				com.intertrust.wasabi.Runtime.initialize(context.getDir("wasabi", 0).getAbsolutePath());
				this.engine = new Engine();
				this.engine.addTransactionListener(this);
				if (!this.engine.isPersonalized()) 
	                this.engine.personalize(null);
				LicenseStore licenseStore=new LicenseStore();
				if (licenseStore!=null)
				{
					License[] licenses=licenseStore.findLicensesByContentIds(new String[]{contentId});
					for (License license : licenses) {
						int expirationData=license.getExpirationData();
						Date date=new Date();
						// Current time in whole minutes since the epoch (for example, 120,000 ms
						// gives 2), compared with each license's expiration value; one larger
						// value is enough to return true.
						long time=date.getTime()/60/1000;
						if (time<expirationData)
							isValid=true;
					}
				}
			} catch (ErrorCodeException e) {
			}
			System.out.println("-----------------检测本地LicenseStore。耗时："+(new Date().getTime()-startTime.getTime())+"毫秒-----------------");
			return isValid;
		}
		
		/**
		 * 根据token从服务器获取licence数据
		 * @param token
		 */
		private void processServiceToken(String token) {
			
			try {
				System.out.println("get license begin");
				// The engine carries out the license transaction: progress comes back through the
				// transaction callbacks, and the license bytes through onLicenseDataReceived.
				this.engine.processServiceToken(token);
			} catch (ErrorCodeException exception) {
				
				exception.printStackTrace();
			}
			
		}
		
		public void destroy()
		{
			// A single try covers every step, so a failure in one step skips the ones after it,
			// such as the scheduler and runtime shutdown.
			try {
				if (this.playlistProxy != null)
					this.playlistProxy.stop();
				this.engine.destroy();
				scheduler.shutdown();
				com.intertrust.wasabi.Runtime.shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		public void configureWatermark(FrameLayout layout,String watermarkText,int initialDelaySeconds,int intervalSeconds,int displaySeconds)
		{
			// Only stores the settings and enables the watermark; nothing is scheduled until start
			// runs.
			this.layout=layout;
    		this.watermarkEnabled=true;
    		this.watermarkText=watermarkText;
    		this.initialDelaySeconds=initialDelaySeconds;
    		this.intervalSeconds=intervalSeconds;
    		this.displaySeconds=displaySeconds;
		}
		
		public void start(ICallBack callBack)
		{
			this.callBack=callBack;
			// Needs contentId, host, operatorsId and tokenType to be set beforehand, as initialize
			// does.
			if(hasLicense(contentId))
			{
				Uri uri=buildPlaylistUri();
				callBack.onComplete(uri);
			}else
			{
				//从服务器获取Token
				 requestToken(contentId, host, operatorsId, tokenType);
			}
			if (watermarkEnabled) {
				// With the defaults of 120 and 300, ticks fall 120, 420 and 720 seconds after
				// start; each tick posts 406 so the overlay is created on the handler's thread
				// rather than on the scheduler thread.
				scheduler
						.scheduleAtFixedRate(new Runnable() {
							@Override
							public void run() {
								handler.sendEmptyMessageDelayed(406, intervalSeconds);
							}
						}, initialDelaySeconds, intervalSeconds,
								TimeUnit.SECONDS);
			}
		}
		
		public interface ICallBack
		{
			public void onComplete(Uri uri);
		}

		public void setContentId(String contentId) {
			this.contentId = contentId;
		}
		
		public void initialize(String contentUrl,String contentId,String operatorsId,String tokenType,
				boolean singleFile,FrameLayout layout,String watermarkText,int initialDelaySeconds,int intervalSeconds,
				int displaySeconds,ICallBack callback)
		{
			System.out.println("-----------------开始设置参数-----------------");
			startTime=new Date();
			
			// The setters must run before start, because start reads contentId, host, operatorsId
			// and tokenType immediately.
			setContentUrl(contentUrl);		
			setContentId(contentId);
		    setOperatorsId(operatorsId);
			setTokenType(tokenType);
			setSingleFile(singleFile);
			System.out.println("-----------------参数设置完成。耗时："+(new Date().getTime()-startTime.getTime())+"毫秒-----------------");
			//设置水印
			System.out.println("-----------------开始添加水印-----------------");
			startTime=new Date();
			configureWatermark(layout, watermarkText, initialDelaySeconds, intervalSeconds, displaySeconds);
			System.out.println("-----------------添加水印完成。耗时："+(new Date().getTime()-startTime.getTime())+"毫秒-----------------");
			//开始播放
			start(callback);

		}

		public void setSingleFile(boolean singleFile) {
			this.singleFile = singleFile;
		}

		public void setOperatorsId(String operatorsId) {
			this.operatorsId = operatorsId;
		}

		public void setTokenType(String tokenType) {
			this.tokenType = tokenType;
		}

		public void setContentUrl(String contentUrl) {
			this.contentUrl = contentUrl;
			// Keeps only the host part for the token request; URI.create throws
			// IllegalArgumentException on a malformed string, and a URL without a host stores
			// null.
			this.host = URI.create(contentUrl).getHost();		
		}
		
		@Override
		public void onLicenseDataReceived(byte[] license) {
			// Turns the license bytes into a String using the platform default charset and adds it
			// to the store, so a later hasLicense can find it; the proxy URI is still built and
			// sent to the callback even if storing fails, which requires start to have set
			// callBack.
			Log.d(this.logTag, "License data received");
			System.out.println("License data received");
			System.out.println("-----------------获取License完成。耗时："+(new Date().getTime()-startTime.getTime())+"毫秒-----------------");
			try {
				LicenseStore licenseStore = new LicenseStore();
				licenseStore.addLicense(new String(license), "Marlin License");
				System.out.println("add to licenseStore");
			} catch (Exception e) {
				e.printStackTrace();
			} 
			Uri uri=buildPlaylistUri();
			callBack.onComplete(uri);
		}
		
		/**
		 * This and the next two transaction callbacks only log; the license itself arrives through
		 * onLicenseDataReceived.
		 */
		@Override
		public void onTransactionBegin(TransactionType transactionType) {
			Log.d(this.logTag, "BEGIN transaction of type " + transactionType);
			System.out.println("BEGIN transaction of type"+ transactionType);
		}

		@Override
		public void onTransactionEnd(TransactionType transactionType, int resultCode, String resutlString, String opaqueData) 
		{
			Log.d(this.logTag, "END transaction of type " + transactionType + "\tresult code" + resultCode + "\tresult string " + resutlString);
			System.out.println("END transaction of type " + transactionType + "\tresult code" + resultCode + "\tresult string " + resutlString);
		}
		
		@Override
		public void onTransactionProgress(TransactionType transactionType, int step, int totalSteps) 
		{
			Log.d(this.logTag, "PROGRESS transaction of type: " + transactionType + "\tstep " + step + " of " + totalSteps);
			System.out.println("PROGRESS transaction of type: " + transactionType + "\tstep " + step + " of " + totalSteps);
		}
		
		

}
