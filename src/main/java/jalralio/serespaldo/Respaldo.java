/*
 * Holds backup settings: a scheduling flag, output directory, file name prefix, mode, day, hour,
 * local and Dropbox targets, and a Dropbox token. Each setter except setTokenDropbox stores its
 * value and fires a bound-property event through one shared PropertyChangeSupport. RespaldoJob
 * reads the directory, prefix, targets and token through PRespaldo.respaldo when it runs.
 */
package jalralio.serespaldo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

public class Respaldo {

    /**
     * Field initializers, including propertyChangeSupport, run before this body even though they
     * appear below it. The body assigns fields directly, so construction fires no events and hora
     * starts at the current time.
     */
    public Respaldo() {
        modo = 0;
        this.dia = 0;
        hora = new Date();
    }
    
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
     private boolean calendarizar = false;
    public static final String PROP_CALENDARIZAR = "calendarizar";
    private String directorio = "";
    public static final String PROP_DIRECTORIO = "directorio";
    private String archivo = "";
    public static final String PROP_ARCHIVO = "archivo";
    private int modo;
    public static final String PROP_MODO = "modo";
    private int dia;
    public static final String PROP_DIA = "dia";
    private Date hora;
    public static final String PROP_HORA = "hora";

    public Date getHora() {
        return hora;
    }

    public void setHora(Date hora) {
        Date oldHora = this.hora;
        // The Date reference is kept as given, so mutating it later changes hora without an event.
        this.hora = hora;
        propertyChangeSupport.firePropertyChange(PROP_HORA, oldHora, hora);
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        int oldDia = this.dia;
        this.dia = dia;
        // The int overload fires only when the old and new values differ, so setDia(0) on a new
        // instance stays silent.
        propertyChangeSupport.firePropertyChange(PROP_DIA, oldDia, dia);
    }

    public int getModo() {
        return modo;
    }

    public void setModo(int modo) {
        int oldModo = this.modo;
        this.modo = modo;
        propertyChangeSupport.firePropertyChange(PROP_MODO, oldModo, modo);
    }

    public String getArchivo() {
        return archivo;
    }

    public void setArchivo(String archivo) {
        String oldArchivo = this.archivo;
        this.archivo = archivo;
        propertyChangeSupport.firePropertyChange(PROP_ARCHIVO, oldArchivo, archivo);
    }

    public String getDirectorio() {
        return directorio;
    }

    public void setDirectorio(String directorio) {
        String oldDirectorio = this.directorio;
        this.directorio = directorio;
        propertyChangeSupport.firePropertyChange(PROP_DIRECTORIO, oldDirectorio, directorio);
    }

    public boolean isCalendarizar() {
        return calendarizar;
    }

    public void setCalendarizar(boolean calendarizar) {
        boolean oldCalendarizar = this.calendarizar;
        this.calendarizar = calendarizar;
        propertyChangeSupport.firePropertyChange(PROP_CALENDARIZAR, oldCalendarizar, calendarizar);
    }
    
    /**
     * Starts false, like saveDropbox, so RespaldoJob neither copies nor uploads for a new instance
     * until one of them is enabled.
     */
    private boolean saveLocal;
    public static final String PROP_SAVELOCAL = "saveLocal";

    public boolean isSaveLocal() {
        return saveLocal;
    }

    public void setSaveLocal(boolean saveLocal) {
        boolean oldSaveLocal = this.saveLocal;
        this.saveLocal = saveLocal;
        propertyChangeSupport.firePropertyChange(PROP_SAVELOCAL, oldSaveLocal, saveLocal);
    }
    private boolean saveDropbox;
    public static final String PROP_SAVEDROPBOX = "saveDropbox";

    public boolean isSaveDropbox() {
        return saveDropbox;
    }

    public void setSaveDropbox(boolean saveDropbox) {
        boolean oldSaveDropbox = this.saveDropbox;
        this.saveDropbox = saveDropbox;
        propertyChangeSupport.firePropertyChange(PROP_SAVEDROPBOX, oldSaveDropbox, saveDropbox);
    }
    private String tokenDropbox = "";

    public String getTokenDropbox() {
        return tokenDropbox;
    }

    public void setTokenDropbox(String tokenDropbox) {
        // No event fires here, so listeners never learn of token changes; RespaldoJob passes the
        // stored value through PRespaldo.decryptToken before uploading.
        this.tokenDropbox = tokenDropbox;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }


}
