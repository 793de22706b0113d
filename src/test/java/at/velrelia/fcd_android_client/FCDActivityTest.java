/*
 * Starts FCDActivity under Robolectric with no backend available. It checks that the splash
 * fragment shows first, then the download question, then the failure warning. Accepting that
 * warning finishes the activity. Last, it feeds a stop reply to a communication handler that has
 * already been closed, after the activity is gone.
 */
package at.velrelia.fcd_android_client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import at.velrelia.fcd_android_client.splash.SplashFragment;
import at.velrelia.mobile.collector.utils.CollectorConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FCDActivityTest {

    /** Runs the main looper until the background tasks have put up a new dialog. */
    private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        // Up to 600 rounds of 50 ms wait about 30 s for background work to finish, with the main
        // looper idled in each round.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // A dialog counts only if it is showing and is not the one passed in, so the same
            // dialog is never returned twice.
            if (dialog != null && dialog != previous && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startsWithTheSplashAndEndsOnTheFailureDialogWithoutBackend() throws Exception {
        ActivityController<FCDActivity> controller = Robolectric.buildActivity(FCDActivity.class).setup();
        FCDActivity activity = controller.get();
        assertTrue(activity.getFragmentManager().findFragmentByTag("mapfragment") instanceof SplashFragment);

        // The first dialog is the question about downloading the map.
        AlertDialog ask = awaitDialog(null);
        assertEquals(activity.getString(R.string.download_map_alert_message), message(ask));

        // Accepting the download starts work that fails without a backend, which brings up the
        // warning dialog.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog failed = awaitDialog(ask);
        assertEquals(activity.getString(R.string.map_download_warning_text), message(failed));
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper must run once after the click before isFinishing can be true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // the service's stopped reply after the activity is gone
        FCDActivity.ServiceCommunicationHandler handler = new FCDActivity.ServiceCommunicationHandler(activity);
        handler.close();
        handler.handleMessage(Message.obtain(null, CollectorConstants.MSG_STOP_SERVICE));
    }
}
