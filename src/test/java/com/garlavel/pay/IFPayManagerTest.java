/*
 * Checks IFPayManager against the stub Vivo union SDK and a StubServer acting as the trade server.
 * initSdk logs in through the stub and reports a role. pay first posts a signed order to the trade
 * server and calls VivoUnionSDK.pay only with the returned keys. Only a paid result reaches
 * NativeAds. exitGame answers an IFExitListener from the stub's exit dialog.
 */
package com.garlavel.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.garlavel.TestSupport;
import com.garlavel.config.IFConfigManager;
import com.garlavel.dialog.IFExitListener;
import com.garlavel.game.NativeAds;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;

import servers.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IFPayManagerTest {

    Activity activity;
    StubServer server;
    /**
     * Holds the last exit answer: null until a button is clicked, then "cancel" or "exit".
     */
    String exitAnswer = null;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Only the tests that call startWithTradeServer create a server.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The stub checks each order's signature with signKey. Pointing TRADE_SERVER at the stub
     * before initSdk makes pay post its orders there.
     */
    private IFPayManager startWithTradeServer(String signKey) throws Exception {
        server = new StubServer(Files.createTempDirectory("trade").toFile(), signKey);
        TestSupport.setMetaData(IFPayManager.TRADE_SERVER, server.url());
        IFPayManager.initSdk(activity);
        return IFPayManager.getInstance();
    }

    @Test
    public void initSdkLogsInAndReportsRole() {
        // Loads the local config first, so the switch getters asserted below have values to read.
        IFConfigManager.getInstance().init(activity.getApplicationContext());
        IFPayManager.initSdk(activity);

        assertEquals("nativeInit", NativeAds.events.get(0));
        // openID comes from the stub's login callback, which answers with the account made in
        // initSdk.
        assertNotNull(IFPayManager.getInstance().openID);
        assertEquals("角色ID", VivoUnionSDK.roleInfo.roleId);
        assertTrue(IFPayManager.getInstance().isIAPEnable());
        assertFalse(IFPayManager.getInstance().showRatingntrance());
    }

    @Test
    public void payGetsTradeOrderAndOnlyPaidReachesNative() throws Exception {
        IFPayManager pay = startWithTradeServer("local-sign-key");
        pay.pay("7", 1f);
        TestSupport.waitFor(() -> VivoUnionSDK.payInfo != null);
        VivoPayInfo unpaid = VivoUnionSDK.payInfo;
        // 32 characters is a UUID with its four dashes removed (36 − 4), as the stub builds both
        // keys.
        assertEquals(32, unpaid.accessKey.length());
        assertEquals(32, unpaid.orderNumber.length());
        assertEquals(pay.openID, unpaid.openID);
        // An unpaid answer gives no native pay event.
        assertFalse(NativeAds.events.toString().contains("nativeOnPayResult"));

        VivoUnionSDK.setPaid(true);
        pay.pay("7", 1f);
        // Each pay stores a new VivoPayInfo, so a changed reference means the second order went
        // through.
        TestSupport.waitFor(() -> VivoUnionSDK.payInfo != unpaid);
        // The event reads "nativeOnPayResult", then the product id, then the order number.
        assertEquals("nativeOnPayResult 7 " + VivoUnionSDK.payInfo.orderNumber, NativeAds.events.get(NativeAds.events.size() - 1));
    }

    @Test
    public void wrongSignKeyGetsNoPayCall() throws Exception {
        IFPayManager pay = startWithTradeServer("another-sign-key");
        pay.pay("7", 1f);
        // The mismatched key makes the stub answer respCode 400. After that single request and a
        // 300 ms pause, VivoUnionSDK.pay must never have been called.
        TestSupport.waitFor(() -> server.requests.get() == 1);
        long settled = System.currentTimeMillis() + 300;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, server.requests.get());
        assertNull(VivoUnionSDK.payInfo);
    }

    @Test
    public void exitDialogAnswersListener() {
        IFPayManager.initSdk(activity);
        IFExitListener listener = new IFExitListener() {
            public void onCancel() {
                exitAnswer = "cancel";
            }

            public void onExit() {
                exitAnswer = "exit";
            }
        };
        IFPayManager.getInstance().exitGame(listener);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks are delivered through a main-looper message, so the looper is idled
        // before the answer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", exitAnswer);

        // The second exitGame opens a new dialog, and getLatestDialog returns that one.
        IFPayManager.getInstance().exitGame(listener);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("exit", exitAnswer);
    }
}
