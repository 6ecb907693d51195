/*
 * Builds an HTML page from a Wrapper and writes it to the given file as UTF-8. The page has one
 * table row per database table with its record count, followed by the number of tables.
 */
package jalralio.serespaldo.saverlite;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Reporte HTML del respaldo: las tablas de la base de datos y sus registros.
 */
public class ReportBuilder {

    public static void crearReporte(Wrapper wrapper, File html) throws IOException {
        StringBuilder reporte = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>Reporte de respaldo</title></head><body>\n");
        reporte.append("<h1>Reporte de respaldo</h1>\n<table border=\"1\">\n<tr><th>Tabla</th><th>Registros</th></tr>\n");
        // Rows follow the map's iteration order. A new Wrapper holds a TreeMap, so its tables come
        // out sorted by name. A count of -1 is what Stuff.getNumeroDeDatos stores for a table it
        // could not count.
        for (Map.Entry<String, Integer> tabla : wrapper.getMap().entrySet()) {
            reporte.append("<tr><td>").append(tabla.getKey()).append("</td><td>").append(tabla.getValue()).append("</td></tr>\n");
        }
        reporte.append("</table>\n<p>Tablas: ").append(wrapper.getMap().size()).append("</p>\n</body></html>\n");
        // The page is written in a single call, and it replaces whatever the file held before.
        FileUtils.writeStringToFile(html, reporte.toString(), StandardCharsets.UTF_8);
    }
}
