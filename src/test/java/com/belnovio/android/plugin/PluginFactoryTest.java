package com.belnovio.android.plugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belnovio.android.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginFactoryTest {

    @Test
    public void factoryCreatesEachManagerOnceByItsId() {
        Utility.setContext(RuntimeEnvironment.getApplication());
        PluginFactory factory = new PluginFactory(Utility.getContext());

        VideoParserPluginManager parser = factory.getParserPlugin();
        assertTrue(factory.hasPlugin(PluginFactory.kVideoParserId));
        assertSame(parser, factory.create(PluginFactory.kVideoParserId));
        assertTrue(factory.create(PluginFactory.kP2PPlayerId) instanceof P2PPlayerPluginManager);
        assertNull(factory.create("no_such_plugin"));

        factory.destroyAll();
        assertFalse(factory.hasPlugin(PluginFactory.kVideoParserId));
    }
}
