// Stand-in for the TV (the README's start): it launches MainActivity under Robolectric, as the
// TV's launcher does, against the game-server stand-in, follows the app to the screen it settles
// on and prints that screen. -Dnewest=N is the versionCode the server offers (the app has 1).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanberix.wanguodefenzheng.tv.LoadingActivity;
import com.lanberix.wanguodefenzheng.tv.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TvStart {

    /** Runs the main looper until done holds, 10 seconds at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        new GameServer("LanbeRix", Integer.getInteger("newest", 1), new byte[300 * 1024]);
        // Grants phone and storage access up front, where on a TV the user answers each request,
        // so the run goes straight past the permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (true) {
            final Activity current = activity;
            waitFor(() -> current.isFinishing() || ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Ends the run at the first dialog, where a viewer on the TV could press one of its
            // buttons and go on.
            if (dialog != null) {
                System.out.println("== dialog over " + current.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView());
                return;
            }
            print(current);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                return;
            }
            if (next.getComponent() == null) {
                System.out.println("== installer: " + next.getAction() + " " + next.getData() + " " + next.getType());
                return;
            }
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            if (!(activity instanceof LoadingActivity)) {
                print(activity);
                return;
            }
        }
    }

    private static void print(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("== " + activity.getClass().getSimpleName() + " shows "
                + content.getChildAt(0).getClass().getSimpleName() + (activity.isFinishing() ? ", finished" : ""));
        print(content);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            String text = ((TextView) view).getText().toString();
            System.out.println(view instanceof Button ? "   [" + text + "]" : "   " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
