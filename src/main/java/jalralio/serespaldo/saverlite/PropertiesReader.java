/*
 * Builds a Conexion from a properties-style file by scanning its lines for the JPA JDBC user,
 * password and url keys. The url value is parsed in one of two shapes: a parenthesized address
 * form, detected by isNewProperty, or a plain //host:port/db form. Values left unset fall back to
 * empty strings and port 3306, and a missing file or a non-numeric port yields null.
 */
package jalralio.serespaldo.saverlite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class PropertiesReader {


    /**
     * Holds the parsed connection settings; fields are set only by the constructor and read
     * through the getters.
     */
    public static class Conexion{
        String host;
        int puerto;
        String usuario;
        String password;
        String db;

        public Conexion(String host, int puerto, String usuario, String password, String db) {
            this.host = host;
            this.puerto = puerto;
            this.usuario = usuario;
            this.password = password;
            this.db = db;
        }

        public String getDb() {
            return db;
        }

        public String getHost() {
            return host;
        }

        public String getPassword() {
            return password;
        }

        public int getPuerto() {
            return puerto;
        }

        public String getUsuario() {
            return usuario;
        }

        @Override
        public String toString() {
            // The password is replaced by a mask so printing or logging the object does not reveal
            // it.
            return "Conexion{" + "host=" + host + ", puerto=" + puerto + ", usuario=" + usuario + ", password=" + "*******" + ", db=" + db + '}';
        }



    }
    public static Conexion getConexion(File origen){
        BufferedReader reader =null;
        try {
            String host = "";
            String usuario = "";
            String password = "";
            String db = "";
            // Defaults kept when the matching key is absent, so a file without a url line gives
            // empty host and db with port 3306.
            int puerto = 3306;
            reader = new BufferedReader(new FileReader(origen));
            ArrayList<String> lines = reader.lines().collect(Collectors.toCollection(ArrayList::new));
            // A file with a single line is not scanned at all and produces a Conexion holding only
            // the defaults.
            if(lines.size()>1) {
                for(String line:lines) {
                    // Each line matches at most one key because of the continue statements; a key
                    // repeated on later lines overwrites the earlier value.
                    if (line.startsWith("javax.persistence.jdbc.user=")) {
                        usuario = line.substring("javax.persistence.jdbc.user=".length(), line.length());
                        usuario = usuario.trim();
                        continue;
                    }
                    if (line.startsWith("javax.persistence.jdbc.password=")) {
                        password = line.substring("javax.persistence.jdbc.password=".length(), line.length());
                        password = password.trim();
                        continue;
                    }
                    if (line.startsWith("javax.persistence.jdbc.url=")) {
                        // URL with a parenthesized address, e.g. (host=...)(port=...)
                        if (isNewProperty(line)) {
                            String direccion = line.substring(line.indexOf(")"));
                            direccion = direccion.substring(0, direccion.lastIndexOf(")"));
                            direccion = direccion.substring(direccion.indexOf("("), direccion.length());
                            direccion = direccion.substring(direccion.indexOf("=") + 1, direccion.length());
                            host = direccion.substring(0, direccion.indexOf(")"));
                            db= line.substring(line.lastIndexOf("/")+1);
                            puerto = Integer.valueOf(line.substring(line.lastIndexOf("=")+1,line.lastIndexOf(")")));

                        } else {
                            String direccion = line.substring(line.indexOf("/") + 1);
                            String[] data = direccion.split(":");
                            host = data[0].substring(1);
                            String[] split = data[1].split("/");
                            db = split[1];
                            puerto = Integer.valueOf(split[0]);
                        }
                    }

                }
            }

            return new Conexion(host,puerto,usuario,password,db);
        } catch (FileNotFoundException | NumberFormatException ex) {
            Logger.getLogger(PropertiesReader.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }finally {
            try {
                if(reader!=null)
                    reader.close();
            } catch (IOException ex) {
                Logger.getLogger(PropertiesReader.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Any parenthesis anywhere in the line selects the parenthesized address parsing.
     */
    private static boolean isNewProperty(String line){
        for (char c : line.toCharArray()) {
            if(c == '(' || c == ')' )
                return true;
        }
        return false;
    }
}
