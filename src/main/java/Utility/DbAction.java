/*
 * Runs SQL against the connections held in StaticObjects and turns SQL failures into a blocking
 * warning dialog that restarts the application. Every method prepares its statement into the
 * shared ps field, and queries leave their result in rs, so each call on an instance replaces the
 * statement and result set of the call before it. Statements on Server_conn need the server
 * database to exist already, so database creation goes through Server_conn_withoutDb instead.
 * Errors are printed, and every method except the plain selection also passes them to
 * AlertServerConectionFailed.
 */
package Utility;

import cloudconnector.CloudConnector;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class DbAction {
    
    private PreparedStatement ps=null;
    private ResultSet rs=null;
    private String result=null;
    
    
     //SELECTION IN SERVER DATABASE
    public ResultSet SERVER_TableSelection_SELECTION( String query){
        try {
            ps = StaticObjects.Server_conn.prepareStatement(query);
            rs = ps.executeQuery();
            
        } catch (SQLException se) {
            System.out.println(se.getMessage());
        }
        // If prepare or execute throws, rs is not reassigned, so the value returned is whatever
        // the field held before (null on a fresh instance).
        return rs;
    }
    
    
    //CREATE TABLE
    public void CreateTable( String query){
        try {
            
            ps=StaticObjects.Server_conn.prepareStatement(query);
            ps.executeUpdate();
            
        } catch (SQLException se) {
            System.out.println(se.getMessage());
            
            AlertServerConectionFailed(se.getMessage());
        } 
    }
    
     //CREATING SERVER DB
    public int SERVER_DB_creation( String dbname){
        int r=0;
        try {
            // The name is appended after a single space with no quoting, so DblinkToJar passes "IF
            // NOT EXISTS " plus the name to get "create database IF NOT EXISTS <name>".
            result = "create database " + dbname;
            ps = StaticObjects.Server_conn_withoutDb.prepareStatement(result);
            // r is the executeUpdate count, or stays 0 when the statement failed.
            r= ps.executeUpdate();
          
        } catch (SQLException se) {
            System.out.println(se.getMessage());
            
             AlertServerConectionFailed(se.getMessage());
        }
        return r;
    }
    
    
    //SELECTION OF SERVER TABLES FROM information_schema, query is appended to the condition
    public ResultSet SERVER_SHOW_TABLES(String query) {
        try {
            // The caller's text follows the closing quote of the schema test, so it must begin
            // with a space, e.g. " AND ENGINE='InnoDB'"; an empty string lists every table of the
            // configured server database.
            ps = StaticObjects.Server_conn.prepareStatement("SELECT TABLE_NAME,ENGINE FROM information_schema.TABLES where TABLE_SCHEMA='"+XmlParse.SERVER_DATABASE_NAME+"'"+query);
            System.out.print("SELECT TABLE_NAME,ENGINE FROM information_schema.TABLES where TABLE_SCHEMA='"+XmlParse.SERVER_DATABASE_NAME+"'"+query);
            rs = ps.executeQuery();
        } catch (SQLException se) {
            System.out.println(se.getMessage());
            AlertServerConectionFailed(se.getMessage());
        } 
            return rs;

    }
    
   
    //SERVER_cloud_exclude_INSERTION
    public int SERVER_cloud_exclude_INSERTION(String tablename) {
      
        int table_returnid =0;
        try{   
        ps = StaticObjects.Server_conn.prepareStatement("insert into cloud_exclude(ex_table) values(?)",PreparedStatement.RETURN_GENERATED_KEYS);
        ps.setString(1, tablename);
        int rowAffected = ps.executeUpdate();
        // The generated key is returned only when exactly one row was inserted; with no row, no
        // key or an SQLException the method returns 0.
        if(rowAffected==1){
             rs= ps.getGeneratedKeys();
             if(rs.next()){
                  table_returnid=rs.getInt(1);
           }
        }
        
        } catch (SQLException se) {
            System.out.println(se.getMessage());
        
             AlertServerConectionFailed(se.getMessage());
        }
        return table_returnid;
       
    }
    
    
    //SERVER_cloud_exclude_DELETION
    public void SERVER_cloud_exclude_DELETION(String query) {
        try {
           
            // query is the whole WHERE condition, e.g. "ex_table='orders'" deletes that table's
            // exclusion rows.
            result ="delete from cloud_exclude where "+query;
            System.out.print(result);
            ps = StaticObjects.Server_conn.prepareStatement(result);
            ps.executeUpdate();
        } catch (SQLException se) {
            System.out.println(se.getMessage());
             AlertServerConectionFailed(se.getMessage());
        }  
    }
    
    
    //CREATING ERROR BOX FOR NO SERVER CONNECTION
    public void AlertServerConectionFailed(String messege){
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.initStyle(StageStyle.UNDECORATED);
        DialogPane dialogPane = alert.getDialogPane();
        dialogPane.getStylesheets().add(getClass().getResource("/resource/css/controllfxdialog.css").toExternalForm());
        dialogPane.getStyleClass().add("myDialog");
            
        alert.setHeaderText("Server Connection Failed... ");
        alert.setContentText("An error occurred while connecting to server !!!."
                + "\nPlease Check your Connection !!! \n"
                + "--------------------------------\n"+messege);
        ButtonType buttonTypeCancel = new ButtonType("Restart Application", ButtonBar.ButtonData.CANCEL_CLOSE);
        alert.getButtonTypes().setAll(buttonTypeCancel);
        // showAndWait blocks the calling thread until the dialog closes, so the failing SQL method
        // does not return before the restart below has run.
        Optional<ButtonType> result = alert.showAndWait(); 
        
        //restart the application on the current stage
         if (result.get()== buttonTypeCancel){
              // Needs StaticObjects.current_stage to be set; that same stage is resized to
              // 500x500, centred and handed to a new CloudConnector start.
              Stage stage=StaticObjects.current_stage;
                stage.setHeight(500);
                stage.setWidth(500);
               StaticObjects.vimp_utility.StagetoCenterofScreen(stage);
                try {
                    new CloudConnector().start(stage);
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                }
         }
    }
}
