package com.belnovio.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObserverManagerTest {

    private final List<String> calls = new ArrayList<String>();

    private MRObserver observer(final String id) {
        return new MRObserver() {
            @Override
            public void notify(String name, Object observable, Object info) {
                calls.add(id + ":" + name + ":" + info);
                // an observer may unregister itself while being notified
                ObserverManager.getInstance().removeObserver(this);
            }
        };
    }

    @Test
    public void observersOfTheNameAreNotifiedInOrderUntilRemoved() {
        ObserverManager manager = ObserverManager.getInstance();
        MRObserver first = observer("first");
        MRObserver second = observer("second");
        manager.addObserver("notify_playevent", first);
        manager.addObserver("notify_playevent", second);
        manager.addObserver("notify_playevent", first);
        manager.addObserver("notify_myfavorite_changed", observer("other"));

        manager.notify("notify_playevent", null, 317);
        manager.notify("notify_playevent", null, 318);

        assertEquals(2, calls.size());
        assertEquals("first:notify_playevent:317", calls.get(0));
        assertEquals("second:notify_playevent:317", calls.get(1));
        manager.removeObserver("notify_myfavorite_changed");
    }
}
