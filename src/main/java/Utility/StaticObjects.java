/*
 * Holds process-wide static state shared by the utility classes: helper objects, open database
 * connections, parsed connection settings, the current stage, and pairs of screen names and FXML
 * resource paths. serverdbinfo and clientdbinfo receive the lists built by XmlParse, with host,
 * port, database name, user and password at indexes 0 to 4. Nothing here is set up in order; the
 * connection fields stay null until DblinkToJar fills them.
 */
package Utility;

import Vimptech.Vmenu.FxUtility;
import Vimptech.Vmenu.MysqlConnection;
import Vimptech.Vmenu.fxAnimation;

import cloudconnector.ScreensController;

import java.sql.Connection;
import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.transform.Scale;
import javafx.stage.Stage;

public class StaticObjects {
    
    //settiong Vimptech common object
   
    public static FxUtility vimp_utility=new FxUtility();
    /**
     * Opens the connections that DblinkToJar stores in the connection fields below.
     */
    public static MysqlConnection vimp_MysqlConnection=new MysqlConnection();
    public static String SoftwareVersion="19.8";
    /**
     * Overwritten by XmlParse with the decrypted SERVER_IP tag.
     */
    public static String Cloudip="";
   
    //Setting animation Objects
    public static fxAnimation vimp_fxAnimation=new fxAnimation();
    
    //screens controller for loading fxxml
    public static ScreensController sc=null;
    
    //SETTING MYSQL DATABASE CONNECTION VARIABLE
    public static Connection Server_conn=null;
    public static Connection Client_conn=null;
    
    
    /**
     * These connections are opened without selecting a database, so the server database can be
     * created before Server_conn points at it.
     */
    public static Connection Server_conn_withoutDb=null;
    public static Connection Client_conn_withoutDb=null;
    
    //seting serverdb connectio info
    public static ArrayList<String> serverdbinfo=new ArrayList<>();
    
    //seting clientdb connectio info
    public static ArrayList<String> clientdbinfo=new ArrayList<>();
    
    
    //Setting current stage 
    public static  Stage current_stage;
    
    //Screens with names
    public static String screen_SplashScreen="SplashScreen";
    /**
     * Each screen is a name paired with the classpath location of its FXML file; the pairs below
     * follow the same pattern.
     */
    public static String screen_SplashScreen_fxml="/cloudconnector/splashScreen/spalshscreen.fxml";
    
    public static String screen_adminlogin="superadminpass";
    public static String screen_adminlogin_fxml="/cloudconnector/superadminpassword/superadminpass.fxml";
    
    public static String screen_systemconf="systemconfcheking";
    public static String screen_systemconf_fxml="/cloudconnector/systemconfigcheking/systemconfcheking.fxml";
    
    public static String screen_cloudconf="cloudconfcheking";
    public static String screen_cloudconf_fxml="/cloudconnector/cloudconfig/cloudconfig.fxml";
    
    public static String screen_dbstractureupload="dbstractureupload";
    public static String screen_dbstractureupload_fxml="/cloudconnector/uploaddbstracture/dbstractureupload.fxml";
    
     public static String screen_ownerappusercreation="ownerappusercreation";
    public static String screen_ownerappusercreation_fxml="/cloudconnector/ownerapppasswordset/ownerappuserpassset.fxml";
    
    
     public static String screen_tableexclude="TableexcludeController";
    public static String screen_tableexclude_fxml="/cloudconnector/tableexlude/tableexclude.fxml";
    
    
    //Setting Screens Scale
    public static Scale Screenscale =null;
    
    
    public void loadScreen(Node node) {
    }
   
}
