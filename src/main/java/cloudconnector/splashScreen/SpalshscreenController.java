/*
 * Shows the splash screen for four seconds, then loads the admin login screen and switches to it
 * through the ScreensController that setScreenParent_Interface supplies.
 */
package cloudconnector.splashScreen;

import Utility.StaticObjects;

import cloudconnector.ControlledScreenInterface;
import cloudconnector.ScreensController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.PauseTransition;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.layout.AnchorPane;

public class SpalshscreenController implements Initializable, ControlledScreenInterface {

    private ScreensController screencontroller;
    @FXML
    private AnchorPane root;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        PauseTransition ps = StaticObjects.vimp_fxAnimation.PauseTransition(4.0);
        ps.play();
        // The handler reads screencontroller only when the pause ends, so the parent must be set
        // within those four seconds.
        ps.setOnFinished((e) -> {
            screencontroller.loadScreen(StaticObjects.screen_adminlogin, StaticObjects.screen_adminlogin_fxml);
            screencontroller.setScreen(StaticObjects.screen_adminlogin);
        
        });

    }

    @Override
    public void setScreenParent_Interface(ScreensController screenParent) {
        screencontroller = screenParent;

    }

}
