/*
 * Checks the program's start and its admin login, each time on a fresh start made by ProgramTest.
 * The first test checks the stage and the splash screen, which comes before the login field
 * appears. The second test checks that the login refuses an empty password and a wrong one. It
 * then checks that the password of the current minute opens the system check and its database
 * link.
 */
package cloudconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Utility.StaticObjects;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.Date;

import javafx.scene.input.KeyCode;
import javafx.stage.StageStyle;

import org.junit.jupiter.api.Test;

class AdminLoginTest extends ProgramTest {

    @Test
    void startOpensAnUndecoratedWindowWithItsIconOnTheSplashScreenThenTheAdminLogin() throws Exception {
        assertTrue(StaticObjects.current_stage.isShowing());
        assertEquals(StageStyle.UNDECORATED, StaticObjects.current_stage.getStyle());
        assertFalse(StaticObjects.current_stage.getIcons().isEmpty());
        // While only the splash screen is shown, #root is present and the login field is not;
        // waitFor then polls for up to 60 s until the login screen replaces the splash.
        assertTrue(lookup("#root").tryQuery().isPresent());
        assertFalse(lookup("#txt_password").tryQuery().isPresent());
        waitFor("#txt_password");
    }

    @Test
    void emptyAndWrongPasswordsAreRefusedAndThePasswordOfTheMinuteOpensTheSystemCheck() throws Exception {
        clickOn(waitFor("#txt_password"));
        clickOn("#bt_login");
        waitForText("Password is empty!! Please enter the password...");

        clickOn("#txt_password").write("1234").type(KeyCode.ENTER);
        waitForText("Invalid Password...");

        // The loop sleeps through seconds 57 to 59, so typing starts early in a minute and the
        // password typed is still the valid one when the program checks it.
        while (LocalTime.now().getSecond() > 56) {
            Thread.sleep(500); // the password must not change between typing and checking
        }
        // hh is the 12-hour clock, so 14:05 and 02:05 end in the same four digits, 0205.
        clickOn("#txt_password").write(new SimpleDateFormat("yyMMddhhmm").format(new Date())).type(KeyCode.ENTER);
        waitForText("Checking System Configuration...");
        waitForText("System Database Connection Success... ");
    }
}
