/*
 * Checks JalralioXSaver.save against the test database. A successful save leaves one .sr zip
 * holding the dump, the XML table list and the HTML report. Bad arguments, a vanished destination
 * and an unknown database each give their own Result.
 */
package jalralio.serespaldo.saverlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.zip.ZipUtil;

public class JalralioXSaverTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * Each entry is named after the database and company plus today's date, as formatted by
     * Stuff.getFecha. The SQL entry must hold actual row data from the articulo table.
     */
    private static void revisarArchivo(File sr) {
        assertTrue(sr.getName().endsWith(".sr"));
        String[] extensiones = {".sql", ".xml", ".html"};
        for (String extension : extensiones) {
            assertTrue(extension, ZipUtil.containsAnyEntry(sr, new String[]{"sicar_Abarrotes-" + new Stuff().getFecha() + extension}));
        }
        String sql = new String(ZipUtil.unpackEntry(sr, "sicar_Abarrotes-" + new Stuff().getFecha() + ".sql"));
        assertTrue(sql.contains("Frijol 1kg"));
    }

    @Test
    public void saveSinInterfazDejaElArchivoSr() throws Exception {
        // The single-argument save returns the .sr file itself, which the test deletes afterwards.
        File sr = Pruebas.saver().save("sicar");
        assertNotNull(sr);
        revisarArchivo(sr);
        String xml = new String(ZipUtil.unpackEntry(sr, "sicar_Abarrotes-" + new Stuff().getFecha() + ".xml"));
        // The XML entry is the encoded Wrapper, so the articulo table must be listed in it.
        assertTrue(xml.contains("articulo"));
        sr.delete();
    }

    @Test
    public void saveEnDestinoRespondeOk() throws Exception {
        // Saving to a folder returns OK and must leave exactly one file there.
        assertEquals(Enumerator.Result.OK, Pruebas.saver().save("sicar", carpeta.getRoot(), null, null));
        File[] archivos = carpeta.getRoot().listFiles();
        assertEquals(1, archivos.length);
        revisarArchivo(archivos[0]);
    }

    @Test
    public void saveEnDestinoQueDesapareceRespondeError() throws Exception {
        File destino = carpeta.newFolder("usb");
        // The folder is deleted five seconds in. The save has already checked it by then, so the
        // later write fails and ERROR is expected.
        Thread quitar = new Thread(() -> {
            try {
                // durante la pausa de 19 segundos, despues de revisar el destino
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
            // The folder is still empty at this point, so delete can remove it.
            destino.delete();
        });
        quitar.start();
        assertEquals(Enumerator.Result.ERROR, Pruebas.saver().save("sicar", destino, null, null));
    }

    @Test
    public void saveEnDestinoRechaza() throws Exception {
        JalralioXSaver saver = Pruebas.saver();
        // A missing folder, a null database name and an empty database name are all turned away as
        // NULL.
        assertEquals(Enumerator.Result.NULL, saver.save("sicar", new File(carpeta.getRoot(), "no"), null, null));
        assertEquals(Enumerator.Result.NULL, saver.save(null, carpeta.getRoot(), null, null));
        assertEquals(Enumerator.Result.NULL, saver.save("", carpeta.getRoot(), null, null));
        File archivo = carpeta.newFile("archivo.txt");
        // A regular file as the destination gives FAIL. A database that does not exist gives
        // IOFAIL.
        assertEquals(Enumerator.Result.FAIL, saver.save("sicar", archivo, null, null));
        assertEquals(Enumerator.Result.IOFAIL, saver.save("sicar_no_existe", carpeta.getRoot(), null, null));
        // Only archivo.txt may remain, so none of the rejected saves leaves a file behind.
        assertEquals(1, Files.list(carpeta.getRoot().toPath()).count());
    }
}
