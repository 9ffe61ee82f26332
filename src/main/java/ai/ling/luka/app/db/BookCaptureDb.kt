/*
 * Opens an encrypted Realm file of captured books and pictures, at schema version 3 with a shared
 * migration, and routes every query and write through getRealm. Async queries come back as RxJava
 * streams that emit again on each change. Saves run only once their Flowable is subscribed, while
 * deleteBook writes at once.
 */
package ai.ling.luka.app.db

import ai.ling.luka.app.db.migration.RealmMigration
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCapturePicture
import io.reactivex.Flowable
import io.reactivex.Observable
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults

object BookCaptureDb {
  val instance get() = this

  private val configuration: RealmConfiguration = RealmConfiguration.Builder()
    .name("picture.realm")
    .encryptionKey(EncryptionKeyProvider.getKey())
    .schemaVersion(3)
    .migration(RealmMigration())
    .build()

  fun getRealm(): Realm {
    val realm = Realm.getInstance(configuration)
    // Brings the instance up to the latest commits from other threads, but is skipped while a
    // transaction is open.
    if (!realm.isInTransaction()) realm.refresh()
    return realm
  }

  fun findByIsbn(isbn: String): Flowable<RealmResults<BookCaptureBook>> {
    return getRealm().where(BookCaptureBook::class.java)
      .equalTo("isbn", isbn)
      .findAllAsync()
      .asFlowable()
  }

  fun queryByBookUuidAsync(uuid: String): Observable<RealmResults<BookCaptureBook>> {
    return getRealm()
      .where(BookCaptureBook::class.java)
      .equalTo("bookUuid", uuid)
      .findAllAsync()
      .asFlowable()
      .toObservable()
  }

  fun findByBookUuid(uuid: String): RealmResults<BookCaptureBook> {
    return getRealm()
      .where(BookCaptureBook::class.java)
      .equalTo("bookUuid", uuid)
      .findAll()
  }

  // Stores the book inside a transaction once it is emitted
  fun saveBook(book: BookCaptureBook): Flowable<Unit> {
    // Nothing is written until subscription, and each subscriber runs the transaction again;
    // copyToRealmOrUpdate replaces a row with the same primary key, and use closes the instance
    // afterwards.
    return Flowable.just(book).map {
      getRealm().use { it.executeTransaction(Realm.Transaction { realm -> realm.copyToRealmOrUpdate(book) }) }
    }
  }

  fun deleteBook(uuid: String): Boolean {
    // Each getRealm call on one thread returns the same cached Realm, so the query and delete fall
    // inside this transaction.
    getRealm().beginTransaction()
    val bookCaptureBook = findByBookUuid(uuid)
    // A null query result counts as nothing deleted.
    val result = bookCaptureBook?.deleteAllFromRealm() ?: false
    getRealm().commitTransaction()
    return result
  }

  fun queryByCurrentUser(): Observable<RealmResults<BookCaptureBook>> {
    val userId = UserRepository.userEntity?.userId

    return getRealm()
      .where(BookCaptureBook::class.java)
      .equalTo("userId", userId)
      .findAllAsync()
      .asFlowable()
      .toObservable()
  }

  // Stores the picture inside a transaction once it is emitted
  fun savePicture(picture: BookCapturePicture): Flowable<Unit> {
    return Flowable.just(picture).map {
      getRealm().use { it.executeTransaction(Realm.Transaction { realm -> realm.copyToRealmOrUpdate(picture) }) }
    }
  }

}
