package cloudconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Utility.StaticObjects;
import Utility.XmlParse;

import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class SystemCheckTest extends ProgramTest {

    @Test
    void encryptsTheConfigLinksTheDatabaseCreatesCloudExcludeAndOpensTheCloudConfiguration() throws Exception {
        linkServerDatabase();
        update("DROP TABLE IF EXISTS cloud_exclude");
        restorePlainConfig();

        openScreen(StaticObjects.screen_systemconf, StaticObjects.screen_systemconf_fxml);
        waitForText("System Database Connection Success... ");
        waitFor("#txt_cloudhost");

        String config = Files.readString(CONFIG);
        assertTrue(config.startsWith("<ENCRIPTION_FLAG>ITSJ</ENCRIPTION_FLAG>\n"), config);
        assertTrue(!config.contains("shopdb"), config);
        assertEquals("shopdb", XmlParse.SERVER_DATABASE_NAME);
        ResultSet rs = StaticObjects.Server_conn.createStatement().executeQuery("SHOW TABLES LIKE 'cloud_exclude'");
        assertTrue(rs.next());
    }

    @Test
    void unreachableDatabaseShowsTheFailureAndRestarts() throws Exception {
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("<SERVER_DATABASE_PORTNO>3306<", "<SERVER_DATABASE_PORTNO>1<"));

        openScreen(StaticObjects.screen_systemconf, StaticObjects.screen_systemconf_fxml);
        waitForText("System Database Connection Failed... App will Restart in 4 second... ");
        // the restart calls start again on the shown stage, whose initStyle then throws after the
        // new scene is set
        WaitForAsyncUtils.autoCheckException = false;
        try {
            waitFor("#root");
            waitFor("#txt_password");
        } finally {
            WaitForAsyncUtils.clearExceptions();
            WaitForAsyncUtils.autoCheckException = true;
        }
    }
}
