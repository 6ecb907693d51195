package jalralio.serespaldo.saverlite;

/**
 * Stand-in: the real Blinder decodes text that the code hides, and it is not reproduced here.
 * This one decodes nothing and answers null, so Util.desencriptarReporte and decryptReporte
 * answer "NA".
 */
public class Blinder {

    public static String decryptBase64StringToString(String texto, byte[] clave) {
        return null;
    }
}
