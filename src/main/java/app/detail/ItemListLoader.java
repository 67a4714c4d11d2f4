/*
 * Opens a DatabaseHelper for the activity and returns getItems(true), closing the database once
 * opened; any exception returns a new empty list instead.
 */
package app.detail;

import android.app.Activity;

import java.util.ArrayList;

import database.DatabaseHelper;

public class ItemListLoader {

    public ArrayList<EditTitleDetails> loadItems(Activity activity){

        DatabaseHelper database = null;
        try{
            database = new DatabaseHelper(activity);
            database.open();

            return database.getItems(true);

        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

}
