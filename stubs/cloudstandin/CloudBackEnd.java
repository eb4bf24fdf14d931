/*
 * Stand-in for the shop's cloud back end, which cannot be had here: HTTPS on 127.0.0.1 with the
 * three form-POST endpoints under /UPLOAD_BRANCH_DATA_TO_CLOUD/ that the program calls. It keeps
 * the cloud copy of each shop database in a MariaDB database of its own, named cloud_<dbname>,
 * and answers every request from the request and that database. Its self-signed certificate is
 * made with the JDK's keytool when missing.
 *
 * Settings (system properties): cloud.port (8443), cloud.keystore (target/cloud-standin.p12),
 * cloud.keystore.password (changeit), cloud.db.url (jdbc:mysql://localhost:3306/),
 * cloud.db.user (shopuser), cloud.db.password (shoppass).
 */
package cloudstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudBackEnd {

    private static final String PATH = "/UPLOAD_BRANCH_DATA_TO_CLOUD/";
    private static final String DB_URL = System.getProperty("cloud.db.url", "jdbc:mysql://localhost:3306/");
    private static final String DB_USER = System.getProperty("cloud.db.user", "shopuser");
    private static final String DB_PASSWORD = System.getProperty("cloud.db.password", "shoppass");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("cloud.port", "8443"));
        File keystore = new File(System.getProperty("cloud.keystore", "target/cloud-standin.p12"));
        char[] password = System.getProperty("cloud.keystore.password", "changeit").toCharArray();
        if (!keystore.exists()) {
            makeCertificate(keystore, new String(password));
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        serve(server, "dbcreation.php", CloudBackEnd::dbcreation);
        serve(server, "dbdataupload.php", CloudBackEnd::dbdataupload);
        serve(server, "ownerappusercreation.php", CloudBackEnd::ownerappusercreation);
        server.start();
        System.out.println("Cloud stand-in on https://localhost:" + port + PATH);
    }

    private static void makeCertificate(File keystore, String password) throws IOException, InterruptedException {
        keystore.getAbsoluteFile().getParentFile().mkdirs();
        int exit = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cloud",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", password, "-keypass", password).inheritIO().start().waitFor();
        if (exit != 0) {
            throw new IOException("keytool failed with exit code " + exit);
        }
    }

    private static void serve(HttpsServer server, String endpoint, Function<Map<String, String>, JSONObject> handler) {
        server.createContext(PATH + endpoint, (exchange) -> {
            JSONObject answer;
            try {
                answer = handler.apply(form(exchange));
            } catch (RuntimeException ex) {
                answer = answer("400", ex.getMessage());
            }
            byte[] body = new JSONArray().put(answer).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // a refused request gets HTTP status 400 as well
            exchange.sendResponseHeaders(answer.getString("data").equals("400") ? 400 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    // the program's forms are url-encoded in ISO-8859-1, HttpClient's default
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.ISO_8859_1),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.ISO_8859_1));
            }
        }
        return fields;
    }

    private static JSONObject answer(String data, String messege) {
        return new JSONObject().put("data", data).put("messege", messege);
    }

    private static String field(Map<String, String> form, String name) {
        return form.getOrDefault(name, "").trim();
    }

    private static String cloudDatabase(String dbname) {
        return "`cloud_" + dbname.replace("`", "``") + "`";
    }

    // connects to the cloud copy of dbname, made when missing
    private static Connection openCloudCopy(String dbname, String urlOptions) throws SQLException {
        Connection conn = DriverManager.getConnection(DB_URL + urlOptions, DB_USER, DB_PASSWORD);
        conn.createStatement().executeUpdate("CREATE DATABASE IF NOT EXISTS " + cloudDatabase(dbname));
        conn.setCatalog("cloud_" + dbname);
        return conn;
    }

    // tag 0 asks the state of the cloud copy, tag 1 clears it first
    private static JSONObject dbcreation(Map<String, String> form) {
        String tag = field(form, "tag");
        String dbname = field(form, "dbname");
        if (dbname.isEmpty()) {
            return answer("400", "No database name was given");
        }
        if (!tag.equals("0") && !tag.equals("1")) {
            return answer("400", "Unknown tag " + tag);
        }
        try (Connection conn = DriverManager.getConnection(DB_URL, DB_USER, DB_PASSWORD)) {
            if (tag.equals("1")) {
                conn.createStatement().executeUpdate("DROP DATABASE IF EXISTS " + cloudDatabase(dbname));
            }
            conn.createStatement().executeUpdate("CREATE DATABASE IF NOT EXISTS " + cloudDatabase(dbname));
            PreparedStatement count = conn.prepareStatement("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA=?");
            count.setString(1, "cloud_" + dbname);
            ResultSet rs = count.executeQuery();
            rs.next();
            int tables = rs.getInt(1);
            if (tables == 0) {
                return answer("200", "The cloud copy of " + dbname + " is empty. Press OK, then Start to upload the database.");
            }
            return answer("300", "The cloud copy of " + dbname + " already holds " + tables + " tables.");
        } catch (SQLException ex) {
            return answer("400", ex.getMessage());
        }
    }

    // tag 0 carries CREATE TABLE statements joined by ";", tag 1 mysqldump rows; both run in the cloud copy
    private static JSONObject dbdataupload(Map<String, String> form) {
        String tag = field(form, "tag");
        String dbname = field(form, "dbname");
        String query = form.getOrDefault("query", "");
        if (dbname.isEmpty() || query.isBlank() || (!tag.equals("0") && !tag.equals("1"))) {
            return answer("400", "A tag of 0 or 1, a database name and a query are needed");
        }
        try (Connection conn = openCloudCopy(dbname, "?allowMultiQueries=true")) {
            Statement statement = conn.createStatement();
            statement.setEscapeProcessing(false);
            statement.execute(query);
            return answer("200", "Uploaded");
        } catch (SQLException ex) {
            return answer("400", ex.getMessage());
        }
    }

    // one owner-app token per shop, kept in the cloud copy
    private static JSONObject ownerappusercreation(Map<String, String> form) {
        String userpass = field(form, "userpass");
        String shopname = field(form, "shopname");
        String dbname = field(form, "dbname");
        if (userpass.isEmpty() || shopname.isEmpty() || dbname.isEmpty()) {
            return answer("400", "Shop name, password and database name are needed");
        }
        try (Connection conn = openCloudCopy(dbname, "")) {
            conn.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS owner_app_user (shopname varchar(250) PRIMARY KEY, userpass varchar(10), token varchar(10))");
            PreparedStatement find = conn.prepareStatement("SELECT token FROM owner_app_user WHERE shopname=?");
            find.setString(1, shopname);
            if (find.executeQuery().next()) {
                return answer("300", "Shop " + shopname + " already has an owner-app token");
            }
            String token = String.valueOf(10000000 + RANDOM.nextInt(90000000));
            PreparedStatement insert = conn.prepareStatement("INSERT INTO owner_app_user (shopname, userpass, token) VALUES (?, ?, ?)");
            insert.setString(1, shopname);
            insert.setString(2, userpass);
            insert.setString(3, token);
            insert.executeUpdate();
            return answer("200", token);
        } catch (SQLException ex) {
            return answer("400", ex.getMessage());
        }
    }
}
