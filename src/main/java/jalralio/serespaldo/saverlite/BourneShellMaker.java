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
                // Nothing is quoted, so paths, user and password must hold no spaces or shell
                // metacharacters. The script has no interpreter line.
                buffer.write(mysql + " " + db + " -h " + host + " -P " + puerto + " --user=" + user + " --password=" + password + " < " + origen.getAbsolutePath());
            }
            // Set after the writer closes, so the file already holds its content.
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
                buffer.write(mysql + " " + db + " -h " + host + " -P " + puerto + " --user=" + user + " < " + origen.getAbsolutePath());
            }
            sh.setExecutable(true);
            return sh;
        } catch (IOException ex) {
            Logger.getLogger(BourneShellMaker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
