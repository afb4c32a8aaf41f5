/*
 * Callback that hands back a list of appointments plus a toMeet string.
 */
package versionx.entryPoint.DataBase;

import java.util.List;

import versionx.entryPoint.gettersetter.Appointment;

public interface AsyncTaskListner {
    void OnAppointMentSearchResult(List<Appointment> searchData, String toMeet);
}
