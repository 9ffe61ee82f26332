/*
 * Keeps instant-messaging rows in a separate encrypted Realm file, set up like the other stores.
 * Saves run in Realm's background transaction, while deletes and copyToRealm work synchronously on
 * the caller's thread.
 */
package ai.ling.luka.app.db

import ai.ling.luka.app.db.entity.ImMsgEntity
import ai.ling.luka.app.db.migration.RealmMigration
import ai.ling.luka.app.unit.weichat.model.DataWrapModel
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmObject
import io.realm.RealmResults

object ImMsgDb {
  private val configuration: RealmConfiguration = RealmConfiguration.Builder()
    .name("im.realm")
    .encryptionKey(EncryptionKeyProvider.getKey())
    .schemaVersion(3)
    .migration(RealmMigration())
    .build()

  fun getRealm(): Realm {
    val realm = Realm.getInstance(configuration)
    if (!realm.isInTransaction()) realm.refresh()
    return realm
  }

  /**
   * The block runs off the calling thread; callbacks come back on it, so it needs a Looper. A
   * row saved before under the same id is overwritten.
   */
  fun <T : RealmObject> saveAsync(model: T, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
    getRealm()
      .executeTransactionAsync(
        { realm -> realm.copyToRealmOrUpdate(model) },
        { onSuccess() },
        { onError(it) })
  }

  /**
   * Sorted by timestamp, ascending by default; the results start empty and fill in once the
   * background query finishes, which needs a Looper thread.
   */
  fun findDataWrapsByUserId(userId: String): RealmResults<DataWrapModel>? {
    return getRealm().where(DataWrapModel::class.java)
      .equalTo("userId", userId)
      .sort("timestamp")
      .findAllAsync()
  }

  fun findImMsgsByUserId(userId: String): RealmResults<ImMsgEntity>? {
    return getRealm().where(ImMsgEntity::class.java)
      .equalTo("userId", userId)
      .findAllAsync()
  }

  fun deleteById(id: String, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
    getRealm().beginTransaction()
    getRealm().where(ImMsgEntity::class.java)
      .equalTo("id", id)
      .findAll().deleteAllFromRealm()
    getRealm().commitTransaction()
    // Runs only after the commit, on the calling thread.
    onSuccess()
  }

  /**
   * Removes DataWrapModel rows for the user, not ImMsgEntity rows.
   */
  fun deleteByUserId(userId: String) {
    getRealm().beginTransaction()
    getRealm().where(DataWrapModel::class.java)
      .equalTo("userId", userId)
      .findAll()
      .deleteAllFromRealm()
    getRealm().commitTransaction()
  }

  fun <T: RealmObject> copyToRealm(model: T): T {
    // Needs a write transaction already open on this thread's instance; the returned object is the
    // managed copy, so later changes to model are not stored.
    return getRealm().copyToRealm(model)
  }
}
