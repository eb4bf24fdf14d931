/*
 * Tests the system database link after a four-second pause and reports the result in label_info.
 * On success it waits four more seconds, makes sure the exclusion table exists, then loads and
 * shows the cloud configuration screen. On failure it waits four seconds and runs the
 * application's start method again on the current stage. screencontroller must be set through
 * setScreenParent_Interface before the success path reaches the screen switch.
 */
package cloudconnector.systemconfigcheking;

import Utility.DblinkToJar;
import Utility.StaticObjects;
import Utility.XmlParse;

import cloudconnector.CloudConnector;
import cloudconnector.ControlledScreenInterface;
import cloudconnector.ScreensController;
import cloudconnector.tableexlude.TableexcludeController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class SystemconfchekingController implements Initializable, ControlledScreenInterface {

    private ScreensController screencontroller;

    @FXML
    private Label label_info;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        try {

            PauseTransition ps = StaticObjects.vimp_fxAnimation.PauseTransition(4.0);
            ps.play();
            ps.setOnFinished((t) -> {
                // read the configuration and test the database link; on success open cloud configuration, otherwise restart
                new XmlParse().ReadXmlvalue(0);

                // Only the boolean from StartDblinkToJar chooses between the success and failure
                // paths.
                if (new DblinkToJar().StartDblinkToJar()) {
                    Platform.runLater(() -> {
                        label_info.setText("System Database Connection Success... ");
                        // A second four-second pause keeps the result message on screen before the
                        // next step starts; the failure path uses the same delay.
                        PauseTransition ps1 = StaticObjects.vimp_fxAnimation.PauseTransition(4.0);
                        ps1.play();
                        ps1.setOnFinished((et) -> {
                            // CREATETABLE runs on a plain instance that was not loaded from FXML;
                            // it uses only that instance's DbAction, so the FXML fields it leaves
                            // unset are never read.
                            new TableexcludeController().CREATETABLE();
                            screencontroller.loadScreen(StaticObjects.screen_cloudconf, StaticObjects.screen_cloudconf_fxml);
                            screencontroller.setScreen(StaticObjects.screen_cloudconf);

                        });

                    });
                } else {
                    Platform.runLater(() -> {
                        label_info.setText("System Database Connection Failed... App will Restart in 4 second... ");
                        PauseTransition ps1 = StaticObjects.vimp_fxAnimation.PauseTransition(4.0);
                        ps1.play();
                        ps1.setOnFinished((et) -> {
                         Stage stage = StaticObjects.current_stage;
                      
                            // The stage is reset to 500 by 500 and centred, and then start is
                            // called again on the same stage object instead of on a new window.
                            stage.setHeight(500);
                            stage.setWidth(500);
                            StaticObjects.vimp_utility.StagetoCenterofScreen(stage);
                            try {
                                new CloudConnector().start(stage);
                            } catch (Exception ex) {
                                // A failed restart is only printed to standard output, and nothing
                                // is retried.
                                System.out.println(ex.getMessage());
                            }
                    

                        });

                    });
                }
            });

        } catch (Exception e) {
        }

    }

    @Override
    public void setScreenParent_Interface(ScreensController screenParent) {
        screencontroller = screenParent;
    }

}
