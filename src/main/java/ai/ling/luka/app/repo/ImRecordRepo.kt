/*
 * Keeps in-memory copies of the current user's chat messages and data-wrap records read from Realm
 * through ImMsgDb, and forwards saves and deletes to ImMsgDb. Each load method reads the user id
 * from UserRepository. With no id, it hands back whatever list is already cached. Results reach
 * callers only through Realm change listeners, as detached copies held in shared lists.
 */
package ai.ling.luka.app.repo

import ai.ling.lib.skel.extension.logInfo
import ai.ling.luka.app.db.ImMsgDb
import ai.ling.luka.app.db.entity.ImMsgEntity
import ai.ling.luka.app.unit.weichat.model.DataWrapModel
import io.realm.RealmChangeListener
import io.realm.RealmResults

object ImRecordRepo {

    /**
     * This same list instance goes to every callback and is cleared and refilled on each change,
     * so a receiver holding it sees later contents.
     */
    val cachedMsgs = mutableListOf<ImMsgEntity>()
    /**
     * Holds the results the live listener watches, so the next load can detach that listener.
     */
    var currentResults: RealmResults<ImMsgEntity>? = null

    val dataWrapList = mutableListOf<DataWrapModel>()

    fun loadImMsgs(onResult: (List<ImMsgEntity>) -> Unit) {
        val userId = UserRepository.userEntity?.userId
        // If this check passes, userId is a non-null String for the query below.
        if (userId.isNullOrBlank()) {
            onResult(cachedMsgs)
            return
        }
        // Without this, listeners from earlier loads would keep firing and call their old
        // callbacks.
        currentResults?.removeAllChangeListeners()
        currentResults = ImMsgDb.findImMsgsByUserId(userId)
        // onResult is called only from this listener, never directly by loadImMsgs.
        val listener = RealmChangeListener<RealmResults<ImMsgEntity>> { newResults ->
            currentResults = newResults
            cachedMsgs.clear()
            // copyFromRealm yields unmanaged objects that do not change as the Realm data changes.
            cachedMsgs += ImMsgDb.getRealm().copyFromRealm(currentResults)
            onResult(cachedMsgs)
        }
        currentResults?.addChangeListener(listener)
    }

    fun loadDataWraps(onResult: (List<DataWrapModel>) -> Unit) {
        val userId = UserRepository.userEntity?.userId
        if (userId.isNullOrBlank()) {
            onResult(dataWrapList)
            return
        }
        logInfo(this, "userId is $userId")
        // If results is null, no listener is added and onResult is never called.
        val results = ImMsgDb.findDataWrapsByUserId(userId)
        // One-shot listener: detaches itself after the first delivery
        results?.addChangeListener(object : RealmChangeListener<RealmResults<DataWrapModel>> {
            override fun onChange(newResults: RealmResults<DataWrapModel>?) {
                dataWrapList.clear()
                dataWrapList += ImMsgDb.getRealm().copyFromRealm(results)
                onResult(dataWrapList)
                results?.removeChangeListener(this)
            }
        })
    }

    fun clearUserRecords(userId: String) {
        ImMsgDb.deleteByUserId(userId)
    }

    fun saveImMsgAsync(imMsgEntity: ImMsgEntity, success: () -> Unit = {}, error: (Throwable) -> Unit = {}) {
        ImMsgDb.saveAsync(imMsgEntity, success, error)
    }

    fun deleteImMsgById(imMsgEntity: ImMsgEntity, success: () -> Unit = {}, error: (Throwable) -> Unit = {}) {
        // Only the entity's id is used to find the row.
        ImMsgDb.deleteById(imMsgEntity.id, success, error)
    }

    fun saveDataWrap(dataWrapModel: DataWrapModel) {
        // The row saved under the same id is overwritten, inside the write transaction opened here.
        ImMsgDb.getRealm().beginTransaction()
        ImMsgDb.getRealm().insertOrUpdate(dataWrapModel)
        ImMsgDb.getRealm().commitTransaction()
    }

    fun saveDataWrapAsync(dataWrapModel: DataWrapModel, success: () -> Unit = {}, error: (Throwable) -> Unit = {}) {
        ImMsgDb.saveAsync(dataWrapModel, success, error)
    }

    fun refreshImMsgs(imMsgEntity: ImMsgEntity, onResult: (List<ImMsgEntity>) -> Unit = {}) {
        ImMsgDb.saveAsync(imMsgEntity, {}, {})
    }
}
