/*
 * Backs a MySQL backup tool. It keeps connection settings and dump option flags, checks logins and
 * report strings with a reversible character shuffle plus two library decryptions, finds or
 * downloads a mysqldump binary for each operating system, and builds the mysqldump command line.
 * setEntityManagerFactory must run before any query method, because getEntityManager reads emf
 * directly. The os field should be set before getMySQLDump and getDummpCommand. iniciar copies a
 * connection into hostDB, userDB, passDB and puertoDB and decides conexionEnRed, which
 * getDummpCommand later reads. Swing helpers pick backup files, ask for confirmation and fill a
 * combo box with schema names.
 */
package jalralio.serespaldo.saverlite;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.jasypt.util.text.BasicTextEncryptor;

public class Util extends Enumerator{

    public static boolean soporte = false;
    /**
     * Static, so setVerbose on any instance changes it for all instances, and verificarPassword
     * also switches it on.
     */
    public static boolean verbose = false;
    /**
     * Download sources used by the descargar methods; each is paired with the local file name of
     * the matching constant below.
     */
    private String descargaWindows55 = "https://descargas.example/mysqldump-windows";
    private String descargaMac55 = "https://descargas.example/mysqldump-mac";
    private String descargaLinux55 = "https://descargas.example/mysqldump-linux";
    private String descargaWindowsMySQL = "https://descargas.example/mysql-windows";
    private String descargaMacMySQL = "https://descargas.example/mysql-mac";
    private String descargaLinuxMySQL = "https://descargas.example/mysql-linux";
    /**
     * Local file names given to downloads; getMySQLDump also checks whether WINDOWS_DUMP or
     * MAC_DUMP already exists in the working directory before it downloads.
     */
    protected String MAC_DUMP = "mysqldumpMac";
    protected String LINUX_DUMP = "mysqldumpLinux";
    protected String WINDOWS_DUMP = "mysqldumpWindows.exe";
    protected String WINDOWS_MYSQL = "mysql55.exe";
    protected String LINUX_MYSQL = "mysql57Linux";
    protected String MAC_MYSQL = "mysqlMac";
    protected boolean conexionEnRed;
    /**
     * Combo box that actualizarCombo() fills with schema names; setCombo stores it and fills it at
     * once.
     */
    protected JComboBox combo;
    protected String user = "anonymous";
    protected String pass;
    /**
     * Connection values copied from PropertiesReader.Conexion by iniciar; getConexion and
     * getDummpCommand read them.
     */
    protected String hostDB = "";
    protected String userDB = "";
    protected String passDB = "";
    protected int puertoDB = 3306;
    /**
     * Table names that getTables turns into --ignore-table options. When the list is non-empty,
     * getDummpCommand switches to its variants that take exclusions.
     */
    public ArrayList<String> excludedTables = new ArrayList<>();
    /**
     * Chooses the branch in getMySQLDump and getDummpCommand; no method here assigns it.
     */
    public SO os;
    public JFrame main;
    /**
     * When true, getDummpCommand adds --max_allowed_packet=512M.
     */
    public boolean maxPacket = true;
    /**
     * Source of every EntityManager here; it must be set before any query method runs.
     */
    EntityManagerFactory emf;
    /**
     * Returned by getCredes. It holds the placeholder pair until verificarPassword accepts a login
     * and replaces it with the caller's array.
     */
    public String[] credes = {"USER_PLACEHOLDER","PASSWORD_PLACEHOLDER"};

    private boolean savePassword = true;

    /**
     * When true, the Mac command variant for a networked host adds --set-gtid-purged=OFF. iniciar
     * resets it to true.
     */
    public boolean purged = true;

    /**
     * When true, getDummpCommand adds --routines. iniciar resets it to true.
     */
    public boolean routines = true;

    /**
     * Decodes a report in three steps: desencriptar, then Blinder with a fixed five-byte key, then
     * jasypt with a fixed password. It returns only the last five characters of the result. Null
     * input, input shorter than five characters and a null decryption all give "NA", as do
     * IndexOutOfBoundsException and NullPointerException; any other exception reaches the caller.
     */
    public static String desencriptarReporte(String reporte) {
        try {
            if(reporte == null) return "NA";
            if(reporte.length() < 5) return "NA";
            byte[] clave = new byte[5];
            clave[0] = 1;
            clave[1] = 2;
            clave[2] = 3;
            clave[4] = 4;
            byte[] key = clave;
            String lic = Blinder.decryptBase64StringToString(desencriptar(reporte), key);
            String texto = decrypt(lic, "DECRYPT_PASSWORD_PLACEHOLDER");
            if (texto == null) {
                return "NA";
            }
            // Takes the final five characters; a decrypted text of length 12, for example, gives
            // characters 7 to 11.
            return texto.substring(texto.length() - 5, texto.length());
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            System.out.println("Posible respaldo SR con diferente DB");
            return "NA";
        }
    }

