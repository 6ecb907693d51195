package jalralio.serespaldo.saverlite;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes a one-line Windows batch file that feeds a dump file into the mysql client. Each overload
 * returns null when writing fails. A null file or host throws instead.
 */
public class BatchMaker {

    /**
     * Crea un archivo bat para ser ejecutado y restaurar una base de datos
     *
     * @param mysql direccion del ejecutable de mysql
     * @param db nombre de la base de datos
     * @param user usuario para la conexion
     * @param password password para la conexion
     * @param respaldo la ruta del respaldo a restaurar.
     * @return la ruta donde se genero el archivo bat.
     */
    public static File createBatch(String mysql, String db, String user, String password, File respaldo) {
        // Example: mysql C:\m\mysql.exe, db jalralio, user root and dump C:\r\d.sql write
        // "C:\m\mysql.exe" jalralio -u root < "C:\r\d.sql".
        try {
            File bat = Tools.getTemporaryFile(null, "temp-" + db + ".bat");
            System.out.println("Bat: " + bat.getAbsolutePath());
            // try-with-resources flushes and closes the file before it is returned.
            try (BufferedWriter file = new BufferedWriter(new FileWriter(bat))) {
                // Only the executable and dump paths are quoted, so they may contain spaces. db,
                // user and password may not.
                String comando = "\"" + mysql + "\" " + db + " -u " + user + " --password=" + password + " < " + "\"" + respaldo.getAbsolutePath() + "\"";
                // el password no se muestra en la salida
                System.out.println("\"" + mysql + "\" " + db + " -u " + user + " --password=**** < " + "\"" + respaldo.getAbsolutePath() + "\"");
                file.write(comando);
            }
            return bat;
        } catch (IOException ex) {
            Logger.getLogger(BatchMaker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Crea un archivo bat para ser ejecutado y restaurar una base de datos
     *
     * @param mysql direccion del ejecutable de mysql
     * @param db nombre de la base de datos
     * @param host host de la conexion
     * @param puerto puerto para la conexion
     * @param user usuario para la conexion
     * @param password password para la conexion
     * @param respaldo la ruta del respaldo a restaurar.
     * @return la ruta donde se genero el archivo bat.
     */
    public static File createBatch(String mysql, String db, String host, int puerto, String user, String password, File respaldo) {
        try {
            if(host.equals("localhost")) {
                host = "127.0.0.1";
            }
            File bat = Tools.getTemporaryFile(null, "temp-" + db + ".bat");
            System.out.println("Bat: " + bat.getAbsolutePath());
            try (BufferedWriter file = new BufferedWriter(new FileWriter(bat))) {
                String comando = "\"" + mysql + "\" " + db + " -h " + host + " -P " + puerto + " --user=" + user + " --password=" + password + " < " + "\"" + respaldo.getAbsolutePath() + "\"";
                // el password no se muestra en la salida
                System.out.println("\"" + mysql + "\" " + db + " -h " + host + " -P " + puerto + " --user=" + user + " --password=**** < " + "\"" + respaldo.getAbsolutePath() + "\"");
                file.write(comando);
            }
            return bat;
        } catch (IOException ex) {
            Logger.getLogger(BatchMaker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Crea un archivo bat para ser ejecutado y restaurar una base de datos
     *
     * @param mysql direccion del ejecutable de mysql
     * @param db nombre de la base de datos
     * @param host host de la conexion
     * @param puerto puerto para la conexion
     * @param user usuario para la conexion
     * @param respaldo la ruta del respaldo a restaurar.
     * @return la ruta donde se genero el archivo bat.
     */
    public static File createBatch(String mysql, String db, String host, int puerto, String user, File respaldo) {
        try {
            // Same localhost rewrite as the overload with a password.
            if(host.equals("localhost")) {
                host = "127.0.0.1";
            }
            File bat = Tools.getTemporaryFile(null, "temp-" + db + ".bat");
            System.out.println("Bat: " + bat.getAbsolutePath());
            try (BufferedWriter file = new BufferedWriter(new FileWriter(bat))) {
                String comando = "\"" + mysql + "\" " + db + " -h " + host + " -P " + puerto + " --user=" + user + " < " + "\"" + respaldo.getAbsolutePath() + "\"";
                file.write(comando);
            }
            return bat;
        } catch (IOException ex) {
            Logger.getLogger(BatchMaker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Crea un archivo bat para ser ejecutado y restaurar una base de datos
     *
     * @param mysql direccion del ejecutable de mysql
     * @param db nombre de la base de datos
     * @param user usuario para la conexion
     * @param respaldo la ruta del respaldo a restaurar.
     * @return la ruta donde se genero el archivo bat.
     */
    public static File createBatch(String mysql, String db, String user, File respaldo) {
        try {
            File bat = Tools.getTemporaryFile(null, "temp-" + db + ".bat");
            System.out.println("Bat: " + bat.getAbsolutePath());
            try (BufferedWriter file = new BufferedWriter(new FileWriter(bat))) {
                String comando = "\"" + mysql + "\" " + db + " -u " + user + " < " + "\"" + respaldo.getAbsolutePath() + "\"";
                file.write(comando);
            }
            return bat;
        } catch (IOException ex) {
            Logger.getLogger(BatchMaker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
