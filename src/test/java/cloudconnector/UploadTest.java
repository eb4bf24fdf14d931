package cloudconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import Utility.StaticObjects;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

class UploadTest extends ProgramTest {

    private static final String EMPTY = "The cloud copy of shopdb is empty. Press OK, then Start to upload the database.";

    @AfterEach
    void dropTables() throws Exception {
        update("DROP TABLE IF EXISTS up_big, up_small");
    }

    @Test
    void uploadCopiesEveryTableAndItsRowsThenClearingEmptiesTheCloudCopy() throws Exception {
        linkServerDatabase();
        StaticObjects.Cloudip = startCloudStandIn();
        // Dropping the cloud copy makes the screen open with the empty-copy text and its OK
        // button.
        update("DROP DATABASE IF EXISTS cloud_shopdb");
        update("CREATE TABLE IF NOT EXISTS up_small (id int PRIMARY KEY, name varchar(20))");
        update("INSERT INTO up_small VALUES (1, 'tea; milk'), (2, 'it''s')");
        update("CREATE TABLE IF NOT EXISTS up_big (id int PRIMARY KEY, note text)");
        update("INSERT INTO up_big SELECT seq, CONCAT('row ', seq) FROM seq_1_to_1234");

        openScreen(StaticObjects.screen_dbstractureupload, StaticObjects.screen_dbstractureupload_fxml);
        waitForText(EMPTY);
        clickDialogButton("OK");
        clickOn("#bt_start");
        waitForText("Upload  Completed...");
        waitFor("#txt_shopname");
        // All tables of shopdb are compared, not only the two made here, by name in sorted order
        // and then by row count.
        List<String> tables = tables("shopdb");
        assertEquals(tables, tables("cloud_shopdb"));
        for (String table : tables) {
            assertEquals(count("SELECT COUNT(*) FROM shopdb." + table), count("SELECT COUNT(*) FROM cloud_shopdb." + table), table);
        }
        assertEquals(1234, count("SELECT COUNT(*) FROM cloud_shopdb.up_big"));

        // Opening the screen again finds the cloud copy holding tables. Choosing to clear it leads
        // back to the empty-copy text, and no table is left in cloud_shopdb.
        openScreen(StaticObjects.screen_dbstractureupload, StaticObjects.screen_dbstractureupload_fxml);
        clickDialogButton("Clear prv data and Upload");
        waitForText(EMPTY);
        assertEquals(0, tables("cloud_shopdb").size());
    }

    @Test
    void structureTheCloudRefusesStopsTheUploadWithTheFailureAlert() throws Exception {
        linkServerDatabase();
        StaticObjects.Cloudip = startCloudStandIn();
        update("DROP DATABASE IF EXISTS cloud_shopdb");
        update("CREATE TABLE IF NOT EXISTS up_small (id int PRIMARY KEY) ENGINE=InnoDB");
        // sent before up_small, so the cloud refuses its foreign key
        update("CREATE TABLE IF NOT EXISTS up_big (id int PRIMARY KEY, small int, FOREIGN KEY (small) REFERENCES up_small (id)) ENGINE=InnoDB");

        openScreen(StaticObjects.screen_dbstractureupload, StaticObjects.screen_dbstractureupload_fxml);
        waitForText(EMPTY);
        clickDialogButton("OK");
        clickOn("#bt_start");
        waitForText("Server Connection Failed... ");
        // The 3 s pause gives time for a second alert or the data step to appear; finding exactly
        // one dialog and no data-upload text shows the upload stopped at the refusal.
        WaitForAsyncUtils.sleep(3, TimeUnit.SECONDS);
        assertEquals(1, lookup(".dialog-pane").queryAll().size());
        assertFalse(lookup(LabeledMatchers.hasText("Uploading  Tables data Started...")).tryQuery().isPresent());
        restartAfter(() -> clickDialogButton("Restart Application"));
    }

    private static List<String> tables(String database) throws Exception {
        // ORDER BY makes the two lists comparable regardless of the order the database returns
        // them in.
        ResultSet rs = statement("SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA=? ORDER BY TABLE_NAME", database).executeQuery();
        List<String> names = new ArrayList<>();
        while (rs.next()) {
            names.add(rs.getString(1));
        }
        return names;
    }
}
