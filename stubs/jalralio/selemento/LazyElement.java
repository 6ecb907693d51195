package jalralio.selemento;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the maker's selemento bundle: creates the service's class and registers that
 * instance in the context under the class's name.
 */
public class LazyElement {

    public static <T> T registerServiceAndInit(BundleContext context, Class<T> clase) throws Exception {
        T instancia = clase.getDeclaredConstructor().newInstance();
        context.registerService(clase, instancia, null);
        return instancia;
    }
}
