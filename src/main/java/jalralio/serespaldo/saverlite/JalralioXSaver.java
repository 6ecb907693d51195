/*
 * Backs up one MySQL database by running mysqldump through the inherited Stuff helpers, checks the
 * result against the live database, and produces a zip archive with the ".sr" extension. Both save
 * overloads follow the same path: build a temporary .sql name, retry the dump up to five times
 * while lowering the inherited flags routines, purged and maxPacket, wait a fixed time, encode a
 * Wrapper of the database to XML, and compare its table count with the server's. On a match they
 * gather the dump, the XML and an HTML report in a work folder next to the temporary dump, then
 * pack them. The overload with a destination returns a result code and moves the archive there;
 * the one-argument overload returns the archive File or null. Both disable the main window while
 * they run and enable it again on the way out.
 */
package jalralio.serespaldo.saverlite;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.apache.commons.io.FileUtils;
import org.zeroturnaround.zip.ZipUtil;

/**
 * Connection state, the dump command builder and the flags routines, purged and maxPacket come
 * from Stuff. Failed attempts change those flags and nothing in this class sets them back, so a
 * later save on the same instance starts from the reduced settings.
 */
public class JalralioXSaver extends Stuff {
    
    //Constantes de version
    public static final double VERSION_VALUE = 1.6;
    /**
     * Public and not final, so other code can replace this text at run time, while VERSION_VALUE
     * stays fixed.
     */
    public static String version = "v1.6.4 Julio 07,2016";
    public static final String NOMBRE_VERSION = "Taliyah";
    
    /**
     * Up to three decimals for sizes up to 1000 megabytes. Sizes above that are shown in
     * gigabytes with the format below: no decimals, grouped, with the default locale's separator.
     * For example, 1500 prints as "1,500" in an English locale.
     */
    public static DecimalFormat formatterMB = new DecimalFormat("#.###");
    /**
     * Both formatters are static and shared by every instance. DecimalFormat keeps internal state
     * and is not synchronized, so saves on different threads must not format at the same moment.
     * Rounding is the default HALF_EVEN: 1500 megabytes become 1500/1024 = 1.46 gigabytes, which
     * prints as "1".
     */
    public static DecimalFormat formatterGB = new DecimalFormat("#,###");
    
    /**
     * Static, so it is shared by every instance. It holds a destination folder path, never the
     * archive's path. The branch that packs the whole work folder sets it, and it is set before
     * the archive is moved, so it keeps destino even when that move fails and ERROR is returned.
     */
    public static String lastRespaldo = "";
    /**
     * Appended right after the company token in the dump name. It starts empty and is kept across
     * calls, so a value set once applies to every later save on this instance.
     */
    public String preNombre = "";

    /**
     * Matches the start of the lower-cased os.name. For example, "Windows 10" gives WINDOWS and
     * "Mac OS X" gives MAC. Any other system, such as FreeBSD, leaves os as this constructor found
     * it.
     */
    public JalralioXSaver() {
        String sistema = System.getProperty("os.name");
        if (sistema.toLowerCase().startsWith("windows")) {
            os = Util.SO.WINDOWS;
        } else if (sistema.toLowerCase().startsWith("linux")) {
            os = Util.SO.LINUX;
        } else if (sistema.toLowerCase().startsWith("mac")) {
            os = Util.SO.MAC;
        }
    }

    /**
     * Takes effect only for saves started after this call. A null value would appear as the text
     * "null" in the file name, because string concatenation turns null into "null".
     */
    public void setPreNombre(String preNombre) {
        this.preNombre = preNombre;
    }

