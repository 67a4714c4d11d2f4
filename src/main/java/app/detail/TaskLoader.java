/*
 * Turns the rows of DatabaseHelper task queries into ProjectItem objects. Each method reads the
 * company id from the "MI_Pref" preferences, opens the database and picks a query from its
 * arguments. It copies each TableTaskInfo into a new ProjectItem in a fixed argument order and
 * closes the database in finally. The list returned is the tasks field, which each call replaces
 * with a new list, so a later call leaves an earlier result unchanged.
 */
package app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evdedor.db.model.TableTaskInfo;

import java.util.ArrayList;
import java.util.List;

import constants.AppConstants;
import database.DatabaseHelper;

public class TaskLoader
{
    /**
     * tasks is the list built and returned by the latest call; currentTask is only the item added
     * last.
     */
    ArrayList<ProjectItem> tasks;
    ProjectItem currentTask;
    SharedPreferences prefs;
    /**
     * Tag for this class's error logs.
     */
    String logTag = "Get_TaskDetail";

    public TaskLoader() {}

    /**
     * "ALL" loads by status, "MULTI" the given taskIds and "ONE" the task whose pk comes as projectId, for the current company. Any other
     * sourceType returns an empty list.
     */
    public ArrayList<ProjectItem> loadTasksByMode(Activity activity, String sourceType, String projectId, String[] taskIds)
    {
        // Stays null if construction fails, so finally only closes a database that exists.
        DatabaseHelper database = null;
        try
        {
            prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
            tasks = new ArrayList<>();

            database = new DatabaseHelper(activity);
            database.open();

            List<TableTaskInfo> taskList = null;

            // A null sourceType throws here; because tasks was already reset, the catch leads to
            // an empty list being returned.
            if (sourceType.equals("ALL"))
            {
                // The static flag is read on each call, so changing it changes which status query
                // later loads use.
                taskList = AppConstants.isTaskGroupEnabled
                        ? database.getTasksByStatus(2, "0")
                        : database.getTasksByStatus(0, "NO");
            }
            else if (sourceType.equals("MULTI"))
            {
                // Uses company id "1" when none is stored.
                taskList = database.getTasksByCodes(taskIds, prefs.getString(AppConstants.companyIdKey, "1"));
            }
            else if (sourceType.equals("ONE"))
            {
                // The timelog detail passes the one task's pk in the projectId slot.
                taskList = database.getTasksByCodes(projectId, prefs.getString(AppConstants.companyIdKey, "1"));
            }

            // A null or empty query result leaves the list empty rather than null.
            if (taskList != null && taskList.size() > 0)
            {
                for (int i = 0; i < taskList.size(); i++)
                {
                    // getEnt, getOpt, getIstaxable and getIsdeleted are converted with toString,
                    // so a null in any of them throws; the returned list then holds only the rows
                    // mapped before that one.
                    currentTask = new ProjectItem(activity,
                            taskList.get(i).getPk(),
                            taskList.get(i).getEnt().toString(),
                            taskList.get(i).getOpt().toString(),
                            taskList.get(i).getTasktoproject(),
                            taskList.get(i).getHours(),
                            taskList.get(i).getRate(),
                            taskList.get(i).getIsfromtimelog(),
                            taskList.get(i).getNotes(),
                            taskList.get(i).getTaskname(),
                            taskList.get(i).getTasktype(),
                            taskList.get(i).getTasktotax(),
                            taskList.get(i).getIstaxable().toString(),
                            taskList.get(i).getIsdeleted().toString(),
                            taskList.get(i).getExtra3(),
                            taskList.get(i).getSac_code());

                    tasks.add(currentTask);
                }
            }
        }
        catch (Exception e)
        {
            // Errors are only logged, so a caller cannot tell a failed query from one with no
            // rows.
            Log.e(logTag, "Add_Detail " + e.toString());
        }
        finally
        {
            if (database != null)
            {
                database.close();
            }
        }

        // If an exception comes before tasks is reset, for example from a null activity, this
        // returns the previous call's list, or null on the first call.
        return tasks;
    }

