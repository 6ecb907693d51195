/*
 * Quartz job that makes one database backup per run. It builds a JalralioXSaver from the
 * controller's entity manager factory and the connection in sicardb.properties, then saves a dump
 * named with the configured prefix. The dump is copied to the output directory and uploaded to
 * Dropbox as the settings in PRespaldo.respaldo allow, and the generated file is then deleted.
 */
package jalralio.serespaldo;

import com.mysql.jdbc.Driver;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManagerFactory;

import org.apache.commons.io.FileUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

import jalralio.selemento.Propiedades;
import jalralio.serespaldo.saverlite.PropertiesReader;
import jalralio.serespaldo.saverlite.JalralioXSaver;
import jalralio.smodulos.HistorialAuxiliar;
import jalralio.sutil.dropbox.DropBoxUploader;

public class RespaldoJob implements Job {

    @Override
    public void execute(JobExecutionContext jec) throws JobExecutionException {
        System.out.println("Ejecutando trabajo " + new Date());
        System.out.println("EJECUTANDO RESPALDO ");
        EntityManagerFactory emf = HistorialAuxiliar.historialController.getEntityManager().getEntityManagerFactory();
        
        
        JalralioXSaver saver = new JalralioXSaver();
        saver.setSavePassword(false);
        saver.verificarPassword(new String[]{"jalralio", "PASSWORD_PLACEHOLDER"});
        saver.setEntityManagerFactory(emf);
        // A relative path, so the file is looked up in the JVM's working directory.
        PropertiesReader.Conexion conexion = PropertiesReader.getConexion(new File("sicardb.properties"));
        System.out.println("Conexion: " + conexion.toString());
        Propiedades.getLocalProperties(Driver.class.getName());
        String rutaSal = PRespaldo.respaldo.getDirectorio();
        System.out.println("Ruta de salida: " + rutaSal);
        saver.iniciar(conexion);
        saver.setPreNombre(PRespaldo.respaldo.getArchivo());
        // Null means the save produced no file; the local copy and the final delete both check for
        // it.
        final File respaldo = saver.save(conexion.getDb());
        
        // esta preparado para salvar el respaldo en el disco local
        if (PRespaldo.respaldo.isSaveLocal()) {
            if (respaldo != null) {
                // A failed copy is logged; the upload and the delete still run.
                try {
                    FileUtils.copyFileToDirectory(respaldo, new File(rutaSal), false);
                    System.out.println("RESPALDO COMPLETADO");
                } catch (IOException ex) {
                    Logger.getLogger(RespaldoJob.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                System.out.println("Fallo al crear Respaldo...");
            }
        }
        if (PRespaldo.respaldo.isSaveDropbox()) {
            // Success is reported only when the upload returns true and a file exists. The stored
            // token goes through PRespaldo.decryptToken first.
            if (DropBoxUploader.upload(respaldo, PRespaldo.decryptToken(PRespaldo.respaldo.getTokenDropbox())) && respaldo != null) {
                System.out.println("Archivo Subiendo Correctamente...");
            } else {
                System.out.println("No se pudo subir archivo");
            }
        }
        System.out.println("Trabajo terminado.");
        if (respaldo != null) {
            // Runs whether or not the copy or upload worked, so only the copy in the output
            // directory outlives the run; the result of delete is ignored.
            respaldo.delete();
        }
    }
}
