package com.belnovio.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.util.Utility;
import com.jalronor.android.jnibridge.ParseGroup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The video sites are a local server: the JVM's http proxy setting sends every request of the
 * parsers to it, and it answers by host and path with what the test wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoParserPluginManagerTest {
	private static final String VIDEO_PAGE = "http://v.youku.com/v_show/id_XMTIzNDU2Nzg5.html";

	private HttpServer server;
	private final Map<String, String> site = new HashMap<String, String>();
	private final List<String> asked = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Utility.setContext(RuntimeEnvironment.getApplication());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String page = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
				asked.add(page);
				String body = site.get(page);
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static IParseSource source(final String url) {
		return new IParseSource() {
			@Override
			public String getParseSource() {
				return url;
			}

			@Override
			public VideoDefinition getParseResolution() {
				return null;
			}
		};
	}

	/** Waits for the callback of one asyncParse2: a List of results, or the ParserException. */
	private static Object parse(VideoParserPluginManager manager, String url) throws InterruptedException {
		final BlockingQueue<Object> outcome = new LinkedBlockingQueue<Object>();
		manager.asyncParse2(source(url), new IVideoParserCallback() {
			@Override
			public void parseSuccess2(IParseSource source, List<IParseResult> result, boolean canceled) {
				outcome.add(result);
			}

			@Override
			public void parseSuccess(IParseSource source, IParseResult result, boolean canceled) {
				outcome.add(result);
			}

			@Override
			public void parseFailed(IParseSource source, ParserException ex) {
				outcome.add(ex);
			}
		}, false);
		Object result = outcome.poll(60, TimeUnit.SECONDS);
		assertNotNull("no callback", result);
		return result;
	}

	@Test
	public void managerLoadsParserFromJarAndReturnsStreamUrlOfEachQuality() throws Exception {
		site.put("play.youku.com/play/get.json", "{\"data\":{\"stream\":["
				+ "{\"stream_type\":\"flv\"},{\"stream_type\":\"mp4\"},{\"stream_type\":\"hd2\"}]}}");
		VideoParserPluginManager manager = new VideoParserPluginManager(RuntimeEnvironment.getApplication());
		assertTrue(manager.isLoaded());
		assertEquals("com.belnovio.videoparser.DefaultVideoParser", manager.getParser().getClass().getName());

		Object result = parse(manager, VIDEO_PAGE);
		assertTrue("parse failed: " + result, result instanceof List);
		Map<VideoDefinition, String> urls = new HashMap<VideoDefinition, String>();
		for (Object item : (List) result)
			urls.put(((IParseResult) item).getDefine(), ((IParseResult) item).getVideoUrl());
		assertEquals(3, urls.size());
		assertTrue(urls.get(VideoDefinition.VideoDefinition_SD).contains("type=flv&vid=XMTIzNDU2Nzg5"));
		assertTrue(urls.get(VideoDefinition.VideoDefinition_HD).contains("type=mp4&vid=XMTIzNDU2Nzg5"));
		assertTrue(urls.get(VideoDefinition.VideoDefinition_HD2).contains("type=hd2&vid=XMTIzNDU2Nzg5"));
		manager.destroy();
	}

	@Test
	public void videoWithoutStreamsFailsWithNothingPlayable() throws Exception {
		site.put("play.youku.com/play/get.json", "{\"data\":{\"stream\":[]}}");
		VideoParserPluginManager manager = new VideoParserPluginManager(RuntimeEnvironment.getApplication());

		Object result = parse(manager, VIDEO_PAGE);
		assertTrue(result instanceof ParserException);
		assertEquals(6, ((ParserException) result).getErrorCode());
		assertEquals(VIDEO_PAGE, ((ParserException) result).getSourcePage());
		manager.destroy();
	}

	@Test
	public void emptySourceFailsWithNoHost() throws Exception {
		VideoParserPluginManager manager = new VideoParserPluginManager(RuntimeEnvironment.getApplication());

		Object result = parse(manager, "");
		assertTrue(result instanceof ParserException);
		assertEquals(5, ((ParserException) result).getErrorCode());
		manager.destroy();
	}

	@Test
	public void onAMiBoxTheAutoStatParsesThePageOnceMoreAndNoMore() throws Exception {
		ShadowBuild.setModel("MiBOX3");
		site.put("play.youku.com/play/get.json", "{\"data\":{\"stream\":[{\"stream_type\":\"mp4\"}]}}");
		VideoParserPluginManager manager = new VideoParserPluginManager(RuntimeEnvironment.getApplication());

		assertTrue(parse(manager, VIDEO_PAGE) instanceof List);
		// the auto stat parses in the background; a stat that queued itself again would go on
		for (int i = 0; i < 30; i++)
			Thread.sleep(100);
		int count = 0;
		for (String page : asked)
			if (page.equals("play.youku.com/play/get.json"))
				count++;
		assertEquals(asked.toString(), 2, count);
		manager.destroy();
	}

	@Test
	public void aParseGroupStillWaitsForItsPageJustAfterTheCheckBegins() throws Exception {
		ParseGroup group = new ParseGroup();
		group.addItem(VIDEO_PAGE, 0);
		group.beginCheck();
		try {
			Thread.sleep(500);
			assertFalse(group.parseComplete());
		} finally {
			group.stopCheck();
		}
	}

	@Test
	public void lalilaliSecondEpisodeGivesYoukuIdWithOneEncodedPadding() throws Exception {
		site.put("www.lalilali.com/kanbuliao-2.html", "<html><div id=\"player\"><iframe src=\"/play/kanbuliao.html\"></iframe></div>"
				+ "<div class=\"list\"><a href=\"/kanbuliao-1.html\">1</a><a href=\"/kanbuliao-2.html\">2</a></div></html>");
		site.put("www.lalilali.com/play/kanbuliao.html", "<script>var mac_url=unescape('"
				+ "%u7b2c01%u96c6%24XMTExMTExMTEx%3D%3D%23%u7b2c02%u96c6%24XMTIyMjIyMjIy%3D%3D%23%u7b2c03%u96c6%24XMTMzMzMzMzMz%3D%3D');</script>");

		// The plug-in's list sends this host to a parser that takes any host, so the site parser
		// is asked directly.
		HashMap urls = new com.belnovio.videoparser.LalilaliVideoParser()
				.parseVideoInfo(android.net.Uri.parse("http://www.lalilali.com/kanbuliao-2.html?play"));
		assertEquals(1, urls.size());
		String url = (String) urls.get(VideoDefinition.VideoDefinition_HD2);
		assertTrue(url, url.endsWith("&vid=XMTIyMjIyMjIy%3D%3D"));
	}

	@Test
	public void letvYunPlayerTagNearThePageEndStillHandsTheVideoPageOn() throws Exception {
		site.put("www.dancecenter.cn/show/12.html", "<html><body><iframe id=\"player\" src=\"http://www.dancecenter.cn/yun/play.php?url="
				+ VIDEO_PAGE + "\"></iframe></body></html>");
		site.put("www.dancecenter.cn/yun/play.php", "<html></html>");
		site.put("play.youku.com/play/get.json", "{\"data\":{\"stream\":[{\"stream_type\":\"mp4\"}]}}");

		HashMap urls = new com.belnovio.videoparser.LetvYunVideoParser()
				.parseVideoInfo(android.net.Uri.parse("http://www.dancecenter.cn/show/12.html"));
		String url = (String) urls.get(VideoDefinition.VideoDefinition_HD);
		assertNotNull(urls.toString(), url);
		assertTrue(url, url.contains("type=mp4&vid=XMTIzNDU2Nzg5"));
	}

	@Test
	public void baofengEpisodeOnItsPlainLocationIsFoundAfterAnotherEntry() throws Exception {
		String page = "www.baofeng.com/play/1/play-1-drama-6.html";
		site.put(page, "<script>var d={\"info_pianyuan\":[{\"aid\":\"11\",\"hd_type\":\"480P\",\"wid\":\"22\"}]};</script>");
		site.put("minfo.baofeng.net/asp_c/22/0/11-n-10000-r-50-s-1-p-1.json", "jsonp2({\"video_list\":["
				+ "{\"location\":\"1\",\"vid\":\"5\",\"iid\":\"A\",\"update_time\":\"1\",\"size\":\"9\"},"
				+ "{\"location\":\"3\",\"vid\":\"7\",\"iid\":\"C\",\"update_time\":\"3\",\"size\":\"99\"}]})");
		site.put("rd.p2p.baofeng.net/queryvp.php", "jsonp5({\"path\":\"v/c.mp4\",\"key\":\"k\",\"ip\":\"ablblbla\"})");
		site.put("10.0.0.1/v/c.mp4", "0123456789012345678901234567890123456789");

		HashMap urls = new com.belnovio.videoparser.BaofengParser2()
				.parseVideoInfo(android.net.Uri.parse("http://" + page + "?location=3"));
		assertEquals("http://10.0.0.1/v/c.mp4?key=k&filelen=99", urls.get(VideoDefinition.VideoDefinition_HD));
	}

	@Test
	public void baofengStormJsonWithoutVideoListFailsWithAParserError() throws Exception {
		String page = "www.baofeng.com/play/1/play-1-vid-5.html";
		site.put(page, "<script>var static_storm_json = {\"album_info\":null};</script>");
		try {
			new com.belnovio.videoparser.BaofengParser2().parseVideoInfo(android.net.Uri.parse("http://" + page));
			fail("no error");
		} catch (ParserException expected) {
		}
	}

	@Test
	public void localIpAddressIsTheFirstListedIpv4Address() throws Exception {
		String first = "";
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			for (InetAddress address : Collections.list(ni.getInetAddresses()))
				if (first.isEmpty() && !(address instanceof Inet6Address))
					first = address.getHostAddress();
		assertEquals(first, com.belnovio.videoparser.DeviceInfo.getLocalIpAddress());
	}
}
