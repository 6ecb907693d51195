/*
 * Checks three beans. Respaldo must fire a property event only when a value really changes.
 * CuentaDropBox must fire a status event right after the conectada event. MyPainter must fill the
 * bar while leaving a margin above and below.
 */
package jalralio.serespaldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JProgressBar;

import org.junit.Test;

public class BeansTest {

    @Test
    public void respaldoAvisaSoloCambios() {
        Respaldo respaldo = new Respaldo();
        List<String> eventos = new ArrayList<>();
        respaldo.addPropertyChangeListener(e -> eventos.add(e.getPropertyName()));
        // Setting the same mode twice must yield only one PROP_MODO event, because the second call
        // changes nothing.
        respaldo.setModo(1);
        respaldo.setModo(1);
        respaldo.setSaveLocal(true);
        // The expected list has no entries for the directory or the token. So, for these
        // listeners, neither setter fires an event here.
        respaldo.setDirectorio("");
        respaldo.setTokenDropbox("token");
        assertEquals(List.of(Respaldo.PROP_MODO, Respaldo.PROP_SAVELOCAL), eventos);
    }

    @Test
    public void cuentaDropBoxStatusSigueAConectada() {
        CuentaDropBox cuenta = new CuentaDropBox();
        List<String> eventos = new ArrayList<>();
        cuenta.addPropertyChangeListener(e -> eventos.add(e.getPropertyName()));
        cuenta.setConectada(true);
        assertTrue(cuenta.getStatus().contains(">Conectada<"));
        // The order is part of the contract: conectada is announced first, then the status it
        // derives.
        assertEquals(List.of(CuentaDropBox.PROP_CONECTADA, CuentaDropBox.PROP_STATUS), eventos);
        cuenta.setConectada(false);
        assertTrue(cuenta.getStatus().contains("No Conectada"));
    }

    @Test
    public void myPainterPintaConMargenes() {
        BufferedImage imagen = new BufferedImage(10, 20, BufferedImage.TYPE_INT_RGB);
        // The image starts all black. The painter gets the full 10 by 20 area, and only column 9
        // is sampled.
        new MyPainter(Color.RED).paint(imagen.createGraphics(), new JProgressBar(), 10, 20);
        for (int y = 0; y < 20; y++) {
            // Rows 2 to 17 must be red. That leaves two black rows at the top (0 and 1) and two at
            // the bottom (18 and 19).
            int esperado = y >= 2 && y <= 17 ? Color.RED.getRGB() : Color.BLACK.getRGB();
            assertEquals("fila " + y, esperado, imagen.getRGB(9, y));
        }
    }
}
