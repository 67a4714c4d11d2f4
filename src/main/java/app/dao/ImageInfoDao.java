/*
 * Declares reads, writes and deletes for TableImageInfo records, keyed by string pk, guid, task,
 * user or project values. Each keyed update takes its new values first and the pk last.
 * getImageIdsByQuery accepts a caller-built SupportSQLiteQuery.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import com.evdedor.db.model.TableImageInfo;

import java.util.List;

public interface ImageInfoDao {

    List<TableImageInfo> getImagesByTask(String taskId);

    List<TableImageInfo> getImagesByUser(String userId);

    // Fetch a single image by its primary key
    TableImageInfo getImageByPk(String pk);

    TableImageInfo getImageByGuid(String guid);

    void insertImage(TableImageInfo image);

    // Bulk insert
    void insertImages(List<TableImageInfo> images);

    void updateModificationDate(String modificationDate);

    void updateUserId(String userId);

    void deleteImagesByTask(String taskId);

    // Delete a single image by its primary key
    void deleteImageByPk(String pk);

    void deleteAllImages();

    void updateImageSize(long size, String pk);

    void updateImageCreatedDate(long createdDate, String pk);

    void updateImage(TableImageInfo image);

    List<TableImageInfo> getImagesByFlag(int flag);

    /**
     * Mixes a String status with an int invoiceId.
     */
    List<TableImageInfo> getImagesByStatus(String status, int invoiceId);

    List<String> getImagePathsByProject(String projectId, String date);

    List<String> getImageIdsByProject(String projectId, String companyId);

    List<String> getImagePaths(String status, String date);

    List<String> getImageNames(String ref);

    List<String> getImageIdsByRange(String startDate, String endDate);

    List<String> getImageIdsByUser(String contactId);

    List<String> getImageIdsByQuery(SupportSQLiteQuery query);

    List<TableImageInfo> getImagesByGroup(String userId);

    List<TableImageInfo> getImagesByType(String type);

    void updateImageName(String name, String pk);

    void updateImageNames(String fullName, String pk);

    void updateImageDeleteStatus(String status, String pk);

    /**
     * Status is an int here, with a long timestamp, but a String in updateImageDeleteStatus and
     * getImagesByStatus.
     */
    void updateImageStatus(int status, long timestamp, String pk);

}
