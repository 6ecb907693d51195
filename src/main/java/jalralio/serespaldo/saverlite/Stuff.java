package jalralio.serespaldo.saverlite;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.apache.commons.io.IOUtils;

/**
 * Datos de la base de datos y de la fecha que forman el respaldo, y la ejecucion de mysqldump.
 * Las consultas pasan por Util.getEntityManager.
 */
public class Stuff extends Util {

    /**
     * max_allowed_packet que se asigna al servidor, el mismo 512M del comando de respaldo.
     */
    private static final int MAX_PACKET_SIZE = 512 * 1024 * 1024;

    /**
     * Las tablas de la base de datos que getWrapper mapea y getNumeroDeTablas cuenta.
     */
    private static final String TABLAS = " FROM information_schema.tables WHERE TABLE_SCHEMA = ?1 AND TABLE_TYPE = 'BASE TABLE'";

    /**
     * Nombre de la empresa, sin diagonales ni dos puntos porque va en el nombre del archivo. Una
     * base de datos sin la tabla empresa se llama "NA".
     */
    protected String getNombreEmpresa(String db) {
        Object nombre = consultar("SELECT nombre FROM " + identificador(db) + ".empresa LIMIT 1");
        String limpio = nombre == null ? "" : nombre.toString().replaceAll("[/\\\\:]", "").trim();
        return limpio.isEmpty() ? "NA" : limpio;
    }

    protected String getFecha() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    protected String getHora() {
        return new SimpleDateFormat("HH-mm-ss").format(new Date());
    }

    /**
     * Fecha de la version de la base de datos: la ultima vez que se creo o altero una de sus
     * tablas. "NA" si no tiene tablas.
     */
    protected String getJalralioVersionFecha(String db) {
        Object fecha = consultar("SELECT DATE_FORMAT(MAX(CREATE_TIME), '%Y%m%d') FROM information_schema.tables WHERE TABLE_SCHEMA = ?1", db);
        return fecha == null ? "NA" : fecha.toString();
    }

    protected String getIdentificador() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * Registros de la tabla, o -1 si no se pueden contar.
     */
    protected int getNumeroDeDatos(String db, String tabla) {
        Object numero = consultar("SELECT COUNT(*) FROM " + identificador(db) + "." + identificador(tabla));
        return numero == null ? -1 : ((Number) numero).intValue();
    }

    protected int getNumeroDeTablas(String db) {
        Object numero = consultar("SELECT COUNT(*)" + TABLAS, db);
        return numero == null ? -1 : ((Number) numero).intValue();
    }

    protected Wrapper getWrapper(String db) {
        Wrapper wrapper = new Wrapper();
        final EntityManager em = getEntityManager();
        try {
            Query q = em.createNativeQuery("SELECT TABLE_NAME" + TABLAS);
            q.setParameter(1, db);
            List<Object> tablas = q.getResultList();
            for (Object tabla : tablas) {
                wrapper.getMap().put(tabla.toString(), getNumeroDeDatos(db, tabla.toString()));
            }
        } finally {
            em.close();
        }
        return wrapper;
    }

    /**
     * Asigna max_allowed_packet en el servidor; false si el usuario no tiene el privilegio o el
     * servidor lo rechaza.
     */
    protected boolean setMaxPacketSize() {
        final EntityManager em = getEntityManager();
        try {
            em.getTransaction().begin();
            em.createNativeQuery("SET GLOBAL max_allowed_packet = ?1").setParameter(1, MAX_PACKET_SIZE).executeUpdate();
            em.getTransaction().commit();
            return true;
        } catch (PersistenceException e) {
            verbose("MAX_PACKET_SIZE: " + e.getMessage());
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            return false;
        } finally {
            em.close();
        }
    }

    /**
     * Ejecuta el comando de getDummpCommand y lee sus dos salidas hasta el final. Un programa que
     * no existe lanza la IOException "Cannot run program".
     */
    protected ErroresMySQLDUMP ejecutarRespaldo(String cmd) throws IOException, InterruptedException {
        final Process p = Runtime.getRuntime().exec(cmd);
        Thread salida = new Thread(() -> imprimirStream(p.getInputStream()));
        salida.start();
        String errores = IOUtils.toString(p.getErrorStream(), Charset.defaultCharset());
        int codigo = p.waitFor();
        salida.join();
        if (codigo == 0) {
            return ErroresMySQLDUMP.OK;
        }
        verbose(errores);
        return clasificarError(errores.toLowerCase(Locale.ROOT));
    }

    private ErroresMySQLDUMP clasificarError(String errores) {
        if (errores.contains("show function")) {
            return ErroresMySQLDUMP.SHOW_FUNCTION;
        }
        if (errores.contains("gtid_mode")) {
            return ErroresMySQLDUMP.SELECT_GTID_MODE;
        }
        if (errores.contains("unknown variable") || errores.contains("unknown system variable")) {
            return ErroresMySQLDUMP.UNKNOWN_VARIABLE;
        }
        if (errores.contains("max_allowed_packet") || errores.contains("packet bigger")) {
            return ErroresMySQLDUMP.PACKET_SIZE;
        }
        if (errores.contains("privilege")) {
            return ErroresMySQLDUMP.INSUFFICIENT_PRIVILEGES;
        }
        return ErroresMySQLDUMP.DESCONOCIDO;
    }

    /**
     * El primer valor de la consulta, o null si no hay o si falla (una tabla que no existe).
     */
    private Object consultar(String sql, Object... valores) {
        final EntityManager em = getEntityManager();
        try {
            Query q = em.createNativeQuery(sql);
            for (int i = 0; i < valores.length; i++) {
                q.setParameter(i + 1, valores[i]);
            }
            List<Object> resultado = q.getResultList();
            return resultado.isEmpty() ? null : resultado.get(0);
        } catch (PersistenceException e) {
            verbose("Consulta fallida: " + e.getMessage());
            return null;
        } finally {
            em.close();
        }
    }

    private static String identificador(String nombre) {
        return "`" + nombre.replace("`", "``") + "`";
    }
}
