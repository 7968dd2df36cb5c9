import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evvadex.insplay.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app under Robolectric against the stand-ins and prints what its first screen shows.
 * Does the host's part only: starts the servers, points the app at them, launches the manifest's launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Stand.up();
        System.out.println("Backend stand-in: " + Stand.backend.url() + ", Pusher stand-in port " + Stand.pusher.port());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Stand.await("first frame", () -> true);
        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        System.out.println(Stand.texts(activity.getWindow().getDecorView()));
    }
}
