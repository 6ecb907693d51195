package jalralio.serespaldo.saverlite;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

import jalralio.smodulos.HistorialAuxiliar;

/**
 * The tests run in target/pruebas: each takes the project's sicardb.properties there, and the
 * saver is joined to the database as RespaldoJob joins it.
 */
public class Pruebas {

    public static void preparar() throws IOException {
        File propiedades = new File("sicardb.properties");
        if (!propiedades.exists()) {
            FileUtils.copyFile(new File("../../sicardb.properties"), propiedades);
        }
    }

    public static JalralioXSaver saver() throws IOException {
        preparar();
        JalralioXSaver saver = new JalralioXSaver();
        saver.setEntityManagerFactory(HistorialAuxiliar.historialController.getEntityManager().getEntityManagerFactory());
        saver.iniciar(PropertiesReader.getConexion(new File("sicardb.properties")));
        return saver;
    }

    /**
     * Writes the settings bean as respaldo.xml in the working folder, where PRespaldo reads it.
     */
    public static void guardarRespaldo(Object respaldo) throws IOException {
        preparar();
        try (XMLEncoder encoder = new XMLEncoder(new FileOutputStream("respaldo.xml"))) {
            encoder.writeObject(respaldo);
        }
    }
}
