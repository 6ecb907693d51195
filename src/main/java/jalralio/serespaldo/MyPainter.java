/*
 * Paints a JProgressBar area as a flat fill in one fixed color.
 */
package jalralio.serespaldo;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JProgressBar;
import javax.swing.Painter;

class MyPainter implements Painter<JProgressBar> {

    private final Color color;

    public MyPainter(Color color) {
        this.color = color;
    }

    @Override
    public void paint(Graphics2D g, JProgressBar barra, int width, int height) {
        g.setColor(color);
        // The bar's value is never read; with height 20 the fill covers rows 2 to 17.
        g.fillRect(0, 2, width, height - 4);
    }
}
