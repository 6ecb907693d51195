package jalralio.serespaldo;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import jalralio.serespaldo.saverlite.Util;

/**
 * Servicio de respaldo que registra RespaldoActivator. Al crearse carga la configuracion de
 * respaldo.xml y, si se debe calendarizar, programa RespaldoJob con Quartz.
 */
public class PRespaldo {

    /**
     * Configuracion que lee RespaldoJob.
     */
    public static Respaldo respaldo;

    /**
     * Clave con la que se guarda el token de Dropbox en respaldo.xml.
     */
    private static final String CLAVE_TOKEN = "serespaldo";

    public PRespaldo() {
        respaldo = cargar(new File("respaldo.xml"));
        if (respaldo.isCalendarizar()) {
            calendarizar();
        }
    }

    /**
     * El token guardado, descifrado; un token vacio se queda vacio.
     */
    public static String decryptToken(String token) {
        if (token == null || token.isEmpty()) {
            return token;
        }
        return Util.decrypt(token, CLAVE_TOKEN);
    }

    private static Respaldo cargar(File archivo) {
        if (!archivo.exists()) {
            return new Respaldo();
        }
        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(archivo)))) {
            return (Respaldo) decoder.readObject();
        } catch (IOException ex) {
            Logger.getLogger(PRespaldo.class.getName()).log(Level.SEVERE, null, ex);
            return new Respaldo();
        }
    }

    /**
     * modo 0 respalda cada dia a la hora; cualquier otro modo, cada semana el dia (0 = domingo).
     */
    private static void calendarizar() {
        Calendar hora = Calendar.getInstance();
        hora.setTime(respaldo.getHora());
        int horas = hora.get(Calendar.HOUR_OF_DAY);
        int minutos = hora.get(Calendar.MINUTE);
        CronScheduleBuilder calendario = respaldo.getModo() == 0
                ? CronScheduleBuilder.dailyAtHourAndMinute(horas, minutos)
                : CronScheduleBuilder.weeklyOnDayAndHourAndMinute(respaldo.getDia() + 1, horas, minutos);
        JobDetail trabajo = JobBuilder.newJob(RespaldoJob.class).withIdentity("respaldo").build();
        Trigger disparador = TriggerBuilder.newTrigger().withIdentity("respaldo").withSchedule(calendario).build();
        try {
            Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
            scheduler.deleteJob(trabajo.getKey());
            Date siguiente = scheduler.scheduleJob(trabajo, disparador);
            scheduler.start();
            System.out.println("Siguiente respaldo: " + siguiente);
        } catch (SchedulerException ex) {
            Logger.getLogger(PRespaldo.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
