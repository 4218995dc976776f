/*
 * Robolectric tests of ApiStore against the `server` started once for the class, checking what
 * reaches the HttpSubscriber callbacks and what is left in SharedPreferenceUtil. Each test starts
 * signed out and then signs in through the `login` helper. Each ApiStore call is asynchronous, so
 * its callback only writes into an AtomicReference. `waitFor` then keeps idling the main looper
 * until that reference is set or ten seconds pass. The session test also uses the global event bus
 * and Robolectric's record of started activities to see the logout that follows a rejected token.
 */
package com.xy.caryzcatch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.ArrayMap;

import com.xy.caryzcatch.base.BaseApp;
import com.xy.caryzcatch.model.EventBusMode;
import com.xy.caryzcatch.model.UserInfo;
import com.xy.caryzcatch.server.AppApi;
import com.xy.caryzcatch.server.StandInServer;
import com.xy.caryzcatch.ui.LoginActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import com.xy.xyyou.lib.XYLoginCenter;
import com.xy.xyyou.lib.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class ApiStoreTest {
    /**
     * Shared by every test; each test logs in with its own uid, so the records the server keeps
     * per uid do not collide.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @Before
    public void signedOut() {
        // Runs before every test, so no test sees the user or token stored by an earlier one,
        // whatever order JUnit picks.
        SharedPreferenceUtil.getInstance().clear();
    }

    @Test
    public void loginStoresTheUser() {
        UserInfo user = login("wx-login");
        SharedPreferenceUtil sp = SharedPreferenceUtil.getInstance();
        // The expected user id and token are read from the server's record for this uid, so the
        // test does not depend on the values the server assigns.
        assertEquals(server.app.userByUid("wx-login").userid, user.getUserid());
        assertEquals(user.getUserid(), sp.getUserId());
        assertEquals(server.app.userByUid("wx-login").token, sp.getToken());
        assertEquals("wx-login", sp.getUserName());
        assertEquals("小明", sp.getNickName());
        assertEquals("60", sp.getBrilliant());
        assertEquals("0", sp.getGold());
        assertEquals("1", sp.getFirstLogin());
    }

    @Test
    public void errorAnswerReachesOnErrorInfo() {
        login("wx-error");
        AtomicReference<ApiStore.ApiError> error = new AtomicReference<>();
        // onNext is left empty: if the call succeeds, `error` stays null and waitFor fails after
        // ten seconds.
        ApiStore.getInstance().exchangeCode("nope", new HttpSubscriber<Boolean>() {
            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                error.set(e);
            }

            @Override
            public void onNext(Boolean ok) {
            }
        });
        waitFor(error::get);
        assertEquals(2, error.get().getErrorCode());
        assertEquals("兑换码无效", error.get().getInfo());
    }

    @Test
    public void invalidSessionPostsEvent2AndLogsOut() {
        login("wx-session");
        // Sets the SDK's stored uid, so that the later isLogined check shows the logout clearing a
        // login that was really there.
        PreferenceUtils.setUid(BaseApp.getBaseApp(), "wx-session");
        // Replacing the server's token makes the token stored at login stale, so the next request
        // is answered as an invalid session.
        server.app.userByUid("wx-session").token = "signed-in-elsewhere";
        Listener listener = new Listener();
        // Registered before the request so the logout event cannot be posted before anyone
        // listens.
        EventBusManager.getInstance().getGlobalEventBus().register(listener);
        AtomicReference<ApiStore.ApiError> error = new AtomicReference<>();
        ApiStore.getInstance().getUserInfo(new HttpSubscriber<UserInfo>() {
            @Override
            public void onErrorInfo(ApiStore.ApiError e) {
                error.set(e);
            }

            @Override
            public void onNext(UserInfo userInfo) {
            }
        });
        waitFor(error::get);
        // Unregistered before the asserts, so a failing assert does not leave the listener on the
        // global bus for later tests.
        EventBusManager.getInstance().getGlobalEventBus().unregister(listener);
        assertEquals(AppApi.SESSION_INVALID, error.get().getErrorCode());
        assertTrue(listener.types.contains(EventBusMode.ONLogoutSuccess));
        assertEquals("", SharedPreferenceUtil.getInstance().getUserId());
        assertFalse("the SDK's login is cleared too", XYLoginCenter.INSTANCE.isLogined());
        // Robolectric records activities started from the application; getNextStartedActivity
        // hands back the oldest one not yet read, which here must be the login screen.
        Intent next = shadowOf(BaseApp.getBaseApp()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Collects the type of every EventBusMode posted on the global bus while it is registered.
     */
    public static class Listener {
        final List<Integer> types = new ArrayList<>();

        public void onEventMainThread(EventBusMode eventBusMode) {
            types.add(eventBusMode.getType());
        }
    }

    /**
     * Signs in as `uid` and blocks until onNext delivers the user; a failed login never calls
     * onNext, so waitFor fails instead.
     */
    private static UserInfo login(String uid) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("uid", uid);
        params.put("nickname", "小明");
        params.put("logintype", "5");
        AtomicReference<UserInfo> user = new AtomicReference<>();
        ApiStore.getInstance().login(params, new HttpSubscriber<UserInfo>() {
            @Override
            public void onNext(UserInfo userInfo) {
                user.set(userInfo);
            }
        });
        waitFor(user::get);
        return user.get();
    }

    /** Runs the main looper until the answer has been delivered there. */
    private static void waitFor(Supplier<?> result) {
        // The ten-second deadline is measured in wall-clock time, not in looper time.
        long end = System.currentTimeMillis() + 10_000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            // The callbacks are posted to the main looper, which Robolectric does not run by
            // itself; idle runs what is queued, and the short sleep gives the request time to
            // answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure rather than a silent early exit.
                throw new AssertionError(e);
            }
        }
        // After the deadline the result is still null, so the test fails here with this message.
        assertNotNull("no answer within 10 s", result.get());
    }
}
