/*
 * Checks that constructing PRespaldo schedules the backup job with Quartz at the saved time. Each
 * test writes respaldo.xml with calendarizar on, builds a PRespaldo, and reads the next fire time
 * of the "respaldo" trigger from the default scheduler.
 */
package jalralio.serespaldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import jalralio.serespaldo.saverlite.Pruebas;

public class PRespaldoTest {

    /**
     * Every setting is written with a fixed time of 03:15. That way each caller checks only the
     * day, and the hour and minute assertions apply to both modes.
     */
    private Calendar siguiente(int modo, int dia) throws Exception {
        Respaldo respaldo = new Respaldo();
        respaldo.setCalendarizar(true);
        respaldo.setModo(modo);
        respaldo.setDia(dia);
        respaldo.setHora(java.sql.Time.valueOf("03:15:00"));
        Pruebas.guardarRespaldo(respaldo);
        new PRespaldo();
        Calendar siguiente = Calendar.getInstance();
        siguiente.setTime(StdSchedulerFactory.getDefaultScheduler().getTrigger(TriggerKey.triggerKey("respaldo")).getNextFireTime());
        assertEquals(3, siguiente.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, siguiente.get(Calendar.MINUTE));
        return siguiente;
    }

    @After
    public void detener() throws Exception {
        // Shutting down the shared default scheduler means the next test's PRespaldo schedules on
        // a new one, not on one left running.
        StdSchedulerFactory.getDefaultScheduler().shutdown();
    }

    @Test
    public void calendarizaCadaDia() throws Exception {
        Calendar siguiente = siguiente(0, 3);
        // In mode 0 the job runs every day, so the next run can be at most 24 hours away.
        assertTrue(siguiente.getTimeInMillis() - System.currentTimeMillis() <= 24L * 3600 * 1000);
    }

    @Test
    public void calendarizaCadaSemanaElDia() throws Exception {
        // PRespaldo passes dia + 1. Day 3 becomes Quartz day 4, and since Quartz counts Sunday as
        // 1, that is Wednesday, the same as Calendar.WEDNESDAY.
        assertEquals(Calendar.WEDNESDAY, siguiente(1, 3).get(Calendar.DAY_OF_WEEK));
    }
}
