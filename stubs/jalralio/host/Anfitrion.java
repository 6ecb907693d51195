package jalralio.host;

import java.util.HashMap;

import org.apache.felix.framework.Felix;

import jalralio.serespaldo.PRespaldo;
import jalralio.serespaldo.RespaldoActivator;

/**
 * Stand-in for the host program that loads the bundle: starts Apache Felix's framework, starts
 * RespaldoActivator in it and runs until the framework stops.
 */
public class Anfitrion {

    public static void main(String[] args) throws Exception {
        Felix framework = new Felix(new HashMap<String, Object>());
        framework.start();
        new RespaldoActivator().start(framework.getBundleContext());
        System.out.println("Servicio registrado: " + framework.getBundleContext().getServiceReference(PRespaldo.class));
        framework.waitForStop(0);
    }
}
