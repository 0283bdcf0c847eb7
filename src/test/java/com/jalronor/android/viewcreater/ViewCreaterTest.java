package com.jalronor.android.viewcreater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belnovio.android.util.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Node;

@RunWith(RobolectricTestRunner.class)
public class ViewCreaterTest {

	@Test
	public void aLayoutWhoseLastChildEndsTheParentShowsEveryChild() throws Exception {
		Utility.setContext(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String xml = "<FrameLayout android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\">"
				+ "<TextView android:text=\"first\"/>"
				+ "<TextView android:text=\"second\"/></FrameLayout>";
		Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();

		ViewCreater creater = ViewCreaterHelper.create(activity, null, root, null);

		assertTrue(creater.getView() instanceof ViewGroup);
		assertEquals(2, ((ViewGroup) creater.getView()).getChildCount());
		assertEquals(2, creater.getChildren().size());
	}

	@Test
	public void aClickScriptWithASpaceBeforeItsBracketIsRejectedWithoutACrash() throws Exception {
		Utility.setContext(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String xml = "<FrameLayout moli:onClick=\"log (x)\"/>";
		Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		ViewCreater creater = ViewCreaterHelper.create(activity, null, root, null);

		assertTrue(creater.getView().performClick());
	}

	@Test
	public void aPluginLayoutRuleNamingASiblingWithThePlainIdFormIsKept() throws Exception {
		Utility.setContext(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String xml = "<RelativeLayout android:layout_width=\"match_parent\" android:layout_height=\"match_parent\">"
				+ "<TextView android:id=\"@+id/title\" android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"/>"
				+ "<TextView android:id=\"@+id/score\" android:layout_below=\"@id/title\" android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"/>"
				+ "</RelativeLayout>";
		File layout = File.createTempFile("playersports_layout", ".xml");
		layout.deleteOnExit();
		Files.write(layout.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		com.belnovio.uiplugin.ViewCreater creater = new com.belnovio.uiplugin.ViewCreater(activity, layout.getAbsolutePath(), null);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) creater.findViewByName("score").getLayoutParams();
		assertEquals(creater.findViewByName("title").getId(), params.getRule(RelativeLayout.BELOW));
	}

	@Test
	public void aWhiteBackgroundColourIsApplied() throws Exception {
		Utility.setContext(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String xml = "<FrameLayout moli:background=\"#ffffff\"/>";
		Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();

		Drawable background = ViewCreaterHelper.create(activity, null, root, null).getView().getBackground();

		assertTrue(String.valueOf(background), background instanceof ColorDrawable);
		assertEquals(Color.WHITE, ((ColorDrawable) background).getColor());
	}
}
