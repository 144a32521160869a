/*
 * Runs the app in its host here, Robolectric, as Android would: from the manifest's launcher
 * intent, then each screen that the shown one starts. Its test method is the README's start
 * command: it starts the stand-in server (FeedbackServer) on this machine, points dini.server at
 * it, launches the app and prints the screen it shows.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evretor.dini.feedbackkiosk.SuperClass.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class KioskHost {

    @Test
    public void start() throws Exception {
        FeedbackServer server = new FeedbackServer(FeedbackServer.seed());
        System.setProperty("dini.server", server.start());
        try {
            Activity screen = launch();
            Intent next;
            while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
                screen = open(next, false);
            }
            System.out.println("Screen shown: " + screen.getClass().getSimpleName());
        } finally {
            server.stop();
        }
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                false);
    }

    /** Creates, starts and resumes the activity that the intent names; table mode clears isWithoutTables. */
    public static Activity open(Intent intent, boolean tableMode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            ((BaseActivity) controller.get()).isWithoutTables = !tableMode;
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next screen the activity starts, waiting up to ten seconds for it; null if none. */
    public static Intent nextScreen(Activity from) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds or ten seconds pass; gives the condition. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
                return condition.getAsBoolean();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return condition.getAsBoolean();
            }
        }
    }
}
