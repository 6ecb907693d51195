/*
 * Holds a Dropbox account's connection flag, name, email, used and total space, and an HTML status
 * label, all as bound properties. Every setter stores its value and reports it through one
 * PropertyChangeSupport, so listeners added with addPropertyChangeListener hear each change.
 * setConectada also rewrites the status label, which fires a second event.
 */
package jalralio.serespaldo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;

public class CuentaDropBox {
    /**
     * Listeners live in this object; replacing it through setPropertyChangeSupport leaves earlier
     * listeners on the old one, so they stop hearing changes.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    private boolean conectada = false;
    public static final String PROP_CONECTADA = "conectada";

    public boolean isConectada() {
        return conectada;
    }

    public void setConectada(boolean conectada) {
        boolean oldConectada = this.conectada;
        this.conectada = conectada;
        // The boolean overload fires only when the value really changes, so setting the same flag
        // twice sends nothing here.
        propertyChangeSupport.firePropertyChange(PROP_CONECTADA, oldConectada, conectada);
        // The label event follows the flag event. Because status starts equal to NO_CONECTADA, an
        // early setConectada(false) fires neither event.
        setStatus(conectada? CONECTADA : NO_CONECTADA);
    }

    private String nombre;
    public static final String PROP_NOMBRE = "nombre";

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        String oldNombre = this.nombre;
        this.nombre = nombre;
        propertyChangeSupport.firePropertyChange(PROP_NOMBRE, oldNombre, nombre);
    }

    private String correo;
    public static final String PROP_CORREO = "correo";

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        String oldCorreo = this.correo;
        this.correo = correo;
        propertyChangeSupport.firePropertyChange(PROP_CORREO, oldCorreo, correo);
    }

    private int espacioUsado;
    public static final String PROP_ESPACIOUSADO = "espacioUsado";

    public int getEspacioUsado() {
        return espacioUsado;
    }

    public void setEspacioUsado(BigDecimal espacioUsado) {
        int oldEspacioUsado = this.espacioUsado;
        // intValue drops the fraction and keeps only the low 32 bits of large values; for example,
        // 1234.9 becomes 1234.
        this.espacioUsado = espacioUsado.intValue();
        // The event's new value is the BigDecimal argument, not the stored int.
        propertyChangeSupport.firePropertyChange(PROP_ESPACIOUSADO, oldEspacioUsado, espacioUsado);
    }

    private int espacioTotal;
    public static final String PROP_ESPACIOTOTAL = "espacioTotal";

    public int getEspacioTotal() {
        return espacioTotal;
    }

    public void setEspacioTotal(BigDecimal espacioTotal) {
        int oldEspacioTotal = this.espacioTotal;
        this.espacioTotal = espacioTotal.intValue();
        propertyChangeSupport.firePropertyChange(PROP_ESPACIOTOTAL, oldEspacioTotal, espacioTotal);
    }

    /**
     * Get the value of propertyChangeSupport
     *
     * @return the value of propertyChangeSupport
     */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    /**
     * Set the value of propertyChangeSupport
     *
     * @param propertyChangeSupport new value of propertyChangeSupport
     */
    public void setPropertyChangeSupport(PropertyChangeSupport propertyChangeSupport) {
        this.propertyChangeSupport = propertyChangeSupport;
    }
    /**
     * Same text as NO_CONECTADA, so a new account reads as not connected.
     */
    private String status = "<html><font color=RED>No Conectada</font></html>";
    public static final String PROP_STATUS = "status";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        String oldStatus = this.status;
        this.status = status;
        // Equal strings fire nothing, while a null old or new value always fires.
        propertyChangeSupport.firePropertyChange(PROP_STATUS, oldStatus, status);
    }
    private static final String NO_CONECTADA = "<html><font color=RED>No Conectada</font></html>";
    private static final String CONECTADA = "<html><font color=GREEN>Conectada</font></html>";
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
}
