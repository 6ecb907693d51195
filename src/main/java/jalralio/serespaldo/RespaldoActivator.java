/*
 * OSGi bundle activator: start hands its context and PRespaldo.class to
 * LazyElement.registerServiceAndInit, and stop does nothing.
 */
package jalralio.serespaldo;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

import jalralio.selemento.LazyElement;

public class RespaldoActivator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		// registra el servicio
		LazyElement.registerServiceAndInit(context, PRespaldo.class);
	}

	public void stop(BundleContext context) throws Exception {

	}

}
