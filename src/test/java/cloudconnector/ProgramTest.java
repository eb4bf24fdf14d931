package cloudconnector;

import Utility.DblinkToJar;
import Utility.StaticObjects;
import Utility.XmlParse;

import cloudconnector.tableexlude.TableexcludeController;

import cloudstandin.CloudBackEnd;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.service.query.NodeQuery;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program as its main does, on a new stage for each test, and puts the plain
 * config.xml back afterwards.
 */
abstract class ProgramTest extends FxRobot {

    /**
     * This path is relative, so the tests must run from the project directory.
     */
    static final Path CONFIG = Paths.get("src/resource/config/config.xml");
    private byte[] plainConfig;

    @BeforeEach
    void startProgram() throws Exception {
        // The copy is taken before start, because reading the config can encrypt the file in
        // place.
        plainConfig = Files.readAllBytes(CONFIG);
        FxToolkit.registerPrimaryStage();
        // Each test gets a new stage, and setupApplication runs the program's start on it.
        FxToolkit.registerStage(Stage::new);
        FxToolkit.setupApplication(CloudConnector.class);
        WaitForAsyncUtils.waitForFxEvents();
    }

    @AfterEach
    void restoreConfig() throws Exception {
        FxToolkit.cleanupStages();
        restorePlainConfig();
    }

    void restorePlainConfig() throws Exception {
        // This is also called mid-test, to undo an encryption done by linkServerDatabase.
        Files.write(CONFIG, plainConfig);
    }

    /** Opens a screen on the program's screen host, as the controllers do, once the splash is over. */
    void openScreen(String name, String fxml) throws TimeoutException {
        // Waits up to 60 s for the splash (#root) to be gone, checking on the FX thread.
        WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> WaitForAsyncUtils.asyncFx(() -> lookup("#root").tryQuery().isEmpty()).get());
        // Relies on the scene root being a Group whose first child is the screen host.
        ScreensController host = (ScreensController) ((Group) StaticObjects.current_stage.getScene().getRoot()).getChildren().get(0);
        // Loading builds nodes and changes the scene, so it runs on the FX thread.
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

    /**
     * Each value binds as a string, the first to parameter 1, so the SQL needs one marker per
     * value.
     */
    static PreparedStatement statement(String sql, String... values) throws SQLException {
        PreparedStatement ps = StaticObjects.Server_conn.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, values[i]);
        }
        return ps;
    }

    static int update(String sql, String... values) throws SQLException {
        return statement(sql, values).executeUpdate();
    }

    /** Starts the cloud stand-in in this JVM, whose trust store holds its certificate. */
    static String startCloudStandIn() throws Exception {
        // The property also marks the back end as started, so one JVM starts it once and it serves
        // all later tests.
        if (System.getProperty("cloud.port") == null) {
            System.setProperty("cloud.port", "18443");
            CloudBackEnd.main(new String[0]);
        }
        return "localhost:" + System.getProperty("cloud.port");
    }

    static int count(String sql, String... values) throws SQLException {
        ResultSet rs = statement(sql, values).executeQuery();
        // Expects a result of a single row, such as a COUNT.
        rs.next();
        return rs.getInt(1);
    }

    /** Looks on the FX thread, which may be rebuilding a dialog while the test reads it. */
    Node waitFor(Supplier<NodeQuery> query) throws TimeoutException {
        AtomicReference<Node> found = new AtomicReference<>();
        WaitForAsyncUtils.waitFor(60, TimeUnit.SECONDS, () -> {
            // This gives null until the node exists. After 60 s, waitFor throws TimeoutException.
            found.set(WaitForAsyncUtils.asyncFx(() -> query.get().tryQuery().orElse(null)).get());
            return found.get() != null;
        });
        return found.get();
    }

    Node waitFor(String query) throws TimeoutException {
        return waitFor(() -> lookup(query));
    }

    void waitForText(String text) throws TimeoutException {
        waitFor(() -> lookup(LabeledMatchers.hasText(text)));
    }

    void clickDialogButton(String text) throws TimeoutException {
        // Only buttons inside a dialog pane match.
        clickOn(waitFor(() -> lookup(".dialog-pane .button").match(LabeledMatchers.hasText(text))));
    }

    interface Step {
        void run() throws Exception;
    }

    /** Waits for the restart that a step leads to, until the first screen is shown again. */
    void restartAfter(Step step) throws Exception {
        // the restart calls start again on the shown stage, whose initStyle then throws after the
        // new scene is set
        WaitForAsyncUtils.autoCheckException = false;
        try {
            step.run();
            // The splash's #root shows again once the program has started over.
            waitFor("#root");
            WaitForAsyncUtils.waitForFxEvents();
        } finally {
            // Exceptions caught meanwhile are dropped and checking is turned back on, so later
            // tests see only their own.
            WaitForAsyncUtils.clearExceptions();
            WaitForAsyncUtils.autoCheckException = true;
        }
    }
}
