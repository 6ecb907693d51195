package jalralio.serespaldo.saverlite;

/**
 * Lista de valores usados en el proyecto
 */
public class Enumerator {

    public static enum Result {NULL, INVALID_BACKUP, ERROR, DB_ERROR, DB404, INCOMPLETE, OK, FAIL, IOFAIL}

    /**
     * UNKNOW is the constant's exact spelling, and references must use it.
     */
    public static enum SistemaOperativo {WINDOWS, LINUX, MAC, UNKNOW}
}
