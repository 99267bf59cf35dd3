/*
 * Runs the library as an app would, under Robolectric. StatServer starts it and catches the
 * records it posts. One activity is sent to the background and brought back. The telecom and
 * unicom password-free logins are then driven through their carrier pages by pressing a button. A
 * task is reported, and each caught record is printed by path. Each login must be started before
 * its pressLogin call, because pressLogin opens whichever activity was started next.
 */
package com.sh.sdk.shareinstall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import cn.com.chinatelecom.account.sdk.AuthViewConfig;

import com.sh.sdk.shareinstall.helper.CtAvoidPwdLoginHelper;
import com.sh.sdk.shareinstall.helper.TaskReporter;
import com.sh.sdk.shareinstall.helper.UnicomAvoidPwdLoginHelper;
import com.sh.sdk.shareinstall.listener.AvoidPwdLoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * What an app does with the library, under Robolectric: mvn -B test -Dtest=Example. It prints what
 * came back and checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // StatServer.start() calls ShareInstall.getInstance().init(app, appKey), and catches the
        // records on their way to the stat server.
        Application app = StatServer.start();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Going to the background and back is the step that ShareInstallTest checks ends one
        // session and starts another, and that resends an install record still unaccepted.
        screen.pause().stop().restart().resume();

        AvoidPwdLoginListener printer = new AvoidPwdLoginListener() {
            @Override
            public void onGetLoginTokenSuccess(String type, String first, String second) {
                System.out.println("login " + type + " token: " + first + " / " + second);
            }

            @Override
            public void onGetLoginTokenFaild(String type, String code, String msg) {
                System.out.println("login " + type + " failed: " + code + " " + msg);
            }

            @Override
            public void onOtherWayLogin() {
                System.out.println("login: other way");
            }
        };
        CtAvoidPwdLoginHelper telecom = new CtAvoidPwdLoginHelper();
        // The credentials need only be non-empty: the CtAuth here counts itself initialised on a
        // non-empty app ID and secret, and otherwise answers pre-login with result -8001.
        telecom.init2(app, "ct-app-id", "ct-app-secret", "ct-pub-key", new AuthViewConfig());
        telecom.setAvoidPwdLoginListener(printer);
        telecom.avoidPwdLogin(screen.get());
        // Child 0 of the telecom AuthActivity layout is its login button, which CtAuth answers
        // with result 0, an access code and an auth code.
        pressLogin(0);

        UnicomAvoidPwdLoginHelper unicom = new UnicomAvoidPwdLoginHelper();
        unicom.init(app, "uni-app-id", "uni-app-key", "Example", null);
        unicom.setAvoidPwdLoginListener(printer);
        unicom.avoidPwdLogin(screen.get());
        // Presses the third child of whatever page the unicom login started; what it is depends on
        // that page's layout.
        pressLogin(2);

        // Uses the app key set by StatServer.start, since StatServer drops any record whose appkey
        // differs.
        new TaskReporter(app, ShareInstall.getInstance().getAppkey()).reportTask("1", "task-1", "config-1", "2", "channel-1");
        for (String path : new String[]{"install", "session", "login", "task"}) {
            // await gives up after about two seconds and may return fewer than the count asked
            // for, or none; nothing here fails on that.
            for (Map<String, String> record : StatServer.await(path, 1)) {
                System.out.println(path + " record: " + record);
            }
        }
    }

    /** Opens the page that the login started and presses its login button. */
    private static void pressLogin(int button) throws Exception {
        // Takes the oldest started-activity intent not yet taken. If the login started no
        // activity, this is null and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class is loaded by name so that Robolectric can build the exact page the intent
        // names, with that intent.
        Class<? extends Activity> page = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs onCreate, so the page's layout already sits as child 0 of the
        // android.R.id.content frame, and the button index counts within that layout.
        ViewGroup content = Robolectric.buildActivity(page, intent).setup().get().findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
    }
}
