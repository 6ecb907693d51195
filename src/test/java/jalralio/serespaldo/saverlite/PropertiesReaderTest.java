/*
 * Checks that PropertiesReader.getConexion reads the user, password, host, port and database from
 * a persistence properties file. Both the host:port and the address=(...) URL forms must parse. It
 * also returns null for a missing file or a port that is not a number.
 */
package jalralio.serespaldo.saverlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesReaderTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    private PropertiesReader.Conexion leer(String url) throws Exception {
        File archivo = carpeta.newFile();
        // The user value is written with spaces around it, and the test expects it trimmed.
        FileUtils.writeStringToFile(archivo, "javax.persistence.jdbc.user= sicar \njavax.persistence.jdbc.password=clave\njavax.persistence.jdbc.url=" + url + "\n", StandardCharsets.UTF_8);
        return PropertiesReader.getConexion(archivo);
    }

    @Test
    public void getConexionDeAmbasFormasDeUrl() throws Exception {
        // Plain form: host, then port after the colon, then the database after the slash.
        PropertiesReader.Conexion conexion = leer("jdbc:mysql://192.168.0.10:3307/tienda");
        assertEquals("192.168.0.10", conexion.getHost());
        assertEquals(3307, conexion.getPuerto());
        assertEquals("tienda", conexion.getDb());
        assertEquals("sicar", conexion.getUsuario());
        assertEquals("clave", conexion.getPassword());
        // The address form carries host and port in parenthesised pairs, and the database still
        // follows the slash.
        conexion = leer("jdbc:mysql://address=(protocol=tcp)(host=servidor)(port=3308)/tienda");
        assertEquals("servidor", conexion.getHost());
        assertEquals(3308, conexion.getPuerto());
        assertEquals("tienda", conexion.getDb());
    }

    @Test
    public void getConexionNullSinArchivoOConPuertoInvalido() throws Exception {
        assertNull(PropertiesReader.getConexion(new File(carpeta.getRoot(), "no.properties")));
        // "abc" is not a number, so the port cannot be parsed and no connection is returned.
        assertNull(leer("jdbc:mysql://servidor:abc/tienda"));
    }
}
