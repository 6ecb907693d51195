package jalralio.serespaldo.saverlite;

/**
 * Salida de mysqldump, clasificada por Stuff.ejecutarRespaldo segun el texto de su error.
 * DESCONOCIDO es cualquier otra falla, y save la reintenta sin cambiar el comando.
 */
public enum ErroresMySQLDUMP {
    OK, SHOW_FUNCTION, SELECT_GTID_MODE, UNKNOWN_VARIABLE, PACKET_SIZE, INSUFFICIENT_PRIVILEGES, DESCONOCIDO
}