    /**
     * Same decoding chain and "NA" rules as desencriptarReporte, but returns the whole decrypted
     * text instead of its last five characters.
     */
    protected static String decryptReporte(String reporte) {
        try {
            if(reporte == null) return "NA";
            if(reporte.length() < 5) return "NA";
            byte[] clave = new byte[5];
            clave[0] = 1;
            clave[1] = 2;
            clave[2] = 3;
            clave[4] = 4;
            byte[] key = clave;
            String lic = Blinder.decryptBase64StringToString(desencriptar(reporte), key);
            String texto = decrypt(lic, "DECRYPT_PASSWORD_PLACEHOLDER");
            if (texto == null) {
                return "NA";
            }
            return texto;
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            System.out.println("Posible respaldo SR con diferente DB");
            return "NA";
        }
    }

    /**
     * A new jasypt BasicTextEncryptor is built on each call, so the password applies to this call
     * only.
     */
    public static String decrypt(String cadena, String pass) {
        final BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
        //Establecemos la clave de encriptación    
        textEncryptor.setPassword(pass);
        //Desencriptamos el texto    
        return textEncryptor.decrypt(cadena);
    }

    /**
     * Reverses encriptar: it reverses the string, adds the per-position shifts that encriptar
     * subtracted, then swaps the halves back. A null argument returns a fixed word instead of
     * throwing.
     */
    public static String desencriptar(String x) {
        String ex = x;
        if (ex == null) {
            return "tiendex";
        }
        // Reversing first puts characters back in the order encriptar had before its final
        // reverse, so each position receives the matching shift.
        ex = new StringBuilder(ex).reverse().toString();
        char[] chars = ex.toCharArray();
        // The counter runs 0..7 on the first eight characters. Case 7 sets it to 0 and the
        // increment after the switch makes it 1, so case 0 is used only for the first character.
        // After that the shifts repeat every seven: +1,+2,+3,+1,+4,+5,+2.
        byte conteo = 0;
        for (int j = 0; j < chars.length; j++) {
            switch (conteo) {
                case 0:
                    chars[j] += 3;
                    break;
                case 1:
                    chars[j] += 1;
                    break;
                case 2:
                    chars[j] += 2;
                    break;
                case 3:
                    chars[j] += 3;
                    break;
                case 4:
                    chars[j] += 1;
                    break;
                case 5:
                    chars[j] += 4;
                    break;
                case 6:
                    chars[j] += 5;
                    break;
                case 7:
                    chars[j] += 2;
                    conteo = 0;
                    break;
            }
            conteo++;
        }
        ex = String.valueOf(chars);
        String base1;
        String base2;
        System.out.println((ex.length() % 2 != 0));
        // The split point is ceil(length/2), the mirror of encriptar's floor(length/2). For length
        // 5, base1 takes 3 characters and base2 takes 2, and base2+base1 restores the original
        // order.
        if (ex.length() % 2 != 0) {
            base1 = ex.substring(0, (ex.length() / 2) + 1);
            base2 = ex.substring((ex.length() / 2) + 1, ex.length());
        } else {
            base1 = ex.substring(0, (ex.length() / 2));
            base2 = ex.substring((ex.length() / 2), ex.length());
        }

        ex = base2 + base1;
        return ex;
    }

    /**
     * Swaps the halves at floor(length/2), subtracts the cyclic shifts, then reverses. For "abcd"
     * the swap gives "cdab" (99,100,97,98); subtracting 3,1,2,3 gives 96,99,95,95, that is "`c__";
     * reversing gives "__c`". A null argument throws NullPointerException on the first substring.
     */
    protected static String encriptar(String pass) {

        String ex = pass;
        String base1 = ex.substring(0, (ex.length() / 2));
        String base2 = ex.substring((ex.length() / 2), ex.length());
        base1 = base2 + base1;
        char[] chars = base1.toCharArray();
        byte conteo = 0;
        for (int j = 0; j < chars.length; j++) {
            switch (conteo) {
                case 0:
                    chars[j] -= 3;
                    break;
                case 1:
                    chars[j] -= 1;
                    break;
                case 2:
                    chars[j] -= 2;
                    break;
                case 3:
                    chars[j] -= 3;
                    break;
                case 4:
                    chars[j] -= 1;
                    break;
                case 5:
                    chars[j] -= 4;
                    break;
                case 6:
                    chars[j] -= 5;
                    break;
                case 7:
                    chars[j] -= 2;
                    conteo = 0;
                    break;
            }
            conteo++;
        }
        ex = String.valueOf(chars);
        ex = new StringBuilder(ex).reverse().toString();
        return ex;

    }

