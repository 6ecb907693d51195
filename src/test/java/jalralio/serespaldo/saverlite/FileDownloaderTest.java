package jalralio.serespaldo.saverlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.JProgressBar;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class FileDownloaderTest {

    @Test
    public void downloadFileDescargaYNullConUrlInvalida() throws Exception {
        byte[] contenido = "mysqldump de prueba".repeat(200).getBytes(StandardCharsets.UTF_8);
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/mysqldump", intercambio -> {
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
            assertNull(FileDownloader.downloadFile("sin protocolo", "descarga-prueba", null, null));
        } finally {
            servidor.stop(0);
        }
    }
}