    /**
     * Result codes: NULL for a missing folder or a null or empty name, FAIL when destino is not a
     * directory, ERROR when there is no connection or on an exception, IOFAIL when five dump
     * attempts fail, INVALID_BACKUP when the dump file is missing, INCOMPLETE when the table
     * counts differ, and OK otherwise. It sleeps about 39 seconds on the calling thread and
     * updates progress and label from that same thread.
     */
    public Enumerator.Result save(String db, File destino, JProgressBar progress, JLabel label) {
        // The checks run in this order and the first one that fails decides the code. A missing
        // folder gives NULL even when db is also null. A folder path that exists but is a plain
        // file gives FAIL. Only after that is an empty name caught.
        if(!destino.exists()){
            super.dialog("La carpeta final no existe");
            m("La carpeta de destino no existe", label);
            return Enumerator.Result.NULL;
        }
        if (db == null) {
            super.verbose("db == null");
            m("Nombre de la DB a respaldar es nulo", label);
            return Enumerator.Result.NULL;
            
        }
        if(!destino.isDirectory()){
            super.dialog("La carpeta final no es un directorio");
            m("Carpeta de destino no es un directorio", label);
            return Enumerator.Result.FAIL;
        }
        if (db.isEmpty()) {
            super.dialog("Sin nombre la base de datos");
            m("Nombre de la DB no válida", label);
            return Enumerator.Result.NULL;
            
        }
        // Without a live connection nothing is dumped, and control falls through to the ERROR
        // return at the end of the method.
        if (super.isConectado()) {
            
            if (super.getMain() != null) {
                // Keeps the user from starting another action during the dump. The finally block
                // below enables it again after every return or exception inside the try.
                super.getMain().setEnabled(false);
            }
            try {
                // Example: db "ventas", a getFirstToken result of "Acme" and preNombre "_x" give
                // "ventas_Acme_x". The getFecha value is added below to form the temporary file
                // name "ventas_Acme_x-FECHA.sql".
                String nombre = db + "_" + super.getFirstToken(super.getNombreEmpresa(db)) + preNombre;
                super.verbose("Archivo de destino: " + destino.getAbsolutePath());
                m("Obteniendo el power necesario..", label);
                // Every later path comes from this file's location, including the work folder, the
                // XML, the report and the archive.
                File archivo = Tools.getTemporaryFile(null, nombre + "-" + super.getFecha() + ".sql");
                super.verbose("Archivo de respaldo: " + archivo.getAbsolutePath());
                m("Creando respaldo...", label);
                // The first attempt always overwrites exit, so its initial OK never decides the
                // result.
                ErroresMySQLDUMP exit = ErroresMySQLDUMP.OK;
                // Up to five attempts. The command is rebuilt on each pass, so any change the
                // switch makes to routines, purged or maxPacket is already in place before the
                // next call to getDummpCommand.
                for (int intento = 0; intento < 5; intento++) {
                    String cmd = super.getDummpCommand(super.getMySQLDump(progress), db, archivo);
                    super.verbose("Comando de respaldo: " + cmd);
                    exit = super.ejecutarRespaldo(cmd);
                    // After the fourth failure the last attempt runs without max_allowed_packet.
                    if (intento == 3) {
                        super.verbose("quitando max packet size del comando");
                        super.maxPacket = false;
                    }
                    // Codes other than these five change nothing, and the same settings are simply
                    // tried again.
                    switch (exit) {
                        case SHOW_FUNCTION:
                            super.verbose("Error al respaldar las funciones");
                            super.routines = false;
                            break;
                        case SELECT_GTID_MODE:
                            super.verbose("Error al ejecutar con: Global Transaction Identifiers");
                            super.purged = false;
                            break;
                        // The first unknown-variable failure only clears purged. If purged is
                        // already false, from an earlier unknown-variable or GTID failure, this
                        // one also clears routines.
                        case UNKNOWN_VARIABLE:
                            if (!super.purged) {
                                super.routines = false;
                            }
                            super.purged = false;
                            break;
                        case PACKET_SIZE:
                            // Only the outcome is printed. No flag changes here, so the next
                            // attempt depends on whatever setMaxPacketSize did.
                            if (super.setMaxPacketSize()) {
                                System.out.println("Se asigno el MAX_PACKET_SIZE");
                            } else {
                                System.out.println("No se asigno el MAX_PACKET_SIZE, Si es MySQL 5.5?");
                            }
                            break;
                        // This is the last case, so the switch ends without a break.
                        case INSUFFICIENT_PRIVILEGES:
                            if (Util.soporte) {
                                System.out.println("Usuario sin privilegios DBA");
                            }
                            super.routines = false;
                    }
                    // OK leaves the loop at once. After the fifth failure, exit keeps the last
                    // error code for the message below.
                    if (exit == ErroresMySQLDUMP.OK) {
                        break;
                    } else {
                        super.verbose("MySQLDUMP ERROR EXIT: " + exit);
                    }
                }
                // Five failed attempts end here with IOFAIL, after a dialog that names host, port,
                // database and the final error code.
                if (exit != ErroresMySQLDUMP.OK) {
                    m("No se pudo crear la base de datos", label);
                    super.dialog("No se pudo respaldar la base de datos: " + hostDB + ":" + puertoDB + "/" + db + " Salida: " + exit);
                    if (super.os == Util.SO.WINDOWS) {
                        super.dialog("Ejecuta la aplicación como administrador!");
                        m("Sin privilegios de administrador.", label);
                    }
                    if (super.getMain() != null) {
                        super.getMain().setEnabled(true);
                    }
                    return Enumerator.Result.IOFAIL;
                }
                // A fixed pause of 19 one-second sleeps, with espera running from 1 to 19, before
                // the dump file is read. The bar steps through 5, 10 and so on up to 95, and never
                // reaches 100 here.
                int espera = 1;
                while (true) {
                    if (espera < 20) {
                        Thread.sleep(1000);
                        // progress and label may be null, and each direct use of them in this
                        // method is guarded.
                        if (progress != null) {
                            progress.setValue(5 * espera);
                        }
                        espera++;
                    } else {
                        break;
                    }
                }
                m("Creando directorios", label);
                // The long length is divided as an integer before it becomes a double, so sizes
                // are whole megabytes. For example, 1,572,864 bytes give 1, and anything under
                // 1,048,576 bytes gives 0.
                double megas = archivo.length() / 1024 / 1024;
                String size;
                // Above 1000 the megabytes are divided by 1024 in floating point. 2048 MB prints
                // as "2" Gigabytes, and 1500 MB prints as "1".
                if (megas > 1000) {
                    size = "Tamaño del respaldo: " + formatterGB.format(megas / 1024) + " Gigabytes";
                } else {
                    size = "Tamaño del respaldo: " + formatterMB.format(megas) + " Megabytes";
                }
                super.verbose("Tamaño del respaldo: " + size);
                // Cuts only the last three characters, "sql", and keeps the dot. So
                // /tmp/ventas_Acme-FECHA.sql becomes /tmp/ventas_Acme-FECHA. and the work folder
                // is /tmp/ventas_Acme-FECHA._HORA_vVERSION_ID, built from getHora,
                // getJalralioVersionFecha and getIdentificador.
                String name = archivo.getAbsolutePath().substring(0, archivo.getAbsolutePath().length() - 3);
                // The work folder sits beside the temporary dump, not inside destino. It collects
                // the dump, the XML and the HTML report before packing.
                File carpeta = new File(name + "_" + super.getHora() + "_v" + super.getJalralioVersionFecha(db) + "_" + super.getIdentificador());
                if (!carpeta.exists()) {
                    super.verbose("creando la carpeta de destino");
                    carpeta.mkdir();
                }
                super.verbose("respaldo: " + archivo.getAbsolutePath());
                super.verbose("destino: " + carpeta.getAbsolutePath());
                m("Preparando archivos de verificación...", label);
                // Only a dump file that exists goes on. A missing one returns INVALID_BACKUP after
                // the main window is enabled again.
                if (archivo.exists()) {
                    // A temporary file with the dump's base name, where the four characters ".sql"
                    // are replaced by ".xml". For example, ventas_Acme-FECHA.sql gives
                    // ventas_Acme-FECHA.xml.
                    File xml = Tools.getTemporaryFile(null, archivo.getName().substring(0, archivo.getName().length() - 4) + ".xml");
                    super.verbose("XML: " + xml.getAbsolutePath());
                    if (label != null) {
                        label.setText("Verificando " + archivo.getName());
                    }
                    boolean procesar = true;
                    boolean conProblemas = false;
                    HashMap<String, int[]> tablaErrores = new HashMap<>();
                    boolean errorEnMySQL = false;
                    // A row count of -1 for the "empresa" table sets errorEnMySQL, which is only
                    // logged.
                    if (super.getNumeroDeDatos(db, "empresa") == -1) {
                        errorEnMySQL = true;
                    }
                    m("Analizando respaldo...", label);
                    m("Creando los archivos...", label);
                    super.verbose("Creando Wrapper");
                    // The keys of the Wrapper's map are treated as the list of tables. Their count
                    // sets the progress maximum and is compared with getNumeroDeTablas below.
                    Wrapper wrapper = super.getWrapper(db);
                    super.verbose("Creando XML");
                    // encode receives xml but returns its own File. Moving and packing use the
                    // returned resultXML, while the INCOMPLETE cleanup deletes xml.
                    File resultXML = WrapperEncoder.encode(wrapper, xml);
                    if (progress != null) {
                        // From here the bar's range runs from 0 to the table count, so later
                        // setValue calls are measured against that number and not against 100.
                        progress.setMaximum(wrapper.getMap().keySet().size());
                        progress.setValue(0);
                    }
                    super.verbose("XML: " + xml.getAbsolutePath());
                    super.verbose("ResultXML: " + resultXML.getAbsolutePath());
                    super.verbose("Error en MySQL? " + errorEnMySQL);
                    // This table-count comparison is the check that can reject the backup. A
                    // mismatch sets conProblemas, which deletes the dump and the XML and
                    // returns INCOMPLETE.
                    if (wrapper.getMap().keySet().size() != super.getNumeroDeTablas(db)) {
                        conProblemas = true;
                        super.verbose("Diferente numero de tablas en dumpy y DB");
                        m("Problemas con la base de datos.", label);
                    } else {
                        super.verbose("Dump y DB tienen el mismo numero de tablas.");
                        m("Dump y DB tiene el mismo numero de tablas", label);
                    }
                    if (progress != null) {
                        progress.setValue(0);
                    }
                    if (procesar) {
                        if (tablaErrores.keySet().isEmpty()) {
                            if (label != null) {
                                label.setText("Respaldo sin errores.");
                                super.verbose("Respaldo sin errores");
                            }
                        } else {
                            if (tablaErrores.keySet().size() > 1) {
                                super.dialog("El respaldo no se realizo completamente, numero tablas con errores: " + tablaErrores.keySet().size());
                                m("Error en el respaldo tablas con errores: " + tablaErrores.keySet().size(), label);
                            } else {
                                tablaErrores.keySet().stream().forEach((key) -> {
                                    int[] tablaEsperada = tablaErrores.get(key);
                                    System.out.println("¡Advertencia! " + key + " esperado -> " + Arrays.toString(tablaEsperada) + " <- resultante");
                                });
                                conProblemas = true;
                            }
                        }
                    }
                    if (conProblemas) {
                        m("Eliminando los archivos.", label);
                        // A failed delete falls back to deleteOnExit, which removes the file when
                        // the JVM exits normally. The same pattern is used for every cleanup
                        // below.
                        if (archivo.delete()) {
                            super.verbose("Respaldo eliminado.");
                        } else {
                            archivo.deleteOnExit();
                            super.verbose("No se elimino el respaldo, marcado para eliminarse.");
                        }
                        if (xml.delete()) {
                            super.verbose("XML eliminado");
                        } else {
                            xml.deleteOnExit();
                            super.verbose("No se elimino el XML, marcado para eliminarse");
                        }
                        if (super.getMain() != null) {
                            super.getMain().setEnabled(true);
                        }
                        return Enumerator.Result.INCOMPLETE;
                    }
                    if (!conProblemas) {
                        m("Sin problemas, moviendo directorios...", label);
                        super.verbose("Moviendo directorios");
                        // index equals the work folder path unless that path ends in ".sql", in
                        // which case the final "sql" is cut off.
                        String index = carpeta.getAbsolutePath();
                        if (index.endsWith(".sql")) {
                            index = index.substring(0, index.length() - 3);
                        }
                        super.verbose("Index: " + index);
                        // Target paths inside the work folder keep the temporary files' own names.
                        String renameRespaldo = index + File.separator + archivo.getName();
                        String renameXML = index + File.separator + resultXML.getName();
                        // The report name is the dump name with "sql" replaced by "html", keeping
                        // the dot. For example, ventas_Acme-FECHA.html inside the work folder.
                        String nameHtml = index + File.separator + archivo.getName().substring(0, archivo.getName().length() - 3) + "html";
                        super.verbose("Reporte: " + nameHtml);
                        super.verbose("Rename Respaldo: " + renameRespaldo);
                        super.verbose("Rename XML: " + renameXML);
                        File renamedSQL = new File(renameRespaldo);
                        File renamedXML = new File(renameXML);
                        File html = new File(nameHtml);
                        m("Creando reporte", label);
                        // The report comes from a second getWrapper(db) call and does not reuse
                        // wrapper. It is written straight into the work folder, so it is packed
                        // only by the branch that packs the whole folder.
                        ReportBuilder.crearReporte(super.getWrapper(db), html);
                        // renameTo returns false instead of throwing, for example when moving
                        // across file systems. Each flag keeps its outcome for the retry below.
                        boolean respaldoMovido = archivo.renameTo(renamedSQL);
                        boolean xmlMovido = resultXML.renameTo(renamedXML);
                        super.verbose("Respaldox: " + respaldoMovido);
                        super.verbose("XML: " + xmlMovido);
                        m("Moviendo la cumbia", label);
                        // respaldoMovido and xmlMovido must both end true for the whole folder to
                        // be packed. Otherwise the fallback branch packs the individual files
                        // instead.
                        if (!respaldoMovido) {
                            // FileUtils.moveFile first tries a rename and otherwise copies the
                            // file and then deletes the source, so it can succeed where renameTo
                            // failed. An IOException leaves the flag false.
                            try {
                                FileUtils.moveFile(archivo, renamedSQL);
                                respaldoMovido = true;
                            } catch (IOException e) {
                                respaldoMovido = false;
                            }
                        }
                        if (!xmlMovido) {
                            try {
                                FileUtils.moveFile(resultXML, renamedXML);
                                xmlMovido = true;
                            } catch (IOException ex) {
                                super.verbose("XML, no se movio el XML: " + ex.getMessage());
                                xmlMovido = false;
                            }
                        }
                        // A second fixed pause of 20 one-second sleeps, with esperaMover running
                        // from 1 to 20. After it the else branch runs once and either packs the
                        // files or returns.
                        int esperaMover = 1;
                        if (label != null) {
                            label.setText("Moviendo archivos...");
                        }
                        while (true) {
                            if (esperaMover < 21) {
                                Thread.sleep(1000);
                                // The maximum was set to the table count when the XML was
                                // written, so values above it are clamped to that maximum by the
                                // bar's range model.
                                if (progress != null) {
                                    progress.setValue(5 * esperaMover);
                                }
                                esperaMover++;
                            } else {
                                // Both files now sit in the work folder next to the report, so the
                                // whole folder goes into the archive.
                                if (respaldoMovido && xmlMovido) {
                                    super.verbose("Los directorios se movieron correctamente");
                                    // The archive path is the work folder path plus ".sr", which
                                    // makes it a sibling of that folder and not an entry inside
                                    // it.
                                    File zip = new File(carpeta.getAbsolutePath() + ".sr");
                                    super.verbose("Empaquetando Zip: " + zip.getAbsolutePath());
                                    m("Empaquetando archivos...", label);
                                    // ZipUtil.pack stores the folder's contents: the dump, the XML
                                    // and the HTML report.
                                    ZipUtil.pack(carpeta, zip);
                                    if (label != null) {
                                        label.setText("archivo respaldo creado");
                                    }
                                    m("Preparando archivos...", label);
                                    super.verbose("Moviendo directorios");
                                    super.verbose("Zip path: " + zip.getPath());
                                    super.verbose("Destino: " + destino.getAbsolutePath());
                                    lastRespaldo = destino.getAbsolutePath();
                                    // The archive is moved only when its folder differs from
                                    // destino. With createDestDir false, destino must still
                                    // exist; a failed move answers ERROR and leaves the archive
                                    // where it was packed.
                                    if (!zip.getParent().equals(destino.getAbsolutePath())) {
                                        try {
                                            FileUtils.moveFileToDirectory(zip, destino, false);
                                        } catch (IOException e) {
                                            super.verbose("Error al mover el Zip!");
                                            return Enumerator.Result.ERROR;
                                        } finally {
                                            // Runs on both the normal exit and the ERROR return of
                                            // this move. The outer finally does the same again.
                                            if (super.getMain() != null) {
                                                super.getMain().setEnabled(true);
                                            }
                                        }
                                    }
                                    // Removes both the temporary originals and the moved copies.
                                    // The packed archive already holds their contents, so only the
                                    // .sr file needs to remain.
                                    if (resultXML.delete()) {
                                        super.verbose("xml eliminado;");
                                    } else {
                                        super.verbose("XML no eliminado");
                                        resultXML.deleteOnExit();
                                    }
                                    if (archivo.delete()) {
                                        super.verbose("respaldo eliminado;");
                                    } else {
                                        super.verbose("Respaldo no eliminado");
                                        archivo.deleteOnExit();
                                    }
                                    if (renamedSQL.delete()) {
                                        super.verbose("RenamedSQL eliminado");
                                    } else {
                                        super.verbose("RenamedSQL no eliminado");
                                        renamedSQL.deleteOnExit();
                                    }
                                    if (renamedXML.delete()) {
                                        super.verbose("Renamed XML eliminado");
                                    } else {
                                        super.verbose("RenamedXML no eliminado");
                                        renamedXML.deleteOnExit();
                                    }
                                    // deleteQuietly removes the folder and everything in it
                                    // recursively. It reports a failure as false instead of
                                    // throwing.
                                    if (FileUtils.deleteQuietly(carpeta)) {
                                        super.verbose("carpeta eliminada;");
                                    } else {
                                        super.verbose("Carpeta no eliminada");
                                    }
                                    super.verbose("Trabajo finalizado");
                                    if (label != null) {
                                        label.setText("Trabajo finalizado correctamente");
                                    }
                                    // Resets the value for the next run. The maximum stays at the
                                    // table count set earlier.
                                    if (progress != null) {
                                        progress.setValue(0);
                                    }
                                    if (super.getMain() != null) {
                                        super.getMain().setEnabled(true);
                                    }
                                } else {
                                    //Si por alguna razon se cambiaron los nombres de los archivos
                                    //o si por algun motivo no se movieron.
                                    System.out.println("Error de archivos");
                                    if (!respaldoMovido) {
                                        super.verbose("No se movio correctamente el respaldo");
                                    }
                                    if (!xmlMovido) {
                                        super.verbose("No se movio correctamente el XML");
                                    }
                                    // Fallback archive built from the dump and the XML wherever each
                                    // one stands, moved or not, placed next to the work folder with
                                    // the same ".sr" name. This branch also returns OK.
                                    File[] archivos = {
                                        respaldoMovido ? renamedSQL : archivo,
                                        xmlMovido ? renamedXML : resultXML};
                                    m("Empaquetando archivos...", label);
                                    File zip = new File(carpeta.getAbsolutePath() + ".sr");
                                    // packEntries stores only these two files, each at the root of
                                    // the archive. The HTML report in the work folder is not
                                    // included.
                                    ZipUtil.packEntries(archivos, zip);
                                    // An IOException from this move leaves through the outer
                                    // catch, which returns ERROR.
                                    FileUtils.moveFileToDirectory(zip, destino, false);
                                    // movido only feeds the log line. This branch returns OK after
                                    // the cleanup.
                                    boolean movido = new File(destino, zip.getName()).exists();
                                    super.verbose("Se movio el zip a carpeta de destino?: " + movido);
                                    if (archivo.delete()) {
                                        super.verbose("Archivo eliminado");
                                    } else {
                                        archivo.deleteOnExit();
                                    }
                                    if (resultXML.delete()) {
                                        super.verbose("ResultXML eliminado.");
                                    } else {
                                        resultXML.deleteOnExit();
                                    }
                                    if (progress != null) {
                                        progress.setValue(0);
                                    }
                                    if (super.getMain() != null) {
                                        super.getMain().setEnabled(true);
                                    }
                                    return Enumerator.Result.OK;
                                }
                                break;
                            }
                        }
                        // Reached only after the whole-folder branch breaks out of the wait loop.
                        m("Listo!", label);
                        return Enumerator.Result.OK;
                    }
                    super.verbose("Con pedos!");
                } else {
                    super.verbose("El respaldo no existe");
                    m("El respaldo no existe", label);
                    if (super.getMain() != null) {
                        super.getMain().setEnabled(true);
                    }
                    return Enumerator.Result.INVALID_BACKUP;
                }
            } catch (IOException | InterruptedException ex) {
                // "Cannot run program" begins the IOException message that Java's process
                // launching throws when an executable cannot be started. This dialog reports that
                // case as mysqldump not being found.
                if (ex.getMessage().startsWith("Cannot run program")) {
                    JOptionPane.showMessageDialog(super.getMain(), "No se pudo encontrar el MySQLDump", "MySQLDump no encontrado", JOptionPane.ERROR_MESSAGE);
                }
                Logger.getLogger(JalralioXSaver.class.getName()).log(Level.SEVERE, null, ex);
                if (super.getMain() != null) {
                    super.getMain().setEnabled(true);
                }
                return Enumerator.Result.ERROR;
            } finally {
                // Runs after every return inside the try, OK included, so the main window is
                // enabled on all of those paths.
                if (super.getMain() != null) {
                    super.getMain().setEnabled(true);
                }
            }
        }
        // Reached only when isConectado() is false.
        if (super.getMain() != null) {
            super.getMain().setEnabled(true);
        }
        return Enumerator.Result.ERROR;
    }

