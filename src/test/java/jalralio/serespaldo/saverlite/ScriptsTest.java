/*
 * Checks the restore scripts. BatchMaker must produce the exact Windows command line for both
 * overloads. A BourneShellMaker script must really restore a dump into a new database through the
 * mysql client.
 */
package jalralio.serespaldo.saverlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptsTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void createBatchCambiaLocalhost() throws Exception {
        File respaldo = new File("C:/r/d.sql");
        // The host "localhost" is written as 127.0.0.1. The executable and the dump path are both
        // quoted.
        File bat = BatchMaker.createBatch("C:/m/mysql.exe", "sicar", "localhost", 3306, "root", "clave", respaldo);
        assertEquals("\"C:/m/mysql.exe\" sicar -h 127.0.0.1 -P 3306 --user=root --password=clave < \"" + respaldo.getAbsolutePath() + "\"",
                FileUtils.readFileToString(bat, StandardCharsets.UTF_8));
        // The short overload passes only the user with -u, with no host, port or password.
        bat = BatchMaker.createBatch("mysql", "sicar", "root", respaldo);
        assertEquals("\"mysql\" sicar -u root < \"" + respaldo.getAbsolutePath() + "\"", FileUtils.readFileToString(bat, StandardCharsets.UTF_8));
    }

    @Test
    public void createShellRestauraElRespaldo() throws Exception {
        // a space in the path must reach mysql as one argument
        File dump = carpeta.newFile("mi articulo.sql");
        // Only the articulo table is dumped, into a file whose name contains a space.
        Process p = new ProcessBuilder("mysqldump", "-h", "127.0.0.1", "-usicar", "-psicar123", "sicar", "articulo").redirectOutput(dump).start();
        assertEquals(0, p.waitFor());
        // The target database is dropped and created again, so each run starts empty.
        assertEquals(0, new ProcessBuilder("mysql", "-h", "127.0.0.1", "-usicar", "-psicar123", "-e", "DROP DATABASE IF EXISTS sicar_restaurada; CREATE DATABASE sicar_restaurada").start().waitFor());
        File sh = BourneShellMaker.createShell("mysql", "sicar_restaurada", "127.0.0.1", 3306, "sicar", "sicar123", dump);
        // The generated script must already be executable when it is returned.
        assertTrue(sh.canExecute());
        assertEquals(0, new ProcessBuilder("sh", sh.getAbsolutePath()).start().waitFor());
        Process consulta = new ProcessBuilder("mysql", "-h", "127.0.0.1", "-usicar", "-psicar123", "-N", "-e", "SELECT COUNT(*) FROM sicar_restaurada.articulo").start();
        // The articulo table in the test database holds three rows, so three restored rows prove
        // the whole dump was applied.
        assertEquals("3", new String(consulta.getInputStream().readAllBytes()).trim());
    }
}
