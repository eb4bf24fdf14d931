/*
 * Reads a line-based configuration file, keeps its tag values encrypted on disk and publishes the
 * decrypted settings as static fields. ReadXmlvalue picks the file, splits each line into a tag
 * name and its text, and hands the map to CheckEncriptionStatus. If the flag tag holds "ITSJ",
 * GetDataFromTag decrypts each known tag into the static strings and the ServerDbinfo,
 * ClientDbinfo and Ftpinfo lists; otherwise GenarateEncriptionTAG rewrites the same file with
 * encrypted values and the read is repeated. This is not a general XML parser: a tag is recognised
 * only when it opens at the first character of a line.
 */
package Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.controlsfx.dialog.ExceptionDialog;

public class XmlParse {

    /**
     * These hold the decrypted setting values set by GetDataFromTag; each stays null until a
     * flagged file containing its tag has been read.
     */
    public static String SERVER_HOST_NAME=null;
    public static String SERVER_DB_USERNAME=null;
    public static String SERVER_DB_PASSWORD=null;
    public static String SERVER_DATABASE_NAME=null;
    public static String SERVER_DATABASE_PORTNO=null;
    
    
    public static String CLIENT_HOST_NAME=null;
    public static String CLIENT_DB_USERNAME=null;
    public static String CLIENT_DB_PASSWORD=null;
    public static String CLIENT_DATABASE_NAME=null;
    public static String CLIENT_DATABASE_PORTNO=null;
        
    public static String FTP_HOST_NAME=null;
    public static String FTP_HOST_PORTNO=null;
    public static String FTP_HOST_USERNAME=null;
    public static String FTP_HOST_PASSWORD=null;
    
    public static String ENCRIPTION_FLAG=null;
    public static String SERVER_IP=null;
    public static String SERVER_HTTPPORT=null;
    
    /**
     * Positional connection settings: 0 host, 1 port, 2 database name, 3 user, 4 password, as
     * DblinkToJar and the database helper expect; entries stay empty strings until their tag is
     * read.
     */
    public static ArrayList<String> ServerDbinfo=new ArrayList<>(Arrays.asList("","","","",""));
    public static ArrayList<String> ClientDbinfo=new ArrayList<>(Arrays.asList("","","","",""));
     /**
      * Positions are 0 host, 1 port, 2 user, 3 password.
      */
     public static ArrayList<String> Ftpinfo=new ArrayList<>(Arrays.asList("","","",""));
   
    public static String SOFTWARE_VERSION=null;
    
    /**
     * Holds the last file opened by a read; GenarateEncriptionTAG reuses it as the file to
     * overwrite.
     */
    private File inputFile=null;
    
    public XmlParse() {

    }

    /**
     * Reads config.xml whatever file ReadXmlvalue used, and returns the raw tag map, with values
     * still encrypted when the file is flagged. An IOException returns the entries gathered so
     * far, possibly none. It also points inputFile at config.xml.
     */
    public Map<String, String> GetXmlvalue(){
        Map<String, String> Map_TagAndTagData = new LinkedHashMap<>();
        try{
            inputFile = new File("src/resource/config/config.xml");
            String linedata;
            BufferedReader br = new BufferedReader(new FileReader(inputFile.getAbsolutePath()));
            while ((linedata = br.readLine()) != null) {
                String Tagname="";
                String TagData="";
                if(!linedata.isEmpty()){
                    if(linedata.charAt(0)=='<'){
                        int i=0;
                        for(i=1;i<linedata.length() && linedata.charAt(i)!='>' ;i++){
                            Tagname=Tagname+linedata.charAt(i);
                        }
                       for(int j=i+1;j<linedata.length() && linedata.charAt(j)!='<';j++){
                            TagData=TagData+linedata.charAt(j);
                       }  
                    }
                   Map_TagAndTagData.put(Tagname, TagData);
	          }
		}
               
        }
	    catch (IOException e) {
	    }
        return Map_TagAndTagData;
    }
    
    
    public void ReadXmlvalue(int flag){
        try{
			Map<String, String> Map_TagAndTagData = new LinkedHashMap<>();
			
            // flag 0 selects config.xml and any other value selects configmultishop.xml; the same
            // flag is passed on, so the re-read after encryption opens the same file.
            if (flag == 0) {
                inputFile = new File("src/resource/config/config.xml");
            }else{
                  inputFile = new File("src/resource/config/configmultishop.xml");
            }
            String linedata;
            BufferedReader br = new BufferedReader(new FileReader(inputFile.getAbsolutePath()));
            while ((linedata = br.readLine()) != null) {
                String Tagname="";
                String TagData="";
                if(!linedata.isEmpty()){
                    if(linedata.charAt(0)=='<'){
                        int i=0;
                        // The tag name is the text between the leading '<' and the first '>'. For
                        // "<SERVER_HOST_NAME>db1</SERVER_HOST_NAME>" this gives SERVER_HOST_NAME,
                        // and the next loop collects db1 up to the following '<'. A line with no
                        // '>' takes the rest of the line as its name and gets empty text.
                        for(i=1;i<linedata.length() && linedata.charAt(i)!='>' ;i++){
                            Tagname=Tagname+linedata.charAt(i);
                        }
                        
                       for(int j=i+1;j<linedata.length() && linedata.charAt(j)!='<';j++){
                            TagData=TagData+linedata.charAt(j);
                       }  
                    }
                   // A line not starting with '<' adds an entry with empty name and text, and a
                   // closing tag alone on a line adds a name such as /SERVER. A repeated tag
                   // overwrites the earlier value but keeps its first position in the
                   // LinkedHashMap.
                   Map_TagAndTagData.put(Tagname, TagData);
	          }
		}
            
                 
            //Passing Here parsed xml Data               
	  CheckEncriptionStatus(Map_TagAndTagData,flag);  
		}
	    catch (IOException ex) {
            ExceptionDialog exceptionDialog1 = new ExceptionDialog(ex);
          exceptionDialog1.setTitle("Error");
         exceptionDialog1.setHeaderText("config.xml file not found in src/resource/config/config.xml OR config.xml structure not correct");
          exceptionDialog1.show();         
        } 
    }
    
