package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.jalronor.android.R;
import com.jalronor.android.view.FocusedBoxView;
import com.jalronor.android.view.TileView;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tile home screen MReliPlayerActivity: on an ARMv7 box whose install put the player's native
 * libraries in place, it fetches its tiles from the server on the app's domain settings, shows its
 * tabs, and a web video tile opens that video's page with its title, description and episodes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherActivityTest.LocalBackendApp.class,
		instrumentedPackages = {"com.jalronor.android", "com.belnovio.android.net.share"})
public class MReliPlayerActivityTest {

	private LauncherActivityTest.LocalBackendApp app;

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	@Before
	public void setUp() throws IOException {
		app = (LauncherActivityTest.LocalBackendApp) RuntimeEnvironment.getApplication();
		// the installed player libraries, where the install puts them (the app's lib folder)
		File lib = new File(app.getFilesDir(), "../lib");
		lib.mkdirs();
		new FileOutputStream(new File(lib, "libffmpeg_v7neon.so")).close();
		new FileOutputStream(new File(lib, "libanchor3jni_v7neon.so")).close();
		app.server.createContext("/moli20/moli-tv/tvhome", exchange -> reply(exchange,
				"{\"recommend\":[{\"title\":\"Mountain Story\",\"desc\":\"Drama\",\"type\":1,\"tag\":501,\"layout\":\"2,2,0,0\",\"bg\":\"#336699\"},"
				+ "{\"title\":\"River Days\",\"type\":1,\"tag\":502,\"layout\":\"1,1,2,0\",\"bg\":\"#996633\"}],"
				+ "\"setting\":[{\"title\":\"Network test\",\"tag\":-95,\"layout\":\"1,1,0,0\",\"bg\":\"#339966\"}]}"));
		app.server.createContext("/moli20/moli-tv/videointro-2", exchange -> reply(exchange,
				"{\"id\":501,\"title\":\"Mountain Story\",\"intro\":\"Two brothers walk the old pass.\",\"type\":[\"Drama\"],"
				+ "\"children\":[{\"collectionId\":7001,\"title\":\"Season 1\",\"collectionType\":2,\"contentType\":0,\"episodeCount\":3}]}"));
		app.server.createContext("/moli20/moli-tv/sourcelist-2", exchange -> reply(exchange,
				"{\"order\":0,\"list\":[{\"eid\":11,\"number\":1,\"title\":\"The Valley\"},"
				+ "{\"eid\":12,\"number\":2,\"title\":\"The Ridge\"},{\"eid\":13,\"number\":3,\"title\":\"The Summit\"}]}"));
	}

	@After
	public void tearDown() {
		LauncherActivityTest.closePlayerAndBackend();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static TileView findTile(View view, String title) {
		if (view instanceof TileView && ((TileView) view).getData() != null && title.equals(((TileView) view).getData().title))
			return (TileView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TileView found = findTile(((ViewGroup) view).getChildAt(i), title);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void homeShowsItsTabsAndAWebVideoTileOpensItsPage() throws Exception {
		final MReliPlayerActivity home = Robolectric.buildActivity(MReliPlayerActivity.class,
				new Intent(app, MReliPlayerActivity.class)).setup().get();
		final ViewGroup tabs = (ViewGroup) home.findViewById(R.id.TabContainer);
		waitFor(() -> tabs.getChildCount() > 0 && findTile(home.getWindow().getDecorView(), "River Days") != null);

		assertEquals(5, tabs.getChildCount());
		assertEquals(home.getString(R.string.tab_recommend), ((TextView) tabs.getChildAt(0)).getText().toString());
		TileView tile = findTile(home.getWindow().getDecorView(), "Mountain Story");
		assertNotNull(tile);
		tile.performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(WebVideoInfoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(501, started.getIntExtra("webVideoId", 0));

		final WebVideoInfoActivity page = Robolectric.buildActivity(WebVideoInfoActivity.class, started).setup().get();
		final TextView name = (TextView) page.findViewById(R.id.info_name);
		waitFor(() -> name.getText().length() > 0);
		assertEquals("Mountain Story", name.getText().toString());
		assertEquals("Two brothers walk the old pass.", ((TextView) page.findViewById(R.id.info_intro)).getText().toString());

		page.findViewById(R.id.info_Episode).performClick();
		final GridView episodes = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		waitFor(() -> episodes.getChildCount() == 3);
		assertEquals("The Valley", ((TextView) episodes.getChildAt(0).findViewById(R.id.webvideoitem_title)).getText().toString());
		assertEquals("The Summit", ((TextView) episodes.getChildAt(2).findViewById(R.id.webvideoitem_title)).getText().toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theFocusBoxDrawsItsWhiteFrameAroundTheTargetTile() throws Exception {
		final MReliPlayerActivity home = Robolectric.buildActivity(MReliPlayerActivity.class,
				new Intent(app, MReliPlayerActivity.class)).setup().get();
		waitFor(() -> findTile(home.getWindow().getDecorView(), "River Days") != null);
		TileView tile = findTile(home.getWindow().getDecorView(), "Mountain Story");
		View layer = (View) tile.getParent().getParent();
		((FocusedBoxView) layer.findViewById(R.id.FocusedBoxView)).setFocusTarget(tile);

		Bitmap bitmap = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		layer.draw(new Canvas(bitmap));
		Point centre = tile.getPosition();
		assertEquals(0xffffffff, bitmap.getPixel(centre.x - tile.getBorderWidth() / 2, centre.y));
	}
}
