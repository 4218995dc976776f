/*
 * Two end-to-end startup tests built on AppTest. One signs in through WeChat and checks the main
 * list and the saved token. The other checks that the splash clears saved login data.
 */
package com.xy.caryzcatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xy.caryzcatch.ui.EmptyActivity;
import com.xy.caryzcatch.ui.LoginActivity;
import com.xy.caryzcatch.util.SharedPreferenceUtil;

import org.junit.Test;

/** The app's start (README): Splash → Login → WeChat's part → the main screen, each screen saved. */
public class AppStart extends AppTest {

    @Test
    public void startsAtTheLoginScreenAndSignsInThroughWechat() throws Exception {
        EmptyActivity main = signIn();
        assertTrue(main.findViewById(R.id.recyclerView_series).isShown());
        assertTrue(SharedPreferenceUtil.getInstance().getToken().length() > 0);
    }

    @Test
    public void splashWipesDataOfAnOlderVersion() {
        // Saves user data with a token before the splash runs, so the splash has something to
        // clear.
        SharedPreferenceUtil.getInstance().upData("{\"token\":\"old-token\",\"user_id\":\"7\"}");
        LoginActivity login = start();
        // An empty token after the splash shows the saved data was cleared. The WeChat login
        // button must still be enabled.
        assertEquals("", SharedPreferenceUtil.getInstance().getToken());
        assertTrue(login.findViewById(R.id.login_wechat).isEnabled());
    }
}
