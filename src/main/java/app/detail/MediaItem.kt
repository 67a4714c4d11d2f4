/*
 * Holds the text metadata of one media entry and carries it between Android components as a
 * Parcelable. The full constructor copies its arguments, turning null into an empty string for all
 * but notes. It then opens DatabaseHelper, looks up the rows for the given category and uses the
 * first row's itemExtra as the thumbnail. writeToParcel and the Parcel constructor must stay in
 * step: both handle the same 28 strings in the same order, and CREATOR rebuilds instances through
 * that constructor. Category and the ready flag are not written to the parcel, so a rebuilt copy
 * has an empty category and ready set to false.
 */
package app.detail

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import database.DatabaseHelper

class MediaItem : Parcelable {
    @JvmField var title: String = ""
    private var description = ""
    private var url: String = ""
    @JvmField var author: String = ""
    private var date: String = ""
    @JvmField var path = ""
    @JvmField var name: String = ""
    @JvmField var mimeType: String = ""
    @JvmField var extension: String = ""
    @JvmField var hash: String = ""
    @JvmField var localPath: String = ""
    @JvmField var owner: String = ""
    @JvmField var createdAt: String = ""
    @JvmField var modifiedAt: String = ""
    @JvmField var thumbnail: String = ""
    @JvmField var summary: String = ""
    @JvmField var version: String = ""
    private var iconUrl: String = ""
    @JvmField var subtitle: String = ""
    @JvmField var source: String = ""
    @JvmField var license: String = ""
    @JvmField var coverUrl: String = ""
    @JvmField var tags: String = ""
    private var previewUrl: String = ""
    @JvmField var duration: String = ""
    @JvmField var genre: String = ""
    @JvmField var label: String = ""
    /**
     * Unlike every other field, notes is nullable, because the full constructor stores its
     * argument as given.
     */
    private var notes: String? = ""

    /**
     * Category and ready are outside the parcelled set, so their values exist only in the object
     * that set them.
     */
    @JvmField var category: String = ""
    /**
     * Starts false in every constructor and is changed only through setReady or by writing the
     * public field directly.
     */
    @JvmField var ready: Boolean = false

    fun getThumbnail() = thumbnail

    fun getIconUrl() = iconUrl

    fun getPath() = path

    fun getDuration() = duration

    fun getGenre() = genre

    fun getLabel() = label

    fun getDate() = date

    fun getCoverUrl() = coverUrl

    fun getPreviewUrl() = previewUrl

    fun isReady() : Boolean {
        return ready
    }

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    /**
     * Leaves every string at its empty default; the Parcel constructor starts from here before
     * filling in the fields.
     */
    constructor()

