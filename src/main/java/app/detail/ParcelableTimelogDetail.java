/*
 * Carries one time log between Android components as a Parcelable. writeToParcel sends its 22 text
 * fields as one string array in a fixed order, followed by the selected flag as an int. The Parcel
 * constructor reads them back by position, so both must list the same fields in the same order.
 * Many accessors are aliases over the same few fields. For example, setElapsedSeconds changes what
 * getDuration, getTotalSeconds and elapsedSeconds return.
 */
package app.detail;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One time log. status is the timer state: "1" running, "2" paused, "0" stopped. duration is the
 * banked seconds; startTime and elapsedTime are the last start and the time banked before it, in ms.
 */
public class ParcelableTimelogDetail implements Parcelable {
    /**
     * These fields have package access, so classes in app.detail can read them directly as well as
     * through the getters.
     */
    String pk, ent, opt, taskPk, taskInfo, date, invoiceNo, invoiceStatus, notes, duration, status, companyPk,
            startTime, elapsedTime, syncId, uniqueIdentifier, projectPk, name, title, id, type, parentId;
    boolean selected;

    /**
     * Leaves every field null and selected false; the setters fill in what a caller needs.
     */
    public ParcelableTimelogDetail() {}

    /**
     * The short form for rows read with their project and task names. ent, opt, taskPk,
     * uniqueIdentifier and projectPk stay null.
     */
    public ParcelableTimelogDetail(String pk, String taskInfo, String date, String invoiceNo, String invoiceStatus, String notes,
                                   String duration, Integer status, String companyPk, String startTime, String elapsedTime,
                                   String syncId, String projectName, String taskName) {
        // Delegates first, because the long constructor does not touch name and title; the two
        // lines below then set them.
        this(pk, null, null, null, taskInfo, date, invoiceNo, invoiceStatus, notes, duration, status, companyPk, startTime, elapsedTime, syncId, null, null);
        this.name = projectName;
        this.title = taskName;
    }

    public ParcelableTimelogDetail(String pk, String ent, String opt, String taskPk, String taskInfo, String date, String invoiceNo,
                                   String invoiceStatus, String notes, String duration, Integer status, String companyPk,
                                   String startTime, String elapsedTime, String syncId, String uniqueIdentifier, String projectPk) {
        this.pk = pk; this.ent = ent; this.opt = opt; this.taskPk = taskPk; this.taskInfo = taskInfo; this.date = date;
        this.invoiceNo = invoiceNo; this.invoiceStatus = invoiceStatus; this.notes = notes; this.duration = duration;
        // The status comes in as a number and is kept as text, so 2 becomes "2". A null status
        // becomes "0", the stopped state.
        this.status = status == null ? "0" : String.valueOf(status); this.companyPk = companyPk; this.startTime = startTime;
        this.elapsedTime = elapsedTime; this.syncId = syncId; this.uniqueIdentifier = uniqueIdentifier; this.projectPk = projectPk;
    }

    /**
     * Each field's index here must match its position in the array writeToParcel builds. Shifting
     * one entry would put every later field into its neighbour.
     */
    protected ParcelableTimelogDetail(Parcel in) {
        String[] v = in.createStringArray();
        pk = v[0]; ent = v[1]; opt = v[2]; taskPk = v[3]; taskInfo = v[4]; date = v[5]; invoiceNo = v[6]; invoiceStatus = v[7];
        notes = v[8]; duration = v[9]; status = v[10]; companyPk = v[11]; startTime = v[12]; elapsedTime = v[13]; syncId = v[14];
        uniqueIdentifier = v[15]; projectPk = v[16]; name = v[17]; title = v[18]; id = v[19]; type = v[20]; parentId = v[21];
        // Only 1 restores true, matching the 1/0 written below.
        selected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields travel as null entries and read back as null, not as "".
        dest.writeStringArray(new String[]{pk, ent, opt, taskPk, taskInfo, date, invoiceNo, invoiceStatus, notes, duration, status,
                companyPk, startTime, elapsedTime, syncId, uniqueIdentifier, projectPk, name, title, id, type, parentId});
        // Written after the array, so it must also be read after it.
        dest.writeInt(selected ? 1 : 0);
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() { return 0; }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a parcel.
     */
    public static final Creator<ParcelableTimelogDetail> CREATOR = new Creator<ParcelableTimelogDetail>() {
        public ParcelableTimelogDetail createFromParcel(Parcel in) { return new ParcelableTimelogDetail(in); }
        public ParcelableTimelogDetail[] newArray(int size) { return new ParcelableTimelogDetail[size]; }
    };

    public String getPk() { return pk; }
    public void setPk(String v) { pk = v; }
    public String getEnt() { return ent; }
    public String getOpt() { return opt; }
    public String getTaskPk() { return taskPk; }
    /**
     * Another name for taskPk.
     */
    public String getTaskId() { return taskPk; }
    /**
     * Returns taskInfo, the same field as getTaskInfo.
     */
    public String getTaskCode() { return taskInfo; }
    public String getTaskInfo() { return taskInfo; }
    public String getDate() { return date; }
    public String getInvoiceNo() { return invoiceNo; }
    public String getInvoiceStatus() { return invoiceStatus; }
    public String getNotes() { return notes; }
    public String getDuration() { return duration; }
    public void setDuration(String v) { duration = v; }
    public String getStatus() { return status; }
    public void setStatus(String v) { status = v; }
    public String getCompanyPk() { return companyPk; }
    public String getStartTime() { return startTime; }
    public String getElapsedTime() { return elapsedTime; }
    public String getSyncId() { return syncId; }
    public String getUniqueIdentifier() { return uniqueIdentifier; }
    public String getProjectPk() { return projectPk; }
    public String getName() { return name; }
    public String getTitle() { return title; }
    public String getId() { return id; }
    public String getType() { return type; }
    public void setType(String v) { type = v; }
    public String getParentId() { return parentId; }
    public void setParentId(String v) { parentId = v; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean v) { selected = v; }
    /**
     * Same text as getStatus: "1", "2" or "0".
     */
    public String getTimerState() { return status; }
    public String getTotalSeconds() { return duration; }
    /**
     * getTotalSeconds, getElapsedSeconds and elapsedSeconds all read duration, the banked seconds.
     */
    public String getElapsedSeconds() { return duration; }
    /**
     * Writes duration, so it also changes what getDuration returns.
     */
    public void setElapsedSeconds(String v) { duration = v; }
    /**
     * Returns elapsedTime, the milliseconds banked before the last start.
     */
    public String getPausedTime() { return elapsedTime; }
    public boolean isChecked() { return selected; }
    // Names TimelogDetailFragment2 reads the stored timer row by.
    public String getDateMillisText() { return date; }
    /**
     * Returns status, so "1" means the timer is running.
     */
    public String runningFlag() { return status; }
    /**
     * Returns startTime, the last start in ms.
     */
    public String startOffset() { return startTime; }
    public String pausedOffset() { return elapsedTime; }
    public String elapsedSeconds() { return duration; }
    /**
     * Returns taskInfo under this name.
     */
    public String timeJson() { return taskInfo; }
    public String getTaskPkValue() { return taskPk; }
    public String getNotesValue() { return notes; }
    /**
     * Writes the same flag that isSelected and isChecked read.
     */
    public void setChecked(boolean v) { selected = v; }
}
