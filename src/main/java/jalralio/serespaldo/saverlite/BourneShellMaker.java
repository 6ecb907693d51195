package jalralio.serespaldo.saverlite;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shell counterpart of BatchMaker. Writes a one-line script that feeds a dump into mysql, or
 * returns null when writing fails.
 */
public class BourneShellMaker {

    /**
     * crea un script de shell para ser ejecutado y restaurar una base de datos
     *
     * @param mysql direccion del ejecutable de mysql
     * @param db nombre de la base de datos
     * @param host host de la conexion
     * @param puerto puerto para la conexion
     * @param user usuario para la conexion
     * @param password password para la conexion
     * @param origen la ruta donde se encuentra la base de datos a restaurar
     * @return la ruta donde se genero el script, o null si fallo.
     */
    public static File createShell(String mysql, String db, String host, int puerto, String user, String password, File origen) {
        try {
            // The host is written as given. localhost is not rewritten as in BatchMaker.
            File sh = Tools.getTemporaryFile(null, "Temp-" + db + ".sh");
            System.out.println("shell: " + sh.getAbsolutePath());
            try (BufferedWriter buffer = new BufferedWriter(new FileWriter(sh))) {
                // Each value is quoted, so the shell takes it whole, spaces and metacharacters
                // included. The script has no interpreter line.
                buffer.write(comillas(mysql) + " " + comillas(db) + " -h " + comillas(host) + " -P " + puerto + " --user=" + comillas(user) + " --password=" + comillas(password) + " < " + comillas(origen.getAbsolutePath()));
            }
            // Set after the writer closes, so the file already holds its content. It holds the
            // password, so only its owner may read it.
            sh.setReadable(false, false);
            sh.setReadable(true, true);
            sh.setExecutable(true);
            return sh;
        } catch (IOException ex) {
            Logger.getLogger(BourneShellMaker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * crea un script de shell para interactuar con MySQL en un sistema Linux
     *
     * @param mysql directorio de mysql
     * @param db nombre de la base de datos
     * @param host host
     * @param puerto puerto de mysql
     * @param user usuario para la conexion
     * @param origen direccion donde se encuentra la base de datos a restaurar
     * @return la ruta donde se genero el script, o null si fallo.
     */
    public static File createShell(String mysql, String db, String host, int puerto, String user, File origen) {
        try {
            File sh = Tools.getTemporaryFile(null, "Temp-" + db + ".sh");
            System.out.println("shell: " + sh.getAbsolutePath());
            try (BufferedWriter buffer = new BufferedWriter(new FileWriter(sh))) {
                buffer.write(comillas(mysql) + " " + comillas(db) + " -h " + comillas(host) + " -P " + puerto + " --user=" + comillas(user) + " < " + comillas(origen.getAbsolutePath()));
            }
            sh.setExecutable(true);
            return sh;
        } catch (IOException ex) {
            Logger.getLogger(BourneShellMaker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * El valor entre comillas simples para el shell; cada comilla simple del valor se escribe como '\''.
     */
    private static String comillas(String valor) {
        return "'" + valor.replace("'", "'\\''") + "'";
    }
}
