/*
 * Reads time-log rows from DatabaseHelper and wraps each in a ParcelableTimelogDetail.
 * loadTimeLogsByProject uses a project and task query with many filters. loadTimeLogs loads either
 * every log or the logs for one id and the stored company. Each method opens its own database,
 * closes it in an inner finally, logs any error and returns whatever list it built.
 */
package app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evdedor.db.model.TableTimeLogInfo;
import com.evdedor.db.model.additional.TimeLogProjectTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import constants.AppConstants;
import database.DatabaseHelper;

public class TimeLogLoader
{
    /**
     * Replaced at the start of each call, so a later call leaves a list already returned
     * unchanged.
     */
    ArrayList<ParcelableTimelogDetail> timeLogs;
    ParcelableTimelogDetail currentTimeLog;
    SharedPreferences prefs;
    String logTag = "Get_timelogDetail";

    public TimeLogLoader() {}

    /**
     * Load detailed timelogs based on various filters.
     */
    public ArrayList<ParcelableTimelogDetail> loadTimeLogsByProject(
            Activity activity,
            String projectId,
            String fromDate,
            String toDate,
            String groupBy,
            String order,
            String orderDirection,
            String filterValue,
            String status,
            String startDate,
            String endDate,
            int limit,
            String taskIdentifier)
    {
        try
        {
            prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
            timeLogs = new ArrayList<>();

            DatabaseHelper database = new DatabaseHelper(activity);
            database.open();
            // The inner try begins after open succeeds, so close runs whether the query or the
            // mapping throws.
            try
            {

            List<TimeLogProjectTask> logList = database.getTimeLogsByProjectTask(
                    projectId, groupBy, order, orderDirection, filterValue,
                    status, startDate, toDate, fromDate, taskIdentifier, endDate, limit);

            // A null or empty result leaves the list empty.
            if (logList != null && logList.size() > 0)
            {
                for (int i = 0; i < logList.size(); i++)
                {
                    // A null entry date throws on toString, so the list returned holds only the
                    // rows mapped before it.
                    currentTimeLog = new ParcelableTimelogDetail(
                            logList.get(i).getPk(),
                            logList.get(i).getTimelogtotaskinfo(),
                            logList.get(i).getEntrydate().toString(),
                            logList.get(i).getInvoiceid(),
                            logList.get(i).getIscreatedinvoice(),
                            logList.get(i).getNotes(),
                            logList.get(i).getSecond(),
                            logList.get(i).getIscontinue(),
                            logList.get(i).getTimelogtocompany(),
                            logList.get(i).getLastcontinuedate(),
                            String.valueOf(logList.get(i).getLastelapsedtime()),
                            logList.get(i).getSyncid(),
                            logList.get(i).getProjectname(),
                            logList.get(i).getTaskname()
                    );

                    timeLogs.add(currentTimeLog);
                }
            }

            }
            finally
            {
                database.close();
            }
        }
        catch (Exception e)
        {
            // Logged under the tag "Error", not under logTag.
            Log.e("Error", "Get_timelogDetail " + e.toString());
        }

        return timeLogs;
    }

    /**
     * Load timelogs by task ID or general.
     */
    public ArrayList<ParcelableTimelogDetail> loadTimeLogs(Activity activity, String taskId, String source)
    {
        try
        {
            prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
            timeLogs = new ArrayList<>();

            DatabaseHelper database = new DatabaseHelper(activity);
            database.open();
            try
            {

            List<TableTimeLogInfo> logList;

            // A null source throws and yields an empty list. "ALL" ignores taskId and the company;
            // any other value passes taskId with the stored company id, which defaults to "1".
            if (source.equals("ALL"))
                logList = database.getAllTimeLogs();
            else
                logList = database.getTimeLogsByProject(taskId, prefs.getString(AppConstants.companyIdKey, "1"));

            if (logList != null && logList.size() > 0)
            {
                for (int i = 0; i < logList.size(); i++)
                {
                    // Unlike the project/task variant, this constructor takes ent, opt, the task
                    // links and the unique identifier; the project and task names are set after it.
                    currentTimeLog = new ParcelableTimelogDetail(
                            logList.get(i).getPk(),
                            logList.get(i).getEnt().toString(),
                            logList.get(i).getOpt().toString(),
                            logList.get(i).getTimelogtotask(),
                            logList.get(i).getTimelogtotaskinfo(),
                            logList.get(i).getEntrydate().toString(),
                            logList.get(i).getInvoiceid(),
                            logList.get(i).getIscreatedinvoice(),
                            logList.get(i).getNotes(),
                            logList.get(i).getSecond(),
                            logList.get(i).getIscontinue(),
                            logList.get(i).getTimelogtocompany(),
                            logList.get(i).getLastcontinuedate(),
                            new BigDecimal(logList.get(i).getLastelapsedtime()).toString(),
                            logList.get(i).getSyncid(),
                            logList.get(i).getUniqueidentifier(),
                            logList.get(i).getTimelogtoproject()
                    );
                    currentTimeLog.name = logList.get(i).getProjectname();
                    currentTimeLog.title = logList.get(i).getTaskname();

                    timeLogs.add(currentTimeLog);
                }
            }

            }
            finally
            {
                database.close();
            }
        }
        catch (Exception e)
        {
            Log.e("Error", "Get_timelogDetail " + e.toString());
        }

        // Returns the previous call's list, or null on the first call, if the failure comes before
        // the list is reset.
        return timeLogs;
    }
}
