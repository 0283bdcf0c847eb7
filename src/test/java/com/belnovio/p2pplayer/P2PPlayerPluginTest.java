package com.belnovio.p2pplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Base64;

import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.common.BaseSetting;
import com.belnovio.android.player.BasePlaySource;
import com.belnovio.android.plugin.IP2PPlayerReadyCallback;
import com.belnovio.android.plugin.P2PPlayerPluginManager;
import com.belnovio.android.util.Utility;
import com.belnovio.proxy.LocalProxyServer;
import com.jalronor.android.AppContentProvider;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2PPlayerPluginTest.RealSleepClock.class)
public class P2PPlayerPluginTest {
	/**
	 * SystemClock.sleep takes real time here, as on a device, so the delegate's wait for its parser
	 * thread (100 ms steps) does not run out before the parser has fetched anything.
	 */
	@Implements(SystemClock.class)
	public static class RealSleepClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ShadowPausedSystemClock.sleep(millis);
		}
	}

	private HttpServer server;
	private String base;

	@Before
	public void setUp() throws Exception {
		Utility.setContext(RuntimeEnvironment.getApplication());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		serve("/tv/live.html", "text/html",
				"<html><body><video src=\"" + base + "/hls/ch1.m3u8\"></video></body></html>");
		serve("/tv/empty.html", "text/html", "<html><body>off air</body></html>");
		serve("/hls/ch1.m3u8", "application/vnd.apple.mpegurl",
				"#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg1.ts\n");
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serve(String path, final String type, final String body) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				byte[] bytes = body.getBytes("UTF-8");
				exchange.getResponseHeaders().add("Content-Type", type);
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
	}

	private static BasePlaySource source(String url) {
		BasePlaySource source = new BasePlaySource();
		source.originalUrl = url;
		source.url = url;
		return source;
	}

	private String regexSource(String page) throws Exception {
		return "moli2-regex-v1://live?url=" + URLEncoder.encode(base + page, "UTF-8")
				+ "&regex=" + URLEncoder.encode("src=\"(http[^\"]*\\.m3u8)\"", "UTF-8");
	}

	@Test
	public void managerLoadsDelegateFromJarAndReportsPlayUrlOfScrapedPage() throws Exception {
		P2PPlayerPluginManager manager = new P2PPlayerPluginManager(RuntimeEnvironment.getApplication());
		assertTrue(manager.isLoaded());
		assertEquals(P2PPlayerDelegate.class.getName(), manager.getP2PPlayer().getClass().getName());

		final BlockingQueue<BasePlaySource> ready = new LinkedBlockingQueue<BasePlaySource>();
		manager.setPreparedCallback(new IP2PPlayerReadyCallback() {
			@Override
			public void P2PPlayerReadyCallbackWithBasePlaySource(BasePlaySource playSource) {
				ready.add(playSource);
			}
		});
		BasePlaySource channel = source(regexSource("/tv/live.html"));
		assertTrue(manager.isP2PPlaySource(channel));
		manager.prepareP2PPlayer(channel);

		BasePlaySource played = ready.poll(20, TimeUnit.SECONDS);
		assertNotNull(played);
		assertEquals(base + "/hls/ch1.m3u8", played.url);
	}

	@Test
	public void sourceNoResolverAcceptsIsNotP2PAndPlaysAsItIs() {
		P2PPlayerDelegate delegate = new P2PPlayerDelegate();
		BasePlaySource plain = source(base + "/hls/ch1.m3u8");
		assertFalse(delegate.isP2PPlaySource(plain));
		assertFalse(delegate.isP2PUrl("unknown://channel/7"));

		plain.url = null;
		assertEquals(plain, delegate.startChannel(plain));
		assertEquals(base + "/hls/ch1.m3u8", plain.url);
	}

	@Test
	public void pageWithoutMatchingStreamEndsInErrorUrl() throws Exception {
		P2PPlayerDelegate delegate = new P2PPlayerDelegate();
		BasePlaySource channel = source(regexSource("/tv/empty.html"));
		delegate.startChannel(channel);
		assertEquals("error://htmlStr=null", channel.url);
	}

	@Test
	public void channelLeftWhileItsPageLoadsDoesNotPlayInTheNextOne() throws Exception {
		final CountDownLatch firstPage = new CountDownLatch(1);
		final CountDownLatch secondPage = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.setExecutor(Executors.newCachedThreadPool());
		final String slowBase = "http://127.0.0.1:" + slow.getAddress().getPort();
		slow.createContext("/tv/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				boolean first = exchange.getRequestURI().getPath().equals("/tv/a.html");
				try {
					(first ? firstPage : secondPage).await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				byte[] bytes = ("<video src=\"" + slowBase + (first ? "/hls/a.m3u8" : "/hls/b.m3u8") + "\"></video>").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		slow.start();
		try {
			final P2PPlayerDelegate delegate = new P2PPlayerDelegate();
			String regex = "&regex=" + URLEncoder.encode("src=\"(http[^\"]*\\.m3u8)\"", "UTF-8");
			final BasePlaySource left = source("moli2-regex-v1://live?url=" + URLEncoder.encode(slowBase + "/tv/a.html", "UTF-8") + regex);
			final BasePlaySource next = source("moli2-regex-v1://live?url=" + URLEncoder.encode(slowBase + "/tv/b.html", "UTF-8") + regex);
			Thread zapFrom = new Thread(new Runnable() {
				public void run() {
					delegate.startChannel(left);
				}
			});
			zapFrom.start();
			Thread.sleep(300);
			delegate.stopChannel(left);
			zapFrom.join(5000);
			Thread zapTo = new Thread(new Runnable() {
				public void run() {
					delegate.startChannel(next);
				}
			});
			zapTo.start();
			Thread.sleep(300);
			// the page of the channel left answers only now, while the next one still loads
			firstPage.countDown();
			Thread.sleep(1000);
			secondPage.countDown();
			zapTo.join(20000);
			assertEquals(slowBase + "/hls/b.m3u8", next.url);
		} finally {
			firstPage.countDown();
			secondPage.countDown();
			slow.stop(0);
		}
	}

	@Test
	public void channelStoppedWhileItsParserStartsEndsTheWait() throws Exception {
		final P2PPlayerDelegate delegate = new P2PPlayerDelegate();
		final BasePlaySource channel = source("slow://channel/1");
		Field list = P2PPlayerDelegate.class.getDeclaredField("mPlayerList");
		list.setAccessible(true);
		((ArrayList) list.get(delegate)).add(0, new BaseParser() {
			@Override
			public boolean canParse(String url) {
				return url.startsWith("slow://");
			}

			@Override
			public void startParse(String url) {
				// the user leaves the channel while its parser is still starting
				Thread stop = new Thread(new Runnable() {
					public void run() {
						delegate.stopChannel(channel);
					}
				});
				stop.start();
				try {
					stop.join();
				} catch (InterruptedException e) {
				}
			}
		});
		assertNull(delegate.startChannel(channel));
	}

	@Test
	public void localProxyServesTheStreamItFetched() throws Exception {
		P2PPlayerDelegate delegate = new P2PPlayerDelegate();
		String wasu = "moli://t=vod&site=wasu.cn&u=" + URLEncoder.encode(base + "/hls/ch1.m3u8", "UTF-8");
		BasePlaySource channel = source(wasu);
		delegate.startChannel(channel);
		assertTrue(channel.url, channel.url.startsWith("http://127.0.0.1:"));
		assertTrue(channel.url.endsWith("/1.m3u8"));

		HttpURLConnection con = (HttpURLConnection) new URL(channel.url).openConnection();
		assertEquals(200, con.getResponseCode());
		InputStream in = con.getInputStream();
		String playlist = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(playlist, playlist.startsWith("#EXTM3U"));
		assertTrue(playlist, playlist.contains(base + "/hls/seg1.ts"));
		delegate.stopChannel(channel);
	}

	@Test
	public void localProxyAnswersPlaylistsAskedForAtOnceEachWithItsOwn() throws Exception {
		final int count = 100;
		for (int i = 0; i < count; i++) {
			serve("/hls/p" + i + ".m3u8", "application/vnd.apple.mpegurl", "#EXTM3U\n#EXTINF:10,\nseg" + i + ".ts\n");
		}
		LocalProxyServer.startServer();
		for (int i = 0; i < 30 && !LocalProxyServer.isRunning; i++) {
			Thread.sleep(100);
		}
		final CountDownLatch go = new CountDownLatch(1);
		final BlockingQueue<String> wrong = new LinkedBlockingQueue<String>();
		Thread[] clients = new Thread[count];
		for (int i = 0; i < count; i++) {
			final int n = i;
			clients[i] = new Thread(new Runnable() {
				public void run() {
					try {
						URL url = new URL("http://127.0.0.1:" + LocalProxyServer.port + "/proxy.m3u8?vid="
								+ URLEncoder.encode(base + "/hls/p" + n + ".m3u8", "UTF-8"));
						go.await();
						InputStream in = url.openStream();
						String playlist = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
						in.close();
						if (!playlist.contains(base + "/hls/seg" + n + ".ts")) {
							wrong.add(n + ": " + playlist);
						}
					} catch (Exception e) {
						wrong.add(n + ": " + e);
					}
				}
			});
			clients[i].start();
		}
		go.countDown();
		for (Thread client : clients) {
			client.join(20000);
		}
		assertTrue(wrong.toString(), wrong.isEmpty());
	}

	@Test
	public void letvVodChannelPlaysTheUrlItCarries() throws Exception {
		P2PPlayerDelegate delegate = new P2PPlayerDelegate();
		String stream = base + "/hls/ch1.m3u8";
		BasePlaySource channel = source("letv-vod://url=" + Base64.encodeToString(stream.getBytes("UTF-8"), Base64.NO_WRAP));
		delegate.startChannel(channel);
		assertEquals(stream, channel.url);
	}

	@Test
	public void zalneraVodChannelSendsItsTypeAndPlaylink() {
		P2PPlayerDelegate delegate = new P2PPlayerDelegate();
		BasePlaySource channel = source("zalnera://vod/12345");
		delegate.startChannel(channel);
		assertTrue(channel.url, channel.url.endsWith("/record.m3u8?type=vod&playlink=12345"));
	}

	@Test
	@Config(instrumentedPackages = {"com.jalronor.android"})
	public void cntvReplyListingOneUrlUnderEveryKindPlaysIt() throws Exception {
		String stream = base + "/hls/ch1.m3u8";
		serve("/api2/live.do", "application/json", "{\"hls_url\":{\"hls1\":\"" + stream + "\"},"
				+ "\"hds_url\":{\"hds1\":\"" + stream + "\"},\"flv_url\":{\"flv1\":\"" + stream + "\"}}");
		// the vdn API address is a setting, pointed at this machine
		BaseSetting.resetSettings();
		BaseContentProvider.Default = new AppContentProvider();
		((AppContentProvider) BaseContentProvider.Default).init(RuntimeEnvironment.getApplication());
		try {
			BaseSetting.setConfig("config_p2pparse_cntv_apiurl", base + "/api2/live.do?channel=%s");
			P2PPlayerDelegate delegate = new P2PPlayerDelegate();
			BasePlaySource channel = source("pa://cctv_p2p_hdcctv1");
			delegate.startChannel(channel);
			assertEquals(stream, channel.url);
		} finally {
			BaseContentProvider.Default = null;
			BaseSetting.resetSettings();
		}
	}
}
