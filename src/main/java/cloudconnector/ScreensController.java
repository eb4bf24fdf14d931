package cloudconnector;

import java.io.IOException;
import java.util.HashMap;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/**
 * Hosts the screens: each is loaded from its FXML under a name, its controller gets this host, and
 * setScreen shows the screen of that name.
 */
public class ScreensController extends StackPane {

    private final HashMap<String, Node> screens = new HashMap<>();

    public void loadScreen(String name, String resource) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource(resource));
            Node screen = loader.load();
            ((ControlledScreenInterface) loader.getController()).setScreenParent_Interface(this);
            // Loading a name again replaces its screen.
            screens.put(name, screen);
        } catch (IOException ex) {
            // After a failed load the name keeps its earlier screen, or has none.
            System.out.println(ex.getMessage());
        }
    }

    public void setScreen(String name) {
        getChildren().setAll(screens.get(name));
    }
}
