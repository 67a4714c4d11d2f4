package app.detail;

public class EditTitleDetails {
    private final String key, name, userName, companyId;

    public EditTitleDetails(String key, String name, String userName, String companyId, String status) {
        this.key = key;
        this.name = name;
        this.userName = userName;
        this.companyId = companyId;
    }

    public String getKey() { return key; }
    public String getName() { return name; }
    public String getUserName() { return userName; }
    public String getCompanyId() { return companyId; }
}
