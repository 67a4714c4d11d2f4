/*
 * Loads projects, or the people of a project, from the local database as ItemSummary lists. Each
 * call opens a new DatabaseHelper and builds a fresh list. The projects field is replaced on every
 * call rather than cleared, so lists returned earlier keep their contents.
 */
package app.detail

import android.app.Activity
import android.content.SharedPreferences
import android.util.Log
import com.evdedor.db.model.TableProjectInfo
import com.evdedor.db.model.additional.ProjectPeople
import constants.AppConstants
import database.DatabaseHelper

internal class ProjectDetailStore {

    private var current: ItemSummary? = null
    private var projects: ArrayList<ItemSummary> = ArrayList()
    private var preferences: SharedPreferences? = null

    /**
     * The flag must equal "ALL" exactly, with matching case; "ARCHIVED" gives the archived ones.
     * Any other flag treats projectName as the key for getProjectsByPk. With no rows or an early
     * exception, the result is an empty list. Rows added before a later failure are still returned.
     */
    fun loadProjects(
        activity: Activity,
        flag: String,
        projectName: String?
    ): ArrayList<ItemSummary> {

        val list: List<TableProjectInfo>

        try {
            preferences = activity.getSharedPreferences("MI_Pref", 0)
            projects = ArrayList()

            val dbController = DatabaseHelper(activity)
            dbController.openDatabase()

            // AppConstants.showAllProjects switches the ALL query between getProjects(2) and
            // getProjects(0). ARCHIVED uses getProjects(1).
            list = if (flag.toString().equals("ALL")) {
                if (AppConstants.showAllProjects) dbController.getProjects(2) else dbController.getProjects(0)
            } else if (flag == "ARCHIVED") {
                dbController.getProjects(1)
            } else {
                dbController.getProjectsByPk(projectName)
            }

            if (list.size > 0) {
                val size = list.size
                for (i in 0 until size) {

                    // String concatenation turns isDeleted into its text form, and a null value
                    // becomes the text "null".
                    current = ItemSummary(list[i].pk,
                        list[i].ent.toString(), list[i].opt.toString(), list[i].projectName, list[i].extra1, list[i].projectToPeople, "" + list[i].isDeleted)
                    projects.add(current!!)
                }
            }

            dbController.closeDatabase()

        } catch (e: Exception) {
            Log.e("Error", "ProjectTaskDetailStore $e")
        }
        return projects
    }

    fun loadProjectPeople(
        activity: Activity,
        projectName: String?,
        searchText: String?,
        sortBy: String?,
        sortMode: String?,
        pageIndex: Int
    ): ArrayList<ItemSummary> {

        val list: List<ProjectPeople>

        try {

            preferences = activity.getSharedPreferences("MI_Pref", 0)
            projects = ArrayList()

            val dbController = DatabaseHelper(activity)
            dbController.openDatabase()

            // projectName and sortMode must be non-null; a null throws, and the catch returns the
            // fresh empty projects list. pageIndex and the final false are passed through
            // unchanged.
            list = dbController.dbQueries.getProjectPeople(
                projectName!!, searchText,
                sortBy, sortMode!!, pageIndex,false
            )
            // The result comes from toProjectSummaries, not from the projects field, so a
            // successful call leaves that field as the empty list.
            val result = dbController.dbQueries.toProjectSummaries(list)
            dbController.closeDatabase()
            return result

        } catch (e: Exception) {
            Log.e("Error", "ProjectTaskDetailStore $e")
        }

        return projects
    }
}