    /**
     * Category must be non-null, while every other string may be null; activity is passed straight
     * to DatabaseHelper, and the database lookup runs synchronously on the calling thread.
     */
    constructor(
        activity: Activity?,
        title: String?,
        description: String?,
        url: String?,
        author: String?,
        date: String?,
        path: String?,
        name: String?,
        mimeType: String?,
        extension: String?,
        hash: String?,
        localPath: String?,
        owner: String?,
        createdAt: String?,
        modifiedAt: String?,
        category: String,
        summary: String?,
        version: String?,
        iconUrl: String?,
        subtitle: String?,
        source: String?,
        license: String?,
        coverUrl: String?,
        tags: String?,
        previewUrl: String?,
        duration: String?,
        genre: String?,
        label: String?,
        notes: String?
    ) {
        this.title = ""
        this.description = ""
        this.url = ""
        this.author = ""
        this.date = ""
        this.path = ""
        this.name = ""
        this.mimeType = ""
        this.extension = ""
        this.hash = ""
        this.localPath = ""
        this.owner = ""
        this.createdAt = ""
        this.modifiedAt = ""
        this.summary = ""
        this.version = ""
        this.iconUrl = ""
        this.subtitle = ""
        this.source = ""
        this.license = ""
        this.coverUrl = ""
        this.tags = ""
        this.previewUrl = ""
        this.duration = ""
        this.genre = ""
        this.label = ""
        this.notes = ""

        // Each argument replaces the empty default, with null mapped to an empty string; for
        // example, a null author leaves author as "".
        this.title = title ?: ""
        this.description = description ?: ""
        this.url = url ?: ""
        this.author = author ?: ""
        this.date = date ?: ""
        this.path = path ?: ""
        this.name = name ?: ""
        this.mimeType = mimeType ?: ""
        this.extension = extension ?: ""
        this.hash = hash ?: ""
        this.localPath = localPath ?: ""
        this.owner = owner ?: ""
        this.createdAt = createdAt ?: ""
        this.modifiedAt = modifiedAt ?: ""
        this.summary = summary ?: ""
        this.version = version ?: ""
        this.iconUrl = iconUrl ?: ""
        this.subtitle = subtitle ?: ""
        this.source = source ?: ""
        this.license = license ?: ""
        this.coverUrl = coverUrl ?: ""
        this.tags = tags ?: ""
        this.previewUrl = previewUrl ?: ""
        this.duration = duration ?: ""
        this.genre = genre ?: ""
        this.label = label ?: ""
        // Notes is copied without the null fallback, so a null argument stays null here.
        this.notes = notes

        this.category = category

        // the thumbnail is taken from the first stored item of this category
        val db = DatabaseHelper(activity)
        db.open()
        // Only the first row of this result is used, to pick the thumbnail.
        val databaseItems = db.getCategoriesByPk(category)

        // Example: if the lookup returns two rows, thumbnail takes the itemExtra of index 0; an
        // empty list or a null itemExtra gives "".
        if (!databaseItems.isEmpty()) this.thumbnail = databaseItems[0].itemExtra ?: "" else this.thumbnail =
            ""

        // The connection is closed only after the thumbnail has been taken from the result list.
        db.close()
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes 28 strings in a fixed order that the Parcel constructor reads back position by
     * position. Adding, removing or reordering a field here without the same change there shifts
     * every later value into the wrong field. Category and ready are not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(description)
        dest.writeString(url)
        dest.writeString(author)
        dest.writeString(date)
        dest.writeString(path)
        dest.writeString(name)
        dest.writeString(mimeType)
        dest.writeString(extension)
        dest.writeString(hash)
        dest.writeString(localPath)
        dest.writeString(owner)
        dest.writeString(createdAt)
        dest.writeString(modifiedAt)
        dest.writeString(thumbnail)
        dest.writeString(summary)
        dest.writeString(version)
        dest.writeString(iconUrl)
        dest.writeString(subtitle)
        dest.writeString(source)
        dest.writeString(license)
        dest.writeString(coverUrl)
        dest.writeString(tags)
        dest.writeString(previewUrl)
        dest.writeString(duration)
        dest.writeString(genre)
        dest.writeString(label)
        dest.writeString(notes)
    }

    /**
     * Reads in exactly the order writeToParcel wrote. Any null that is read, including notes,
     * becomes "", so a null notes comes back as an empty string.
     */
    protected constructor(parcel: Parcel): this() {
        this.title = parcel.readString() ?: ""
        this.description = parcel.readString() ?: ""
        this.url = parcel.readString() ?: ""
        this.author = parcel.readString() ?: ""
        this.date = parcel.readString() ?: ""
        this.path = parcel.readString() ?: ""
        this.name = parcel.readString() ?: ""
        this.mimeType = parcel.readString() ?: ""
        this.extension = parcel.readString() ?: ""
        this.hash = parcel.readString() ?: ""
        this.localPath = parcel.readString() ?: ""
        this.owner = parcel.readString() ?: ""
        this.createdAt = parcel.readString() ?: ""
        this.modifiedAt = parcel.readString() ?: ""
        this.thumbnail = parcel.readString() ?: ""
        this.summary = parcel.readString() ?: ""
        this.version = parcel.readString() ?: ""
        this.iconUrl = parcel.readString() ?: ""
        this.subtitle = parcel.readString() ?: ""
        this.source = parcel.readString() ?: ""
        this.license = parcel.readString() ?: ""
        this.coverUrl = parcel.readString() ?: ""
        this.tags = parcel.readString() ?: ""
        this.previewUrl = parcel.readString() ?: ""
        this.duration = parcel.readString() ?: ""
        this.genre = parcel.readString() ?: ""
        this.label = parcel.readString() ?: ""
        this.notes = parcel.readString() ?: ""
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that the Parcelable
     * machinery looks up when it unparcels.
     */
    companion object CREATOR : Parcelable.Creator<MediaItem> {
        override fun createFromParcel(parcel: Parcel): MediaItem {
            return MediaItem(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, which the framework then fills
         * with createFromParcel results.
         */
        override fun newArray(size: Int): Array<MediaItem?> {
            return arrayOfNulls<MediaItem>(size)
        }
    }
}
