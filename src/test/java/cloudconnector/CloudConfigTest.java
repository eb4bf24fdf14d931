package cloudconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import Utility.StaticObjects;
import Utility.XmlParse;

import org.junit.jupiter.api.Test;

class CloudConfigTest extends ProgramTest {

    @Test
    void unansweredHostIsRefusedAndAnsweringHostIsStoredAndOpensTheUpload() throws Exception {
        String cloud = startCloudStandIn();
        linkServerDatabase();
        openScreen(StaticObjects.screen_cloudconf, StaticObjects.screen_cloudconf_fxml);

        clickOn(waitFor("#txt_cloudhost")).write("localhost:1");
        clickOn("#bt_ckeckcloudconf");
        waitForText("Invalid Cloud Hostname");
        clickDialogButton("OK");
        waitFor("#txt_cloudhost");
        // #bt_start belongs to the upload screen, so its absence shows that the refused host did
        // not move on.
        assertFalse(lookup("#bt_start").tryQuery().isPresent());

        doubleClickOn("#txt_cloudhost").eraseText(20).write(cloud);
        clickOn("#bt_ckeckcloudconf");
        waitFor("#bt_start");
        // Config.xml is read again so that XmlParse.SERVER_IP holds what the accepted check
        // stored.
        new XmlParse().ReadXmlvalue(0);
        assertEquals(cloud, XmlParse.SERVER_IP);
    }
}
