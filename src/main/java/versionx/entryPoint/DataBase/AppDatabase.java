/*
 * Room database base type that exposes the appointment DAO accessor.
 */
package versionx.entryPoint.DataBase;

import androidx.room.RoomDatabase;

import versionx.entryPoint.DataBase.Appointment.AppointmentDao;

public abstract class AppDatabase extends RoomDatabase {
	public abstract AppointmentDao appointmentDao();
}