    /**
     * Passes every filter argument unchanged and in the same order to getTasksByFilter; no company
     * id is added to this query.
     */
    public ArrayList<ProjectItem> loadTasksByFilter(Activity activity,
                                                    String status,
                                                    String hours,
                                                    String rate,
                                                    String taskName,
                                                    String projectId,
                                                    int limit,
                                                    boolean ascending)
    {
        DatabaseHelper database = null;
        try
        {
            prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
            tasks = new ArrayList<>();

            database = new DatabaseHelper(activity);
            database.open();

            List<TableTaskInfo> taskList =
                    database.getTasksByFilter(status, hours, rate, taskName, projectId, limit, ascending);

            if (taskList != null && taskList.size() > 0)
            {
                for (int i = 0; i < taskList.size(); i++)
                {
                    // Same column-to-argument mapping and null behaviour as in loadTasksByMode.
                    currentTask = new ProjectItem(activity,
                            taskList.get(i).getPk(),
                            taskList.get(i).getEnt().toString(),
                            taskList.get(i).getOpt().toString(),
                            taskList.get(i).getTasktoproject(),
                            taskList.get(i).getHours(),
                            taskList.get(i).getRate(),
                            taskList.get(i).getIsfromtimelog(),
                            taskList.get(i).getNotes(),
                            taskList.get(i).getTaskname(),
                            taskList.get(i).getTasktype(),
                            taskList.get(i).getTasktotax(),
                            taskList.get(i).getIstaxable().toString(),
                            taskList.get(i).getIsdeleted().toString(),
                            taskList.get(i).getExtra3(),
                            taskList.get(i).getSac_code());

                    tasks.add(currentTask);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(logTag, "Add_Detail " + e.toString());
        }
        finally
        {
            if (database != null)
            {
                database.close();
            }
        }

        return tasks;
    }

    /**
     * Any mode other than "ALL", "SINGLE" or "BLANK_TASK" filters by taskType. Example: mode "X"
     * with taskType "" runs no query and returns an empty list. A null taskType on that path
     * throws and also ends in an empty list.
     */
    public ArrayList<ProjectItem> loadTasksByType(Activity activity, String mode, String taskType)
    {
        DatabaseHelper database = null;
        try
        {
            prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
            tasks = new ArrayList<>();

            database = new DatabaseHelper(activity);
            database.open();

            List<TableTaskInfo> taskList = null;

            if (mode.equals("ALL"))
            {
                // As in loadTasksByMode, the branch without task groups passes the value the
                // task editors store for a task not made from a time log ("NO").
                taskList = AppConstants.isTaskGroupEnabled
                        ? database.getTasksByStatus(2, "0")
                        : database.getTasksByStatus(0, "NO");
            }
            else if (mode.equals("SINGLE"))
            {
                // The single-task query receives only the company id.
                taskList = database.getSingleTask(prefs.getString(AppConstants.companyIdKey, "1"));
            }
            else if (mode.equals("BLANK_TASK"))
            {
                // taskType is passed here without the empty check the last branch applies.
                taskList = database.getBlankTasks(prefs.getString(AppConstants.companyIdKey, "1"), taskType);
            }
            else
            {
                // Only a non-blank taskType, compared ignoring case, triggers the query.
                if (!taskType.equalsIgnoreCase(""))
                {
                    taskList = database.getTasksByType(taskType, prefs.getString(AppConstants.companyIdKey, "1"));
                }
            }

            if (taskList != null && taskList.size() > 0)
            {
                for (int i = 0; i < taskList.size(); i++)
                {
                    currentTask = new ProjectItem(activity,
                            taskList.get(i).getPk(),
                            taskList.get(i).getEnt().toString(),
                            taskList.get(i).getOpt().toString(),
                            taskList.get(i).getTasktoproject(),
                            taskList.get(i).getHours(),
                            taskList.get(i).getRate(),
                            taskList.get(i).getIsfromtimelog(),
                            taskList.get(i).getNotes(),
                            taskList.get(i).getTaskname(),
                            taskList.get(i).getTasktype(),
                            taskList.get(i).getTasktotax(),
                            taskList.get(i).getIstaxable().toString(),
                            taskList.get(i).getIsdeleted().toString(),
                            taskList.get(i).getExtra3(),
                            taskList.get(i).getSac_code());

                    tasks.add(currentTask);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(logTag, "Add_Detail " + e.toString());
        }
        finally
        {
            if (database != null)
            {
                database.close();
            }
        }

        return tasks;
    }
}
