/*
 * Runs RespaldoJob directly, without Quartz, against a configuration that saves locally and to
 * Dropbox. It captures the job's console output to check whether the upload was reported. The
 * Dropbox copy goes to a folder named by the dropbox.dir property.
 */
package jalralio.serespaldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.jasypt.util.text.BasicTextEncryptor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jalralio.serespaldo.saverlite.Pruebas;

public class RespaldoJobTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * Writes respaldo.xml for a fresh local folder and builds a PRespaldo, which loads that file
     * into the static configuration RespaldoJob reads. Then it runs the job and returns everything
     * it printed.
     */
    private String ejecutar(String token) throws Exception {
        Respaldo respaldo = new Respaldo();
        respaldo.setDirectorio(carpeta.newFolder("local").getAbsolutePath());
        respaldo.setArchivo("_prueba");
        respaldo.setSaveLocal(true);
        respaldo.setSaveDropbox(true);
        respaldo.setTokenDropbox(token);
        Pruebas.guardarRespaldo(respaldo);
        // The test below expects the uploaded copy in this folder. It is set before the job runs.
        System.setProperty("dropbox.dir", new File(carpeta.getRoot(), "dropbox").getAbsolutePath());
        new PRespaldo();
        PrintStream salida = System.out;
        ByteArrayOutputStream texto = new ByteArrayOutputStream();
        // System.out is swapped only around the job and restored in finally, so a failing job does
        // not leave later tests printing into the buffer.
        System.setOut(new PrintStream(texto, true));
        try {
            new RespaldoJob().execute(null);
        } finally {
            System.setOut(salida);
        }
        return texto.toString();
    }

    @Test
    public void executeGuardaEnLaCarpetaYEnDropbox() throws Exception {
        BasicTextEncryptor cifrador = new BasicTextEncryptor();
        cifrador.setPassword("serespaldo");
        // The token is encrypted with jasypt under the same password as PRespaldo's CLAVE_TOKEN,
        // so decryptToken can recover it.
        String salida = ejecutar(cifrador.encrypt("token"));
        assertTrue(salida, salida.contains("Archivo Subiendo Correctamente..."));
        String[] local = new File(carpeta.getRoot(), "local").list();
        assertEquals(1, local.length);
        // The name starts with the database and company, then the configured suffix "_prueba" and
        // a dash, and ends in ".sr".
        assertTrue(local[0], local[0].startsWith("sicar_Abarrotes_prueba-") && local[0].endsWith(".sr"));
        assertEquals(local[0], new File(carpeta.getRoot(), "dropbox").list()[0]);
        // No copy with the same name may be left in the system temporary folder.
        assertTrue(!new File(System.getProperty("java.io.tmpdir"), local[0]).exists());
    }

    @Test
    public void executeSinTokenNoSube() throws Exception {
        // An empty token is returned unchanged by decryptToken. The local copy must still be
        // written, and the Dropbox folder must never be created.
        String salida = ejecutar("");
        assertTrue(salida, salida.contains("No se pudo subir archivo"));
        assertEquals(1, new File(carpeta.getRoot(), "local").list().length);
        assertTrue(!new File(carpeta.getRoot(), "dropbox").exists());
    }
}
