package jalralio.serespaldo.saverlite;

import java.io.Serializable;

/**
 * Almacena las rutas donde se descargaran los indispensables
 */
public class Descarga implements Serializable {
    /**
     * Fields are package-private, so classes in saverlite can read them without the getters.
     */
    String dumpMac;
    String dumpWindows;
    String dumpLinux;
    String mysqlMac;
    String mysqlWindows;
    String mysqlLinux;

    /**
     * Argument order is the three dump paths, then the three mysql paths, each as Mac, Windows,
     * Linux. All are Strings, so a swapped argument still compiles.
     */
    public Descarga(String dumpMac, String dumpWindows, String dumpLinux, String mysqlMac, String mysqlWindows, String mysqlLinux) {
        this.dumpMac = dumpMac;
        this.dumpWindows = dumpWindows;
        this.dumpLinux = dumpLinux;
        this.mysqlMac = mysqlMac;
        this.mysqlWindows = mysqlWindows;
        this.mysqlLinux = mysqlLinux;
    }

    
    /**
     * @return the dumpMac
     */
    public String getDumpMac() {
        return dumpMac;
    }

    /**
     * @param dumpMac the dumpMac to set
     */
    public void setDumpMac(String dumpMac) {
        this.dumpMac = dumpMac;
    }

    /**
     * @return the dumpWindows
     */
    public String getDumpWindows() {
        return dumpWindows;
    }

    /**
     * @param dumpWindows the dumpWindows to set
     */
    public void setDumpWindows(String dumpWindows) {
        this.dumpWindows = dumpWindows;
    }

    /**
     * @return the dumpLinux
     */
    public String getDumpLinux() {
        return dumpLinux;
    }

    /**
     * @param dumpLinux the dumpLinux to set
     */
    public void setDumpLinux(String dumpLinux) {
        this.dumpLinux = dumpLinux;
    }

    /**
     * @return the mysqlMac
     */
    public String getMysqlMac() {
        return mysqlMac;
    }

    /**
     * @param mysqlMac the mysqlMac to set
     */
    public void setMysqlMac(String mysqlMac) {
        this.mysqlMac = mysqlMac;
    }

    /**
     * @return the mysqlWindows
     */
    public String getMysqlWindows() {
        return mysqlWindows;
    }

    /**
     * @param mysqlWindows the mysqlWindows to set
     */
    public void setMysqlWindows(String mysqlWindows) {
        this.mysqlWindows = mysqlWindows;
    }

    /**
     * @return the mysqlLinux
     */
    public String getMysqlLinux() {
        return mysqlLinux;
    }

    /**
     * @param mysqlLinux the mysqlLinux to set
     */
    public void setMysqlLinux(String mysqlLinux) {
        this.mysqlLinux = mysqlLinux;
    }

    @Override
    public String toString() {
        // Lists all six paths. Null fields print as the text null.
        return "Descarga{" + "dumpMac=" + dumpMac + ", dumpWindows=" + dumpWindows + ", dumpLinux=" + dumpLinux + ", mysqlMac=" + mysqlMac + ", mysqlWindows=" + mysqlWindows + ", mysqlLinux=" + mysqlLinux + '}';
    }
    
}