    /**
     * A variant of the method above with no progress bar, no label and no move to a destination.
     * It returns the .sr archive, which stays next to the temporary work folder, or null on every
     * failure. destino "." appears only in the log and in lastRespaldo.
     */
    public File save(String db) {
        File destino = new File(".");
        // Only an empty name is checked here. No folder is validated, since nothing is moved.
        if (db.isEmpty()) {
            super.dialog("Sin nombre la base de datos");
            return null;
        }
        // Without a connection, control skips to the final return of null.
        if (super.isConectado()) {
            if (super.getMain() != null) {
                super.getMain().setEnabled(false);
            }
            try {
                String nombre = db + "_" + super.getFirstToken(super.getNombreEmpresa(db)) + preNombre;
                super.verbose("Archivo de destino: " + destino.getAbsolutePath());
                File archivo = Tools.getTemporaryFile(null, nombre + "-" + super.getFecha() + ".sql");
                super.verbose("Archivo de respaldo: " + archivo.getAbsolutePath());
                ErroresMySQLDUMP exit = ErroresMySQLDUMP.OK;
                // The same five-attempt retry as in the other overload, with getMySQLDump given
                // null for the progress argument. Flags changed here also carry over to later
                // saves on this instance.
                for (int intento = 0; intento < 5; intento++) {
                    String cmd = super.getDummpCommand(super.getMySQLDump(null), db, archivo);
                    super.verbose("Comando de restauracion: " + cmd);
                    exit = super.ejecutarRespaldo(cmd);
                    // As in the other overload, this is set during the fourth pass, so only the
                    // fifth attempt is built with maxPacket false.
                    if(intento==3){
                        super.verbose("quitando max packet size del comando");
                        super.maxPacket= false;
                    }
                    switch (exit) {
                        case SHOW_FUNCTION:
                            super.verbose("Error al respaldar las funciones");
                            super.routines = false;
                            break;
                        case SELECT_GTID_MODE:
                            super.verbose("Error al ejecutar con: Global Transaction Identifiers");
                            super.purged= false;
                            break;
                        // The same two-step rule: the first failure clears purged, and a later one
                        // clears routines too.
                        case UNKNOWN_VARIABLE:
                            if (!super.purged) {
                                super.routines = false;
                            }
                            super.purged = false;
                            break;
                        case PACKET_SIZE:
                            if (super.setMaxPacketSize()) {
                                System.out.println("Se asigno el MAX_PACKET_SIZE");
                            } else {
                                System.out.println("No se asigno el MAX_PACKET_SIZE, Si es MySQL 5.5?");
                            }
                            break;
                        case INSUFFICIENT_PRIVILEGES:
                            if (Util.soporte) {
                                System.out.println("Usuario sin privilegios DBA");
                            }
                            super.routines = false;
                    }
                    if (exit == ErroresMySQLDUMP.OK) {
                        break;
                    } else {
                        super.verbose("MySQLDUMP ERROR EXIT: " + exit);
                    }
                }
                // After five failures the caller gets null, and the dialogs explain why.
                if (exit != ErroresMySQLDUMP.OK) {
                    super.dialog("No se pudo respaldar la base de datos: " + hostDB + ":" + puertoDB + "/" + db + " Salida: " + exit);
                    if (super.os == Util.SO.WINDOWS) {
                        super.dialog("Ejecuta la aplicación como administrador!");
                    }
                    if (super.getMain() != null) {
                        super.getMain().setEnabled(true);
                    }
                    return null;
                }
                // All remaining work runs in the else branch, which is entered once after 19
                // one-second sleeps. Each path through that branch ends in a return.
                int espera = 1;
                while (true) {
                    if (espera < 20) {
                        Thread.sleep(1000);
                        espera++;
                    } else {
                        // The same whole-megabyte sizing as above. Here it is used only for the
                        // log.
                        double megas = archivo.length() / 1024 / 1024;
                        String size;
                        if (megas > 1000) {
                            size = "Tamaño del respaldo: " + formatterGB.format(megas / 1024) + " Gigabytes";
                        } else {
                            size = "Tamaño del respaldo: " + formatterMB.format(megas) + " Megabytes";
                        }
                        super.verbose(size);
                        // The same naming as above: the work folder sits beside the temporary
                        // dump, and its name is built from the hour, the version date and the
                        // identifier.
                        String name = archivo.getAbsolutePath().substring(0, archivo.getAbsolutePath().length() - 3);
                        File carpeta = new File(name + "_" + super.getHora() + "_v" + super.getJalralioVersionFecha(db) + "_" + super.getIdentificador());
                        if (!carpeta.exists()) {
                            super.verbose("creando la carpeta de destino");
                            carpeta.mkdir();
                        }
                        super.verbose("respaldo: " + archivo.getAbsolutePath());
                        super.verbose("destino: " + carpeta.getAbsolutePath());
                        if (archivo.exists()) {
                            File xml = Tools.getTemporaryFile(null, archivo.getName().substring(0, archivo.getName().length() - 4) + ".xml");
                            super.verbose("XML: " + xml.getAbsolutePath());
                            boolean procesar = true;
                            boolean conProblemas = false;
                            HashMap<String, int[]> tablaErrores = new HashMap<>();
                            boolean errorEnMySQL = false;
                            if (super.getNumeroDeDatos(db, "empresa") == -1) {
                                errorEnMySQL = true;
                            }
                            super.verbose("Creando Wrapper");
                            Wrapper wrapper = super.getWrapper(db);
                            super.verbose("Creando XML");
                            File resultXML = WrapperEncoder.encode(wrapper, xml);
                            super.verbose("XML: " + xml.getAbsolutePath());
                            super.verbose("ResultXML: " + resultXML.getAbsolutePath());
                            super.verbose("Error en MySQL? " + errorEnMySQL);
                            // As above, a table-count mismatch is the case that deletes the dump
                            // and the XML. Here it answers null.
                            if (wrapper.getMap().keySet().size() != super.getNumeroDeTablas(db)) {
                                conProblemas = true;
                                super.verbose("Diferente numero de tablas en dumpy y DB");
                            } else {
                                super.verbose("Dump y DB tienen el mismo numero de tablas.");
                            }
                            if (procesar) {
                                if (tablaErrores.keySet().isEmpty()) {
                                    super.verbose("Respaldo sin errores");
                                } else {
                                    if (tablaErrores.keySet().size() > 1) {
                                        super.dialog("El respaldo no se realizo completamente, numero tablas con errores: " + tablaErrores.keySet().size());
                                    } else {
                                        tablaErrores.keySet().stream().forEach((key) -> {
                                            int[] tablaEsperada = tablaErrores.get(key);
                                            System.out.println("¡Advertencia! " + key + " esperado -> " + Arrays.toString(tablaEsperada) + " <- resultante");
                                        });
                                        conProblemas = true;
                                    }
                                }
                            }
                            if (conProblemas) {
                                if (archivo.delete()) {
                                    super.verbose("Respaldo eliminado.");
                                } else {
                                    archivo.deleteOnExit();
                                    super.verbose("No se elimino el respaldo, marcado para eliminarse.");
                                }
                                if (xml.delete()) {
                                    super.verbose("XML eliminado");
                                } else {
                                    xml.deleteOnExit();
                                    super.verbose("No se elimino el XML, marcado para eliminarse");
                                }
                                if (super.getMain() != null) {
                                    super.getMain().setEnabled(true);
                                }
                                return null;
                            }
                            if (!conProblemas) {
                                super.verbose("Moviendo directorios");
                                String index = carpeta.getAbsolutePath();
                                if (index.endsWith(".sql")) {
                                    index = index.substring(0, index.length() - 3);
                                }
                                super.verbose("Index: " + index);
                                String renameRespaldo = index + File.separator + archivo.getName();
                                String renameXML = index + File.separator + resultXML.getName();
                                String nameHtml = index + File.separator + archivo.getName().substring(0, archivo.getName().length() - 3) + "html";
                                super.verbose("Reporte: " + nameHtml);
                                super.verbose("Rename Respaldo: " + renameRespaldo);
                                super.verbose("Rename XML: " + renameXML);
                                File renamedSQL = new File(renameRespaldo);
                                File renamedXML = new File(renameXML);
                                File html = new File(nameHtml);
                                // The report goes into the work folder and is packed only by the
                                // whole-folder branch.
                                ReportBuilder.crearReporte(super.getWrapper(db), html);
                                boolean respaldoMovido = archivo.renameTo(renamedSQL);
                                boolean xmlMovido = resultXML.renameTo(renamedXML);
                                super.verbose("Respaldox: " + respaldoMovido);
                                super.verbose("XML: " + xmlMovido);
                                if (!respaldoMovido) {
                                    try {
                                        FileUtils.moveFile(archivo, renamedSQL);
                                        respaldoMovido = true;
                                    } catch (IOException e) {
                                        respaldoMovido = false;
                                    }
                                }
                                if (!xmlMovido) {
                                    try {
                                        FileUtils.moveFile(resultXML, renamedXML);
                                        xmlMovido = true;
                                    } catch (IOException ex) {
                                        super.verbose("XML, no se movio el XML: " + ex.getMessage());
                                        xmlMovido = false;
                                    }
                                }
                                // 20 one-second sleeps before packing. There is no progress bar to
                                // update here.
                                int esperaMover = 1;
                                while (true) {
                                    if (esperaMover < 21) {
                                        Thread.sleep(1000);
                                        esperaMover++;
                                    } else {
                                        if (respaldoMovido && xmlMovido) {
                                            super.verbose("Los directorios se movieron correctamente");
                                            File zip = new File(carpeta.getAbsolutePath() + ".sr");
                                            super.verbose("Empaquetando Zip: " + zip.getAbsolutePath());
                                            // The archive is carpeta plus ".sr". It is returned
                                            // where it was packed, and the caller decides where it
                                            // goes.
                                            ZipUtil.pack(carpeta, zip);
                                            super.verbose("Moviendo directorios");
                                            super.verbose("Zip path: " + zip.getPath());
                                            super.verbose("Destino: " + destino.getAbsolutePath());
                                            // Holds the absolute path of the working directory
                                            // ".", not the path of the returned archive.
                                            lastRespaldo = destino.getAbsolutePath();
                                            if (resultXML.delete()) {
                                                super.verbose("xml eliminado;");
                                            } else {
                                                super.verbose("XML no eliminado");
                                                resultXML.deleteOnExit();
                                            }
                                            if (archivo.delete()) {
                                                super.verbose("respaldo eliminado;");
                                            } else {
                                                super.verbose("Respaldo no eliminado");
                                                archivo.deleteOnExit();
                                            }
                                            if (renamedSQL.delete()) {
                                                super.verbose("RenamedSQL eliminado");
                                            } else {
                                                super.verbose("RenamedSQL no eliminado");
                                                renamedSQL.deleteOnExit();
                                            }
                                            if (renamedXML.delete()) {
                                                super.verbose("Renamed XML eliminado");
                                            } else {
                                                super.verbose("RenamedXML no eliminado");
                                                renamedXML.deleteOnExit();
                                            }
                                            // Removes the work folder. The returned archive is a
                                            // sibling of that folder and is kept.
                                            if (FileUtils.deleteQuietly(carpeta)) {
                                                super.verbose("carpeta eliminada;");
                                            } else {
                                                super.verbose("Carpeta no eliminada");
                                            }
                                            super.verbose("Trabajo finalizado");
                                            if (super.getMain() != null) {
                                                super.getMain().setEnabled(true);
                                            }
                                            return zip;
                                        } else {
                                                //Si por alguna razon se cambiaron los nombres de los archivos
                                                //o si por algun motivo no se movieron.
                                            System.out.println("Error de archivos");
                                            if (!respaldoMovido) {
                                                super.verbose("No se movio correctamente el respaldo");
                                            }
                                            if (!xmlMovido) {
                                                super.verbose("No se movio correctamente el XML");
                                            }
                                            File[] archivos = {
                                                respaldoMovido ? renamedSQL : archivo,
                                                xmlMovido ? renamedXML : resultXML};
                                            // Same sibling name as the whole-folder archive. In
                                            // this overload it is returned in place and not moved.
                                            File zip = new File(carpeta.getAbsolutePath() + ".sr");
                                            ZipUtil.packEntries(archivos, zip);
                                            if (archivo.delete()) {
                                                super.verbose("Archivo eliminado");
                                            } else {
                                                archivo.deleteOnExit();
                                            }
                                            if (resultXML.delete()) {
                                                super.verbose("ResultXML eliminado.");
                                            } else {
                                                resultXML.deleteOnExit();
                                            }
                                            if (super.getMain() != null) {
                                                super.getMain().setEnabled(true);
                                            }
                                            return zip;
                                        }
                                    }
                                }
                            }
                            super.verbose("Con pedos!");
                        } else {
                            super.verbose("El respaldo no existe");
                            if (super.getMain() != null) {
                                super.getMain().setEnabled(true);
                            }
                            return null;
                        }
                        break;
                    }
                }
            } catch (IOException | InterruptedException ex) {
                // The same missing-mysqldump dialog as in the other overload. Here the method
                // answers null instead of ERROR.
                if (ex.getMessage().startsWith("Cannot run program")) {
                    JOptionPane.showMessageDialog(super.getMain(), "No se pudo encontrar el MySQLDump", "MySQLDump no encontrado", JOptionPane.ERROR_MESSAGE);
                }
                Logger.getLogger(JalralioXSaver.class.getName()).log(Level.SEVERE, null, ex);
                if (super.getMain() != null) {
                    super.getMain().setEnabled(true);
                }
                return null;
            } finally {
                if (super.getMain() != null) {
                    super.getMain().setEnabled(true);
                }
            }
        }
        // Reached only when isConectado() is false.
        if (super.getMain() != null) {
            super.getMain().setEnabled(true);
        }
        return null;
    }

}
