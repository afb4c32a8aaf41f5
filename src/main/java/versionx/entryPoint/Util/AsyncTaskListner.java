/*
 * Callback that receives an appointment search's result list with a message.
 */
package versionx.entryPoint.Util;

import java.util.List;

import versionx.entryPoint.gettersetter.Appointment;

public interface AsyncTaskListner {
    void OnAppointMentSearchResult(List<Appointment> list,String message);
}
