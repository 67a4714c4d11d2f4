package app.detail;

/** One editable title: its key, default name, the user's text (also value/subname) and the company and language it belongs to. */
public class EditTitleDetails {
    public final String key, name, userName, companyId, language, value, subname;

    public EditTitleDetails(String key, String name, String userName, String companyId, String language) {
        this.key = key;
        this.name = name;
        this.userName = userName;
        this.companyId = companyId;
        this.language = language;
        this.value = userName;
        this.subname = userName;
    }

    public String getKey() { return key; }
    public String getUsername() { return userName; }
    public String getCompanyId() { return companyId; }
}
