/*
 * Walks a local database through upload to a cloud server, from a readiness check through a
 * structure phase and a row-data phase. On start it confirms mysqldump can be run, then posts to a
 * status endpoint and branches on the code in the first JSON entry: proceed, offer to clear or
 * skip, or restart the app. The structure phase runs on a background Task, reading each table's
 * CREATE statement in table-name order and posting the statements in batches; on success it pauses
 * and starts the data phase, which dumps each table's rows with mysqldump and posts the output.
 * Both tasks bind the info label to their message and share the progress counter and the
 * finished-table list, and the data phase ends on the owner user creation screen.
 */
package cloudconnector.uploaddbstracture;

import Utility.DbAction;
import Utility.StaticObjects;
import Utility.XmlParse;

import cloudconnector.CloudConnector;
import cloudconnector.ControlledScreenInterface;
import cloudconnector.ScreensController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.stage.Stage;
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

/**
 * Controller for the upload screen; the ScreensController arrives through
 * setScreenParent_Interface and must be set before the "300" Next choice or the end of the data
 * phase switches screens.
 */
public class DbstractureuploadController implements Initializable, ControlledScreenInterface{
   
    private ScreensController screencontroller;
    /**
     * Row count at or below which a table is dumped in one mysqldump call; larger tables are
     * dumped in slices of this many rows.
     */
    private final int split_rowsize=500;
    /**
     * 1-based number of the table shown in progress messages; it is reset to 1 before each phase
     * and advanced by the tasks on their worker threads.
     */
    int now_table_no=1;
    /**
     * Names of tables whose data has been sent in the current data phase; a rerun of the data task
     * skips them, and each phase start clears the list.
     */
    private ArrayList<String> succ_up_tables=new ArrayList<>();
    
