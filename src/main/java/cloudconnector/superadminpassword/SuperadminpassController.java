/*
 * Guards the system configuration screen with a password that changes every minute. Pressing Enter
 * in the password field and clicking the login button both run checkpassword. It compares the
 * typed text with getpassword and then either loads the system configuration screen or shows a
 * snack-bar message and puts focus back on the field.
 */
package cloudconnector.superadminpassword;

import Utility.StaticObjects;

import cloudconnector.ControlledScreenInterface;
import cloudconnector.ScreensController;

import com.jfoenix.controls.JFXPasswordField;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;

public class SuperadminpassController implements Initializable, ControlledScreenInterface {

    @FXML
    private JFXPasswordField txt_password;
    @FXML
    private Button bt_login;
    @FXML
    private AnchorPane anchor;
    private ScreensController screencontroller;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Whenever the text stops matching the TextBox_Word pattern, characters matching
        // TextBox_Word_Not are removed; the setText call fires this listener again with the
        // cleaned text.
        txt_password.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches(StaticObjects.vimp_utility.TextBox_Word())) {
                txt_password.setText(newValue.replaceAll(StaticObjects.vimp_utility.TextBox_Word_Not(), ""));
            }

        });

        txt_password.setOnMouseClicked(event -> {
            txt_password.selectAll();
        });

        txt_password.setOnKeyReleased((ke) -> {
            if (ke.getCode().equals(KeyCode.ENTER)) {
                checkpassword(txt_password);
            }
        });
        bt_login.setOnMouseClicked((e) -> {
            checkpassword(txt_password);
        });

    }

    @Override
    public void setScreenParent_Interface(ScreensController screenParent) {
        screencontroller = screenParent;
    }

    private void checkpassword(JFXPasswordField txtpass) {
        if (txtpass.getText().isEmpty()) {
            StaticObjects.vimp_utility.SnakeBar(anchor, "Password is empty!! Please enter the password...", 3);
            txtpass.requestFocus();
        } else if (txtpass.getText().contentEquals(getpassword())) {
            screencontroller.loadScreen(StaticObjects.screen_systemconf, StaticObjects.screen_systemconf_fxml);
            screencontroller.setScreen(StaticObjects.screen_systemconf);
        }else
        { StaticObjects.vimp_utility.SnakeBar(anchor, "Invalid Password...", 3);
        txtpass.requestFocus();
        txtpass.selectAll();
        }
    }
     /**
      * Builds the expected password from the current time as two-digit year, month, day, hour and
      * minute; hh is the 12-hour clock, so 02:05 and 14:05 on the same day both end in 0205 and
      * give the same password.
      */
     public String getpassword() {
         return new SimpleDateFormat("yyMMddhhmm").format(Calendar.getInstance().getTime());

        }
}
