/*
 * Stand-in for FxUtility of the maker's Vimptech.Vmenu utility library, which no registry serves.
 * It holds only the members this program calls, written from what its callers need.
 */
package Vimptech.Vmenu;

import com.jfoenix.controls.JFXSnackbar;
import com.jfoenix.controls.JFXSnackbarLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.util.Duration;

public class FxUtility {

    // AES key of the config.xml values
    private static final SecretKeySpec CONFIG_KEY = new SecretKeySpec("VmenuCloudConfig".getBytes(StandardCharsets.UTF_8), "AES");

    public void StagetoCenterofScreen(Stage stage) {
        stage.centerOnScreen();
    }

    public String EncriptionData(String data) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    public String DecriptionData(String data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(mode, CONFIG_KEY);
        return cipher;
    }

    // whole text of a number field, and the characters stripped from it
    public String TextBox_Number() {
        return "\\d*";
    }

    public String TextBox_Number_Not() {
        return "\\D";
    }

    // whole text of a word field, and the characters stripped from it
    public String TextBox_Word() {
        return "\\w*";
    }

    public String TextBox_Word_Not() {
        return "\\W";
    }

    public void SnakeBar(Pane pane, String text, long seconds) {
        JFXSnackbar snackbar = new JFXSnackbar(pane);
        snackbar.enqueue(new JFXSnackbar.SnackbarEvent(new JFXSnackbarLayout(text), Duration.seconds(seconds)));
    }

    // runs the command through the system's shell and returns all it printed, error output included
    public String BinaryLogWithCmdActualoutput(String command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
        try (InputStream output = process.getInputStream()) {
            String printed = new String(output.readAllBytes(), StandardCharsets.UTF_8);
            process.waitFor();
            return printed;
        }
    }
}
