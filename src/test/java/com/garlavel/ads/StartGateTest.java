/*
 * Tests PermissionCheckActivity, the activity the launcher opens. After permissions are granted it
 * shows a splash, or with ads off it starts the game at once through the action
 * <package>.game_activity. On denial it either asks again or shows a popup that ends the app or
 * opens Settings. Each test builds the activity through an ActivityController, answers the
 * permission request by hand, and reads what was started, shown or finished through Robolectric
 * shadows.
 */
package com.garlavel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.garlavel.TestSupport;
import com.garlavel.config.IFConfigManager;
import com.garlavel.game.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import adsdk.AdSdk;

@RunWith(RobolectricTestRunner.class)
public class StartGateTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * The action the gate starts the game with, compared against the started intents.
     */
    String gameAction = app.getPackageName() + ".game_activity";
    /**
     * Kept so tests can drive later lifecycle steps such as pause, stop and restart.
     */
    ActivityController<PermissionCheckActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Clears singletons and records so that each launch starts from the game's own config.
        TestSupport.reset();
    }

    private PermissionCheckActivity launch(boolean isTaskRoot) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(PermissionCheckActivity.class, launcher);
        // Set on the shadow before setup runs the lifecycle, since the gate already decides during
        // that run whether it is the task root.
        shadowOf(controller.get()).setIsTaskRoot(isTaskRoot);
        return controller.setup().get();
    }

    /**
     * A result of 0 (PERMISSION_GRANTED) also grants the permissions on the shadow app so later
     * checks agree; -1 (PERMISSION_DENIED) leaves them denied.
     */
    private ShadowActivity.PermissionsRequest answer(PermissionCheckActivity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        if (result == 0) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Returned so a test can tell whether the gate has made a newer request since.
        return request;
    }

    // The game's config has ads_switch on; a kept copy with it off comes in before the permissions.
    private PermissionCheckActivity launchWithAdsSwitchOff() {
        PermissionCheckActivity activity = launch(true);
        // commit writes synchronously, so the fetch on the next line already reads the stored
        // copy.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("app_config", "{\"ads_switch\":false}").commit();
        IFConfigManager.getInstance().fetchLocalAppConfig();
        answer(activity, 0);
        return activity;
    }

    @Test
    public void adsSwitchOffStartsGame() {
        PermissionCheckActivity activity = launchWithAdsSwitchOff();
        // With ads off, the game starts right after the grant, the gate finishes, and no ad view
        // is ever shown.
        assertEquals(gameAction, TestSupport.nextStarted(activity).getAction());
        assertTrue(activity.isFinishing());
        assertTrue(AdSdk.showing.isEmpty());
    }

    @Test
    public void splashCloseStartsGame() throws Exception {
        PermissionCheckActivity activity = launch(true);
        answer(activity, 0);
        TestSupport.waitFor(() -> !AdSdk.showing.isEmpty());
        // While the splash is up nothing has been started; only closing it starts the game.
        assertNull(TestSupport.nextStarted(activity));

        AdSdk.showing.get(0).close.performClick();
        assertEquals(gameAction, TestSupport.nextStarted(activity).getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void denialAsksAgainThenPopupCancelEnds() {
        PermissionCheckActivity activity = launch(true);
        String[] permissions = activity.permissions;
        // With a rationale shown for every permission, a denial makes the gate ask again, so the
        // last request is a new object.
        for (String permission : permissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        ShadowActivity.PermissionsRequest first = answer(activity, -1);
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // Once the first permission shows no rationale, as after the user chose not to be asked
        // again, the next denial brings up the popup instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        answer(activity, -1);
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // On the negative button, once the looper runs, the gate finishes, the process is killed
        // and the game never starts.
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(TestSupport.nextStarted(activity));
    }

    @Test
    public void grantInSettingsGoesOnOnReturn() throws Exception {
        PermissionCheckActivity activity = launch(true);
        // Without rationales set, the first denial already shows the popup, and its positive
        // button opens this app's details screen in Settings.
        answer(activity, -1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, TestSupport.nextStarted(activity).getAction());
        // Granting while the gate is stopped and then restarting it lets the gate see the
        // permissions on return and show exactly one splash.
        controller.pause().stop();
        shadowOf(app).grantPermissions(activity.permissions);
        controller.restart().resume();
        TestSupport.waitFor(() -> !AdSdk.showing.isEmpty());
        assertEquals(1, AdSdk.showing.size());
    }

    @Test
    public void secondLauncherStartFinishesAtOnce() {
        // Not the task root: the gate finishes at once without asking for any permission.
        PermissionCheckActivity activity = launch(false);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void noGameActivityFinishesWithoutStarting() {
        // Once GameActivity is removed from the package manager, the game action resolves to
        // nothing, so the gate finishes without starting anything.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, GameActivity.class));
        PermissionCheckActivity activity = launchWithAdsSwitchOff();
        assertTrue(activity.isFinishing());
        assertNull(TestSupport.nextStarted(activity));
    }
}
