package jalralio.serespaldo.saverlite;

import java.io.File;

/**
 * Ubica los archivos de trabajo del respaldo, las descargas y los scripts.
 */
public class Tools {

    /**
     * Un archivo con ese nombre dentro de carpeta, o en la carpeta temporal del sistema si carpeta
     * es null. No lo crea.
     */
    public static File getTemporaryFile(File carpeta, String nombre) {
        if (carpeta == null) {
            carpeta = new File(System.getProperty("java.io.tmpdir"));
        }
        return new File(carpeta, nombre);
    }
}
