/*
 * Robolectric tests of both operators' password-free login as an app sees it. Each test drives a
 * helper, opens the activity it started, clicks or closes the page, and checks the strings that
 * the shared Listener records in events. The telecom tests cover token issue, the other-way
 * button, back-press cancel, prefetch retry and bad credentials. The unicom tests cover the themed
 * page, repeated logins, cancel and a failed prefetch.
 */
package com.sh.sdk.shareinstall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.chinatelecom.account.sdk.AuthViewConfig;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ui.AuthActivity;

import com.sh.sdk.shareinstall.activity.UnicomLoginAuthActivity;
import com.sh.sdk.shareinstall.helper.CtAvoidPwdLoginHelper;
import com.sh.sdk.shareinstall.helper.UnicomAvoidPwdLoginHelper;
import com.sh.sdk.shareinstall.listener.AvoidPwdLoginListener;
import com.sh.sdk.shareinstall.listener.PreGetNumberListener;
import com.sh.sdk.shareinstall.model.UnicomAuthThemeConfigModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AvoidPwdLoginTest {
    /**
     * Each callback appends "kind:args", so tests can check order and content together.
     */
    private final List<String> events = new ArrayList<>();
    private final Listener listener = new Listener();

    @Test
    public void telecomLoginGivesTheIssuedAccessCodeAndToken() throws Exception {
        Application app = StatServer.start();
        CtAvoidPwdLoginHelper helper = new CtAvoidPwdLoginHelper();
        helper.init2(app, "ct-app", "ct-secret", "pub-key", new AuthViewConfig());
        // A one-element array, so the anonymous callback can store the value.
        final long[] remaining = new long[1];
        helper.setExpiryCallback(new CtAvoidPwdLoginHelper.ExpiryCallback() {
            @Override
            public void onTimeRemaining(long millis) {
                remaining[0] = millis;
            }
        });
        helper.setAvoidPwdLoginListener(listener);
        helper.setPreGetNumberListener(listener);
        helper.preGetNumber(true);
        // The first event is the prefetch result: "pre:" followed by the access code.
        String accessCode = events.remove(0).substring("pre:".length());
        // The time left must be just under 3600000 ms, one hour, within a ten-second margin.
        assertTrue(remaining[0] > 3590000 && remaining[0] <= 3600000);

        helper.avoidPwdLogin(Robolectric.buildActivity(Activity.class).setup().get());
        ActivityController<AuthActivity> page = open(AuthActivity.class);
        assertTrue(helper.isAuthActivityExist());
        click(page.get(), 0);
        // The fields are success, type, access code and token; the token must differ from the
        // access code.
        String[] success = events.get(0).split(":");
        assertEquals("success:1:" + accessCode, success[0] + ":" + success[1] + ":" + success[2]);
        assertNotEquals(accessCode, success[3]);
        assertFalse(helper.isAuthActivityExist());

        List<String> loginEvents = new ArrayList<>();
        // Waits for five login records. They are sorted because each post runs on its own thread
        // and can arrive in any order.
        for (Map<String, String> record : StatServer.await("login", 5)) {
            assertEquals("1", record.get("type"));
            loginEvents.add(record.get("event"));
        }
        Collections.sort(loginEvents);
        assertEquals("[10001, 10002, 10003, 10004, 10005]", loginEvents.toString());
    }

    @Test
    public void telecomOtherWayCancelRetryAndFailure() throws Exception {
        Application app = StatServer.start();
        CtAvoidPwdLoginHelper helper = new CtAvoidPwdLoginHelper();
        helper.init2(app, "ct-app", "ct-secret", "pub-key", new AuthViewConfig());
        helper.setAvoidPwdLoginListener(listener);
        helper.avoidPwdLogin(null);
        // The second child takes the other-way path, which gives only the "other" event.
        click(open(AuthActivity.class).get(), 1);
        assertEquals("[other]", events.toString());

        events.clear();
        helper.avoidPwdLogin(null);
        // A back press cancels with code 1001.
        open(AuthActivity.class).get().onBackPressed();
        assertTrue(events.get(0).startsWith("fail:1:1001:"));

        // -10009 is asked again once, a second one in a row is a failure.
        events.clear();
        helper.setPreGetNumberListener(listener);
        // One -10009 failure is retried, and the prefetch still succeeds.
        CtAuth.failNextPreLogins(-10009, 1);
        helper.preGetNumber(true);
        assertTrue(events.get(0).startsWith("pre:"));
        CtAuth.failNextPreLogins(-10009, 2);
        // Two in a row use up the retry; events was not cleared, so the error is the second entry.
        helper.preGetNumber(true);
        assertTrue(events.get(1).startsWith("preError:ct prelogin faild:-10009"));

        events.clear();
        // Empty credentials and a null config make prefetch fail with -8001. The failure shows
        // first as a prefetch error and last as a type 1 login failure.
        helper.init2(app, "", "", "", null);
        helper.preGetNumber(false);
        assertTrue(events.get(0).startsWith("preError:ct prelogin faild:-8001"));
        assertTrue(events.get(events.size() - 1).startsWith("fail:1:-8001:"));
    }

    @Test
    public void unicomLoginShowsTheNumberAndGivesTokenAndMobile() throws Exception {
        Application app = StatServer.start();
        UnicomAvoidPwdLoginHelper helper = new UnicomAvoidPwdLoginHelper();
        UnicomAuthThemeConfigModel theme = new UnicomAuthThemeConfigModel();
        theme.setTitle("Sign in");
        theme.setLoginButtonText("Go");
        helper.init(app, "uni-app", "uni-key", "Demo", theme);
        helper.setAvoidPwdLoginListener(listener);
        // Two rounds show that the page opens again and that a finished login leaves no state
        // behind.
        for (int login = 0; login < 2; login++) {
            helper.avoidPwdLogin(null);
            ActivityController<UnicomLoginAuthActivity> page = open(UnicomLoginAuthActivity.class);
            assertTrue(helper.isAuthActivityExist());
            // Children are title, mobile and button, in the order onCreate adds them; the mobile
            // is masked as 186, four stars, four digits.
            String mobile = text(page.get(), 1);
            assertTrue(mobile.matches("186\\*{4}\\d{4}"));
            assertEquals("Sign in", text(page.get(), 0));
            assertEquals("Go", text(page.get(), 2));
            click(page.get(), 2);
            // Destroying after the click must add no failure event, since isLogin is already set;
            // the final size check of 2 proves it.
            page.destroy();
            // A token of 36 lowercase hex digits and dashes, then the shown mobile with its stars
            // escaped for the regex.
            assertTrue(events.get(login).matches("success:3:[-0-9a-f]{36}:" + mobile.replace("*", "\\*")));
            assertFalse(helper.isAuthActivityExist());
            assertFalse(helper.isPreGetNumberSuccess());
        }
        assertEquals(2, events.size());
    }

    @Test
    public void unicomCancelAndPreLoginFailure() {
        Application app = StatServer.start();
        UnicomAvoidPwdLoginHelper helper = new UnicomAvoidPwdLoginHelper();
        helper.init(app, "uni-app", "uni-key", "Demo", null);
        helper.setAvoidPwdLoginListener(listener);
        helper.avoidPwdLogin(null);
        ActivityController<UnicomLoginAuthActivity> page = open(UnicomLoginAuthActivity.class);
        // A null theme falls back to the default title through UnicomAuthManager.getThemeConfig.
        assertEquals(new UnicomAuthThemeConfigModel().getTitle(), text(page.get(), 0));
        // Closing without a click makes onDestroy report the cancel, seen here as code 1001.
        page.pause().stop().destroy();
        assertTrue(events.get(0).startsWith("fail:3:1001:"));

        events.clear();
        // Empty credentials make prefetch fail with a fixed message and end in a type 3 failure
        // with code 1.
        helper.init(app, "", "", "Demo", null);
        helper.setPreGetNumberListener(listener);
        helper.preGetNumber(false);
        assertEquals("preError:unicom prelogin faild: app not initialised", events.get(0));
        assertTrue(events.get(events.size() - 1).startsWith("fail:3:1:"));
    }

    /**
     * Asserts that the next started activity is the expected class, then builds it from that
     * intent and fully sets it up.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> page) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup();
    }

    private static View child(Activity page, int index) {
        // The content frame's first child is the page's root layout; index picks among its
        // children.
        ViewGroup content = page.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    private static String text(Activity page, int index) {
        return ((TextView) child(page, index)).getText().toString();
    }

    private static void click(Activity page, int index) {
        child(page, index).performClick();
    }

    private class Listener implements AvoidPwdLoginListener, PreGetNumberListener {
        @Override
        public void onGetLoginTokenSuccess(String type, String first, String second) {
            events.add("success:" + type + ":" + first + ":" + second);
        }

        @Override
        public void onGetLoginTokenFaild(String type, String code, String msg) {
            events.add("fail:" + type + ":" + code + ":" + msg);
        }

        @Override
        public void onOtherWayLogin() {
            events.add("other");
        }

        @Override
        public void onPreGetNumberSuccess(String result) {
            events.add("pre:" + result);
        }

        @Override
        public void onPreGetNumberError(String error) {
            events.add("preError:" + error);
        }
    }
}
