package com.xy.caryzcatch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xy.caryzcatch.server.StandInServer;
import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.LoginActivity;
import com.xy.caryzcatch.ui.SplashScreenActivity;
import com.xy.caryzcatch.util.EventBusManager;
import com.xy.caryzcatch.util.SharedPreferenceUtil;
import com.xy.caryzcatch.util.ToastUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the device would: the stand-in server, the real BaseApp from the manifest, the
 * launcher activity, and each screen that the app starts, built from the intent it started.
 * WeChat is played here: installed with its signature, it answers the auth request as WeChat does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static StandInServer server;
    private static final List<ActivityController<?>> running = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @Before
    public void freshProcess() throws Exception {
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        // A new Application per test: singletons that hold the old one are dropped.
        clearStatic(SharedPreferenceUtil.class, "spUtil");
        clearStatic(EventBusManager.class, "eventBusManager");
        synchronized (server.app) {
            server.app.failing.clear();
        }
        toastsSettle();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(app().getPackageManager()).installPackage(wechat);
    }

    protected static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, letting background work (network) post back, until cond holds. */
    protected static boolean until(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void settle(long ms) {
        until(() -> false, ms);
    }

    /** Advances the main looper's clock, running what comes due. */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next activity that the app started, built from its intent and set up. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(app()).getNextStartedActivity()) != null, 10000);
        assertNotNull("no activity started, expected " + expected.getSimpleName(), intent[0]);
        if (!expected.getName().equals(intent[0].getComponent() == null ? null : intent[0].getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but the app started " + intent[0]);
        }
        return launch(expected, intent[0]);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        running.add(controller);
        T activity = controller.setup().get();
        settle(100);
        return activity;
    }

    /** Ends the process: every screen still there is destroyed. */
    @After
    public void quitApp() {
        for (int i = running.size() - 1; i >= 0; i--) {
            if (!running.get(i).get().isDestroyed()) running.get(i).pause().stop().destroy();
        }
        running.clear();
        settle(50);
    }

    /** The launcher activity, and after its 1 s the login screen. */
    protected static LoginActivity start() {
        SplashScreenActivity splash = launch(SplashScreenActivity.class, new Intent(app(), SplashScreenActivity.class));
        shot(splash, "splash");
        later(1000);
        LoginActivity login = next(LoginActivity.class);
        shot(login, "login");
        return login;
    }

    /** The XY platform's config has arrived (the login waits for it on the main thread). */
    protected static void configLoaded() throws Exception {
        Field field = Class.forName("com.xy.xyyou.lib.XYPayCenter").getDeclaredField("countDownLatch");
        field.setAccessible(true);
        until(() -> {
            try {
                java.util.concurrent.CountDownLatch latch = (java.util.concurrent.CountDownLatch) field.get(null);
                return latch == null || latch.getCount() == 0;
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }, 10000);
    }

    /** WeChat's answer to the auth request that the app sent: errCode and, when approved, a code. */
    protected static void wechatAnswers(int errCode) {
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertNotNull("the app sent WeChat no request", request);
        if (!"com.tencent.mm".equals(request.getComponent().getPackageName())) {
            throw new AssertionError("not a WeChat request: " + request);
        }
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.state = req.state;
        if (errCode == BaseResp.ErrCode.ERR_OK) resp.code = "wxcode-" + req.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = app().getPackageName() + ".wxapi.WXEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        args.launchMode = 1;
        args.content = "weixin://sendresp?appid=";
        Context wechat = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }

            @Override
            public void startActivity(Intent intent) {
                // WeChat marks the answers it sends with its token.
                super.startActivity(intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token"));
            }
        };
        MMessageActV2.send(wechat, args);
    }

    /** From the launcher through WeChat's approval to the main screen. */
    protected static EmptyActivity signIn() throws Exception {
        LoginActivity login = start();
        configLoaded();
        login.findViewById(R.id.login_wechat).performClick();
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        next(com.xy.caryzcatch.wxapi.WXEntryActivity.class);
        EmptyActivity main = next(EmptyActivity.class);
        shot(main, "main");
        toastsSettle();
        return main;
    }

    /** ToastUtil drops any toast within 2 s of the last: a user reads the screen that long. */
    protected static void toastsSettle() throws Exception {
        clearStatic(ToastUtil.class, "toastContent");
    }

    /** Saves the screen under target/screens/NAME.png and prints the texts it shows. */
    protected static void shot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":" + texts);
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The colour at the centre of a view as it is drawn now. */
    protected static int centreColour(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Whether the view comes to show the stand-in server's picture at this URL (/img/NAME.png),
     * within what Glide's 16-bit decoding keeps of its colour.
     */
    protected static boolean showsPicture(View view, String url) {
        int colour = StandInServer.colour(url.substring(url.lastIndexOf('/') + 1, url.length() - 4));
        return until(() -> {
            later(20);
            if (view.getWidth() == 0) return false;
            int shown = centreColour(view);
            for (int shift = 0; shift < 32; shift += 8) {
                if (Math.abs((shown >>> shift & 0xFF) - (colour >>> shift & 0xFF)) > 8) return false;
            }
            return true;
        }, 10000);
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
