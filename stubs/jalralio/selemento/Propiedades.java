package jalralio.selemento;

import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the maker's selemento bundle: the connection settings of sicardb.properties, in
 * the working folder, as the javax.persistence.jdbc.* map of a persistence unit.
 */
public class Propiedades {

    public static Map<String, String> getLocalProperties(String driver) {
        Properties archivo = new Properties();
        try (FileReader lector = new FileReader("sicardb.properties")) {
            archivo.load(lector);
        } catch (IOException ex) {
            Logger.getLogger(Propiedades.class.getName()).log(Level.SEVERE, null, ex);
        }
        Map<String, String> propiedades = new HashMap<>();
        for (String nombre : archivo.stringPropertyNames()) {
            if (nombre.startsWith("javax.persistence.jdbc.")) {
                propiedades.put(nombre, archivo.getProperty(nombre).trim());
            }
        }
        propiedades.put("javax.persistence.jdbc.driver", driver);
        return propiedades;
    }
}
