/*
 * Feeds the scroll listener first-visible, visible-count and total triples and logs each
 * onLoadMore call as page/total, checking when more is asked for and with which page.
 */
package com.hello.hellochat.scroll;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** More is asked for at the end of the list, and again only after the list has grown. */
public class EndlessScrollListenerTest {

    @Test
    public void asksAtTheEndAndAgainOnlyAfterGrowth() {
        final List<String> loads = new ArrayList<>();
        // One-element array lets the test change onLoadMore's answer later.
        final boolean[] underWay = {true};
        EndlessScrollListener listener = new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {
                loads.add(page + "/" + totalItemsCount);
                return underWay[0];
            }
        };
        listener.onScroll(null, 0, 3, 10);
        assertEquals(0, loads.size());
        listener.onScroll(null, 7, 3, 10);
        // 7 + 3 reaches all 10 items; the repeat adds no second 1/10.
        listener.onScroll(null, 7, 3, 10);
        assertEquals("[1/10]", loads.toString());
        listener.onScroll(null, 7, 3, 15);
        listener.onScroll(null, 12, 3, 15);
        assertEquals("[1/10, 2/15]", loads.toString());

        underWay[0] = false;
        listener.onScroll(null, 17, 3, 20);
        // After false, the repeated scroll asks for page 3 again.
        listener.onScroll(null, 17, 3, 20);
        assertEquals("[1/10, 2/15, 3/20, 3/20]", loads.toString());
    }
}
