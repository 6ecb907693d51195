/*
 * Serves a fixed body from a local HTTP server and checks both downloadFile overloads. It confirms
 * the content arrives intact, the progress bar ends with a maximum of 100, and no label text
 * reports more than 100 percent. It also checks that a URL with no protocol yields null.
 */
package jalralio.serespaldo.saverlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class FileDownloaderTest {

    @Test
    public void downloadFileDescargaYNullConUrlInvalida() throws Exception {
        // The 19-character phrase is repeated 200 times, giving 3800 bytes, so the transfer is
        // large enough for several progress updates.
        byte[] contenido = "mysqldump de prueba".repeat(200).getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/mysqldump", intercambio -> {
            // The exact body length is sent as the content length before the body is written.
            intercambio.sendResponseHeaders(200, contenido.length);
            intercambio.getResponseBody().write(contenido);
            intercambio.close();
        });
        servidor.start();
        try {
            JProgressBar barra = new JProgressBar();
            File descarga = FileDownloader.downloadFile("http://127.0.0.1:" + servidor.getAddress().getPort() + "/mysqldump", "descarga-prueba", barra, null);
            assertEquals("mysqldump de prueba".repeat(200), FileUtils.readFileToString(descarga, StandardCharsets.UTF_8));
            assertEquals(100, barra.getMaximum());
            descarga.delete();
            JLabel etiqueta = new JLabel();
            List<String> textos = new ArrayList<>();
            etiqueta.addPropertyChangeListener("text", e -> textos.add((String) e.getNewValue()));
            File destino = File.createTempFile("descarga", null);
            // This overload writes to the given destination and must return that same File.
            assertEquals(destino, FileDownloader.downloadFile("http://127.0.0.1:" + servidor.getAddress().getPort() + "/mysqldump", new JProgressBar(), null, etiqueta, null, destino));
            destino.delete();
            // Only the progress texts ending in "% descargado" are kept. The rest are dropped
            // before checking that none goes above 100.
            textos.removeIf(texto -> !texto.endsWith("% descargado"));
            assertFalse(textos.isEmpty());
            assertTrue(textos.toString(), textos.stream().allMatch(texto -> Integer.parseInt(texto.substring(0, texto.indexOf('%'))) <= 100));
            // A string with no protocol is not a valid URL, so the download yields null instead of
            // throwing.
            assertNull(FileDownloader.downloadFile("sin protocolo", "descarga-prueba", null, null));
        } finally {
            servidor.stop(0);
        }
    }
}
