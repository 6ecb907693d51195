package jalralio.smodulos;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import jalralio.selemento.Propiedades;

/**
 * Stand-in for the maker's smodulos bundle: its history controller, here only the source of the
 * EntityManager of the database that sicardb.properties names (persistence unit "sicardb").
 */
public class HistorialAuxiliar {

    public static final HistorialController historialController = new HistorialController();

    public static class HistorialController {

        private EntityManagerFactory emf;

        public synchronized EntityManager getEntityManager() {
            if (emf == null) {
                emf = Persistence.createEntityManagerFactory("sicardb", Propiedades.getLocalProperties(com.mysql.cj.jdbc.Driver.class.getName()));
            }
            return emf.createEntityManager();
        }
    }
}
