/*
 * Holds one person or project row as strings, with null inputs turned into empty strings, and
 * makes it Parcelable. The main constructor also queries the database for a project name when
 * firstName is longer than five characters, so building one opens and closes a DatabaseHelper.
 * writeToParcel and the parcel constructor carry the same fifteen strings in the same order.
 * projectName, selected and the Activity are not carried, so a copy read back has an empty
 * projectName and selected set to false.
 */
package app.detail

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import database.DatabaseHelper

class ProjectItem : Parcelable {
    var pk: String
    private var projectId: String
    private var ownerId: String
    @JvmField var firstName: String
    @JvmField var lastName: String
    @JvmField var email: String
    private var company: String
    @JvmField var phone: String
    @JvmField var address: String
    @JvmField var city: String
    @JvmField var state: String
    @JvmField var zip: String
    @JvmField var notes: String
    private var projectName: String
    @JvmField var country: String
    var selected = false
    /**
     * Settable only inside the class, and the constructors are the only places that assign it.
     */
    var status: String
        private set
    /**
     * Kept only by the main constructor. The no-argument and parcel constructors leave it null.
     */
    private var context: Activity? = null

    constructor(
        activity: Activity?,
        pk: String?,
        projectId: String?,
        ownerId: String?,
        firstName: String?,
        lastName: String?,
        email: String?,
        company: String?,
        phone: String?,
        address: String?,
        city: String?,
        state: String?,
        zip: String?,
        notes: String?,
        country: String?,
        status: String?
    ) {
        this.pk = pk.orEmpty()
        this.projectId = projectId.orEmpty()
        this.ownerId = ownerId.orEmpty()
        this.firstName = firstName.orEmpty()
        this.lastName = lastName.orEmpty()
        this.email = email.orEmpty()
        this.company = company.orEmpty()
        this.phone = phone.orEmpty()
        this.address = address.orEmpty()
        this.city = city.orEmpty()
        this.state = state.orEmpty()
        this.zip = zip.orEmpty()
        this.notes = notes.orEmpty()
        this.country = country.orEmpty()
        this.status = status.orEmpty()
        projectName = ""
        context = activity
        // Longer values are looked up to resolve the project's name
        if (firstName != null && firstName.length > 5) {
            val dbHelper = DatabaseHelper(activity)
            dbHelper.openDatabase()
            val arrayList = dbHelper.getProjectInfo(firstName)
            val projectName = if (arrayList != null && arrayList.size > 0) {
                arrayList[0].projectName.orEmpty()
            } else {
                ""
            }
            this.projectName = projectName
            dbHelper.closeDatabase()
        }
    }

    /**
     * Gives an item with every string empty and no Activity, and does no database access.
     */
    constructor() {
        pk = ""
        projectId = ""
        ownerId = ""
        projectName = ""
        firstName = ""
        lastName = ""
        email = ""
        company = ""
        phone = ""
        address = ""
        city = ""
        state = ""
        zip = ""
        notes = ""
        country = ""
        status = ""
    }

    /**
     * A read-only view of the name found by the main constructor's lookup. It is empty after the
     * other two constructors.
     */
    val projectName2: String get() = projectName

    /** A task row's name (TaskLoader passes taskname as address). */
    val name: String get() = address

    /** A task row's project pk (TaskLoader passes tasktoproject as firstName). */
    val projectPk: String get() = firstName

    /** A task row's notes (TaskLoader passes them as phone). */
    val description: String get() = phone

    private constructor(parcel: Parcel) {
        pk = parcel.readString().orEmpty()
        projectId = parcel.readString().orEmpty()
        ownerId = parcel.readString().orEmpty()
        projectName = ""
        firstName = parcel.readString().orEmpty()
        lastName = parcel.readString().orEmpty()
        email = parcel.readString().orEmpty()
        company = parcel.readString().orEmpty()
        phone = parcel.readString().orEmpty()
        address = parcel.readString().orEmpty()
        city = parcel.readString().orEmpty()
        state = parcel.readString().orEmpty()
        zip = parcel.readString().orEmpty()
        notes = parcel.readString().orEmpty()
        country = parcel.readString().orEmpty()
        status = parcel.readString().orEmpty()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written one by one, in the order the parcel constructor reads them
        for (value in arrayOf(
            pk, projectId, ownerId, firstName, lastName, email, company, phone,
            address, city, state, zip, notes, country, status
        )) {
            parcel.writeString(value)
        }
    }

    /**
     * The platform uses CREATOR to rebuild items from a parcel, and newArray to make arrays of
     * them.
     */
    companion object CREATOR : Parcelable.Creator<ProjectItem> {
        override fun createFromParcel(parcel: Parcel): ProjectItem {
            return ProjectItem(parcel)
        }

        override fun newArray(size: Int): Array<ProjectItem?> {
            return arrayOfNulls(size)
        }
    }
}
