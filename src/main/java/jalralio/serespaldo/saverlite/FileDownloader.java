/*
 * Downloads an HTTP resource into a local file through three downloadFile overloads that share one
 * flow: open a connection, read its content length into size, copy the body in 1 KB chunks while
 * adding chunk lengths to bytesRead, then move the Swing widgets to a finished state. The first
 * two overloads write to a file obtained from Tools.getTemporaryFile by name; the third writes
 * into a file the caller supplies and also disables and re-enables a button. Failures are logged
 * or shown in a dialog and turn into a null return.
 */
package jalralio.serespaldo.saverlite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import org.apache.commons.io.IOUtils;

/**
 * Static helpers that download a URL into a file while driving optional Swing widgets. size and
 * bytesRead are static and reset by every call, so progress values stay consistent only when one
 * download runs at a time.
 */
public class FileDownloader {
    /**
     * Content length of the current download, or the fallback when the server reports none; serves
     * both as the progress bar maximum and as the divisor for percentages.
     */
    private static int size;
    /**
     * Reset to 0 at the start of each call; held as a float so bytesRead*100/size divides in
     * floating point rather than truncating.
     */
    private static float bytesRead = 0;
    /**
     * Public switch for the console trace written by verbose(String).
     */
    public static boolean verbose = false;
    /**
     * Two decimals with at least one integer digit, so 50 prints as 50.00 and 0.5 as 0.50.
     */
    private static DecimalFormat formatter = new DecimalFormat("#0.00");
    /**
     * Downloads into a temporary file named by nombre and returns it, or null on failure;
     * progressBar and frame may each be null.
     */
    public static File downloadFile(String url,String nombre, JProgressBar progressBar, JFrame frame){
        File downloadedFile;
        verbose("iniciando la descarga de "+url);
        if(frame!=null)
        frame.setEnabled(false);
        verbose("hilo iniciado");

        byte[] buffer = new byte[1024];
        bytesRead = 0;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            URL link = new URL(url);

            URLConnection request = link.openConnection();


            // The cast needs an http or https URL, since only those connections are
            // HttpURLConnection instances.
            HttpURLConnection httpRequest = (HttpURLConnection) request;
            size = httpRequest.getContentLength();
            // unknown length: use a large fallback as the progress maximum
            if(size<0)size=600000000;

            if(progressBar!=null){

                progressBar.setMaximum(size);
            }
            verbose("Download Size: "+size);
            in = request.getInputStream();
            downloadedFile = Tools.getTemporaryFile(null,nombre);
            out = new FileOutputStream(downloadedFile);

            // The first chunk is read before the loop; each pass writes the current chunk, then
            // reads the next, and only chunks read inside the loop add to bytesRead.
            int len = in.read(buffer);
            verbose("Len: "+len);
            while (len != -1) {

                out.write(buffer, 0, len);
                len = in.read(buffer);
                if(len!=-1)bytesRead+=len;
                else bytesRead+=1;
                if(progressBar!=null)progressBar.setValue((int)bytesRead);
            }
            // The bar returns to 0 of 100 so it can serve later as a plain percentage bar.
            if(progressBar!=null){
                progressBar.setValue(0);
                progressBar.setMaximum(100);
            }
            in.close();
            out.close();
            return downloadedFile;

        } catch (MalformedURLException ex) {
            verbose("MalformedURLException");
            Logger.getLogger(FileDownloader.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnknownHostException ex){
            verbose("UnknownHostException: "+ex.getMessage());
            JOptionPane.showMessageDialog(frame,"Verifica tu conexcion a internet","Host desconocido", JOptionPane.ERROR_MESSAGE);
            return null;
        }catch (IOException ex) {
            verbose("IOException");
            Logger.getLogger(FileDownloader.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            // closeQuietly ignores null and close errors, covering streams never opened as well as
            // those already closed in the try block.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        // Reached only after a MalformedURLException or IOException was logged.
        verbose("Descarga terminada");
        return null;
    }

    /**
     * Same as the first overload but also writes a two-decimal percentage to label; with no
     * UnknownHostException branch, an unknown host is logged as an IOException.
     */
    public static File downloadFile(String url,String nombre, JProgressBar progressBar, JFrame frame,JLabel label){
        File downloadedFile;
        verbose("iniciando la descarga de "+url);
        if(frame!=null)
        frame.setEnabled(false);
        verbose("hilo iniciado");

        byte[] buffer = new byte[1024];
        bytesRead = 0;
        InputStream in = null;
        FileOutputStream out = null;

        try {
            URL link = new URL(url);

            URLConnection request = link.openConnection();


            HttpURLConnection httpRequest = (HttpURLConnection) request;
            size = httpRequest.getContentLength();
            verbose("Download Size: "+size);
            // unknown length: use a large fallback as the progress maximum
            if(size<0)size=600000000;

            if(progressBar!=null){

                progressBar.setMaximum(size);
            }

            in = request.getInputStream();
            downloadedFile = Tools.getTemporaryFile(null,nombre);
            verbose("Archivo de descarga: "+downloadedFile.getAbsolutePath());
            out = new FileOutputStream(downloadedFile);

            int len = in.read(buffer);
            verbose("Len: "+len);
            while (len != -1) {

                out.write(buffer, 0, len);
                len = in.read(buffer);
                if(len!=-1)bytesRead+=len;
                else bytesRead+=1;
                if(progressBar!=null) {
                    if(label!=null)
                    label.setText("Descargando: "+formatter.format((bytesRead*100)/size)+" %");
                    progressBar.setValue((int) bytesRead);
                }
            }
            if(progressBar!=null){
                progressBar.setValue(0);
                progressBar.setMaximum(100);
            }
            in.close();
            out.close();
            return downloadedFile;

        } catch (MalformedURLException ex) {
            verbose("MalformedURLException");
            Logger.getLogger(FileDownloader.class.getName()).log(Level.SEVERE, null, ex);
        }catch (IOException ex) {
            verbose("IOException");
            Logger.getLogger(FileDownloader.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        verbose("Descarga terminada");
        return null;
    }
    /**
     * Writes into the caller's downloadedFile and returns that same file on success; boton stays
     * disabled while the copy runs.
     */
    public static File downloadFile(String url, JProgressBar progressBar, JFrame frame, JLabel labelMensaje, JButton boton, File downloadedFile){
        verbose("iniciando la descarga de "+url);
        if(boton!=null)
            boton.setEnabled(false);
        if(frame!=null)
        frame.setEnabled(false);
        verbose("hilo iniciado");


        byte[] buffer = new byte[1024];
        bytesRead = 0;
        InputStream in = null;
        FileOutputStream out = null;

        try {
                URL link = new URL(url);

                URLConnection request = link.openConnection();


            HttpURLConnection httpRequest = (HttpURLConnection) request;
            size = httpRequest.getContentLength();
            // unknown length: use a large fallback as the progress maximum
            if(size<0)size=600000000;

            if(progressBar!=null){

                progressBar.setMaximum(size);
            }
            in = request.getInputStream();
            verbose("Download..."+downloadedFile.getAbsolutePath());
            out = new FileOutputStream(downloadedFile);

            int len = in.read(buffer);
            verbose("Len: "+len);
            while (len != -1) {

                out.write(buffer, 0, len);
                len = in.read(buffer);
                if(len!=-1)bytesRead+=len;
                else bytesRead+=1;
                if(progressBar!=null) {
                    // Whole-number percent, e.g. 750,000 of 3,000,000 gives 25; the sign flip
                    // keeps the shown value non-negative.
                    int valor = (int) ((bytesRead * 100.0) / size);
                    if (valor < 0)
                        valor *= -1;

                    progressBar.setValue((int) bytesRead);
                    System.out.println("Valor: " + valor);
                    if (labelMensaje != null)
                        labelMensaje.setText(valor + "% descargado");
                }
            }
            if(progressBar!=null){
                progressBar.setValue(0);
                progressBar.setMaximum(100);
            }
            // Shown once the loop ends, after the bar has been reset.
            if(labelMensaje!=null)
                labelMensaje.setText("Descarga completada");
            in.close();
            out.close();

        } catch (MalformedURLException ex) {
            verbose("MalformedURLException");
            Logger.getLogger(FileDownloader.class.getName()).log(Level.SEVERE, null, ex);
            // Re-enabled so the download can be started again after a logged failure.
            if(boton!=null)
                boton.setEnabled(true);
            return null;
        } catch (UnknownHostException ex){
            verbose("UnknownHostException: "+ex.getMessage());
            JOptionPane.showMessageDialog(frame,"Verifica tu conexcion a internet","Host desconocido", JOptionPane.ERROR_MESSAGE);
            return null;
        }catch (IOException ex) {
            verbose("IOException");
            Logger.getLogger(FileDownloader.class.getName()).log(Level.SEVERE, null, ex);
            if(boton!=null)
                boton.setEnabled(true);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
        // Only the success path reaches here, since every catch returns.
        verbose("finalizado");
        if(boton!=null)
        boton.setEnabled(true);
        verbose("Descarga terminada");
        return downloadedFile;

    }
    private static void verbose(String mensaje){if(verbose)System.out.println(mensaje);}
}
