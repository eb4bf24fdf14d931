/*
 * Opens the server and client database connections from the settings XmlParse has parsed and
 * stores them in StaticObjects. ReadXmlvalue must have run first, otherwise the info lists hold
 * only empty strings.
 */
package Utility;

public class DblinkToJar {
    
    
    /**
     * Opens the server connection from the parsed configuration and reports whether it opened.
     */
    public boolean StartDblinkToJar(){
       // This shares the same list object, so later changes to XmlParse.ServerDbinfo are seen here
       // too.
       StaticObjects.serverdbinfo=XmlParse.ServerDbinfo;
       StaticObjects.Server_conn =StaticObjects.vimp_MysqlConnection.ServerDbConn(StaticObjects.serverdbinfo);
        return StaticObjects.Server_conn!=null;
    }
    
    
    public boolean MasterDBConnectionDBChecking(){
        boolean status=false;
        
       StaticObjects.serverdbinfo=XmlParse.ServerDbinfo;
       StaticObjects.clientdbinfo=XmlParse.ClientDbinfo;
        
        StaticObjects.Server_conn_withoutDb = StaticObjects.vimp_MysqlConnection.ServerConnWithoutDb(StaticObjects.serverdbinfo);
        if(StaticObjects.Server_conn_withoutDb!=null){
            
             StaticObjects.Client_conn_withoutDb = StaticObjects.vimp_MysqlConnection.ClientConnWithOutDb(StaticObjects.clientdbinfo);
           
         
            if(StaticObjects.Client_conn_withoutDb!=null){
               
                //Creating Server Database
                  DbAction db=new DbAction();
                // Index 2 of ServerDbinfo is the database name; the server connection is reopened
                // afterwards so it points at that database.
                db.SERVER_DB_creation("IF NOT EXISTS "+XmlParse.ServerDbinfo.get(2));
                
                //Set SERVER dbConnections With Db added
                StaticObjects.Server_conn=StaticObjects.vimp_MysqlConnection.ServerDbConn(StaticObjects.serverdbinfo);
                
                status=true;
            }
        }
        
        return status;
    }
}
