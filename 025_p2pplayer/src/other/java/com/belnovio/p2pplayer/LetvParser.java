package com.belnovio.p2pplayer;

import com.letv.pp.service.LeService;
import com.belnovio.android.common.LibType;
import com.belnovio.android.util.Utility;

import java.util.Map;

public class LetvParser extends BaseParser {
	private static LeService service = null;
	private static String result = null;
	private LetvStreamCallback LetvStreamCallback = new LetvStreamCallback(this);
	public boolean useService = true;


	/**
	 * Maps the low six bits of number onto the standard base64 alphabet: 0 to 25 give A to Z, 26
	 * to 51 give a to z, 52 to 61 give digits, 62 gives + and 63 gives /.
	 */
	private static char toBase64Char(long number) {
		long index = number & 0x3f;
		if (index < 26) {
			return (char) (index + 'A');
		}
		if (index < 52) {
			return (char) (index + 'a' - 26);
		}
		if (index < 62) {
			return (char) (index + '0' - 52);
		}
		if (index == 62) {
			return '+';
		}
		return '/';
	}

	private static String encodeDeviceInfo() {
		String stats = "productmodel=WE20&productname=WE20&serialno=&buildid=JDQ39&versionrelease=4.2.2&versionsdk=17&sflcddensity=160&cpuabi=ARMEABI-V7A&wifichannels=11&wlanstatus=OK&letvproductname=&letvproductvariant=&letvreleaseversion=";
		return  base64Encode(stats);
	}

	private static void startLeService() {
		if (service != null) {
			try {
				service.startService();
			} catch (Throwable e) {
				if (e instanceof UnsatisfiedLinkError) {
					boolean loadSuccess = false;
					LibType libtype = Utility.getLibType();
					if (libtype == LibType.Libv7aneon) {
						loadSuccess = LibraryUtils.loadNativeLib("utp_Native");
					}
					if (loadSuccess) {
						service = LeService.getInstance();
						if (service != null) {
							service.startService();
						}
					}
				}
			}
		}
	}

	private static void parseStreamUrl(String originUrl) {
		String id = null;
		if (originUrl.indexOf("stream_id=") >= 0) {
			// Skips the ten characters of stream_id= and keeps the value up to the next & or the
			// end of the url; with no stream_id, the formatted request carries the text null.
			id = originUrl.substring(originUrl.indexOf("stream_id=") + 10);
			int pos = id.indexOf("&");
			if (pos >= 0) {
				id = id.substring(0, pos);
			}
		} else {
			id = null;
		}
		String sign = "1XhCsw";
		String base64str = String.format("http://gslb.live.video123456.com/gslb?stream_id=%s&tag=live&ext=m3u8&sign=live_tv&platid=10&splatid=1011&termid=3&playid=1&play=0&ostype=android&hwtype=C1S&lstm=%s&lsbv=1W&lssv=1xEbja&lsdg=JSiHNJqlfnqI4ww6oE6t8v2jD7hT", id, sign);
		base64str = base64Encode(base64str);
		result = null;
		result = "http://127.0.0.1:" + LeService.aPort + "/play?enc=base64&mediatype=m3u8&url=" + base64str;
	}

	/**
	 * Each char is used as one 8-bit value, three at a time: for Man (77, 97, 110) the 24-bit
	 * value 0x4D616E splits into 19, 22, 5, 46, giving TWFu.
	 */
	private static String base64Encode(String source) {
		StringBuffer stringBuffer = new StringBuffer();
		int index;
		for (index = 0; index + 2 < source.length(); index += 3) {
			long three = (long) ((source.charAt(index) << 8) + source.charAt(index + 1));
			three = (long) (three << 8) + source.charAt(index + 2);
			stringBuffer.append(toBase64Char(three / (1 << 18)));
			stringBuffer.append(toBase64Char(three / (1 << 12)));
			stringBuffer.append(toBase64Char(three / (1 << 6)));
			stringBuffer.append(toBase64Char(three / (1 << 0)));
		}
		// Two leftover chars are padded with one =, so Ma gives TWE=; a single leftover char gets
		// two =.
		if (index + 1 < source.length()) {
			long two = (long) (source.charAt(index) << 8);
			two = (long) (two + source.charAt(index + 1)) << 8;
			stringBuffer.append(toBase64Char(two / (1 << 18)));
			stringBuffer.append(toBase64Char(two / (1 << 12)));
			stringBuffer.append(toBase64Char(two / (1 << 6)));
			stringBuffer.append('=');
		} else if (index < source.length()) {
			long two = (long) source.charAt(index) << 16;
			stringBuffer.append(toBase64Char(two / (1 << 18)));
			stringBuffer.append(toBase64Char(two / (1 << 12)));
			stringBuffer.append('=');
			stringBuffer.append('=');
		}
		return stringBuffer.toString();
	}

	private static void stopLeService() {
		if (service != null) {
			service.stopService();
		}
	}

	@Override
	public final boolean isParsed() {
		return result != null;
	}

	@Override
	public final boolean canParse(String url) {
		if (url != null && url.startsWith("letv://")) {
			return true;
		}
		return false;
	}

	@Override
	public final String getResult(String url) {
		return result;
	}

	@Override
	public final void prepare() {
		try {
			if (service == null) {
				service = LeService.getInstance();
			}
		} catch (Throwable e){

		}
	}

	@Override
	public final void stop() {
		super.stop();
		stopLeService();
	}

	@Override
	public final void start2(String url) {
		super.start2(url);
		if (result != null) {
			result = null;
		}
		if (useService) {
			// stats exists here because super.start2 has just created it; setResult writes into
			// the same record when the callback answers.
			ParseStats parseStats = this.stats;
			parseStats.beginParse = System.currentTimeMillis() / 1000L;
			LetvStreamCallback.requestStream(url);
		}

		else {
			prepare();
			startLeService();
			parseStreamUrl(url);
		}
	}

	@Override
	public final Map getHeaders() {
		return null;
	}

	@Override
	public final void stopWithUrl(String url) {
		super.stopWithUrl(url);
		stopLeService();
	}

	public final synchronized void setResult(String string) {
		// Any non-empty string, including the error markers sent by LetvStreamCallback, is stored
		// and recorded as the parsed url; only a null or empty string skips the stats update.
		if (string != null && string.length() > 0) {
			String proxy = string;
			result = (proxy != null ? proxy : "error://proxy=null");
			ParseStats parseStats = this.stats;
			parseStats.parseType = "letv_proxy";
			parseStats.endParse = System.currentTimeMillis() / 1000L;
			parseStats.parsedURL = result;
			parseStats.parserName = LetvParser.class.getSimpleName();
		} else {
			result = "error://proxy=null";
		}
	}
}
