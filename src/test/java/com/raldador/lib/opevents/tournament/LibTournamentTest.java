/*
 * Drives LibTournament's pages under Robolectric against a local GameServer on its default port,
 * and checks the dialogs that show and what the game's callback hears. Each test resets the
 * singleton's instance fields to those of a newly built instance, then calls init with a callback
 * that appends short tags to events. A test sets the server's event status, starts a check or a
 * page, and waits with waitFor while the main looper runs. Buttons are pressed by dispatching
 * touch events. Scores and contact details go to the server directly through send, and tests
 * clear, scan and count server.tournamentCommands to see which requests reached it.
 */
package com.raldador.lib.opevents.tournament;

import static com.brivotor.lib.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotor.lib.R;
import com.brivotor.lib.TestSupport;
import com.raldador.lib.opevents.LibOpEventsBase;

import gameserver.GameServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The tournament pages, as a game on a 1280 x 720 landscape screen runs them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class LibTournamentTest {
    /**
     * The one shared instance from getInstance: setUp overwrites its fields before each test
     * instead of replacing it.
     */
    private final LibTournament lib = LibTournament.getInstance();
    /**
     * A synchronized list, so the callback can add from whatever thread calls it while the test
     * thread reads it; tests compare it as an ordered log, e.g. [init, check:1, closed, closed].
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;
    private GameServer server;

    /**
     * Each method appends one tag: check:N carries the event status, score:true or score:false the
     * upload outcome; onCheckReturn records nothing.
     */
    private final LibTournament.CallBack callback = new LibTournament.CallBack() {
        public void onCheckReturn(String result) {
        }

        public void onInitFinished() {
            events.add("init");
        }

        public void onLoginCheckFinished(int eventStatus) {
            events.add("check:" + eventStatus);
        }

        public void onUIFrontPageButtonStartGame() {
            events.add("start");
        }

        public void onLibUIClosed() {
            events.add("closed");
        }

        public void onScoreSubmited(boolean success) {
            events.add("score:" + success);
        }
    };

    @Before
    public void setUp() throws Exception {
        // TestSupport keeps one server across tests and starts a new one if an earlier test
        // stopped it; status 1 is the ongoing event, which gives check:1 and the front page.
        server = TestSupport.server();
        server.setEventStatus(1);
        // The singleton outlives a test: give it the state of a new one.
        Constructor<LibTournament> make = LibTournament.class.getDeclaredConstructor();
        make.setAccessible(true);
        LibTournament fresh = make.newInstance();
        // Walks LibTournament and each superclass up to Object, since getDeclaredFields lists only
        // one class's own fields; this also resets inherited fields such as LibOpEventsBase's uid
        // and activity. Static fields are left as they are.
        for (Class<?> k = LibTournament.class; k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    // Copies references, so the fresh object's field values, including any
                    // collections, become lib's own.
                    f.set(lib, f.get(fresh));
                }
            }
        }
        // A created, started and resumed activity, so dialogs can attach to it; its screen comes
        // from the class's 1280 x 720 landscape qualifiers.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Produces the "init" event that every test's log starts with.
        lib.init(activity, callback);
    }

    /** Lets the requests still under way end within this test. */
    @After
    public void drain() throws Exception {
        // Ten rounds of 50 ms real sleep plus 50 ms of looper time, so background requests post
        // their results and those runnables run now rather than adding events in the next test.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /**
     * getDeclaredField does not search superclasses, so the caller names the declaring class: uid
     * lives in LibOpEventsBase, checkResultCode in LibTournament.
     */
    private Object field(Class<?> owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(lib);
    }

    /** Another player's score, or this device's when uid is null. */
    private void play(String uid, String nick, long score) throws Exception {
        // The score also goes as its own text in the extra-data slot; a null uid uses this
        // device's uid, so the row is the player's own.
        send(ServerProtocols.jstrRequestUpLoadScore("", uid != null ? uid : myUid(), 1, nick, score, "" + score, ""));
    }

    private String myUid() throws Exception {
        return (String) field(LibOpEventsBase.class, "uid");
    }

    /**
     * The info is URL-encoded into the query; opening the stream waits for the server's answer to
     * begin, so the record is in place before the test goes on.
     */
    private static void send(String info) throws Exception {
        new URL("http://127.0.0.1:" + GameServer.DEFAULT_PORT + "/tournament?info=" + URLEncoder.encode(info, "UTF-8"))
                .openStream().close();
    }

    /**
     * Depth-first with the root before its children, so views come in layout order; the same into
     * list is filled and returned.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> into) {
        if (type.isInstance(root)) {
            into.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, into);
            }
        }
        return into;
    }

    /** The newest showing dialog that holds the view id, or whose text contains the words. */
    private static Dialog showing(int id, String words) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // From the end of the list, so the newest matching dialog wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            // Dismissed dialogs stay in getShownDialogs, so only those still showing count.
            if (!d.isShowing()) {
                continue;
            }
            // An id of 0 skips the id check and a null words skips the text scan, so each caller
            // matches by one of the two.
            if (id != 0 && d.findViewById(id) != null) {
                return d;
            }
            for (TextView t : views(d.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())) {
                if (words != null && t.getText().toString().contains(words)) {
                    return d;
                }
            }
        }
        return null;
    }

    private static Dialog awaitPage(int id) throws Exception {
        waitFor(() -> showing(id, null) != null);
        // Extra looper time after the page appears, so its layout and posted work have run before
        // the test reads sizes or presses views.
        idle(50);
        return showing(id, null);
    }

    /** Waits for the alert with the words and presses its button. */
    private static void answerAlert(String words) throws Exception {
        waitFor(() -> showing(0, words) != null);
        Dialog alert = showing(0, words);
        // Presses the first Button in the dialog's layout order, then idle(0) runs what the click
        // posted.
        views(alert.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
        idle(0);
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger down and up inside the view, or released outside it. */
    private static void press(View v, boolean inside) {
        // A view that has not been laid out has width 0, and the touches would miss it.
        assertTrue(v.getWidth() > 0);
        // The release point: the centre when inside, otherwise 5 px past the right edge; for a 100
        // px view, down at x 50 and up at x 105.
        float x = inside ? v.getWidth() / 2f : v.getWidth() + 5;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
        // 600 ms of looper time, so whatever the view does after release, posted work included, is
        // done before the next assertion.
        idle(600);
    }

    private Dialog openFrontPage() throws Exception {
        lib.startUI();
        return awaitPage(R.id.libclgrc_frontpage);
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static int progressDialogs(String words) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Counts every dialog ever shown, dismissed ones too, so this is how often a progress
            // message with those words appeared; empty words match any.
            if (d instanceof ProgressDialog && shadowOf((ProgressDialog) d).getMessage().toString().contains(words)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void initReadsTheServerUrlAndTellsTheGame() throws Exception {
        assertEquals(List.of("init"), events);
        server.tournamentCommands.clear();
        // Only the init event so far; the winners request then has to reach the server.
        lib.huoquhuojiangmingdan();
        waitFor(() -> server.tournamentCommands.contains("winners"));
    }

    @Test
    public void ongoingEventOpensTheFrontPageWithThePrizePicture() throws Exception {
        Dialog front = openFrontPage();
        assertTrue(events.contains("check:1"));
        ViewGroup holder = (ViewGroup) front.findViewById(R.id.libfortunewheel_frontpage_prizes_container_holder);
        View prize = holder.getChildAt(0);
        // The prize picture loads after the page shows; once visible it must be saved in the app's
        // files as prize.png.
        waitFor(() -> prize.getVisibility() == View.VISIBLE);
        assertTrue(activity.getFileStreamPath("prize.png").exists());

        // Released outside the button, so no close is reported.
        press(front.findViewById(R.id.libclgrc_frontpage_closebtn), false);
        assertFalse(events.contains("closed"));
        press(front.findViewById(R.id.libclgrc_frontpage_joininbtn), true);
        assertTrue(events.contains("start"));
        assertFalse(front.isShowing());

        Dialog again = openFrontPage();
        holder = (ViewGroup) again.findViewById(R.id.libfortunewheel_frontpage_prizes_container_holder);
        assertEquals(View.VISIBLE, holder.getChildAt(0).getVisibility());
        // One progress dialog in all: the second front page shows the saved picture and does not
        // show the download message again.
        assertEquals(1, progressDialogs("首页图片下载中"));
        press(again.findViewById(R.id.libclgrc_frontpage_closebtn), true);
        assertEquals("closed", events.get(events.size() - 1));
    }

    @Test
    public void rewardingShowsTheWinnersWithThePlayersRankScoreAndPrize() throws Exception {
        // Milliseconds times 1000 outgrows any score an earlier test made the same way: a single
        // millisecond later adds 1000, beyond the 100 rankingDuringTheEvent adds to its base, so
        // this player ranks first.
        long best = System.currentTimeMillis() * 1000;
        play(null, "冠军", best);
        // The winner's phone number goes in first, so no contact prompt stands in the way.
        send(ServerProtocols.jstrRequestUploadPhoneNumber("", myUid(), "", "", "13800000000", "", ""));
        // Checked before the prizes, then the winners fetched: the prize line waits for a check.
        server.setEventStatus(4);
        lib.autoTrigger();
        waitFor(() -> lib.getEventStatus() == 4);
        server.setEventStatus(2);
        lib.submitScore(0, false);
        waitFor(() -> lib.getEventStatus() == 2);
        lib.huoquhuojiangmingdan();
        Dialog early = awaitPage(R.id.libclgrc_rankingpage);
        // The ranking page opened straight after the winners request shows an empty prize line.
        assertEquals("", text(early, R.id.libclgrc_ranking_jiangpin));
        press(early.findViewById(R.id.libclgrc_ranking_closebtn), true);

        Dialog front = openFrontPage();
        Button join = (Button) front.findViewById(R.id.libclgrc_frontpage_joininbtn);
        // In the rewarding state the join button carries the label expected here.
        assertEquals("查看奖励", join.getText().toString());
        // The press waits until the private checkResultCode is set, so it runs after the front
        // page's own check has come back.
        waitFor(() -> {
            try {
                return field(LibTournament.class, "checkResultCode") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        press(join, true);

        Dialog ranking = awaitPage(R.id.libclgrc_rankingpage);
        // Rank 1, the exact best score and the first prize, both in the player's line and in the
        // list's first row.
        assertEquals("1", text(ranking, R.id.libclgrc_ranking_paiming));
        assertEquals("" + best, text(ranking, R.id.libclgrc_ranking_chengji));
        assertEquals("一等奖", text(ranking, R.id.libclgrc_ranking_jiangpin));
        ListView list = (ListView) ranking.findViewById(R.id.libclgrc_ranking_rankinglist);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("冠军", ((TextView) first.findViewById(R.id.libclgrc_ranking_huangtiaopic)).getText().toString());
        assertEquals("奖品：一等奖",
                ((TextView) first.findViewById(R.id.libfortunewheel_prize_record_date)).getText().toString());
    }

    @Test
    public void overEventShowsTheAnnouncementWithTheWinners() throws Exception {
        // Another player's score, so the winner list has at least one row.
        play("another-player", "老王", 50);
        server.setEventStatus(3);
        lib.startUI();
        Dialog notice = awaitPage(R.id.libclgrc_announcementpage);
        assertEquals("争霸赛获奖名单", text(notice, R.id.libclgrc_annoucement_title));
        ListView list = (ListView) notice.findViewById(R.id.libclgrc_annoucement_awardlist);
        // The announcement lists from one to three winners.
        assertTrue(list.getAdapter().getCount() >= 1 && list.getAdapter().getCount() <= 3);
        press(notice.findViewById(R.id.libclgrc_annoucement_closebtn), true);
        assertEquals("closed", events.get(events.size() - 1));
    }

    @Test
    public void notStartedOrNoNetworkShowsADialogWhoseButtonCloses() throws Exception {
        // Status 4 gives an alert whose button closes the UI; no check event is logged before the
        // closed one.
        server.setEventStatus(4);
        lib.startUI();
        answerAlert("暂未开启");
        assertEquals(List.of("init", "closed"), events);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next startUI shows a different alert, which also ends with
        // closed.
        shadowOf(cm).setActiveNetworkInfo(null);
        lib.startUI();
        answerAlert("需要联网");
        assertEquals(List.of("init", "closed", "closed"), events);
    }

    /** A hundred players ahead of this one, then the ranking page as the game opens it in play. */
    private Dialog rankingDuringTheEvent() throws Exception {
        // Scores run from base + 100 for P1 down to base + 1 for P100, all above this device's 5,
        // so the device ranks past 100.
        long base = System.currentTimeMillis() * 1000;
        for (int i = 1; i <= 100; i++) {
            play("ahead-" + base + "-" + i, "P" + i, base + 101 - i);
        }
        play(null, "我", 5);
        // The player joins from the front page first; httpRequestCheckRankList then opens the
        // ranking page.
        press(openFrontPage().findViewById(R.id.libclgrc_frontpage_joininbtn), true);
        lib.httpRequestCheckRankList();
        return awaitPage(R.id.libclgrc_rankingpage);
    }

    private static int imageOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rankingPageShowsTopPlayersWithDigitsAndTrophiesAndThePlayer() throws Exception {
        Dialog ranking = rankingDuringTheEvent();
        assertEquals("我", text(ranking, R.id.libclgrc_ranking_nicheng));
        assertEquals("5", text(ranking, R.id.libclgrc_ranking_chengji));
        assertEquals(lib.getRankNum(), text(ranking, R.id.libclgrc_ranking_paiming));
        assertTrue(Integer.parseInt(lib.getRankNum()) > 100);

        ListView list = (ListView) ranking.findViewById(R.id.libclgrc_ranking_rankinglist);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("P1", ((TextView) first.findViewById(R.id.libclgrc_ranking_huangtiaopic)).getText().toString());
        // Rank 1's row shows the first trophy image.
        assertEquals(R.drawable.libclgrc_01_h_a_jiangbei1, imageOf(first.findViewById(R.id.libclgrc_ranking_jiangbeipic)));
        ViewGroup digits = (ViewGroup) first.findViewById(R.id.libclgrc_ranking_rankpicgroup);
        // One image per digit of the rank: 1 gives s1; row 12 gives s1 then s2; row 100 gives s1,
        // s0, s0.
        assertEquals(1, digits.getChildCount());
        assertEquals(R.drawable.libclgrc_01_h_s1, imageOf(digits.getChildAt(0)));

        View twelfth = list.getAdapter().getView(11, null, list);
        digits = (ViewGroup) twelfth.findViewById(R.id.libclgrc_ranking_rankpicgroup);
        assertEquals(2, digits.getChildCount());
        assertEquals(R.drawable.libclgrc_01_h_s1, imageOf(digits.getChildAt(0)));
        assertEquals(R.drawable.libclgrc_01_h_s2, imageOf(digits.getChildAt(1)));
        // Each digit image is 28 px wide in the row.
        assertEquals(28, digits.getChildAt(0).getLayoutParams().width);

        digits = (ViewGroup) list.getAdapter().getView(99, null, list).findViewById(R.id.libclgrc_ranking_rankpicgroup);
        assertEquals(3, digits.getChildCount());
        assertEquals(R.drawable.libclgrc_01_h_s1, imageOf(digits.getChildAt(0)));
        assertEquals(R.drawable.libclgrc_01_h_s0, imageOf(digits.getChildAt(1)));
        assertEquals(R.drawable.libclgrc_01_h_s0, imageOf(digits.getChildAt(2)));

        press(ranking.findViewById(R.id.libclgrc_ranking_closebtn), true);
        assertEquals("closed", events.get(events.size() - 1));
    }

    private void type(Dialog form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    private int count(String cmd) {
        // The list is copied before counting, so the count runs on a snapshot rather than the
        // server's live list.
        return Collections.frequency(new ArrayList<String>(server.tournamentCommands), cmd);
    }

    @Test
    public void contactFormNeedsPhoneOrQqThenUploadsAndRefreshesTheRanking() throws Exception {
        Dialog ranking = rankingDuringTheEvent();
        press(ranking.findViewById(R.id.libclgrc_ranking_tianxiebtn), true);
        Dialog form = awaitPage(R.id.libclgrc_userinfo);
        View submit = form.findViewById(R.id.libclgrc_userinput_tijiaobtn);
        int uploads = count("uploadContact");
        // With every field empty the form shows an alert and nothing is uploaded.
        press(submit, true);
        answerAlert("至少填写一项");
        assertEquals(uploads, count("uploadContact"));

        // A QQ number and a name are enough without a phone number.
        type(form, R.id.libclgrc_userinput_qq_edit, "10001");
        type(form, R.id.libclgrc_userinput_name_edit, "张三");
        press(submit, true);
        // Counted before the success alert is answered, so the ranking request that follows it is
        // seen.
        int lists = count("rankList");
        answerAlert("提交联系信息成功");
        assertEquals(uploads + 1, count("uploadContact"));
        waitFor(() -> count("rankList") > lists);
        press(awaitPage(R.id.libclgrc_rankingpage).findViewById(R.id.libclgrc_ranking_closebtn), true);
        openFrontPage();
    }

    @Test
    public void aWinnerWithoutContactIsAskedAndTheButtonOpensTheForm() throws Exception {
        play(null, "无名", System.currentTimeMillis() * 1000);
        server.setEventStatus(2);
        lib.startUI();
        // A top score with no contact details at status 2 brings up a prompt naming the prize won.
        waitFor(() -> showing(0, "填写联系方式") != null);
        Dialog prompt = showing(0, "填写联系方式");
        assertTrue(views(prompt.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>())
                .get(0).getText().toString().contains("获得了奖品——一等奖"));
        answerAlert("填写联系方式");
        Dialog form = awaitPage(R.id.libclgrc_userinfo);
        type(form, R.id.libclgrc_userinput_shouji_edit, "13900000000");
        press(form.findViewById(R.id.libclgrc_userinput_tijiaobtn), true);
        // Counted before answering, so the winners request that follows the upload is seen.
        int winners = count("winners");
        answerAlert("提交联系信息成功");
        waitFor(() -> count("winners") > winners);
        press(awaitPage(R.id.libclgrc_rankingpage).findViewById(R.id.libclgrc_ranking_closebtn), true);
        // The first check's front page may still be showing: look for one shown after this call.
        int before = ShadowDialog.getShownDialogs().size();
        lib.startUI();
        // indexOf at or past the earlier size means the front page found was shown after this
        // call.
        waitFor(() -> ShadowDialog.getShownDialogs().indexOf(showing(R.id.libclgrc_frontpage, null)) >= before);
    }

    @Test
    public void rulesPageShowsTheServersRuleText() throws Exception {
        press(openFrontPage().findViewById(R.id.libclgrc_frontpage_closebtn), true);
        lib.showRuleUI();
        Dialog rules = awaitPage(R.id.libclgrc_rulepage);
        assertTrue(text(rules, R.id.libclgrc_rules_content).contains("成绩最好的三位玩家获得奖品"));
        press(rules.findViewById(R.id.libclgrc_rules_closebtn), true);
        // Closing the front page and then the rules page gives one closed event each.
        assertEquals(List.of("init", "check:1", "closed", "closed"), events);
    }

    @Test
    public void scoreUploadReportsSuccessAfterTheRankRefreshOrFailure() throws Exception {
        // Score fields set directly; the extra data must survive the upload unchanged.
        lib.score = 777;
        lib.exDatastr = "777分";
        lib.httpRequestUploadScores();
        waitFor(() -> events.contains("score:true"));
        assertNotNull(showing(0, "提交争霸赛成绩成功"));
        assertEquals("777分", lib.exDatastr);

        // With the server gone the next upload reports false and shows the network alert.
        TestSupport.stopServer();
        lib.autoTrigger();
        lib.httpRequestUploadScores();
        waitFor(() -> events.contains("score:false"));
        assertNotNull(showing(0, "网络无法连接"));
    }

    @Test
    public void autoTriggerChecksSilently() throws Exception {
        long base = System.currentTimeMillis() * 1000;
        // Three players ahead at base + 1 to base + 3, so the device is out of the top three when
        // the check returns status 2.
        for (int i = 1; i <= 3; i++) {
            play("best-" + base + "-" + i, "P" + i, base + i);
        }
        server.setEventStatus(2);
        lib.autoTrigger();
        waitFor(() -> events.contains("check:2"));
        drain();
        // After drain, no progress dialog and no other dialog was ever shown: the automatic check
        // runs silently.
        assertEquals(0, progressDialogs(""));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        openFrontPage();
    }

    @Test
    public void aFailedRequestShowsTheNetworkDialogOnlyWhenNotAutomatic() throws Exception {
        TestSupport.stopServer();
        // A failed automatic request leaves nothing showing; the same failure from startUI shows
        // the network alert, and its button closes the UI.
        lib.autoTrigger();
        Thread.sleep(500);
        idle(500);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        lib.startUI();
        answerAlert("网络无法连接");
        assertEquals("closed", events.get(events.size() - 1));
        // The server starts again, so the front page opens once more.
        server = TestSupport.server();
        openFrontPage();
    }

    @Test
    public void dialogsAndWhatTheServerSaid() throws Exception {
        lib.showDialog("<b>hello</b>");
        // The tags are rendered as HTML, so the alert's text holds just the word.
        answerAlert("hello");
        final List<String> clicked = new ArrayList<String>();
        lib.showDialog("with listener", new View.OnClickListener() {
            public void onClick(View v) {
                clicked.add("clicked");
            }
        });
        answerAlert("with listener");
        assertEquals(List.of("clicked"), clicked);

        play(null, "我", 3);
        openFrontPage();
        assertEquals(1, lib.getEventStatus());
        assertTrue(lib.getStartTime() > 0);
        assertTrue(Integer.parseInt(lib.getRankNum()) > 0);

        // Cleared, so only the requests made by the next two calls are checked.
        server.tournamentCommands.clear();
        lib.ceshiGeneralInfo();
        lib.submitScore(3, false);
        waitFor(() -> server.tournamentCommands.containsAll(List.of("generalInfo", "checkStatus")));
        // With the picture deleted, the test expects ceshiUploadPhonenumber to lead to prize.png
        // being saved again.
        activity.getFileStreamPath("prize.png").delete();
        lib.ceshiUploadPhonenumber();
        waitFor(() -> activity.getFileStreamPath("prize.png").exists());
    }
}
