/*
 * Checks the system check screen. Reading config.xml encrypts it in place under the ITSJ flag,
 * links the server database and creates cloud_exclude before the cloud configuration screen opens.
 * A multishop file with no flag line at all is also encrypted and read, while config.xml is left
 * as it was. A database port with nothing on it leads to the failure text, a restart and the login
 * screen again.
 */
package cloudconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Utility.StaticObjects;
import Utility.XmlParse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class SystemCheckTest extends ProgramTest {

    @Test
    void encryptsTheConfigLinksTheDatabaseCreatesCloudExcludeAndOpensTheCloudConfiguration() throws Exception {
        // The link is needed so that the DROP runs on the server connection. Reading config.xml
        // may have changed the file, so restorePlainConfig puts the plain text back before the
        // screen reads it.
        linkServerDatabase();
        update("DROP TABLE IF EXISTS cloud_exclude");
        restorePlainConfig();

        openScreen(StaticObjects.screen_systemconf, StaticObjects.screen_systemconf_fxml);
        waitForText("System Database Connection Success... ");
        waitFor("#txt_cloudhost");

        String config = Files.readString(CONFIG);
        // The ITSJ flag leads the file and the database name no longer appears in clear, while
        // XmlParse still holds the read value "shopdb".
        assertTrue(config.startsWith("<ENCRIPTION_FLAG>ITSJ</ENCRIPTION_FLAG>\n"), config);
        assertTrue(!config.contains("shopdb"), config);
        assertEquals("shopdb", XmlParse.SERVER_DATABASE_NAME);
        ResultSet rs = StaticObjects.Server_conn.createStatement().executeQuery("SHOW TABLES LIKE 'cloud_exclude'");
        assertTrue(rs.next());
    }

    @Test
    void unflaggedMultishopFileIsEncryptedInPlaceAndRead() throws Exception {
        Path multishop = CONFIG.resolveSibling("configmultishop.xml");
        String config = Files.readString(CONFIG);
        // Removing the PLAIN flag line leaves the copy with no flag at all, and the renamed
        // database shows that this file and not config.xml was read.
        Files.writeString(multishop, config.replace("<ENCRIPTION_FLAG>PLAIN</ENCRIPTION_FLAG>\n", "").replace("shopdb", "branchdb"));
        try {
            new XmlParse().ReadXmlvalue(1);
            assertEquals("branchdb", XmlParse.SERVER_DATABASE_NAME);
            assertTrue(Files.readString(multishop).contains("<ENCRIPTION_FLAG>ITSJ</ENCRIPTION_FLAG>"));
            assertEquals(config, Files.readString(CONFIG));
        } finally {
            Files.delete(multishop);
        }
    }

    @Test
    void unreachableDatabaseShowsTheFailureAndRestarts() throws Exception {
        // Port 1 in place of 3306 leaves the database unreachable.
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("<SERVER_DATABASE_PORTNO>3306<", "<SERVER_DATABASE_PORTNO>1<"));

        openScreen(StaticObjects.screen_systemconf, StaticObjects.screen_systemconf_fxml);
        waitForText("System Database Connection Failed... App will Restart in 4 second... ");
        // The restart comes by itself after the 4 s, so no step is needed; the login field shows
        // the program started again.
        restartAfter(() -> { });
        waitFor("#txt_password");
    }
}
