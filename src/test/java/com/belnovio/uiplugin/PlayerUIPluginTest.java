package com.belnovio.uiplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belnovio.android.common.AppType;
import com.belnovio.android.plugin.BaseUIPlugin;
import com.belnovio.android.plugin.IPlayerUIPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.UIPluginManager;
import com.belnovio.android.util.Utility;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The player's exercise menu from UIPlugin.jar: UIPluginManager loads the delegate from the jar,
 * the player plug-in reads its skin from the UIPluginRes.zip an earlier run downloaded (written
 * here) and its video list from the list API, which the JVM's http proxy setting sends to a
 * server on 127.0.0.1 that this test runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerUIPluginTest {
	private static final String LIST = "{\"list\":["
			+ "{\"id\":7,\"title\":\"Neck stretch\",\"desc\":\"2 min\",\"tags\":[\"office\"],\"duration\":120},"
			+ "{\"id\":8,\"title\":\"Squats\",\"desc\":\"3 min\",\"tags\":[\"legs\"],\"duration\":180}],"
			+ "\"videos\":[{\"id\":1001,\"position\":600}]}";
	private static final String DEFAULT_LIST = "{\"list\":["
			+ "{\"id\":3,\"title\":\"Arm circles\",\"desc\":\"1 min\",\"tags\":[\"office\"],\"duration\":60}],"
			+ "\"videos\":[{\"id\":1001,\"position\":600}]}";

	private HttpServer server;
	private String listAnswer;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Utility.setContext(app);
		Utility.setAppType(AppType.JalroNor);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 60;

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				boolean isList = exchange.getRequestURI().getPath().equals("/v20/tv/LightExercise.aspx");
				byte[] body = (isList && listAnswer != null ? listAnswer : "").getBytes("UTF-8");
				exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		writeSkin();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** UIPluginRes.zip and its download record, as ResourceBase.load leaves them. */
	private void writeSkin() throws Exception {
		File workDir = PluginFactory.single().getWorkDir();
		workDir.mkdirs();
		File zip = new File(workDir, "UIPluginRes.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		String[][] files = {
				{"list", "[\"config\",\"videolist.json\"]"},
				{"config", "{\"sports_title\":\"Light exercise\",\"sports_finish\":\"Finish\"}"},
				{"videolist.json", DEFAULT_LIST}};
		for (String[] file : files) {
			out.putNextEntry(new ZipEntry(file[0]));
			out.write(file[1].getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		Utility.writeFile(zip.getPath() + ".json", "{\"name\":\"UIPluginRes.zip\",\"version\":201507140}");
	}

	/** The menu the player's control panel builds (PlayerController.createPluginFunction). */
	@SuppressWarnings("unchecked")
	private Map<String, Object> playerMenu() throws Exception {
		UIPluginManager manager = new UIPluginManager(app);
		assertEquals(UIPluginDelegate.class.getName(), manager.getPluginManager().getClass().getName());
		IPlayerUIPlugin playerPlugin = manager.getPlayerUIPlugin();
		assertNotNull(playerPlugin);
		BaseUIPlugin plugin = (BaseUIPlugin) playerPlugin;
		plugin.onActivityCreate(app);
		long end = System.currentTimeMillis() + 20000;
		Object menu = null;
		while (menu == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			menu = plugin.getData(20005, null);
		}
		assertNotNull("no exercise menu", menu);
		return (Map<String, Object>) menu;
	}

	@Test
	public void managerGivesThePlayerMenuOfTheListedExercises() throws Exception {
		listAnswer = LIST;
		Map<String, Object> menu = playerMenu();
		assertEquals("Light exercise", menu.get("title"));
		assertArrayEquals(new String[] {"Neck stretch", "Squats"}, (String[]) menu.get("names"));
		assertArrayEquals(new String[] {"2 min", "3 min"}, (String[]) menu.get("desc"));
		Map<String, Object> second = (Map<String, Object>) ((Object[]) menu.get("values"))[1];
		assertEquals(8, second.get("id"));
		assertEquals(4, second.get("opt"));
		assertEquals(-1, menu.get("index"));
	}

	@Test
	public void withoutTheListApiTheSkinsOwnListIsUsed() throws Exception {
		listAnswer = null;
		Map<String, Object> menu = playerMenu();
		assertArrayEquals(new String[] {"Arm circles"}, (String[]) menu.get("names"));
	}
}
