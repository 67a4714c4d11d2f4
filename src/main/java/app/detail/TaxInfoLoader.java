/*
 * Builds a list of TaxItem objects for an entity and option. It starts from getTaxes, then appends
 * rows from getAllTaxes when searchText is empty, or from getTaxesByCompany for the stored company
 * otherwise. Each appended row is mapped column by column into a disabled TaxItem.
 */
package app.detail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.evdedor.db.model.TableTaxInfo;

import java.util.ArrayList;
import java.util.List;

import constants.AppConstants;
import database.DatabaseHelper;

public class TaxInfoLoader
{
    ArrayList<TaxItem> taxList;
    TaxItem currentItem;
    ArrayList<String> seenKeys;
    SharedPreferences prefs;
    public TaxInfoLoader() {}

    public ArrayList<TaxItem> loadTaxes(Activity activity,
                                        String entityType,
                                        String optionType,
                                        String searchText)
    {
        seenKeys = new ArrayList<>();
        DatabaseHelper database = null;

        try
        {
            prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);

            taxList = new ArrayList<>();

            database = new DatabaseHelper(activity);
            database.open();

            // Load taxes from DB
            taxList = database.getTaxes(entityType, optionType, searchText);

            List<TableTaxInfo> taxInfo;
            // A null searchText throws here after getTaxes has already run, so the result is only
            // that first list.
            if (searchText.equals("")) {
                taxInfo = database.getAllTaxes();
            } else {
                // Uses company id "1" when none is stored.
                String companyId = prefs.getString(AppConstants.companyIdKey, "1");
                taxInfo = database.getTaxesByCompany(searchText, companyId);
            }

            // Add each tax whose key is not in seenKeys
            if (taxInfo.size() > 0) {
                for (int i = 0; i < taxInfo.size(); i++) {
                    if (!seenKeys.contains(taxInfo.get(i).getPk()))
                    {
                        currentItem = new TaxItem();
                        currentItem.setId(taxInfo.get(i).getPk());
                        currentItem.setPercentageDec(taxInfo.get(i).getPercentagedec().toString());
                        currentItem.setName(taxInfo.get(i).getName());
                        currentItem.setPercentage(taxInfo.get(i).getPercentage());
                        // Columns shift here: the row's extra1 becomes the item's type and its
                        // extra2 the item's extra1, while extra3 maps directly.
                        currentItem.setType(taxInfo.get(i).getExtra1());
                        currentItem.setExtra1(taxInfo.get(i).getExtra2());
                        currentItem.setExtra3(taxInfo.get(i).getExtra3());
                        // Appended items start unselected.
                        currentItem.setEnabled(false);

                        taxList.add(currentItem);
                    }
                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (database != null)
            {
                database.close();
            }
        }

        // After an exception this returns what was built so far, or the previous call's list, or
        // null if the failure came before the list was reset.
        return taxList;
    }
}
