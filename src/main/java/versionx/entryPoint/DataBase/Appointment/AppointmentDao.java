/*
 * Declares the Room operations on the Appointment table: an insert, deletes by id or of all rows,
 * an update, and reads filtered by day (dt) together with name or mobile, by day alone, or by id.
 * AppointmentDbAsync calls them off the main thread.
 */
package versionx.entryPoint.DataBase.Appointment;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import versionx.entryPoint.gettersetter.Appointment;

/**
 * update matches on id and dt together, so a row whose stored dt differs is left unchanged.
 * getAppointment uses LIKE, so any % wildcards must come from the caller's name argument.
 */
@Dao
public interface AppointmentDao {


    //  ----> insert Appointment_
    @Insert
    void insertAll(Appointment... appointment);

    //  --------> Delete All
    @Query("DELETE FROM Appointment")
    void deleAll();


    //  -----> Update Appointment
    @Query("UPDATE Appointment SET `mob` = :mob,`nm` = :name , `toDt`= :toDt , `frmDt`=:frDt ,`toMeet`=:toMeet WHERE `id`=:id AND `dt`=:dt")
    void update(String id, String name, String mob, long toDt, long frDt, long dt,String toMeet);

    //  ----> Delete appointment
    @Query("DELETE FROM Appointment WHERE `id`=:id")
    void delete(String id);

    //      -----> Search
    @Query("SELECT * from Appointment WHERE `nm` LIKE :userName AND `dt`=:date")
    List<Appointment> getAppointment(String userName, long date);

    // ----> Get All
    @Query("SELECT * from Appointment WHERE `dt`=:dt")
    List<Appointment> getAllAppointment(long dt);

    //      -----> Search appointment by mob
    @Query("SELECT * FROM Appointment WHERE `mob`=:mob AND `dt`=:dt")
    List<Appointment> getAppointmentByMobAndDt(String mob,long dt);

    //      -----> Search appointment by id
    @Query("SELECT * FROM Appointment WHERE `id`=:id")
    List<Appointment> getAppointmentById(String id);
}
