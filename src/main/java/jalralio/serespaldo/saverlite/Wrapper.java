package jalralio.serespaldo.saverlite;

import java.util.Map;
import java.util.TreeMap;

/**
 * Cada tabla de la base de datos con su numero de registros. Es un bean, para que
 * WrapperEncoder lo escriba con XMLEncoder.
 */
public class Wrapper {

    private Map<String, Integer> map = new TreeMap<>();

    public Map<String, Integer> getMap() {
        return map;
    }

    public void setMap(Map<String, Integer> map) {
        this.map = map;
    }
}