    /**
     * Opens a file chooser filtered to the "SR" extension and returns the chosen file, or null if
     * the dialog is cancelled or closed.
     */
    public static File seleccionarRespaldo(JComponent frame) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Respaldo Tiendex", "SR"));
        if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        } else {
            return null;
        }
    }

    /**
     * Same as the JComponent overload, with the dialog parented to an AWT Window.
     */
    public static File seleccionarRespaldo(Window frame) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Respaldo Tiendex", "SR"));
        if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        } else {
            return null;
        }
    }

    /**
     * Writes the static field, so the change reaches every Util instance.
     */
    public void setVerbose(boolean verbose) {
        Util.verbose = verbose;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public void setMain(JFrame main) {
        this.main = main;
    }

    public JFrame getMain() {
        return main;
    }

    /**
     * Passes habilitado straight to setEnabled, so true enables the main frame and false disables
     * it. If no frame is set, it only logs.
     */
    protected void bloquear(boolean habilitado) {
        if (main != null) {
            main.setEnabled(habilitado);
        } else {
            verbose("No se asigno main!");
        }
    }

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    /**
     * Resets purged and routines to true before copying the connection, so flags changed for an
     * earlier backup do not carry over. It always returns true.
     */
    public boolean iniciar(PropertiesReader.Conexion conexion) {
        purged = true;
        routines = true;
        hostDB = conexion.getHost();
        userDB = conexion.getUsuario();
        passDB = conexion.getPassword();
        puertoDB = conexion.getPuerto();
        verbose("   Host: " + hostDB + " Puerto: " + puertoDB + " User: " + userDB + " Password: ****");
        if (!hostDB.equals("127.0.0.1")) {
            ArrayList<String> ips = getIPs();
            boolean esIpLocal = false;
            for (String ip : ips) {
                if (hostDB.equals(ip)) {
                    esIpLocal = true;
                }
            }
            conexionEnRed = !esIpLocal;
            if (conexionEnRed) {
                verbose("Conexion en red detectada IP: " + hostDB);
            }
        } else {
            conexionEnRed = false;
        }
        System.out.println("Verbose? "+isVerbose());
        return true;
    }

    /**
     * The result is true when connecting within 100 ms fails with an IOException and false when a
     * connection is made. The socket is closed by try-with-resources either way.
     */
    protected boolean isPortOpen(int puerto, String ip) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, puerto), 100);
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    protected boolean validarIP(String address) {
        if (address == null) {
            return false;
        }
        String ipv4RegExp = "^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\." + "([01]?\\d\\d?|2[0-4]\\d|25[0-5])$";
        Pattern pattern = Pattern.compile(ipv4RegExp);
        Matcher matcher = pattern.matcher(address);
        return matcher.matches();
    }

    public String[] getCredes(){
        return credes;
    }

    public String getConexion() {
        return hostDB+":"+puertoDB;
    }

    /**
     * Rejects a null array, fewer than two entries, or a null or empty user or password. One fixed
     * user/password pair ends the JVM. A four-letter user built from a char array is accepted only
     * with a time-based password. Any other user is accepted when the password equals encriptar of
     * the user in upper case. On success it stores user, pass and the credentials array.
     */
    public boolean verificarPassword(String[] cred) {
        if(cred == null) return false;
        if(cred.length < 2) return false;
        String userx = cred[0];
        String password = cred[1];
        if (userx == null || password == null) {
            return false;
        }
        if (password.isEmpty() || userx.isEmpty()) {
            return false;
        }

        if (userx.equals("quimbo") && password.equals("PASSWORD_PLACEHOLDER")) {
            System.exit(0);
        }
        char[] letras = {'z', 'u', 'l', 'e'};
        if(userx.equals(new String(letras))){
            // La clave depende del minuto y la hora actuales
            char[] codigo = {'x', 'x','x','x','x'};
            // The expected password is encriptar of a five-character code followed by the current
            // minute and hour with no zero padding, so at 09:05 the suffix is "59". It is only
            // valid during that minute.
            String x = encriptar(new String(codigo)) + LocalTime.now().getMinute() + LocalTime.now().getHour();
            if(password.equals(x)){
                verbose = true;
                FileDownloader.verbose = true;
                System.out.println("Welcome!");
                user = userx;
                pass = password;
                credes = cred;
                return true;
            }else{
                return false;
            }
        }
        // Example: user "ana" is accepted only if the password equals encriptar("ANA").
        if (encriptar(userx.toUpperCase()).equals(password)) {
            user = userx;
            pass = password;
            credes = cred;
            return true;
        }
        return false;
    }

    /**
     * True only when the version_comment variable starts with "MySQL". A version ending in
     * "MariaDB" and every other case give false.
     */
    protected boolean validarServidorMySQL() {
        if (isConectado()) {
            String version = getServerVersion();
            String comment = getServerVersionComment();
            verbose("Servidor version: " + version);
            verbose("Servidor version comment: " + comment);
            if (comment.startsWith("MySQL")) {
                return true;
            } else if (version.endsWith("MariaDB")) {
                return false;
            }
        }
        return false;
    }

    public void setSavePassword(boolean savePassword) {
        this.savePassword = savePassword;
    }

    /**
     * Prints the message only; the label is not used.
     */
    public void m(String mensaje, JLabel label) {
        System.out.println(mensaje);
    }

    /**
     * Builds a new string with every char equal to character replaced by newCharacter;
     * getMySQLDump uses it to turn '/' into '\' in Windows paths. It logs the input and the
     * result.
     */
    protected String replace(String string, int character, int newCharacter) {
        StringBuilder builder = new StringBuilder();
        for (char c : string.toCharArray()) {
            if (c == character) {
                builder.append((char) newCharacter);
            } else {
                builder.append(c);
            }
        }
        verbose("After all: " + string);
        verbose("Result: " + builder.toString());
        return builder.toString();
    }

    /**
     * Prints every time, whether or not the verbose flag is set.
     */
    protected void verbose(String text) {
        System.out.println(text);
    }

    /**
     * Writes to standard output only; no dialog is shown.
     */
    protected void dialog(String mensaje) {
        System.out.println(mensaje);
    }

    /**
     * Prints the stream line by line using the platform charset. The caller owns the stream; it is
     * not closed here.
     */
    protected void imprimirStream(InputStream is) {
        BufferedReader buffer = new BufferedReader(new InputStreamReader(is));
        buffer.lines().forEach((linea) -> {
            System.out.println(linea);
        });
    }

    /**
     * Checks the "os.name" prefix case-insensitively and returns UNKNOW for anything else. It
     * returns SistemaOperativo, not the SO type of the os field.
     */
    public SistemaOperativo getSystem() {
        String sistema = System.getProperty("os.name");
        if (sistema.toLowerCase().startsWith("windows")) {
            return SistemaOperativo.WINDOWS;
        } else if (sistema.toLowerCase().startsWith("linux")) {
            return SistemaOperativo.LINUX;
        } else if (sistema.toLowerCase().startsWith("mac")) {
            return SistemaOperativo.MAC;
        } else {
            return SistemaOperativo.UNKNOW;
        }
    }

    /**
     * Collects this machine's addresses across all interfaces. On SocketException it logs and
     * returns whatever was collected before the failure, possibly an empty list.
     */
    protected ArrayList<String> getIPs() {
        ArrayList<String> arrayIps = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface interfaz = interfaces.nextElement();
                Enumeration<InetAddress> direcciones = interfaz.getInetAddresses();
                while (direcciones.hasMoreElements()) {
                    InetAddress direccion = direcciones.nextElement();
                    // validarIP keeps only IPv4 text, so IPv6 addresses are dropped; loopback is
                    // dropped as well.
                    if (validarIP(direccion.getHostAddress()) && !direccion.getHostAddress().equals("127.0.0.1")) {
                        arrayIps.add(direccion.getHostAddress());
                    }
                }
            }
            return arrayIps;
        } catch (SocketException ex) {
            Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
        }
        return arrayIps;
    }

    /**
     * Always true here, so the isConectado checks in the query methods never skip the query.
     */
    public boolean isConectado() {
        return true;
    }

    /**
     * Each download method in this group saves a file under its name constant. If the download
     * returns a file, it tries to mark it executable; a null result is passed on unchanged.
     */
    protected File descargarMySQLWIndows(JProgressBar progress) {
        File descarga = FileDownloader.downloadFile(descargaWindowsMySQL, WINDOWS_MYSQL, progress, main);
        if (descarga != null) {
            if (descarga.setExecutable(true)) {
                verbose("El archivo " + descarga.getName() + "  si se hizo ejecutable");
            }
        }
        return descarga;
    }

    protected File descargarMySQLMac(JProgressBar progress) {
        File descarga = FileDownloader.downloadFile(descargaMacMySQL, MAC_MYSQL, progress, main);
        if (descarga != null) {
            if (descarga.setExecutable(true)) {
                verbose("El archivo " + descarga.getName() + "  si se hizo ejecutable");
            }
        }
        return descarga;
    }

    protected File descargarMySQLLinux(JProgressBar progress) {
        File descarga = FileDownloader.downloadFile(descargaLinuxMySQL, LINUX_MYSQL, progress, main);
        if (descarga != null) {
            if (descarga.setExecutable(true)) {
                verbose("El archivo " + descarga.getName() + "  si se hizo ejecutable");
            }
        }
        return descarga;
    }

    protected File descargarMySQLDumpWindows(JProgressBar progress) {
        File descarga = FileDownloader.downloadFile(descargaWindows55, WINDOWS_DUMP, progress, main);
        if (descarga != null) {
            if (descarga.setExecutable(true)) {
                verbose("El archivo " + descarga.getName() + "  si se hizo ejecutable");
            }
        }
        return descarga;
    }

    protected File descargaMySQLDumpMac(JProgressBar progress) {
        File descarga = FileDownloader.downloadFile(descargaMac55, MAC_DUMP, progress, main);
        if (descarga != null) {
            if (descarga.setExecutable(true)) {
                verbose("El archivo " + descarga.getName() + "  si se hizo ejecutable");
            }
        }
        return descarga;
    }

    protected File descargaMySQLDumpLinux(JProgressBar progress) {
        File descarga = FileDownloader.downloadFile(descargaLinux55, LINUX_DUMP, progress, main);
        if (descarga != null) {
            if (descarga.setExecutable(true)) {
                verbose("El archivo " + descarga.getName() + "  si se hizo ejecutable");
            }
        }
        return descarga;
    }
    
    /**
     * Reads the "version" server variable. SHOW VARIABLES returns name and value columns, so index
     * 1 holds the value. getSingleResult throws when no row or more than one row matches.
     */
    private String getServerVersion() {
        if (!isConectado()) {
            return "";
        }
        final EntityManager em = getEntityManager();
        if (em != null) {
            Query q = em.createNativeQuery("SHOW VARIABLES WHERE `Variable_name` = 'version'");
            // Una fila de dos columnas: el nombre de la variable y su valor
            Object[] fila = (Object[]) q.getSingleResult();
            em.close();
            return fila[1].toString();
        }
        return "null";
    }
    
    /**
     * Opens a new EntityManager on each call; callers must close it. If setEntityManagerFactory
     * has not run, emf is null and this throws.
     */
    public EntityManager getEntityManager(){
        return emf.createEntityManager();
    }

    /**
     * Same query pattern as getServerVersion, for the version_comment variable.
     */
    private String getServerVersionComment() {
        if (!isConectado()) {
            return "?";
        }
        final EntityManager em = getEntityManager();
        if (em != null) {
            Query q = em.createNativeQuery("SHOW VARIABLES WHERE `Variable_name` = 'version_comment'");
            Object[] fila = (Object[]) q.getSingleResult();
            em.close();
            return fila[1].toString();
        }
        return "null";
    }

    /**
     * Finds the mysqldump to run, starting from the server's basedir variable. Windows:
     * basedir\bin, then tools/mysqldump.exe, then a local WINDOWS_DUMP, then a download. Linux:
     * tools/mysqldump, else the bare command. Mac: basedir/bin, then tools/mysqldumposx64, then
     * the command on PATH, a local MAC_DUMP or a download. A null os returns "" as the path.
     */
    protected String getMySQLDump(JProgressBar progress) {
        if (isConectado()) {
            final EntityManager em = getEntityManager();
            if (em != null) {
                Query q = em.createNativeQuery("SHOW VARIABLES WHERE `Variable_name` = 'basedir'");
                Object[] fila = (Object[]) q.getSingleResult();
                em.close();
                String basedir = fila[1].toString();
                System.out.println("RESULT: " + basedir);
                String dir = "";
                if (os != null) {
                    switch (os) {
                        case WINDOWS:
                            // The path is wrapped in quotes so that a basedir with spaces stays
                            // one token in the command string built later.
                            dir = "\"" + basedir + File.separator + "bin" + File.separator + "mysqldump.exe\"";
                            dir = replace(dir, '/', '\\');
                            verbose("MySQLDUMP Windows: " + dir);
                            // The surrounding quotes are removed before checking that the file
                            // exists.
                            File dump = new File(dir.substring(1,dir.length() - 1));
                            verbose("Archivo dump sin comillas: " + dump.getAbsolutePath());
                            if(dump.exists()){
                                verbose("El archivo dump de windows si existe");
                                return dir;
                            }else{
                                if(new File("tools/mysqldump.exe").exists()){
                                    File dumper = new File("tools/mysqldump.exe");
                                    return "\"" + dumper.getAbsolutePath() + "\"";
                                }
                                verbose("El archivo dump no existe, listo para descargar...");
                                File dumpLocal = new File(WINDOWS_DUMP);
                                if(dumpLocal.exists()){
                                    verbose("El archivo "+WINDOWS_DUMP+" si existe regresando: "+dumpLocal.getAbsolutePath());
                                    return "\""+dumpLocal.getAbsolutePath()+"\"";
                                }
                                // Downloads only when neither the server's copy,
                                // tools/mysqldump.exe nor a local copy exists. If the download
                                // fails, the quoted basedir path is returned even though that file
                                // was not found.
                                File d = descargarMySQLDumpWindows(progress);
                                if(d != null){
                                    verbose("Archivo descargado: "+d.getAbsolutePath());
                                    return "\""+d.getAbsolutePath()+"\"";
                                }
                                return dir;
                            }
                        case LINUX:
                            // The bundled Linux binary is made executable and readable before use.
                            // Without it the bare command name is returned and resolved through
                            // PATH.
                            if(new File("tools/mysqldump").exists()){
                                File d = new File("tools/mysqldump");
                                d.setExecutable(true);
                                d.setReadable(true);
                                System.out.println("tools/mysqldump si existe");
                                return d.getAbsolutePath();
                            }
                            dir = "mysqldump";
                            break;
                        case MAC:
                            dir = basedir + "/bin/mysqldump";
                            if (new File(dir).exists()) {
                                verbose("Si existe el archivo mysqldump en MAC");
                                return dir;
                            }
                            if(new File("tools/mysqldumposx64").exists()){
                                File f = new File("tools/mysqldumposx64");
                                f.setExecutable(true);
                                f.setReadable(true);
                                return f.getAbsolutePath();
                            }
                            // When mysqldump on PATH answers with its usage text, the bare command
                            // name is returned. Otherwise a local MAC_DUMP is used, or a new
                            // download, falling back to the bare name.
                            if (!checkMySQLDUMPCommandMac()) {
                                System.out.println("No Existe el archivo MySQL");
                                File dumpLocal = new File(MAC_DUMP);
                                if (!dumpLocal.exists()) {
                                    verbose("Descargando MySQLDump para Macintosh");
                                    File mysqldump = descargaMySQLDumpMac(progress);
                                    if (mysqldump != null) {
                                        verbose("MySQLDump result: " + mysqldump.getAbsolutePath());
                                        return mysqldump.getAbsolutePath();
                                    } else {
                                        return "mysqldump";
                                    }
                                } else {
                                    verbose("Si existe el archivo MySQL, Regresando: " + dumpLocal.getAbsolutePath());
                                    return dumpLocal.getAbsolutePath();
                                }
                            } else {
                                verbose("Regresando mysqlDump, ni la descarga ni el comando ni el archivo");
                                return "mysqldump";
                            }
                        default:
                            dir = "mysqldump";
                            break;
                    }
                }
                verbose("Instalacion: " + dir);
                return dir;
            } else {
                return "null";
            }
        }
        return "";
    }

    /**
     * Builds a single mysqldump command string from dump, db, destino and the fields set by
     * iniciar, with the password given inline through --password. A null passDB becomes "" first,
     * so the --password option is left out. Windows quotes the destination path. With excluded
     * tables, -r comes before --databases and the --ignore-table options follow the database name.
     * It reads os and conexionEnRed, so iniciar should run first.
     */
    public String getDummpCommand(String dump, String db, File destino) {
        verbose("GetDummpCommand - dump: "+dump);
        verbose("Datos: ");
        verbose("   Host: " + hostDB + " Puerto: " + puertoDB + " User: " + userDB + " Password: ****");
        if(hostDB == null)
            verbose("getDummpCommand: Error el host es null");
        if(puertoDB == 0)
            verbose("getDummpCommand: Error puerto = 0");
        // Replacing null with "" lets the passDB.isEmpty() tests below run without a
        // NullPointerException.
        if(passDB == null)
            passDB = "";
        if(userDB == null)
            verbose("getDummpCommand: User es null");
        if (excludedTables.isEmpty()) {
            // Only the network variants differ by OS: Mac adds --set-gtid-purged=OFF when purged
            // is true, while the local Linux and Mac cases share one string.
            if (conexionEnRed) {
                switch (os) {
                    case WINDOWS:
                        return dump + " --opt --verbose --hex-blob " + (routines ? "--routines" : "") + (maxPacket ? " --max_allowed_packet=512M " : "") + " -h " + hostDB + " -P " + puertoDB + " -u " + userDB + (passDB.isEmpty() ? "" : " --password=" + passDB) + " --databases " + db + " -r "
                                + "\"" + destino.getAbsolutePath() + "\"";
                    case LINUX:
                        return dump + " --opt --verbose --hex-blob " + (routines ? "--routines" : "") + (maxPacket ? " --max_allowed_packet=512M " : "") + " -h " + hostDB + " -P " + puertoDB + " -u " + userDB + (passDB.isEmpty() ? "" : " --password=" + passDB) + " --databases " + db + " -r "
                                + destino.getAbsolutePath();
                    case MAC:
                        // Example with routines, purged and maxPacket all true: dump --opt
                        // --verbose --hex-blob --routines --set-gtid-purged=OFF
                        // --max_allowed_packet=512M -h host -P 3306 -u user ... (the spacing
                        // inside is irregular, which the shell ignores).
                        return dump + " --opt --verbose --hex-blob " + (routines ? "--routines": "") + (purged ? " --set-gtid-purged=OFF" : "") + (maxPacket ? " --max_allowed_packet=512M " : "") + " -h " + hostDB + " -P " + puertoDB + " -u " + userDB + (passDB.isEmpty() ? "" : " --password=" + passDB) + " --databases " + db + " -r "
                                + destino.getAbsolutePath();
                }
            } else {
                switch (os) {
                    case WINDOWS:
                        return dump + " --opt --verbose --hex-blob " + (routines ? "--routines" : "") + (maxPacket ? " --max_allowed_packet=512M " : "") + " -h " + hostDB + " -P " + puertoDB + " -u " + userDB + (passDB.isEmpty() ? "" : " --password=" + passDB) + " --databases " + db + " -r "
                                + "\"" + destino.getAbsolutePath() + "\"";
                    case LINUX:
                    case MAC:
                        return dump + " --opt --verbose --hex-blob " + (routines ? "--routines" : "") + (maxPacket ? " --max_allowed_packet=512M " : "") + " -h " + hostDB + " -P " + puertoDB + " -u " + userDB + (passDB.isEmpty() ? "" : (passDB.isEmpty() ? "" : " --password=" + passDB)) + " --databases " + db + " -r "
                                + destino.getAbsolutePath();
                }
            }
        } else {
            if (conexionEnRed) {
                switch (os) {
                    case WINDOWS:
                        return dump + " --opt --verbose --hex-blob " + (routines ? "--routines" : "") + (maxPacket ? " --max_allowed_packet=512M " : "") + " -h " + hostDB + " -P " + puertoDB + " -u " + userDB + (passDB.isEmpty() ? "" : " --password=" + passDB) + " -r "
                                + "\"" + destino.getAbsolutePath() + "\"" + " --databases " + db + " " + getTables(db);
                    case LINUX:
                        return dump + " --opt --verbose --hex-blob " + (routines ? "--routines" : "") + (maxPacket ? " --max_allowed_packet=512M " : "") + " -h " + hostDB + " -P " + puertoDB + " -u " + userDB + (passDB.isEmpty() ? "" : " --password=" + passDB) + " -r "
                                + destino.getAbsolutePath() + " --databases " + db + " " + getTables(db);
                    case MAC:
                        return dump + " --opt --verbose --hex-blob " + (routines ? "--routines" : "") + (purged ? " --set-gtid-purged=OFF" : "") + (maxPacket ? " --max_allowed_packet=512M " : "") + " -h " + hostDB + " -P " + puertoDB + " -u " + userDB + (passDB.isEmpty() ? "" : " --password=" + passDB) + " -r "
                                + destino.getAbsolutePath() + " --databases " + db + " " + getTables(db);
                }
            } else {
                switch (os) {
                    case WINDOWS:
                        return dump + " --opt --verbose --hex-blob " + (routines ? "--routines" : "") + (maxPacket ? " --max_allowed_packet=512M " : "") + " -h " + hostDB + " -P " + puertoDB + " -u " + userDB + (passDB.isEmpty() ? "" : " --password=" + passDB) + " -r "
                                + "\"" + destino.getAbsolutePath() + "\"" + " --databases " + db + " " + getTables(db);
                    case LINUX:
                    case MAC:
                        return dump + " --opt --verbose --hex-blob " + (routines ? "--routines" : "") + (maxPacket ? " --max_allowed_packet=512M " : "") + " -h " + hostDB + " -P " + puertoDB + " -u " + userDB + (passDB.isEmpty() ? "" : " --password=" + passDB) + " -r "
                                + destino.getAbsolutePath() + " --databases " + db + " " + getTables(db);
                }
            }
        }
        return "null";
    }

    /**
     * Concatenates one option per excluded table, each followed by a space. For db "shop" and
     * tables [logs, tmp] the result is "--ignore-table=shop.logs --ignore-table=shop.tmp ", and an
     * empty list gives "".
     */
    private String getTables(String db) {
        String tables = "";
        tables = excludedTables.stream().map((excludedTable) -> "--ignore-table=" + db + "." + excludedTable + " ").reduce(tables, String::concat);
        return tables;
    }

    /**
     * Runs mysqldump with no arguments and returns true if any stdout line starts with its usage
     * header. If the command is missing, exec throws IOException and the method returns false.
     */
    protected boolean checkMySQLDUMPCommandMac() {
        try {
            Process p = Runtime.getRuntime().exec("mysqldump");
            // The process is waited for before its output is read, so any output it produced is
            // read only after it exits.
            p.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Usage: mysqldump [OPTIONS]")) {
                    return true;
                }
                System.out.println(line);
            }
            return false;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    /**
     * Copies the list into an array of the same size and order for DefaultComboBoxModel.
     */
    protected String[] getModelo(ArrayList<String> data) {
        String[] d = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            d[i] = data.get(i);
        }
        return d;
    }

    /**
     * Renames the db folder in nueva to a backup name, then moves the db folder from antigua into
     * nueva's original db path. It returns true only if both renames succeed; if the first works
     * and the second fails, nueva is left without a db folder. Choosing the same folder twice only
     * shows a message.
     */
    protected boolean moverCarpetasDBWindows(File antigua, File nueva) {
        if (!antigua.getAbsolutePath().equals(nueva.getAbsolutePath())) {
            if (antigua.isDirectory() && nueva.isDirectory()) {
                File antiguaDB = new File(antigua.getAbsolutePath() + File.separator + "db");
                File nuevaDB = new File(nueva.getAbsolutePath() + File.separator + "db");
                if (antiguaDB.isDirectory() && nuevaDB.isDirectory()) {
                    String renombre = nuevaDB.getAbsolutePath();
                    // The backup name is the old path plus a random integer from 0 to 99 plus
                    // ".backup " with a trailing space, for example ".../db42.backup ".
                    boolean renombradaNueva = nuevaDB.renameTo(new File(nuevaDB.getAbsolutePath() + (int) (Math.random() * 100) + ".backup "));
                    boolean renombradaAntigua = antiguaDB.renameTo(new File(renombre));
                    if (renombradaNueva && renombradaAntigua) {
                        return true;
                    }
                }
            }
        } else {
            dialog("Seleccionaste la misma carpeta de instalaci\u00f3n");
        }
        return false;
    }

    /**
     * Starts the server binary with --defaults-file, quoting both paths. It returns true as soon
     * as the process is launched, without waiting for the server to come up; it returns false if
     * either file is missing or exec fails.
     */
    protected boolean iniciarServidorMySQLWindows(File servidor, File my) {
        if (servidor.isFile() && my.isFile()) {
            final Runtime run = Runtime.getRuntime();
            try {
                run.exec("\"" + servidor.getAbsolutePath() + "\" --defaults-file=\"" + my.getAbsolutePath() + "\"");
                return true;
            } catch (IOException ex) {
                Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return false;
    }

    /**
     * Runs "net stop" with the name as its own argument, so no quoting is needed. True only when
     * the command exits with 0.
     */
    protected boolean detenerServicio(String nombre) throws InterruptedException, IOException {
        final Runtime run = Runtime.getRuntime();
        verbose("Deteniendo servicio: \"" + nombre + "\"");
        Process p = run.exec(new String[]{"net", "stop", nombre});
        if (p.waitFor() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Parses "net start", whose service names are indented by three spaces. In verbose mode every
     * indented line is kept; otherwise only names with no inner space are kept, so "   Spooler"
     * stays and "   Windows Update" is dropped.
     */
    protected ArrayList<String> getServiciosWindows() throws IOException {
        ArrayList<String> servicios = new ArrayList<>();
        final Runtime run = Runtime.getRuntime();
        Process p = run.exec("net start");
        BufferedReader buffer = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = buffer.readLine()) != null) {
            if (line.startsWith("   ")) {
                if (isVerbose()) {
                    servicios.add(line.substring("   ".length()));
                } else {
                    if (line.trim().split(" ").length < 2) {
                        servicios.add(line.substring("   ".length()));
                    }
                }
            }
        }
        if (isVerbose()) {
            servicios.stream().forEach((linea) -> {
                System.out.println(linea);
            });
        }
        return servicios;
    }

    /**
     * Only the OK/Yes answer gives true; No, Cancel and closing the dialog give false.
     */
    protected boolean preguntar(String mensaje) {
        if (JOptionPane.showConfirmDialog(getMain(), mensaje) == JOptionPane.OK_OPTION) {
            return true;
        }
        return false;
    }

    /**
     * Lists the schemas that own at least one table, using GROUP BY so each appears once, and
     * leaves out mysql, information_schema and performance_schema. Empty schemas do not appear.
     */
    protected ArrayList<String> getBasesDedatos() {
        String sql = "SELECT TABLE_SCHEMA FROM information_schema.tables GROUP BY TABLE_SCHEMA";
        ArrayList<String> tablas = new ArrayList<>();
        final EntityManager em = getEntityManager();
        if (isConectado()) {
            Query q = em.createNativeQuery(sql);
            List<Object> list = q.getResultList();
            list.stream().map((obj) -> obj.toString()).filter((tabla) -> (!tabla.equals("mysql"))).filter((tabla) -> (!tabla.equals("information_schema"))).filter((tabla) -> (!tabla.equals("performance_schema"))).forEach((tabla) -> {
                tablas.add(tabla);
            });
        }
        em.close();
        return tablas;
    }

    /**
     * Refreshes the stored combo box from getBasesDedatos and returns false when no combo is set.
     */
    public boolean actualizarCombo() {
        if (combo != null) {
            combo.setModel(new DefaultComboBoxModel<>(getModelo(getBasesDedatos())));
            return true;
        }
        return false;
    }

    public boolean actualizarCombo(JComboBox combo) {
        if (combo != null) {
            combo.setModel(new DefaultComboBoxModel<>(getModelo(getBasesDedatos())));
            return true;
        }
        return false;
    }

    /**
     * Setting the combo runs a database query at once, so the entity manager factory must already
     * be set.
     */
    public void setCombo(JComboBox combo) {
        this.combo = combo;
        actualizarCombo();
    }

    public JComboBox getCombo() {
        return combo;
    }

    /**
     * Lists every file under the directory, recursively, with no extension filter, through Commons
     * IO.
     */
    public Collection<File> getFiles(File directory) {
        return FileUtils.listFiles(directory, null, true);
    }

    /**
     * Returns the first whitespace-separated token, or the text unchanged when it has no token,
     * for example an empty or all-blank string.
     */
    protected String getFirstToken(String texto) {
        StringTokenizer tokenizer = new StringTokenizer(texto);
        if (tokenizer.countTokens() >= 1) {
            return tokenizer.nextToken();
        }
        return texto;
    }

    /**
     * Accepts only non-empty names made of ASCII digits and letters. The three range checks reject
     * everything below '0' or above 'z', then the gaps ':'..'@' and '['..'`', so "db_1" is
     * rejected because of '_'.
     */
    protected boolean validarNombre(String nombre) {
        if (nombre == null) {
            return false;
        }
        if (nombre.isEmpty()) {
            return false;
        }
        // Solo se permiten digitos y letras ASCII
        for (char c : nombre.toCharArray()) {
            if (c < '0' || c > 'z') {
                return false;
            }
            if (c > '9' && c < 'A') {
                return false;
            }
            if (c > 'Z' && c < 'a') {
                return false;
            }
        }
        return true;
    }

    /**
     * The type of the os field, which drives the branches in getMySQLDump and getDummpCommand.
     */
    public enum SO {
        WINDOWS, LINUX, MAC
    }
}
