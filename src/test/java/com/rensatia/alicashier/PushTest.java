/*
 * Robolectric tests of how a logged-in store's app handles an incoming payment notice. Each test
 * delivers notice JSON through the JPush receive broadcast, or once through EvoPushClient's
 * broadcast, and then idles the main looper. It then checks up to four effects: the row kept in
 * PushMessageStore, the PushModel posted on the default EventBus (collected by onNotice into
 * posted), the system notification, and the text TTSService hands to the speech engine. setUp and
 * tearDown register and unregister the test instance around each test. Every test but the last
 * logs in first, since a notice with no session leaves none of these effects.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.rensatia.alicashier.db.PushMessageStore;
import com.rensatia.alicashier.model.PushModel;
import com.rensatia.alicashier.push.evo.EvoPushClient;
import com.rensatia.alicashier.tts.TTSService;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A copy-on-write list, so that models added on whichever thread posts the event are seen by
     * the asserting thread; a new instance per test starts it empty.
     */
    private final List<PushModel> posted = new CopyOnWriteArrayList<>();
    private Application app;

    /**
     * With no thread mode given, EventBus calls this on the thread that posts the model.
     */
    @Subscribe
    public void onNotice(PushModel notice) {
        posted.add(notice);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The default bus outlives a test, so registering here and unregistering in tearDown keeps
        // one live subscriber at a time and no earlier test instance collecting posts.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Starts the server (a no-op after the first time) and activates STORE001 through LoginTest.
     */
    private void logIn() throws Exception {
        Server.start();
        Activity welcome = LoginTest.activate("STORE001");
        // A non-empty token marks the login as done; a push that arrived before it would be
        // dropped, as in the last test.
        Server.await(() -> !UserSession.getToken2(welcome).isEmpty());
    }

    /** A payment notice as the server sends it: times in GMT+8, minutes from now. */
    private static String notice(String msgId, int expiresInMinutes) {
        // SimpleDateFormat would otherwise use the JVM's zone; fixing GMT+8 gives the same text
        // wherever the tests run.
        SimpleDateFormat gmt8 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt8.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // One clock reading serves both times, so expire_time is exactly expiresInMinutes later:
        // 10 gives 600000 ms ahead, and -1 gives a time already a minute past.
        long now = System.currentTimeMillis();
        // msg_id is what repeats are matched on, order_num is checked on the posted model, and of
        // the two context entries the tests expect the en-US texts in the notification and in
        // speech.
        return "{\"msg_id\":\"" + msgId + "\",\"msg_time\":\"" + gmt8.format(new Date(now)) + "\",\"msg_type\":\"transApproveType\","
                + "\"expire_time\":\"" + gmt8.format(new Date(now + expiresInMinutes * 60000L)) + "\",\"order_num\":\"720121900123456\","
                + "\"trans_amt\":\"000000012345\",\"trans_currency\":\"HKD\",\"context\":["
                + "{\"language\":\"zh-CN\",\"disPlayTitle\":\"收款通知\",\"displayContext\":\"收款 123.45 港币\",\"speakContext\":\"收款123.45港币\"},"
                + "{\"language\":\"en-US\",\"disPlayTitle\":\"Payment received\",\"displayContext\":\"HKD 123.45 received\",\"speakContext\":\"Received 123.45 Hong Kong dollars\"}]}";
    }

    /** Delivers the message as the JPush client does, by its MESSAGE_RECEIVED broadcast. */
    private void pushByJPush(String message) {
        // Robolectric only queues a broadcast; idling the main looper runs the receivers and
        // anything they post there before the asserts.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        // The shadow keeps every notification posted so far, in order; an empty list means none
        // was shown.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Runs the speech service as the system would for the intent the app started it with. */
    private String spoken() throws Exception {
        // Pops the next service start; null means the app started no speech service, as when voice
        // reminding is off.
        Intent speak = shadowOf(app).getNextStartedService();
        if (speak == null) {
            return null;
        }
        assertEquals(TTSService.class.getName(), speak.getComponent().getClassName());
        // Builds TTSService with the app's intent and calls onStartCommand with flags 0 and start
        // id 1, as the system would.
        TTSService service = Robolectric.buildService(TTSService.class, speak).create().startCommand(0, 1).get();
        // the service stops itself once its worker thread has handed the text to the engine
        Server.await(() -> shadowOf(service).isStoppedBySelf());
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not call its init listener by itself, so the test reports SUCCESS
        // before reading what was last spoken.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(engine).getLastSpokenText();
    }

    @Test
    public void noticeIsStoredPostedNotifiedAndSpoken() throws Exception {
        logIn();
        pushByJPush(notice("M-1001", 10));

        // Exactly one stored row under this msg_id.
        assertEquals(1, PushMessageStore.getInstance(app).queryMessages("M-1001").size());
        assertEquals(1, posted.size());
        assertEquals("720121900123456", posted.get(0).getOrder_num());
        // The first notification posted carries the en-US title and text of the notice.
        Notification shown = notifications().get(0);
        assertEquals("Payment received", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("HKD 123.45 received", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens SplashActivity.
        assertEquals("com.rensatia.alicashier.ui.login.SplashActivity",
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Received 123.45 Hong Kong dollars", spoken());
    }

    @Test
    public void repeatedAndExpiredNoticesAreDropped() throws Exception {
        logIn();
        pushByJPush(notice("M-2001", 10));
        // the same notice again, now from the company's own push service
        app.sendBroadcast(new Intent(EvoPushClient.ACTION).putExtra(EvoPushClient.EXTRA_MESSAGE, notice("M-2001", 10)));
        shadowOf(Looper.getMainLooper()).idle();
        // Expires one minute in the past.
        pushByJPush(notice("M-2002", -1));

        // One post in all: the second M-2001 matched the stored msg_id, and M-2002 had expired.
        assertEquals(1, posted.size());
        assertEquals("M-2001", posted.get(0).getMsg_id());
        assertEquals(1, notifications().size());
        // The expired notice is still kept in the store, though it was neither posted nor shown.
        assertEquals(1, PushMessageStore.getInstance(app).queryMessages("M-2002").size());
    }

    @Test
    public void voiceSwitchOffShowsTheNoticeWithoutSpeaking() throws Exception {
        logIn();
        // Voice reminding is turned off before the push, so the notification still appears but no
        // service is started and spoken returns null.
        AppPrefs.getInstance().setVoiceRemind(app, false);
        pushByJPush(notice("M-3001", 10));
        assertEquals(1, notifications().size());
        assertNull(spoken());
    }

    @Test
    public void noticeWithoutALoggedInStoreIsIgnored() throws Exception {
        // No logIn here, so no store is logged in on this test's application.
        pushByJPush(notice("M-4001", 10));
        assertTrue(posted.isEmpty());
        assertTrue(notifications().isEmpty());
        assertTrue(PushMessageStore.getInstance(app).queryMessages("M-4001").isEmpty());
    }
}
