/*
 * Starts an embedded Felix framework and runs RespaldoActivator against it. It then checks that a
 * PRespaldo service can be looked up and fetched from the bundle context.
 */
package jalralio.serespaldo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.apache.felix.framework.Felix;
import org.junit.Test;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

import jalralio.serespaldo.saverlite.Pruebas;

public class RespaldoActivatorTest {

    @Test
    public void startRegistraPRespaldo() throws Exception {
        // A default Respaldo is written first, because registering the service constructs a
        // PRespaldo, which reads respaldo.xml.
        Pruebas.guardarRespaldo(new Respaldo());
        HashMap<String, Object> configuracion = new HashMap<>();
        // The bundle cache is cleaned on first init, so no bundles left from an earlier run are
        // loaded.
        configuracion.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        Felix framework = new Felix(configuracion);
        framework.start();
        try {
            new RespaldoActivator().start(framework.getBundleContext());
            ServiceReference<PRespaldo> referencia = framework.getBundleContext().getServiceReference(PRespaldo.class);
            assertNotNull(referencia);
            assertTrue(framework.getBundleContext().getService(referencia) instanceof PRespaldo);
        } finally {
            // Stopping and then waiting with no timeout lets the framework finish shutting down
            // before the next test.
            framework.stop();
            framework.waitForStop(0);
        }
    }
}
