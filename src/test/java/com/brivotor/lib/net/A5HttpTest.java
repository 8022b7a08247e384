/*
 * Tests A5Http's POST queue against the local game server and against an address where the
 * connection is expected to fail. Each test posts through httpPost, either with an A5HttpCallback
 * that copies the reply or the error into an AtomicReference, or with a prepared A5HttpData.
 * Replies arrive off the test thread, so the tests poll with waitFor instead of asserting at once.
 * The @After hook stops the queue so that no background loop outlives its test.
 */
package com.brivotor.lib.net;

import static com.brivotor.lib.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brivotor.lib.TestSupport;

import gameserver.GameServer;

import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The POST queue. */
@RunWith(RobolectricTestRunner.class)
public class A5HttpTest {
    private static final String URL = "http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/record";
    private static final String CLOSED = "http://127.0.0.1:1/record";
    private final A5Http http = new A5Http(20);

    /**
     * Runs after every test, including the one that has already stopped the queue itself.
     */
    @After
    public void stop() {
        http.stopAllHttp();
    }

    /**
     * Copies whichever callback the queue fires into its reference, so a test can poll for a
     * non-null value to see that the post is done.
     */
    private static A5HttpCallback into(final AtomicReference<String> finished, final AtomicReference<String> error) {
        return new A5HttpCallback() {
            public void onFinished(String result) {
                finished.set(result);
            }

            public void onError(String e) {
                error.set(e);
            }
        };
    }

    @Test
    public void postsDataAndReportsTheReply() throws Exception {
        GameServer server = TestSupport.server();
        server.recordRequests.clear();
        AtomicReference<String> finished = new AtomicReference<String>();
        // The error reference is discarded because this post is expected to succeed.
        http.httpPost(URL, "uid=u1;type=2;", into(finished, new AtomicReference<String>()));
        waitFor(() -> finished.get() != null);
        // The server's reply "1" must reach onFinished unchanged, and the posted body must arrive
        // as the form field named data.
        assertEquals("1", finished.get());
        assertEquals("uid=u1;type=2;", server.recordRequests.get(0).get("data"));
    }

    @Test
    public void aFailedPostReachesOnErrorOrWithoutCallbackIsQueuedFiveMinutesLater() throws Exception {
        AtomicReference<String> error = new AtomicReference<String>();
        http.httpPost(CLOSED, "a=1;", into(new AtomicReference<String>(), error));
        waitFor(() -> error.get() != null);
        assertNotNull(error.get());

        // With a null callback there is no one to tell about the failure. Instead the item's
        // nextExecTime is moved forward, and waiting until it is more than 60 s ahead shows that
        // the reschedule has happened.
        A5HttpData retried = new A5HttpData(CLOSED, "a=1;", null);
        long before = System.currentTimeMillis();
        http.httpPost(retried);
        waitFor(() -> retried.nextExecTime.getTime() > before + 60000);
        long delay = retried.nextExecTime.getTime() - new Date().getTime();
        // The window allows up to 10 s between the reschedule and this measurement. A delay of
        // 295000 ms passes, while 300001 or 289000 fails.
        assertTrue(delay > 290000 && delay <= 300000);
    }

    @Test
    public void stopAllHttpEndsTheLoop() throws Exception {
        GameServer server = TestSupport.server();
        // The queue is stopped before anything is posted, and the 200 ms sleep gives the loop time
        // to notice. Clearing the recorded requests afterwards means nothing sent earlier can be
        // counted.
        http.stopAllHttp();
        Thread.sleep(200);
        server.recordRequests.clear();
        http.httpPost(URL, "a=1;", null);
        // The sleep gives a running loop time to reach the server, so zero recorded requests shows
        // that the post was never sent.
        Thread.sleep(300);
        assertEquals(0, server.recordRequests.size());
    }
}
