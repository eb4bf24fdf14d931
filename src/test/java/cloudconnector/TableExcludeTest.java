/*
 * Checks the table exclusion screen against a real table, excl_items, which is dropped after each
 * test. Choosing the table from the autocomplete list adds one cloud_exclude row and a label, and
 * choosing it again is refused without a second row. The delete icon removes both the label and
 * the row. A second test makes two quick edits whose lookups overlap and checks that the table is
 * suggested only once.
 */
package cloudconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Utility.StaticObjects;

import java.util.concurrent.TimeUnit;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

class TableExcludeTest extends ProgramTest {

    private static final String TABLE = "excl_items";

    @AfterEach
    void dropTable() throws Exception {
        // This runs on StaticObjects.Server_conn, which each test links first through
        // linkServerDatabase.
        update("DROP TABLE IF EXISTS " + TABLE);
    }

    @Test
    void chosenTableIsExcludedOnceAndItsDeleteIconRemovesIt() throws Exception {
        linkServerDatabase();
        update("CREATE TABLE IF NOT EXISTS " + TABLE + " (id int)");
        // A row left by an earlier run is removed so that the count starts at 0.
        update("DELETE FROM cloud_exclude WHERE ex_table=?", TABLE);
        openScreen(StaticObjects.screen_tableexclude, StaticObjects.screen_tableexclude_fxml);

        chooseTable();
        Label shown = (Label) waitFor("#lbl_tablename");
        assertEquals(TABLE, shown.getText());
        assertEquals(1, excludedRows());

        chooseTable();
        waitForText("Table Already Exist");
        assertEquals(1, excludedRows());

        clickOn("#btn_delete");
        WaitForAsyncUtils.waitForFxEvents();
        // No label left in the scene shows that the delete icon removed the shown entry as well as
        // its row.
        assertEquals(0, lookup("#lbl_tablename").queryAll().size());
        assertEquals(0, excludedRows());
    }

    @Test
    void quickTypingSuggestsEachTableOnce() throws Exception {
        linkServerDatabase();
        update("CREATE TABLE IF NOT EXISTS " + TABLE + " (id int)");
        openScreen(StaticObjects.screen_tableexclude, StaticObjects.screen_tableexclude_fxml);

        TextField field = (TextField) waitFor("#tx_tables");
        // two keystrokes whose queries run at once
        interact(() -> {
            field.setText("excl_i");
            field.setText("excl_it");
        });
        // This waits until the first suggestion appears.
        waitFor(() -> lookup(".list-cell").match(LabeledMatchers.hasText(TABLE)));
        // The extra second gives the other lookup time to finish; if both added their result, two
        // cells would match and the count would be 2.
        WaitForAsyncUtils.sleep(1, TimeUnit.SECONDS);
        WaitForAsyncUtils.waitForFxEvents();
        assertEquals(1, lookup(".list-cell").match(LabeledMatchers.hasText(TABLE)).queryAll().size());
    }

    private void chooseTable() throws Exception {
        // "excl_it" matches only the test table's prefix; the suggestion is clicked, and Enter
        // then confirms the choice.
        clickOn(waitFor("#tx_tables")).write("excl_it");
        clickOn(waitFor(() -> lookup(".list-cell").match(LabeledMatchers.hasText(TABLE))));
        clickOn("#tx_tables").type(KeyCode.ENTER);
    }

    private int excludedRows() throws Exception {
        return count("SELECT COUNT(*) FROM cloud_exclude WHERE ex_table=?", TABLE);
    }
}
