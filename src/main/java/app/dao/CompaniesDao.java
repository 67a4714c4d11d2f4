/*
 * Declares the data-access contract for company rows of type TableCompaniesInfo: bulk and single
 * inserts, list lookups by name, email, status, type or user, single-row lookups by id or name,
 * per-field updates keyed by a company key string, several kinds of delete, and a row count. The
 * interface has no bodies, so callers depend only on these signatures.
 */
package app.dao;

import com.evdedor.db.model.TableCompaniesInfo;

import java.util.List;

public interface CompaniesDao {

    void insertCompanies(List<TableCompaniesInfo> companies);

    void insertCompany(TableCompaniesInfo company);

    List<TableCompaniesInfo> getAllCompanies();

    List<TableCompaniesInfo> getCompanies();

    List<TableCompaniesInfo> getCompaniesByName(String query);

    void updateCompanyTitle(String companyKey, String title);

    void updateCompanyContact(String companyKey, String name, String contact);

    void updateCompanyAddress(String companyKey, String line1, String line2);

    void updateCompanyStatus(String companyKey, String status);

    void updateCompanyInfo(String companyKey, String contactPerson, String name, String mobile);

    void deleteCompany(String companyKey);

    /**
     * Despite the singular name, an email lookup returns a list, while the id and name lookups
     * further down return a single TableCompaniesInfo.
     */
    List<TableCompaniesInfo> getCompanyByEmail(String email);

    /**
     * Has the same parameter shape as getCompaniesByType, an int flag plus a user id string, so
     * the two are told apart only by name.
     */
    List<TableCompaniesInfo> getCompaniesByStatus(int isdeleted, String userId);

    void updateCompanyCurrency(String companyKey, String currentCurrency);

    List<TableCompaniesInfo> getCompaniesByType(int isDeleted, String userId);

    void updateCompany(TableCompaniesInfo companiesModel);

    void updateCompanyTaxes(String companyKey, String taxesinfo);

    void deleteCompanyById(String id);

    void deleteCompanyRecord(String id);

    void deleteCompaniesByUser(String userId);

    void clearCompanies();

    TableCompaniesInfo getCompanyById(String id);

    TableCompaniesInfo getCompanyByName(String name);

    List<Integer> getCompanyIds(String userId);

    List<String> getCompanyNames();

    List<String> getCompanyNamesByUser(String userId);

    int countCompanies();

    /**
     * The generic setters take only a company key and raw strings and say nothing about which
     * column they write.
     */
    void setCompanyValue(String companyKey, String value);

    void setCompanyValues(String companyKey, String firstValue, String secondValue);
}
