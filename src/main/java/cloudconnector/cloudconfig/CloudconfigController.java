/*
 * Lets the user set the cloud host, stores it, and checks that the host can be reached. On a
 * button click it copies the current server, client database and FTP settings from XmlParse into a
 * map, along with the typed host and the software version, and rewrites the encrypted settings tag
 * from that map. It then posts a test request to the host. If the host answers, it moves the
 * shared ScreensController on to the database structure upload screen. The controller must be
 * given its ScreensController through setScreenParent_Interface before the button is clicked,
 * because the success path uses it.
 */
package cloudconnector.cloudconfig;

import Utility.StaticObjects;
import Utility.XmlParse;

import cloudconnector.ControlledScreenInterface;
import cloudconnector.ScreensController;

import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseEvent;
import javafx.stage.StageStyle;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CloudconfigController implements Initializable, ControlledScreenInterface {

    private ScreensController screencontroller;
    @FXML
    private JFXTextField txt_cloudhost;
    @FXML
    private Button bt_ckeckcloudconf;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
       // Starts the field with the host already held in StaticObjects.Cloudip.
       txt_cloudhost.setText(StaticObjects.Cloudip);
       //check server ip address
       bt_ckeckcloudconf.setOnMouseClicked((MouseEvent event)->{
           //store the settings with the new ip address in the encrypted tag
           //next screen dbstructureupload
          Map<String, String> data = new LinkedHashMap<String, String>();
          data.put("ENCRIPTION_FLAG", "ITSJ");
          // Only SERVER_IP takes the typed value. Every other entry passes on the value XmlParse
          // or StaticObjects holds now, so rewriting the tag keeps those settings as they were.
          data.put("SERVER_IP", txt_cloudhost.getText().trim());
          data.put("SERVER_HTTPPORT", XmlParse.SERVER_HTTPPORT);
          data.put("SERVER_HOST_NAME", XmlParse.SERVER_HOST_NAME);
          data.put("SERVER_DATABASE_NAME", XmlParse.SERVER_DATABASE_NAME);
          data.put("SERVER_DB_USERNAME", XmlParse.SERVER_DB_USERNAME);
          data.put("SERVER_DB_PASSWORD", XmlParse.SERVER_DB_PASSWORD);
          data.put("SERVER_DATABASE_PORTNO", XmlParse.SERVER_DATABASE_PORTNO);
          data.put("CLIENT_HOST_NAME", XmlParse.CLIENT_HOST_NAME);
          data.put("CLIENT_DATABASE_NAME",XmlParse.CLIENT_DATABASE_NAME);
          data.put("CLIENT_DB_USERNAME", XmlParse.CLIENT_DB_USERNAME);
          data.put("CLIENT_DB_PASSWORD", XmlParse.CLIENT_DB_PASSWORD);
          data.put("CLIENT_DATABASE_PORTNO", XmlParse.CLIENT_DATABASE_PORTNO);
          data.put("FTP_HOST_NAME",XmlParse.FTP_HOST_NAME);
          data.put("FTP_HOST_PORTNO", XmlParse.FTP_HOST_PORTNO);
          data.put("FTP_HOST_USERNAME", XmlParse.FTP_HOST_USERNAME);
          data.put("FTP_HOST_PASSWORD", XmlParse.FTP_HOST_PASSWORD);
          data.put("SOFTWARE_VERSION", StaticObjects.SoftwareVersion);
          // The new host is stored before the tag is written, because CheckappURL builds its URL
          // from Cloudip. The session uses the typed host even if the tag write later throws.
          StaticObjects.Cloudip=txt_cloudhost.getText().trim();
          
        try {
            new XmlParse().GenarateEncriptionTAG(data);
             Platform.runLater(()->{
                 // The screen changes only when the test post returned without an exception.
                 // Otherwise CheckappURL has already shown its alert and the user stays here to
                 // correct the host.
                 if(CheckappURL()){
                  screencontroller.loadScreen(StaticObjects.screen_dbstractureupload, StaticObjects.screen_dbstractureupload_fxml);
                  screencontroller.setScreen(StaticObjects.screen_dbstractureupload);
             }
             });
           
            
        } catch (Exception ex) {
            // If the tag write throws, the message goes to standard output and neither the host
            // check nor the screen change runs.
            System.out.println(ex.getMessage());
        }
       });
   }
    
    
    @Override
    public void setScreenParent_Interface(ScreensController screenPage) {
      screencontroller=screenPage;
    }
    
    /**
     * Posts userpass, shopname and dbname, all empty, to ownerappusercreation.php over https on
     * the current host. Any response counts as reachable, whatever its status or body. Only an
     * exception, such as an unknown host, a refused connection or a TLS failure, makes it return
     * false, after it shows an alert.
     */
    private boolean CheckappURL(){
        boolean flag=false;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("https://"+StaticObjects.Cloudip+"/UPLOAD_BRANCH_DATA_TO_CLOUD/ownerappusercreation.php");
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("userpass", ""));
            nameValuePairs.add(new BasicNameValuePair("shopname", ""));
            nameValuePairs.add(new BasicNameValuePair("dbname",""));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            //getting a responce means the cloud host is reachable
            httpclient.execute(httppost);
            httpclient.getConnectionManager().shutdown();
            flag=true;
         
        } catch (Exception ex) {
             // The alert is styled with the shared dialog stylesheet and the myDialog class and
             // has no window decoration. showAndWait blocks until the user dismisses it.
             Alert alert1 = new Alert(Alert.AlertType.INFORMATION, "Invalid Cloud Hostname", ButtonType.OK);
                             DialogPane dialogPane12 = alert1.getDialogPane();
                             dialogPane12.getStylesheets().add(getClass().getResource("/resource/css/controllfxdialog.css").toExternalForm());
                             dialogPane12.getStyleClass().add("myDialog");
                             alert1.initStyle(StageStyle.UNDECORATED);
                             alert1.showAndWait();

                            if (alert1.getResult() == ButtonType.OK) {
                                alert1.close();
                            }
        } 
        return flag;
    }
}