    @FXML
    private Label label_info;
    @FXML
    private Button bt_start;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Deferred with runLater so the check, and the blocking dialogs that may follow, run after
        // the screen has finished loading.
        Platform.runLater(() -> {
            try{
                
                // The command's captured output is matched against the Windows shell's
                // unknown-command text to tell whether mysqldump can be found; the data phase
                // later runs it by bare name.
                if(StaticObjects.vimp_utility.BinaryLogWithCmdActualoutput("mysqldump").contains("is not recognized as an internal or external command")){
                    new DbAction().AlertServerConectionFailed("Pls Set Mysql in Environment Variable \n JAVA (location) = C:\\Program Files\\MySQL\\MySQL Server 5.5\\bin \n PHP (location)  = C:\\wamp\\bin\\mysql\\mysql5.5.16\\bin \n== CHEKING ==\n open cmd \n type mysqldump \n hit ENTER KEY \n== OUTPUT ==\nUsage: mysqldump [OPTIONS] database [tables]\nOR     mysqldump [OPTIONS] --databases [OPTIONS] DB1 [DB2 DB3...]\nOR     mysqldump [OPTIONS] --all-databases [OPTIONS]\nFor more options, use mysqldump --help");
                }else{
                    // Tag "0" asks the server only for the cloud database's status; its answer
                    // decides the next step.
                    CheckclouddbStatus("0");
                }
                
            }catch(Exception e){
                new DbAction().AlertServerConectionFailed("Data process failed..");
            }
        });
    }
    
    @Override
    public void setScreenParent_Interface(ScreensController screenPage) {
        screencontroller = screenPage;
    }
    
    
    
    /**
     * Posts the tag and the local database name as a form to dbcreation.php, reads the whole body
     * and passes it to HttpResponce; tag "0" queries status and tag "1" comes from ClearCloudDB. A
     * network or read error is shown as an alert and the flow stops there.
     */
    private void CheckclouddbStatus(String tag){
        try {
            HttpClient httpclient=new DefaultHttpClient();
            HttpPost httppost=new HttpPost("https://" + StaticObjects.Cloudip +"/UPLOAD_BRANCH_DATA_TO_CLOUD/dbcreation.php");
            List<NameValuePair> nameValuePairs=new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("tag", tag));
            nameValuePairs.add(new BasicNameValuePair("dbname", XmlParse.SERVER_DATABASE_NAME));            
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse responce=httpclient.execute(httppost);
            HttpEntity enttity=responce.getEntity();
            InputStream sr = enttity.getContent();
            // The body is decoded as ISO-8859-1 and re-joined with newlines, which the JSON parser
            // treats as whitespace.
            BufferedReader bufferreader= new BufferedReader(new InputStreamReader(sr, "ISO-8859-1"), 8);
            StringBuilder sb= new StringBuilder();
            String line = "";
            while ((line = bufferreader.readLine()) != null) {
                sb.append(line + "\n");
            }
            sr.close();
            HttpResponce(sb);
            
        } catch (Exception ex) {
            new DbAction().AlertServerConectionFailed(ex.getMessage());
        }
    }
    
    
    /**
     * Expects a JSON array whose first object has string fields data and messege; only that object
     * is read, since the loop breaks after it. An empty array leaves data empty and falls to the
     * default branch, and a missing field or a body that is not an array throws and is shown as an
     * alert.
     */
    private void HttpResponce(StringBuilder line){
        try{
            JSONArray jarray=new JSONArray(line.toString());
            String data="",messege="";
            for(int i=0;i<jarray.length();i++){
                JSONObject jsonobject=jarray.getJSONObject(i);
                        data=jsonobject.getString("data");
                        messege=jsonobject.getString("messege");
                        break;
            }
            
            // 200 leads to the upload button, 300 to a three-way choice, 400 to a message and then
            // a restart, and any other code straight to a restart.
            switch (data) {
                case "200":
                    Alert alert1 = new Alert(Alert.AlertType.INFORMATION,messege,ButtonType.OK);                     
                    final DialogPane dialogPane12 = alert1.getDialogPane();
                    dialogPane12.getStylesheets().add(
                            getClass().getResource("/resource/css/controllfxdialog.css").toExternalForm());
                    dialogPane12.getStyleClass().add("myDialog");
                     alert1.initStyle(StageStyle.UNDECORATED);
                    alert1.showAndWait();
                    // The upload button appears only after this dialog is confirmed with OK.
                    if(alert1.getResult() == ButtonType.OK){
                        StartStructureUpload();
                    }
                break;
                case "300":
                    
                    Alert alert= new Alert(Alert.AlertType.INFORMATION,messege,ButtonType.OK,ButtonType.NEXT,ButtonType.CANCEL);
                    alert.initStyle(StageStyle.UNDECORATED);
                    final DialogPane dialogPane1 = alert.getDialogPane();
                    dialogPane1.getStylesheets().add(
                            getClass().getResource("/resource/css/controllfxdialog.css").toExternalForm());
                    dialogPane1.getStyleClass().add("myDialog");
                    ((Button) alert.getDialogPane().lookupButton(ButtonType.OK))
                            .setText("Clear prv data and Upload");
                    ((Button) alert.getDialogPane().lookupButton(ButtonType.NEXT))
                            .setText("Next page");
                    ((Button) alert.getDialogPane().lookupButton(ButtonType.CANCEL))
                            .setText("Exit App");
                    alert.showAndWait();
                     // OK clears the cloud copy, and the server's reply comes back through this
                     // method again; NEXT skips the upload entirely; CANCEL ends the JVM.
                     if(alert.getResult()==ButtonType.OK) {
                         alert.close();
                         ClearCloudDB();
                     }else if(alert.getResult()==ButtonType.NEXT) { 
                         alert.close();
                         screencontroller.loadScreen(StaticObjects.screen_ownerappusercreation, StaticObjects.screen_ownerappusercreation_fxml);
                         screencontroller.setScreen(StaticObjects.screen_ownerappusercreation);
                     }else if(alert.getResult()==ButtonType.CANCEL) {
                         alert.close();
                         System.exit(0);
                     }
                break;
                case "400":
                    Alert alert3= new Alert(Alert.AlertType.INFORMATION,messege,ButtonType.OK);
                    alert3.initStyle(StageStyle.UNDECORATED);
                   final DialogPane dialogPane = alert3.getDialogPane();
                    dialogPane.getStylesheets().add(
                            getClass().getResource("/resource/css/controllfxdialog.css").toExternalForm());
                    dialogPane.getStyleClass().add("myDialog");
                    alert3.showAndWait();
                     if(alert3.getResult()== ButtonType.OK){
                        EXITapp();
                     }
                break;
                default:
                    EXITapp();
                    break;
            }
            
            
        }catch(Exception e3){
            new DbAction().AlertServerConectionFailed(e3.getMessage());
        }
    }
    
    
    /**
     * Shows the start button and arms it; the upload begins only on a click, which hides the
     * button, resets the progress state and starts the structure task.
     */
    private void StartStructureUpload(){
        bt_start.setVisible(true);
        bt_start.setOnMouseClicked((event) -> {       
            bt_start.setVisible(false);
            bt_start.toBack();
            
            Platform.runLater(() -> {
                label_info.setText("Uploading  Database Structure Started...");
                succ_up_tables.clear();
                // Reset here so a fresh start counts from table 1 and no table is treated as
                // already sent.
                now_table_no=1;
                Startthred();
            });
        });
    }
    
    
    
    /**
     * Re-runs the status request with tag "1", so the server's reply after clearing goes through
     * the same code switch.
     */
    private void ClearCloudDB(){
    
        CheckclouddbStatus("1");
    }
    
    /**
     * Centres the current stage and hands it to a new CloudConnector's start, restarting the
     * application flow in the same window; a failure there is only printed.
     */
    private void EXITapp(){
        Stage stage=StaticObjects.current_stage;
        StaticObjects.vimp_utility.StagetoCenterofScreen(stage);
         try {
             new CloudConnector().start(stage);
         } catch (Exception ex) {
            System.out.println(ex.getMessage());
         }
    }
    
    
    /**
     * Builds and starts the structure-phase Task. An exception other than the caught SQL and IO
     * ones fails the task and restarts the phase from table 1, and success moves on to the data
     * phase after a pause.
     */
    private void Startthred(){
        Task<Void> task = new Task<Void>() {
        @Override
        protected Void call() throws Exception {
            try{
                // An interrupt during this sleep is not caught below, so it fails the task and
                // triggers a restart.
                Thread.sleep(2000);
                int totaltables=0;
                String structure_batch="";
                int localcount=0;
                DbAction db= new DbAction();
                // The table count is used only as the denominator of progress messages.
                ResultSet rs2=db.SERVER_TableSelection_SELECTION(" SELECT COUNT(*) AS total FROM information_schema.TABLES where TABLE_SCHEMA='" +XmlParse.SERVER_DATABASE_NAME+"'");
                while(rs2.next()){
                    totaltables=rs2.getInt(1);
                }
                // Tables are walked in name order, the same order the data phase uses.
                ResultSet rs=db.SERVER_TableSelection_SELECTION("SELECT TABLE_NAME,ENGINE FROM information_schema.TABLES where TABLE_SCHEMA='"+XmlParse.SERVER_DATABASE_NAME+"' ORDER BY TABLES.TABLE_NAME");
                while(rs.next()){
                    updateMessage("Uploading ...[ " + rs.getString(1) +" ](" + String.valueOf(now_table_no) + "/"+ String.valueOf(totaltables)+ ")");
                    // Column 2 of SHOW CREATE TABLE holds the CREATE statement; each is appended
                    // with a terminating semicolon.
                    ResultSet rs1=db.SERVER_TableSelection_SELECTION("SHOW CREATE TABLE "+rs.getString(1));
                    while(rs1.next()){
                     localcount++;
                     structure_batch=structure_batch+rs1.getString(2)+";";
                    // send the collected CREATE TABLE statements in batches of 20
                    if(localcount>=20){
                        HttpStrectureUploadtoSERVER(structure_batch,"0");
                    structure_batch="";
                    // now_table_no advances only per full batch, so messages within a batch repeat
                    // the batch's first number; for example, after 20 tables it goes from 1 to 21.
                    now_table_no=now_table_no+localcount;
                    localcount=0;
                    }
                }
                }
                // Sends the last partial batch; when the table count is an exact multiple of 20
                // the batch is empty and the upload method skips it.
                HttpStrectureUploadtoSERVER(structure_batch,"0");
                
            }catch(SQLException | IOException ex){
                // The alert is shown on the FX thread; the cancelled task neither moves on nor
                // restarts, and the alert's button restarts the application.
                Platform.runLater(() -> new DbAction().AlertServerConectionFailed(ex.getMessage()));
                cancel();
            }
            
        return null;
        }
        };
        // A failed task restarts the phase from the first table, resending every structure; a
        // cancelled task, as after a caught error, triggers neither handler.
        task.setOnFailed((wse) -> {    
            now_table_no=1;
            Startthred();
        });

        task.setOnSucceeded((wse) -> {
            Platform.runLater(() -> {
                // The label must be unbound before setText, since setting a bound property throws.
                label_info.textProperty().unbind();
                label_info.setText("Uploading  Tables data Started...");
                // The data phase starts only when this pause from the shared animation helper
                // finishes.
                PauseTransition ps = StaticObjects.vimp_fxAnimation.PauseTransition(2);
                ps.play();
                ps.setOnFinished((event) -> {
                    succ_up_tables.clear();
                    now_table_no=1;
                    UploadTablesData();
                });
            });
        });
         // Bound before the thread starts so the first updateMessage reaches the label; Task
         // delivers message updates on the FX thread.
         label_info.textProperty().bind(task.messageProperty());
        new Thread(task).start();
    }
    
   
    /**
     * A failed request, or an answer other than HTTP 200, is thrown to the upload task.
     */
    private void HttpStrectureUploadtoSERVER(String tableStructureQuery , String tag) throws IOException{
            // An empty batch is never posted. Tag "0" marks a structure batch and tag "1" a data
            // dump, both sent to dbdataupload.php with the database name.
            if(!"".equals(tableStructureQuery)){
                HttpClient httpclient=new DefaultHttpClient();
                HttpPost httppost=new HttpPost("https://" + StaticObjects.Cloudip +"/UPLOAD_BRANCH_DATA_TO_CLOUD/dbdataupload.php");
                List<NameValuePair> nameValuePairs=new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("tag", tag));
                nameValuePairs.add(new BasicNameValuePair("dbname", XmlParse.SERVER_DATABASE_NAME));
                nameValuePairs.add(new BasicNameValuePair("query", tableStructureQuery));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse responce=httpclient.execute(httppost);
                if(responce.getStatusLine().getStatusCode()!=200){
                    throw new IOException(responce.getStatusLine().toString());
                }
            }
    }
    
    
    /**
     * Builds and starts the data-phase Task. Each table not yet in succ_up_tables has its rows
     * counted, then is dumped by mysqldump and posted with tag "1", either in one call or in row
     * slices; a rerun after failure keeps now_table_no and the list, so it resumes at the first
     * unfinished table.
     */
    private void UploadTablesData(){
        Task<Void> task = new Task<Void>() {
        @Override
        protected Void call() throws Exception {
            try{
                int totaltables=0;
                DbAction db= new DbAction();
                ResultSet rs2=db.SERVER_TableSelection_SELECTION(" SELECT COUNT(*) AS total FROM information_schema.TABLES where TABLE_SCHEMA='" +XmlParse.SERVER_DATABASE_NAME+"'");
                while(rs2.next()){
                    totaltables=rs2.getInt(1);
                }
                
                ResultSet rs=db.SERVER_TableSelection_SELECTION("SELECT TABLE_NAME,ENGINE FROM information_schema.TABLES where TABLE_SCHEMA='"+XmlParse.SERVER_DATABASE_NAME+"' ORDER BY TABLES.TABLE_NAME");
                while(rs.next()){
                
                    // Tables already sent in this phase are skipped, which only matters on a rerun
                    // triggered by onFailed.
                    if(!succ_up_tables.contains(rs.getString(1))){
                    updateMessage("Uploading Data ...[ " + rs.getString(1) +" ](" + String.valueOf(now_table_no) + "/"+ String.valueOf(totaltables) + ")");
                    
                    int totalrowcount=0;
                    ResultSet rs1=db.SERVER_TableSelection_SELECTION("SELECT COUNT(*) AS total FROM "+rs.getString(1));
                    while(rs1.next()){
                    totalrowcount=rs1.getInt(1);
                    }
                    
                    // Example: a table of 500 rows takes this single-dump branch, and one of 501
                    // rows takes the sliced branch.
                    if(totalrowcount<=split_rowsize){
                    
                        if(totalrowcount!=0){//an empty table has no data to send
                            // The -t option leaves out CREATE statements, already sent in the
                            // structure phase, so only row inserts are posted.
                            String q1 =  "mysqldump -u " +XmlParse.SERVER_DB_USERNAME+" -p"+XmlParse.SERVER_DB_PASSWORD+" --port="+XmlParse.SERVER_DATABASE_PORTNO+ " "+ XmlParse.SERVER_DATABASE_NAME +" "+ rs.getString(1) +" -q -t --skip-comments --compact ";
                            HttpStrectureUploadtoSERVER(StaticObjects.vimp_utility.BinaryLogWithCmdActualoutput(q1),"1");
                        }
                        if(!succ_up_tables.contains(rs.getString(1))){
                            succ_up_tables.add(rs.getString(1));
                            now_table_no++;
                        }
                        continue;
                        
                    }else{
                        // larger tables are dumped in chunks of split_rowsize rows
                        int k=totalrowcount/split_rowsize; //500
                        int startrow=1;
                        int skiprow=0;
                        // Example with 1200 rows: k is 2, so j runs from 0 to 5 for six dumps, and
                        // the where text becomes " 1 limit 0, 500", then " 500 limit 500, 500",
                        // then " 1000 limit 1000, 500", and so on. The leading number is a
                        // nonzero, hence true, condition, so LIMIT alone picks each slice.
                        for(int j=0;j<=k+3;j++){
                            String q1 =  "mysqldump -u " +XmlParse.SERVER_DB_USERNAME+" -p"+XmlParse.SERVER_DB_PASSWORD+ " --port="+XmlParse.SERVER_DATABASE_PORTNO+" "+XmlParse.SERVER_DATABASE_NAME+ " "+ rs.getString(1)+ " -q -t --skip-comments --compact  --where=\" "+ startrow + " limit " +skiprow+", " +split_rowsize+"\" ";
                            // startrow and skiprow are updated after the command string is built,
                            // so the slice built in pass j starts at offset j times split_rowsize.
                            startrow=split_rowsize*(j+1);
                            skiprow=startrow;
                            HttpStrectureUploadtoSERVER(StaticObjects.vimp_utility.BinaryLogWithCmdActualoutput(q1),"1");
                        }
                        // A table counts as done once all its chunks are sent, so a rerun after a
                        // failure sends it again.
                        if(!succ_up_tables.contains(rs.getString(1))){
                            succ_up_tables.add(rs.getString(1));
                            now_table_no++;
                        }
                        
                    }
                    
                
                    }
                
                }
                
                
            }catch(SQLException | IOException ex){
                // shown and cancelled as in the structure task
                Platform.runLater(() -> new DbAction().AlertServerConectionFailed(ex.getMessage()));
                cancel();
            }
            return null;
        }
        };
        
        // Unlike the structure phase, now_table_no is not reset here, which keeps it in step with
        // the tables the rerun skips.
        task.setOnFailed((wse) -> {    
            UploadTablesData();
        });

        task.setOnSucceeded((wse) -> {
            Platform.runLater(() -> {
                label_info.textProperty().unbind();
                label_info.setText("Upload  Completed...");
                PauseTransition ps = StaticObjects.vimp_fxAnimation.PauseTransition(4);
                ps.play();
                // After the pause the owner user creation screen is loaded and shown, ending the
                // upload flow.
                ps.setOnFinished((event) -> {
                    screencontroller.loadScreen(StaticObjects.screen_ownerappusercreation, StaticObjects.screen_ownerappusercreation_fxml);
                    screencontroller.setScreen(StaticObjects.screen_ownerappusercreation);
                });
            });
        });
         // Same binding as in the structure phase; the success handler unbinds it before writing
         // the completion text.
         label_info.textProperty().bind(task.messageProperty());
        new Thread(task).start();
    }
    
}
