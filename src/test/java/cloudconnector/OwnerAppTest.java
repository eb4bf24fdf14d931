package cloudconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import Utility.StaticObjects;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.sql.ResultSet;

import javafx.scene.Node;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class OwnerAppTest extends ProgramTest {

    @Test
    void checkedShopAndPasswordGetATokenOnceAndNextOpensTheTableExclusion() throws Exception {
        linkServerDatabase();
        StaticObjects.Cloudip = startCloudStandIn();
        update("CREATE DATABASE IF NOT EXISTS cloud_shopdb");
        update("DROP TABLE IF EXISTS cloud_shopdb.owner_app_user");
        openScreen(StaticObjects.screen_ownerappusercreation, StaticObjects.screen_ownerappusercreation_fxml);

        clickOn(waitFor("#bt_genaratetoken"));
        waitForText("Shopname is empty... ");
        clickOn("#txt_shopname").write("Test Shop");
        // "12a3" has four characters but not four digits, so it must get the 4-digit message.
        clickOn("#txt_password").write("12a3");
        clickOn("#bt_genaratetoken");
        waitForText("Password must have 4 digit ");

        clickOn("#txt_password").write("1234");
        clickOn("#bt_genaratetoken");
        Node next = waitFor(".dialog-pane .button");
        ResultSet rs = statement("SELECT token FROM cloud_shopdb.owner_app_user WHERE shopname=?", "Test Shop").executeQuery();
        rs.next();
        waitForText("App Token No:" + rs.getString(1) + "\n Press Next Button to add Exclude Tables");
        clickOn(next);
        waitFor("#tx_tables");

        openScreen(StaticObjects.screen_ownerappusercreation, StaticObjects.screen_ownerappusercreation_fxml);
        clickOn(waitFor("#txt_shopname")).write("Test Shop");
        clickOn("#txt_password").write("1234");
        clickOn("#bt_genaratetoken");
        waitForText("Shop Test Shop already has an owner-app token");
        assertEquals(1, count("SELECT COUNT(*) FROM cloud_shopdb.owner_app_user"));
    }

    @Test
    void windowKeepsAnsweringWhileTheCloudIsSilent() throws Exception {
        linkServerDatabase();
        openScreen(StaticObjects.screen_ownerappusercreation, StaticObjects.screen_ownerappusercreation_fxml);
        // a host that takes the connection and says nothing until it closes, 8 s after the click
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free port. The socket is never accepted, so the program's connection
            // waits in the backlog of 1 with nothing read or written.
            StaticObjects.Cloudip = "localhost:" + silent.getLocalPort();
            clickOn(waitFor("#txt_shopname")).write("Test Shop");
            clickOn("#txt_password").write("1234");
            // The close runs on a background thread after 8 s, so the program's request only fails
            // then.
            WaitForAsyncUtils.async(() -> {
                Thread.sleep(8000);
                silent.close();
                return null;
            });
            clickOn("#bt_genaratetoken");
            // asyncFx runs isClosed on the FX thread, and get waits for it. If the click had
            // blocked the FX thread until the socket closed, this would only run after the close
            // and see true, so false shows the window kept answering.
            assertFalse(WaitForAsyncUtils.asyncFx(silent::isClosed).get());
        }
        waitForText("Server Connection Failed... ");
        // restartAfter covers the exception that the restart's second start throws.
        restartAfter(() -> clickDialogButton("Restart Application"));
    }
}