    /**
     * Chooses between decrypting and first-time encryption; after GenarateEncriptionTAG, the
     * recursive ReadXmlvalue call parses the rewritten file from the start.
     */
    private void CheckEncriptionStatus(Map<String, String> Map_TagAndTagData,int flag) {
        
		
        String EncTagval=Map_TagAndTagData.get("ENCRIPTION_FLAG");
        // An absent ENCRIPTION_FLAG tag counts as unencrypted.
        if ("ITSJ".equals(EncTagval)) {
            GetDataFromTag(Map_TagAndTagData);
        } else {
            // The rewrite goes to the file just read, so the re-read finds it flagged.
            GenarateEncriptionTAG(Map_TagAndTagData);
            ReadXmlvalue(flag);
        }
    }
   
   /**
    * Each known tag is decrypted once and stored in its named field and, for connection and FTP
    * tags, in its list slot; unknown tags and ENCRIPTION_FLAG match no case and are skipped. An
    * exception from decryption ends the loop, and values set before it are kept.
    */
   private void GetDataFromTag(Map<String, String> Map_TagAndTagData) {
        
        try {
	  for (Map.Entry<String, String> entry : Map_TagAndTagData.entrySet()) {
	    String key=entry.getKey();
            String value =entry.getValue();
              switch (key) {
                  
                  case "SERVER_IP":
                    SERVER_IP=StaticObjects.vimp_utility.DecriptionData(value);
		    StaticObjects.Cloudip=SERVER_IP;
                  break;
                  case "SOFTWARE_VERSION":
                    SOFTWARE_VERSION=StaticObjects.vimp_utility.DecriptionData(value);
                  break;
                  case "SERVER_HTTPPORT":
                    SERVER_HTTPPORT=StaticObjects.vimp_utility.DecriptionData(value);
                  break;
                  
                  case "SERVER_HOST_NAME":
                    SERVER_HOST_NAME=StaticObjects.vimp_utility.DecriptionData(value);
                    ServerDbinfo.set(0, SERVER_HOST_NAME);
                  break;
                  case "SERVER_DB_USERNAME":
                    SERVER_DB_USERNAME=StaticObjects.vimp_utility.DecriptionData(value);
                    ServerDbinfo.set(3, SERVER_DB_USERNAME);
                  break;
                  case "SERVER_DB_PASSWORD":
                    SERVER_DB_PASSWORD=StaticObjects.vimp_utility.DecriptionData(value);
                    ServerDbinfo.set(4, SERVER_DB_PASSWORD);
                  break;
                  case "SERVER_DATABASE_PORTNO":
                    SERVER_DATABASE_PORTNO=StaticObjects.vimp_utility.DecriptionData(value);
                    ServerDbinfo.set(1, SERVER_DATABASE_PORTNO);
                  break;
                  case "SERVER_DATABASE_NAME":
                    SERVER_DATABASE_NAME=StaticObjects.vimp_utility.DecriptionData(value);
                    ServerDbinfo.set(2, SERVER_DATABASE_NAME);
                  break;
                  case "CLIENT_HOST_NAME":
                     CLIENT_HOST_NAME=StaticObjects.vimp_utility.DecriptionData(value);
                     ClientDbinfo.set(0, CLIENT_HOST_NAME);
                  break;
                  case "CLIENT_DB_USERNAME":
                    CLIENT_DB_USERNAME=StaticObjects.vimp_utility.DecriptionData(value);
                    ClientDbinfo.set(3, CLIENT_DB_USERNAME);
                  break;
                  case "CLIENT_DB_PASSWORD":
                    CLIENT_DB_PASSWORD=StaticObjects.vimp_utility.DecriptionData(value);
                    ClientDbinfo.set(4, CLIENT_DB_PASSWORD);
                  break;
                  case "CLIENT_DATABASE_PORTNO":
                      CLIENT_DATABASE_PORTNO=StaticObjects.vimp_utility.DecriptionData(value);
                      ClientDbinfo.set(1, CLIENT_DATABASE_PORTNO);
                  break;
                  case "CLIENT_DATABASE_NAME":
                      CLIENT_DATABASE_NAME=StaticObjects.vimp_utility.DecriptionData(value);
                      ClientDbinfo.set(2, CLIENT_DATABASE_NAME);
                  break;
                  case "FTP_HOST_NAME":
                      FTP_HOST_NAME=StaticObjects.vimp_utility.DecriptionData(value);
                      Ftpinfo.set(0, FTP_HOST_NAME);
                  break;
                    
                    case "FTP_HOST_PORTNO":
                      FTP_HOST_PORTNO=StaticObjects.vimp_utility.DecriptionData(value);
                      Ftpinfo.set(1, FTP_HOST_PORTNO);
                  break;
                    case "FTP_HOST_USERNAME":
                      FTP_HOST_USERNAME=StaticObjects.vimp_utility.DecriptionData(value);
                      Ftpinfo.set(2, FTP_HOST_USERNAME);
                  break;
                    case "FTP_HOST_PASSWORD":
                      FTP_HOST_PASSWORD=StaticObjects.vimp_utility.DecriptionData(value);
                      Ftpinfo.set(3, FTP_HOST_PASSWORD);
                  break;
               }
            }
        } catch (Exception e) {

        }

    }
    
