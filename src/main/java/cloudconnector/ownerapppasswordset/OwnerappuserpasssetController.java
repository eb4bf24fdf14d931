/*
 * Creates an owner app token on the cloud from a shop name and a 4-character password. The
 * generate handler checks both fields. A background thread then posts them, with the server
 * database name, to the cloud host and hands the raw response body back to the JavaFX thread.
 * HttpResponce parses the body as a JSON array and acts on the data code of its first entry,
 * showing the returned message and revealing the Next button. Next, or the NEXT choice in the
 * success dialog, loads the table exclude screen. Both rely on the ScreensController set through
 * setScreenParent_Interface.
 */
package cloudconnector.ownerapppasswordset;

import Utility.DbAction;
import Utility.StaticObjects;
import Utility.XmlParse;

import cloudconnector.ControlledScreenInterface;
import cloudconnector.ScreensController;

import com.jfoenix.controls.JFXTextField;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.StageStyle;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OwnerappuserpasssetController implements Initializable, ControlledScreenInterface {

    private ScreensController screencontroller;
    @FXML
    private JFXTextField txt_shopname;
    @FXML
    private JFXTextField txt_password;
    @FXML
    private Button bt_genaratetoken;
    @FXML
    private Button bt_next;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Filters the password field so the text keeps only what StaticObjects.vimp_utility treats
        // as number input.
        NumberValidation(txt_password);
        bt_next.setOnMouseClicked((MouseEvent event) -> {
            // This handler does not check that a token was made; it moves on whenever the button
            // can be clicked.
            screencontroller.loadScreen(StaticObjects.screen_tableexclude, StaticObjects.screen_tableexclude_fxml);
            screencontroller.setScreen(StaticObjects.screen_tableexclude);
        });

        bt_genaratetoken.setOnMouseClicked((MouseEvent event) -> {
            // The shop name is checked before the password. Both are trimmed first, so " 1234 "
            // passes while "123" or "12345" gets the 4 digit message for 3 or 5 characters.
            if (txt_shopname.getText().trim().length() == 0) {
                StaticObjects.vimp_utility.SnakeBar(screencontroller, "Shopname is empty... ", 3L);
            } else if (txt_password.getText().trim().length() != 4) {
                StaticObjects.vimp_utility.SnakeBar(screencontroller, "Password must have 4 digit ", 3L);
            } else {
                // the request waits for the cloud on its own thread, so the window keeps answering
                String apppass = txt_password.getText().trim(), shopname = txt_shopname.getText().trim();
                // Both values were read from the fields on the JavaFX thread before the thread
                // starts, so the background work never reads a control.
                new Thread(() -> GenerateApptoken(apppass, shopname)).start();
            }
        });
    }

    @Override
    public void setScreenParent_Interface(ScreensController screenPage) {
        screencontroller = screenPage;
    }

    /**
     * When new text does not match TextBox_Number, the text is replaced with the pattern from
     * TextBox_Number_Not removed. That setText fires this listener again with the stripped text.
     */
    private void NumberValidation(TextField tf) {
        tf.textProperty().addListener((ObservableValue<? extends String> observable, String oldValue, String newValue) -> {
            if (!newValue.matches(StaticObjects.vimp_utility.TextBox_Number())) {
                tf.setText(newValue.replaceAll(StaticObjects.vimp_utility.TextBox_Number_Not(), ""));
            }
        });
        // select all text when the field gains focus
        tf.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(final ObservableValue ov, final Boolean t, final Boolean t1) {
                // The selection waits until the focus change has finished. The isFocused check
                // skips the call fired when focus is lost.
                Platform.runLater(() -> {
                    if (tf.isFocused() && !tf.getText().isEmpty()) {
                        tf.selectAll();
                    }
                });
            }
        });
    }

    /**
     * Runs on the background thread. It sends the form fields, then reads the whole body as
     * ISO-8859-1 line by line, adding a newline after each line. Both the result and any exception
     * go back through Platform.runLater, because alerts and controls must be used on the JavaFX
     * thread.
     */
    private void GenerateApptoken(String apppass, String shopname) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://" + StaticObjects.Cloudip + "/UPLOAD_BRANCH_DATA_TO_CLOUD/ownerappusercreation.php");
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("userpass", apppass));
            nameValuePairs.add(new BasicNameValuePair("shopname", shopname));
            nameValuePairs.add(new BasicNameValuePair("dbname", XmlParse.SERVER_DATABASE_NAME));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse responce = httpclient.execute(httppost);
            HttpEntity enttity = responce.getEntity();
            InputStream sr = enttity.getContent();
            // The reader buffer is only 8 chars; readLine still returns whole lines, reading
            // through it in small steps.
            BufferedReader bufferreader = new BufferedReader(new InputStreamReader(sr, "ISO-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = bufferreader.readLine()) != null) {
                sb.append(line + "\n");
            }
            sr.close();
            Platform.runLater(() -> HttpResponce(sb));
        } catch (Exception ex) {
            Platform.runLater(() -> new DbAction().AlertServerConectionFailed(ex.getMessage()));
        }
    }

    /**
     * Expects a body such as [{"data":"200","messege":"..."}]. An empty array leaves data as "",
     * which falls to the default branch and only shows Next. A body that is not an array, or an
     * entry without both keys, throws and ends in the connection failed alert.
     */
    private void HttpResponce(StringBuilder line) {
        try {
            JSONArray jarray = new JSONArray(line.toString());
            String data = "";
            String messege = "";
            // only the first entry of the responce is used
            if (jarray.length() > 0) {
                JSONObject jsonobject = jarray.getJSONObject(0);
                data = jsonobject.getString("data");
                messege = jsonobject.getString("messege");

            }

            // 200 means a token was made and its number is in messege. 300 and 400 both show
            // messege with an OK button. Every branch makes Next visible.
            switch (data) {
                case "200":
                    Alert alert1 = new Alert(Alert.AlertType.INFORMATION, "App Token No:" + messege + "\n Press Next Button to add Exclude Tables", ButtonType.NEXT);
                    DialogPane dialogPane12 = alert1.getDialogPane();
                    dialogPane12.getStylesheets().add(getClass().getResource("/resource/css/controllfxdialog.css").toExternalForm());
                    dialogPane12.getStyleClass().add("myDialog");
                    alert1.initStyle(StageStyle.UNDECORATED);
                     // Next is shown before the dialog blocks, so it stays available however the
                     // dialog is closed.
                     bt_next.setVisible(true);
                    alert1.showAndWait();

                    // Choosing NEXT goes to the same table exclude screen as the Next button.
                    if (alert1.getResult() == ButtonType.NEXT) {
                        alert1.close();
                        screencontroller.loadScreen(StaticObjects.screen_tableexclude, StaticObjects.screen_tableexclude_fxml);
                        screencontroller.setScreen(StaticObjects.screen_tableexclude);
                    }
                    break;
                case "300":
                    Alert alert = new Alert(Alert.AlertType.INFORMATION, messege, ButtonType.OK);
                    alert.initStyle(StageStyle.UNDECORATED);
                    DialogPane dialogPane1 = alert.getDialogPane();
                    dialogPane1.getStylesheets().add(getClass().getResource("/resource/css/controllfxdialog.css").toExternalForm());
                     bt_next.setVisible(true);
                    dialogPane1.getStyleClass().add("myDialog");
                    alert.showAndWait();
                    if (alert.getResult() == ButtonType.OK) {
                        alert.close();
                    }
                    break;
                case "400":
                    Alert alert3 = new Alert(Alert.AlertType.INFORMATION, messege, ButtonType.OK);
                    alert3.initStyle(StageStyle.UNDECORATED);
                    DialogPane dialogPane = alert3.getDialogPane();
                    dialogPane.getStylesheets().add(getClass().getResource("/resource/css/controllfxdialog.css").toExternalForm());
                    dialogPane.getStyleClass().add("myDialog");
                     bt_next.setVisible(true);
                    alert3.showAndWait();
                    if (alert3.getResult() == ButtonType.OK) {
                        alert3.close();
                    }
                    break;
                default:
                     bt_next.setVisible(true);
                    break;
            }

        } catch (Exception e3) {
            // A parse failure reuses the server connection alert and shows the exception's
            // message.
            new DbAction().AlertServerConectionFailed(e3.getMessage());
        }
    }
}
