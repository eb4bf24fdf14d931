package cloudconnector;

import Utility.StaticObjects;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

/**
 * JavaFX entry point. The first screen shown is the splash screen, which moves on to the admin
 * login, hosted inside a ScreensController.
 */
public class CloudConnector extends Application {

    @Override
    public void start(Stage stage) {
        // Closing the window ends the whole JVM, so any non-daemon threads started by later
        // screens stop with it.
        stage.setOnCloseRequest((WindowEvent event)->{
          System.exit(0);
        });
        Platform.runLater(() -> {
           
            Group root = new Group();
            //create a parent
            ScreensController mainContainer = new ScreensController();
            mainContainer.loadScreen(StaticObjects.screen_SplashScreen, StaticObjects.screen_SplashScreen_fxml);
            mainContainer.setScreen(StaticObjects.screen_SplashScreen);
            root.getChildren().addAll(mainContainer);
            
            Scene scene = new Scene(root);
            stage.setScene(scene);
            // initStyle must be called before the stage is first shown, so this has to stay ahead
            // of stage.show().
            stage.initStyle(StageStyle.UNDECORATED);
            stage.getIcons().add(new Image("/resource/images/icons/appicon.png"));
            StaticObjects.current_stage = stage;
            stage.show();
            // Centering runs after show() because the stage has no real size until it is shown.
            StaticObjects.vimp_utility.StagetoCenterofScreen(stage);
            
        });
    }

    /**
     * Launches the JavaFX application.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
    
}
