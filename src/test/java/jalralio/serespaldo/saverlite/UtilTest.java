/*
 * Tests Util and JalralioXSaver helpers against the test database and the mysqldump and mysql
 * clients. It covers how the dump command line is built per system and flags, reading the server
 * version, finding mysqldump, classifying dump errors, listing databases for a combo box, password
 * checks, jasypt decryption and the .sr file chooser.
 */
package jalralio.serespaldo.saverlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.util.text.BasicTextEncryptor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void getDummpCommandSegunSistemaYConexion() throws Exception {
        JalralioXSaver saver = Pruebas.saver();
        File destino = new File("/tmp/r.sql");
        // On Linux the path is unquoted and the options come in a fixed order. The double space
        // before -h is part of the expected output.
        String linux = "mysqldump --opt --verbose --hex-blob --routines --max_allowed_packet=512M  -h 127.0.0.1 -P 3306 -u sicar --password=sicar123 --databases sicar -r /tmp/r.sql";
        saver.os = Util.SO.LINUX;
        assertEquals(linux, saver.getDummpCommand("mysqldump", "sicar", destino));
        saver.os = Util.SO.WINDOWS;
        // On Windows the output path is wrapped in quotes.
        assertTrue(saver.getDummpCommand("mysqldump", "sicar", destino).endsWith(" -r \"" + destino.getAbsolutePath() + "\""));
        saver.os = Util.SO.MAC;
        saver.conexionEnRed = true;
        // A network connection on Mac adds --set-gtid-purged=OFF right after --routines.
        assertTrue(saver.getDummpCommand("mysqldump", "sicar", destino).contains("--routines --set-gtid-purged=OFF --max_allowed_packet"));
        saver.routines = false;
        saver.maxPacket = false;
        saver.excludedTables.add("articulo");
        // With routines and maxPacket off, those options drop out and -r moves before --databases.
        // Each excluded table adds --ignore-table=database.table followed by a space.
        assertEquals("mysqldump --opt --verbose --hex-blob  --set-gtid-purged=OFF -h 127.0.0.1 -P 3306 -u sicar --password=sicar123 -r /tmp/r.sql --databases sicar --ignore-table=sicar.articulo ",
                saver.getDummpCommand("mysqldump", "sicar", destino));
        saver.os = Util.SO.LINUX;
        File dump = carpeta.newFile("sin-articulo.sql");
        // The command is run for real with the Linux format. The dump must keep empresa and leave
        // out the excluded articulo table.
        assertEquals(ErroresMySQLDUMP.OK, saver.ejecutarRespaldo(saver.getDummpCommand("mysqldump", "sicar", dump)));
        String sql = FileUtils.readFileToString(dump, StandardCharsets.UTF_8);
        assertTrue(sql.contains("CREATE TABLE `empresa`"));
        assertFalse(sql.contains("CREATE TABLE `articulo`"));
    }

    @Test
    public void validarServidorMySQLLeeLaVersion() throws Exception {
        JalralioXSaver saver = Pruebas.saver();
        PrintStream salida = System.out;
        ByteArrayOutputStream texto = new ByteArrayOutputStream();
        System.setOut(new PrintStream(texto, true));
        try {
            // MariaDB no es MySQL
            assertFalse(saver.validarServidorMySQL());
        } finally {
            System.setOut(salida);
        }
        // The version is read separately with the mysql client, and the printed line must match it
        // exactly, including the trailing newline.
        Process version = new ProcessBuilder("mysql", "-h", "127.0.0.1", "-usicar", "-psicar123", "-N", "-e", "SELECT @@version").start();
        assertTrue(texto.toString(), texto.toString().contains("Servidor version: " + new String(version.getInputStream().readAllBytes()).trim() + "\n"));
    }

    @Test
    public void getMySQLDumpEnLinux() throws Exception {
        JalralioXSaver saver = Pruebas.saver();
        saver.os = Util.SO.LINUX;
        // With no tools/mysqldump present, the bare command name is returned so it is found on the
        // PATH.
        assertEquals("mysqldump", saver.getMySQLDump(null));
        File herramienta = new File("tools/mysqldump");
        FileUtils.writeStringToFile(herramienta, "", StandardCharsets.UTF_8);
        try {
            // Once tools/mysqldump exists, its absolute path is returned and the file is made
            // executable.
            assertEquals(herramienta.getAbsolutePath(), saver.getMySQLDump(null));
            assertTrue(herramienta.canExecute());
        } finally {
            // The tools folder is removed even if an assertion fails, so other tests still see the
            // bare command.
            FileUtils.deleteDirectory(herramienta.getParentFile());
        }
    }

    /**
     * Each sample message is written by a small script that prints to stderr and exits with code
     * 2, which ejecutarRespaldo then classifies. Order matters in the classification. The GTID
     * message contains both "gtid_mode" and "unknown system variable", and the gtid check runs
     * first, so it becomes SELECT_GTID_MODE.
     */
    @Test
    public void ejecutarRespaldoClasificaLosErrores() throws Exception {
        Stuff stuff = new Stuff();
        Map<String, ErroresMySQLDUMP> errores = new LinkedHashMap<>();
        errores.put("mysqldump: Couldn't execute 'SHOW FUNCTION STATUS WHERE Db = ''sicar''': denied", ErroresMySQLDUMP.SHOW_FUNCTION);
        errores.put("mysqldump: Couldn't execute 'SELECT @@GLOBAL.GTID_MODE': Unknown system variable 'GTID_MODE' (1193)", ErroresMySQLDUMP.SELECT_GTID_MODE);
        errores.put("mysqldump: Error 2020: Got packet bigger than 'max_allowed_packet' bytes", ErroresMySQLDUMP.PACKET_SIZE);
        errores.put("mysqldump: sicar has insufficient privileges to SHOW CREATE FUNCTION", ErroresMySQLDUMP.INSUFFICIENT_PRIVILEGES);
        // "Unknown database" matches none of the lowercased keywords, so it falls through to
        // DESCONOCIDO.
        errores.put("mysqldump: Got error: 1049: Unknown database", ErroresMySQLDUMP.DESCONOCIDO);
        int i = 0;
        for (Map.Entry<String, ErroresMySQLDUMP> error : errores.entrySet()) {
            File script = carpeta.newFile("error" + i++ + ".sh");
            FileUtils.writeStringToFile(script, "#!/bin/sh\necho \"" + error.getKey() + "\" >&2\nexit 2\n", StandardCharsets.UTF_8);
            script.setExecutable(true);
            assertEquals(error.getKey(), error.getValue(), stuff.ejecutarRespaldo(script.getAbsolutePath()));
        }
        // The real mysqldump is run with --set-gtid-purged=OFF, which the test server rejects as
        // an unknown variable.
        assertEquals(ErroresMySQLDUMP.UNKNOWN_VARIABLE, stuff.ejecutarRespaldo("mysqldump --set-gtid-purged=OFF sicar"));
        try {
            // A missing program fails at launch with an IOException, before any output can be
            // classified.
            stuff.ejecutarRespaldo("/no/existe/mysqldump");
            throw new AssertionError("sin IOException");
        } catch (IOException e) {
            assertTrue(e.getMessage().startsWith("Cannot run program"));
        }
    }

    @Test
    public void actualizarComboConLasBasesDeDatos() throws Exception {
        JalralioXSaver saver = Pruebas.saver();
        JComboBox<String> combo = new JComboBox<>();
        // The combo box is filled with the server's databases, and information_schema must not
        // appear among them.
        assertTrue(saver.actualizarCombo(combo));
        List<String> bases = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            bases.add(combo.getItemAt(i));
        }
        assertTrue(bases.contains("sicar"));
        assertFalse(bases.contains("information_schema"));
        // A null combo box yields false instead of throwing.
        assertFalse(saver.actualizarCombo(null));
    }

    @Test
    public void verificarPasswordRechazaCredencialesInvalidas() {
        Util util = new Util();
        // A null array, one with a single element, an empty password, a wrong password and an
        // unknown user are all rejected. The user stays "anonymous" afterwards.
        assertFalse(util.verificarPassword(null));
        assertFalse(util.verificarPassword(new String[]{"jalralio"}));
        assertFalse(util.verificarPassword(new String[]{"jalralio", ""}));
        assertFalse(util.verificarPassword(new String[]{"jalralio", "PASSWORD_PLACEHOLDER"}));
        assertFalse(util.verificarPassword(new String[]{"zule", "xxxxx"}));
        assertEquals("anonymous", util.user);
    }

    @Test
    public void decryptDescifraLoQueCifraJasypt() {
        BasicTextEncryptor cifrador = new BasicTextEncryptor();
        cifrador.setPassword("clave");
        String cifrado = cifrador.encrypt("token de prueba");
        // Text encrypted by jasypt with the same password must come back unchanged.
        assertEquals("token de prueba", Util.decrypt(cifrado, "clave"));
        try {
            // with a random salt the padding can come out valid by chance: then it is garbage
            assertNotEquals("token de prueba", Util.decrypt(cifrado, "otra"));
        } catch (EncryptionOperationNotPossibleException e) {
            // la clave equivocada no descifra
        }
    }

    @Test
    public void seleccionarRespaldoFiltraArchivosSr() throws Exception {
        // The chooser dialog needs a display, so the test is skipped on headless systems.
        assumeFalse(GraphicsEnvironment.isHeadless());
        File sr = carpeta.newFile("respaldo.sr");
        // Until the chooser dialog appears, the test polls the open windows every 100 ms. It takes
        // the JFileChooser from the dialog's content pane, checks that its filter accepts .sr and
        // rejects .sql, and approves the .sr file.
        Thread elegir = new Thread(() -> {
            while (true) {
                for (Window ventana : Window.getWindows()) {
                    if (ventana instanceof JDialog && ventana.isShowing()) {
                        JFileChooser chooser = (JFileChooser) ((JDialog) ventana).getContentPane().getComponent(0);
                        assertTrue(chooser.getFileFilter().accept(sr));
                        assertFalse(chooser.getFileFilter().accept(new File(carpeta.getRoot(), "r.sql")));
                        // The selection and approval are run on the event dispatch thread, because
                        // the chooser is a Swing component.
                        SwingUtilities.invokeLater(() -> {
                            chooser.setSelectedFile(sr);
                            chooser.approveSelection();
                        });
                        return;
                    }
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        elegir.start();
        // seleccionarRespaldo blocks until the dialog closes, then returns the file that was
        // approved.
        assertEquals(sr, Util.seleccionarRespaldo((Window) null));
    }
}