    /**
     * Writes every entry back to the file last read (config.xml when none was) as one tag per line
     * with its value encrypted, and sets the flag tag to "ITSJ", adding it when absent.
     */
    public void GenarateEncriptionTAG(Map<String, String> Map_TagAndTagData){
        if (inputFile == null) {
            inputFile = new File("src/resource/config/config.xml");
        }
        // The flag is added before the loop so that it is written too. A new key goes last in the
        // LinkedHashMap and so becomes the file's last line, while an existing flag keeps its
        // place.
        Map_TagAndTagData.putIfAbsent("ENCRIPTION_FLAG", "ITSJ");
         String XmldatatoWrite = "";
           for (Map.Entry<String, String> entry : Map_TagAndTagData.entrySet()) {
            try {
                String key = entry.getKey();
                if (key.contentEquals("ENCRIPTION_FLAG")) {
                    // The flag value is written as plain "ITSJ", never encrypted, because
                    // CheckEncriptionStatus compares the raw tag text.
                    XmldatatoWrite = XmldatatoWrite + "<" + key + ">" + "ITSJ" + "</" + key + ">\n";
                } else {
                    String value = entry.getValue();
                    value = StaticObjects.vimp_utility.EncriptionData(value);
                    XmldatatoWrite = XmldatatoWrite + "<" + key + ">" + value + "</" + key + ">\n";
                }
            } catch (Exception ex) {
                // An entry whose encryption throws is logged and left out of the rewritten text.
                Logger.getLogger(XmlParse.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
          // The old file is deleted before FileWriter recreates it, and the text is built in map
          // order with one tag per line.
          inputFile.delete();  
        try {     
            FileWriter fw = new FileWriter(inputFile);
            fw.write(XmldatatoWrite);
            fw.close();
        } catch (IOException e) {
            System.out.println(e);
        }
          
    }
}
