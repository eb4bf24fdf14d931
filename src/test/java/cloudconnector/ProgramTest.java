package cloudconnector;

import Utility.DblinkToJar;
import Utility.StaticObjects;
import Utility.XmlParse;

import cloudconnector.tableexlude.TableexcludeController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program as its main does, on a new stage for each test, and puts the plain
 * config.xml back afterwards.
 */
abstract class ProgramTest extends FxRobot {

    static final Path CONFIG = Paths.get("src/resource/config/config.xml");
    private byte[] plainConfig;

    @BeforeEach
    void startProgram() throws Exception {
        plainConfig = Files.readAllBytes(CONFIG);
        FxToolkit.registerPrimaryStage();
        FxToolkit.registerStage(Stage::new);
        FxToolkit.setupApplication(CloudConnector.class);
        WaitForAsyncUtils.waitForFxEvents();
    }

    @AfterEach
    void restoreConfig() throws Exception {
        FxToolkit.cleanupStages();
        Files.write(CONFIG, plainConfig);
    }

    void restorePlainConfig() throws Exception {
        Files.write(CONFIG, plainConfig);
    }

    /** Opens a screen on the program's screen host, as the controllers do, once the splash is over. */
    void openScreen(String name, String fxml) throws TimeoutException {
        waitFor("#txt_password");
        ScreensController host = (ScreensController) ((Group) StaticObjects.current_stage.getScene().getRoot()).getChildren().get(0);
        interact(() -> {
            host.loadScreen(name, fxml);
            host.setScreen(name);
        });
    }

    /** Reads config.xml and links the server database, as the system check does. */
    static void linkServerDatabase() {
        new XmlParse().ReadXmlvalue(0);
        new DblinkToJar().StartDblinkToJar();
        new TableexcludeController().CREATETABLE();
    }

    static int update(String sql) throws SQLException {
        return StaticObjects.Server_conn.createStatement().executeUpdate(sql);
    }

    Node waitFor(String query) throws TimeoutException {
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> lookup(query).tryQuery().isPresent());
        return lookup(query).query();
    }

    void waitForText(String text) throws TimeoutException {
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> lookup(LabeledMatchers.hasText(text)).tryQuery().isPresent());
    }
}
