/*
 * Lets the user keep a list of server tables in the cloud_exclude table by searching table names
 * and picking one. Typing in tx_tables runs a background name search that fills an autocomplete
 * popup. Picking a suggestion records it in tablename, and Enter adds it to cloud_exclude if it is
 * not already there. showTables rebuilds one card per stored row, and each card has a delete icon
 * that removes that name and rebuilds again. CREATETABLE uses only db, so it also works on an
 * instance not loaded from FXML.
 */
package cloudconnector.tableexlude;

import Utility.DbAction;
import Utility.StaticObjects;

import Vimptech.Vmenu.JFXAutoCompletePopup;

import cloudconnector.ControlledScreenInterface;
import cloudconnector.ScreensController;

import com.jfoenix.controls.JFXTextField;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconView;

import java.io.IOException;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;

public class TableexcludeController implements Initializable, ControlledScreenInterface {

    private ScreensController screencontroller;
    @FXML
    private JFXTextField tx_tables;
    @FXML
    private ScrollPane scrollpane;
    @FXML
    private FlowPane flowpane;

    /**
     * Set to false while a popup selection writes into tx_tables, so that this setText does not
     * start another search.
     */
    private boolean flagautopopup = true;
    private ObservableList<custom_tables_load> obs_tables_values = FXCollections.observableArrayList();
    private DbAction db = new DbAction();
    @FXML
    private Button btn_next;
    @FXML
    private AnchorPane anchor;
    /**
     * Set only by picking a popup suggestion and reset after each Enter, so text typed without
     * picking adds nothing.
     */
    private String tablename = "";

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    
        // the next button closes the application
        btn_next.setOnMouseClicked((event) -> {
          System.exit(0);  
        });
        // showTables runs at startup, so the stored exclusions appear before any search.
        loadtablesNames();
        showTables();
        ClickEvents();
    }

    private void ClickEvents() {
        tx_tables.addEventFilter(KeyEvent.KEY_PRESSED, (event) -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                addtables();
            }
        });

    }

    // Escapes backslashes and single quotes for use inside a MySQL string literal
    private static String sqlEscape(String value) {
        // For example a'b becomes a''b; null stays null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    private void loadtablesNames() {
        JFXAutoCompletePopup<custom_tables_load> autoCompletePopup = new JFXAutoCompletePopup<>();
        tx_tables.textProperty().addListener((observable) -> {
            // Blank or whitespace-only text starts no search, and this also covers the clear in
            // addtables.
            if (!tx_tables.getText().trim().isEmpty()) {

                if (flagautopopup) {
                    String typed = tx_tables.getText();
                    // Ranks matches for the typed text with the exact name first, then names
                    // starting with it, then names containing it, each group sorted by name;
                    // typing user gives user, users, app_user.
                    Task<ResultSet> task = new Task<ResultSet>() {
                        @Override
                        protected ResultSet call() throws Exception {
                            // each query gets its own statement and the text it was started
                            // for, as several may run at once
                            return new DbAction().SERVER_SHOW_TABLES(" and (TABLE_NAME LIKE '%" + sqlEscape(typed) + "%') ORDER BY case when (TABLE_NAME = '" + sqlEscape(typed) + "') then 1 when (TABLE_NAME LIKE '" + sqlEscape(typed) + "%') then 2 when (TABLE_NAME LIKE '%" + sqlEscape(typed) + "%') then 3 else 3 end,TABLE_NAME");
                        }
                    };
                    new Thread(task).start();

                    task.setOnSucceeded((e) -> {
                        // only the answer for the text now typed is shown, in place of the last one
                        if (!typed.equals(tx_tables.getText())) {
                            return;
                        }
                        obs_tables_values.clear();
                        try {
                            while (task.getValue().next()) {
                                obs_tables_values.add(new custom_tables_load(task.getValue().getString("TABLE_NAME")));
                            }
                        } catch (SQLException ex) {
                            Logger.getLogger(TableexcludeController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                        // Suggestions are replaced, not appended, and the popup is shown under
                        // tx_tables each time a current answer arrives.
                        autoCompletePopup.getSuggestions().clear();
                        autoCompletePopup.getSuggestions().addAll(obs_tables_values);
                        autoCompletePopup.show(tx_tables);
                    });

                }
            }
        });

        autoCompletePopup.setSelectionHandler((event) -> {
            flagautopopup = false;
            // Writing the chosen name fires the text listener, which skips the search because the
            // flag is false; the flag is set back once the name is stored.
            tx_tables.setText(event.getObject().getName());
            autoCompletePopup.hide();
            tablename = event.getObject().getName();
            tx_tables.selectAll();
            flagautopopup = true;
        });

    }

    private void addtables() {
        tx_tables.clear();
        if (!tablename.isEmpty()) {
            // Only whether a row comes back matters: count stays 0 when the name is absent, which
            // allows the insert, and becomes 1 when a row is found.
            ResultSet rs = db.SERVER_TableSelection_SELECTION("SELECT id from  cloud_exclude where ex_table='" + sqlEscape(tablename) + "' order by id desc limit 1");
            try {
                int count = 0;
                while (rs.next()) {
                    count = 1;
                }
                if (count == 0) {
                    db.SERVER_cloud_exclude_INSERTION(tablename);
                    showTables();
                } else {
                    StaticObjects.vimp_utility.SnakeBar(anchor, "Table Already Exist", 3);
                }
            } catch (SQLException e) {
            }
        }
        // tablename is reset whether or not a row was added, so a second Enter needs a new pick.
        tablename = "";
    }

    private void showTables() {
        // Cards are rebuilt from scratch on every call, so after an add or a delete the pane
        // matches cloud_exclude.
        flowpane.getChildren().clear();
        ResultSet rs = db.SERVER_TableSelection_SELECTION("SELECT ex_table from  cloud_exclude");
        try {
            while (rs.next()) {

                Parent root = null;
                // A new loader for each row gives each card its own lbl_tablename and btn_delete
                // in its namespace.
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/cloudconnector/tableexlude/customloatable.fxml"));
                try {
                    root = loader.load();
                } catch (IOException ee) {
                    Logger.getLogger(TableexcludeController.class.getName()).log(Level.SEVERE, null, ee);

                }

                Label lbl_tablename = (Label) loader.getNamespace().get("lbl_tablename");
                lbl_tablename.setText(rs.getString("ex_table"));
                flowpane.getChildren().add(root);

               FontAwesomeIconView btn_delete = (FontAwesomeIconView) loader.getNamespace().get("btn_delete");

                // The handler reads the name from this card's label, deletes every cloud_exclude
                // row with that name and then rebuilds all the cards.
                btn_delete.setOnMouseClicked((q) -> {
                    db.SERVER_cloud_exclude_DELETION("ex_table='" + sqlEscape(lbl_tablename.getText()) + "'");
                    showTables();
                });

            }

        } catch (SQLException ex) {
            Logger.getLogger(TableexcludeController.class.getName()).log(Level.SEVERE, null, ex);

        }

    }

    public void CREATETABLE() {
        try {
            // IF NOT EXISTS leaves an existing cloud_exclude and its rows untouched on repeat
            // calls; each row holds an auto-increment id and a table name of up to 250 characters.
            db.CreateTable("CREATE TABLE IF NOT EXISTS  cloud_exclude ( id int(11) NOT NULL AUTO_INCREMENT,ex_table varchar(250) DEFAULT NULL,PRIMARY KEY (id)) ENGINE=MyISAM AUTO_INCREMENT=1 DEFAULT CHARSET=latin1");

        } catch (Exception e) {
        }
    }

    @Override
    public void setScreenParent_Interface(ScreensController screenParent) {
        screencontroller = screenParent;
    }

    /**
     * Wraps one table name for the popup; toString returns the name, so wherever an entry is shown
     * as text it appears as the table name.
     */
    private class custom_tables_load {

        String name;

        public String getName() {
            return name;
        }

        public custom_tables_load(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

}
