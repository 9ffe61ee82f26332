/*
 * Stores recorded-book rows in their own encrypted Realm file and reads them back for a child or
 * by id. Lookups are synchronous, and deletes open and commit a transaction on the calling
 * thread's instance.
 */
package ai.ling.luka.app.db

import ai.ling.luka.app.db.entity.RealmRecordBookEntity
import ai.ling.luka.app.db.migration.RealmMigration
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmModel
import io.realm.RealmResults

object RecordBookDb {
  val instance get() = this

  private val configuration: RealmConfiguration = RealmConfiguration.Builder()
    .name("record.realm")
    .encryptionKey(EncryptionKeyProvider.getKey())
    .schemaVersion(3)
    .migration(RealmMigration())
    .build()

  fun getRealm(): Realm {
    val realm = Realm.getInstance(configuration)
    if (!realm.isInTransaction()) realm.refresh()
    return realm
  }

  fun <T : RealmModel> saveAsync(model: T, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
    // Uses copyToRealm, not copyToRealmOrUpdate, so if the model class has a primary key and a row
    // with it exists, the write fails and onError runs instead of overwriting.
    getRealm()
      .executeTransactionAsync(
        { realm -> realm.copyToRealm(model) },
        { onSuccess() }, { onError(it) })
  }

  fun getAllRecordedBooks(): RealmResults<RealmRecordBookEntity> {
    return getRealm().where(RealmRecordBookEntity::class.java)
      .findAll()
  }

  fun findBooksByChildId(childId: String): List<RealmRecordBookEntity> {
    // Loads every row and filters in memory; a row is kept only when childId matches and
    // isCapturePicture equals false.
    return getAllRecordedBooks().filter { it.childId == childId && it.isCapturePicture == false }
  }

  fun findById(id: String): RealmRecordBookEntity? {
    return getRealm().where(
      RealmRecordBookEntity::class.java
    ).equalTo("id", id)
      .findAll()
      .firstOrNull()
  }

  /**
   * With no matching row nothing is deleted, yet onSuccess still runs.
   */
  fun deleteById(id: String, onSuccess: () -> Unit = {}, onError: (Throwable) -> Unit = { }) {
    findById(id)?.let {
      getRealm().beginTransaction()
      it.deleteFromRealm()
      getRealm().commitTransaction()
    }
    onSuccess()
  }

  fun deleteByChildId(childId: String) {
    getRealm().beginTransaction()
    getRealm().where(RealmRecordBookEntity::class.java)
      .equalTo("childId", childId)
      .findAll()
      .deleteAllFromRealm()
    getRealm().commitTransaction()
  }
}
