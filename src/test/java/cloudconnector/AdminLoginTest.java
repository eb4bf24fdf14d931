package cloudconnector;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.scene.input.KeyCode;

import org.junit.jupiter.api.Test;

class AdminLoginTest extends ProgramTest {

    @Test
    void emptyAndWrongPasswordsAreRefusedAndThePasswordOfTheMinuteOpensTheSystemCheck() throws Exception {
        clickOn(waitFor("#txt_password"));
        clickOn("#bt_login");
        waitForText("Password is empty!! Please enter the password...");

        clickOn("#txt_password").write("1234").type(KeyCode.ENTER);
        waitForText("Invalid Password...");

        clickOn("#txt_password").write(new SimpleDateFormat("yyMMddhhmm").format(new Date())).type(KeyCode.ENTER);
        waitForText("Checking System Configuration...");
    }
}
