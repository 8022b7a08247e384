/*
 * Tests A5UserRecordAPI and A5CmdTransfer against the local game server, which keeps each
 * request's form fields in recordRequests. A record's data field is a list of key=value pairs; the
 * header fields come first, then the record's own fields, and GameServer.fields parses them. Each
 * test builds a fresh API instance in setUp, with ONLINE operation and BAIDU payment. tearDown
 * stops that instance's requests and releases it, so the next createInstance builds a new one.
 * Replies arrive on other threads, so every check first waits for the expected number of requests
 * or callbacks.
 */
package com.brivotor.lib.userrecord;

import static com.brivotor.lib.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brivotor.lib.TestSupport;
import com.brivotor.lib.data.A5MemDataManager;
import com.brivotor.lib.enums.A5ActSubType;
import com.brivotor.lib.enums.A5ActType;
import com.brivotor.lib.enums.A5Operate;
import com.brivotor.lib.enums.A5PayType;
import com.brivotor.lib.net.A5HttpCallback;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** User records, player data and commands reaching the game server. */
@RunWith(RobolectricTestRunner.class)
public class UserRecordTest {
    private static final String URL = "http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/record";
    private Activity activity;
    private GameServer server;
    private A5UserRecordAPI api;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        // Clears the requests earlier tests left on the server, so that index 0 is this test's
        // first record.
        server.recordRequests.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        api = A5UserRecordAPI.createInstance(activity, A5Operate.ONLINE, A5PayType.BAIDU);
    }

    @After
    public void tearDown() {
        api.stopAllRequest();
        // release clears the singleton; without it the next createInstance would return this
        // instance.
        api.release();
    }

    /** The fields of the records received so far, once there are n. */
    private List<Map<String, String>> received(final int n) throws Exception {
        waitFor(() -> server.recordRequests.size() >= n);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        // Copies the list before iterating, since the server thread may still be adding to it.
        for (Map<String, String> form : new ArrayList<Map<String, String>>(server.recordRequests)) {
            list.add(GameServer.fields(form.get("data")));
        }
        return list;
    }

    @Test
    public void reportsReachTheServerWithTheHeader() throws Exception {
        api.reportRun();
        api.reportRecordAct(A5ActType.SHOP, A5ActSubType.FINISH, "buy", "sword");
        api.reportRecordFee(2, "500金币", 800, false, true);
        List<Map<String, String>> records = received(3);

        Map<String, String> run = records.get(0);
        // The raw data must begin with the header, in order and with an empty num, before the
        // record's own fields.
        assertTrue(server.recordRequests.get(0).get("data").startsWith("uid=" + run.get("uid") + ";num=;gid=1001;ver=1;op=1;dpi="));
        assertTrue(run.get("uid").length() > 0);
        assertEquals("1", run.get("type"));
        // first=1 marks the first run report. The second test below shows first=0 once a run has
        // been reported.
        assertEquals("1", run.get("first"));
        assertEquals("2", records.get(1).get("type"));
        // SHOP with FINISH is sent as act1id 2 and act2id 2, with the last argument as pdata.
        assertEquals("2", records.get(1).get("act1id"));
        assertEquals("2", records.get(1).get("act2id"));
        assertEquals("sword", records.get(1).get("pdata"));
        assertEquals("3", records.get(2).get("type"));
        assertEquals("800", records.get(2).get("price"));
        // The fee record carries price 800, paytype 0 and success 1 for the final true argument.
        assertEquals("0", records.get(2).get("paytype"));
        assertEquals("1", records.get(2).get("success"));
    }

    @Test
    public void reportRunIsFirstOnlyOnceAndReleaseBuildsAnew() throws Exception {
        api.reportRun();
        received(1);
        api.stopAllRequest();
        api.release();
        // After release, getInstance returns null until createInstance is called again.
        assertNull(A5UserRecordAPI.getInstance());
        A5UserRecordAPI second = A5UserRecordAPI.createInstance(activity, A5Operate.OFFLINE, A5PayType.BAIDU);
        assertNotSame(api, second);
        api = second;
        api.reportRun();
        Map<String, String> again = received(2).get(1);
        // The run has already been reported, so first is 0. OFFLINE operation is sent as op 0.
        assertEquals("0", again.get("first"));
        assertEquals("0", again.get("op"));
    }

    private A5UserRecordCB into(final AtomicReference<A5UserRecordData> data, final AtomicReference<String> error) {
        return new A5UserRecordCB() {
            public void onFinished(A5UserRecordData d) {
                data.set(d);
            }

            public void onError(String e) {
                error.set(e);
            }
        };
    }

    @Test
    public void uploadedDataDownloadsBack() throws Exception {
        A5UserRecordData data = new A5UserRecordData();
        data.addData("level", "7");
        data.addData("coins", "120");
        api.uploadData(data);
        AtomicReference<A5UserRecordData> got = new AtomicReference<A5UserRecordData>();
        // The trailing empty key is dropped from the keys sent, as the keys assertion below shows.
        api.downloadData(into(got, new AtomicReference<String>()), "level", "coins", "");
        waitFor(() -> got.get() != null);
        assertEquals("7", got.get().getData("level"));
        assertEquals("120", got.get().getData("coins"));
        // The upload is record type 4, and the download sends its keys as a JSON array.
        assertEquals("4", received(2).get(0).get("type"));
        assertEquals("[\"level\",\"coins\"]", received(2).get(1).get("keys"));
    }

    @Test
    public void aDownloadReplyThatIsNotJsonReachesOnError() throws Exception {
        // Replaces the game server on its port with one that answers "ok". That reply is not JSON,
        // so the download must end in onError rather than onFinished.
        TestSupport.stopServer();
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", GameServer.DEFAULT_PORT), 0);
        fake.createContext("/record", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("ok".getBytes());
            ex.close();
        });
        fake.start();
        try {
            AtomicReference<String> error = new AtomicReference<String>();
            AtomicReference<A5UserRecordData> got = new AtomicReference<A5UserRecordData>();
            api.downloadData(into(got, error), "level");
            waitFor(() -> error.get() != null);
            assertNull(got.get());
        } finally {
            // Stops the fake server even when an assertion fails, so the port is freed.
            fake.stop(0);
        }
    }

    private static A5HttpCallback into(final AtomicReference<String> finished, final List<String> errors) {
        return new A5HttpCallback() {
            public void onFinished(String result) {
                finished.set(result);
            }

            public void onError(String e) {
                // String.valueOf turns a null error into the text "null", which the failure test
                // checks for.
                errors.add(String.valueOf(e));
            }
        };
    }

    @Test
    public void loginAndNoticeCommandsReachTheServer() throws Exception {
        A5LoginUpCmd login = new A5LoginUpCmd();
        login.setAccount("player");
        login.setPwd("secret");
        AtomicReference<String> reply = new AtomicReference<String>();
        A5CmdTransfer.post(URL, login, into(reply, new ArrayList<String>()));
        waitFor(() -> reply.get() != null);
        // The login reply is JSON carrying a sid, which the next command has to send back.
        String sid = new JSONObject(reply.get()).getString("sid");
        Map<String, String> form = server.recordRequests.get(0);
        assertEquals("6", GameServer.fields(form.get("data")).get("type"));
        // A login command is record type 6, and its fields are sent as the jsonData form field.
        assertEquals("{\"account\":\"player\",\"pwd\":\"secret\"}", form.get("jsonData"));

        // Stores the sid in A5MemDataManager, from which the notice command takes it, as the sid
        // assertion below checks.
        A5MemDataManager.shareDataManager().setEncryptValue("sid", sid);
        A5NoticeUpCmd notice = new A5NoticeUpCmd();
        notice.setTimestamp(1234);
        reply.set(null);
        A5CmdTransfer.get(URL, notice, into(reply, new ArrayList<String>()));
        waitFor(() -> reply.get() != null);
        assertEquals(1234, new JSONObject(reply.get()).getLong("timestamp"));
        JSONObject sent = new JSONObject(server.recordRequests.get(1).get("jsonData"));
        assertEquals(sid, sent.getString("sid"));
        // The notice command sends the stored sid and dtype 1, and the reply returns the timestamp
        // 1234 that was set.
        assertEquals(1, sent.getInt("dtype"));
    }

    @Test
    public void aCommandFailureGivesOnErrorNullAndANullCommandSendsNoParameters() throws Exception {
        List<String> errors = new ArrayList<String>();
        A5CmdTransfer.post("http://127.0.0.1:1/record", new A5LoginUpCmd(), into(new AtomicReference<String>(), errors));
        waitFor(() -> !errors.isEmpty());
        // A failed connection reaches onError with a null message, recorded here as "null".
        assertEquals("null", errors.get(0));

        AtomicReference<String> reply = new AtomicReference<String>();
        A5CmdTransfer.post(URL, null, into(reply, errors));
        waitFor(() -> reply.get() != null);
        // A null command is still posted, but with an empty form.
        assertTrue(server.recordRequests.get(0).isEmpty());
    }
}
