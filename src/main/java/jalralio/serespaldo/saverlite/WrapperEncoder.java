package jalralio.serespaldo.saverlite;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Escribe el Wrapper como XML, el archivo de verificacion que acompaña al respaldo.
 */
public class WrapperEncoder {

    public static File encode(Wrapper wrapper, File archivo) throws IOException {
        try (XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(archivo)))) {
            encoder.writeObject(wrapper);
        }
        return archivo;
    }
}
