package ai.ling.luka.app.db

import ai.ling.luka.app.db.migration.RealmMigration
import ai.ling.luka.app.repo.UserRepository
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCapturePicture
import io.reactivex.Flowable
import io.reactivex.p
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults

object BookCaptureDb {
  /**
   * Key and migration class are the same for the record and IM files, so a schema change must be
   * handled in RealmMigration for all three.
   */
  private val configuration: RealmConfiguration = RealmConfiguration.Builder()
    .a("picture.realm")
    .a(EncryptionKeyProvider.getKey())
    .schemaVersion(3)
    .migration(RealmMigration())
    .build()

  fun getRealm(): Realm {
    val realm = Realm.getInstance(configuration)
    if (!realm.b()) realm.a()
    return realm
  }

  fun findByIsbn(isbn: String): Flowable<RealmResults<BookCaptureBook>> {
    return getRealm().where(BookCaptureBook::class.java)
      .a("isbn", isbn)
      .b()
      .asFlowable()
  }

  fun queryByBookUuidAsync(uuid: String): p<RealmResults<BookCaptureBook>> {
    return getRealm()
      .where(BookCaptureBook::class.java)
      .a("bookUuid", uuid)
      .b()
      .asFlowable()
      .g()
  }

  fun findByBookUuid(uuid: String): RealmResults<BookCaptureBook>? {
    return getRealm()
      .where(BookCaptureBook::class.java)
      .a("bookUuid", uuid)
      .a()
  }

  // Stores the book inside a transaction once it is emitted
  fun saveBook(book: BookCaptureBook): Flowable<Unit> {
    // Nothing is written until the Flowable is subscribed, and the write then runs on the
    // subscriber's thread.
    return Flowable.just(book).map {
      getRealm().a(Realm.Transaction { realm -> realm.c(book) })
    }
  }

  fun isBookSaved(uuid: String): Boolean {
    // Each getRealm() on one thread gives that thread's cached Realm, so the commit below ends the
    // transaction begun here.
    getRealm().beginTransaction()
    val bookCaptureBook = findByBookUuid(uuid)
    // A null query result counts as not saved.
    val result = bookCaptureBook?.a() ?: false
    getRealm().commitTransaction()
    return result
  }

  fun queryByCurrentUser(): p<RealmResults<BookCaptureBook>>? {
    // userId is null when no user entity is loaded and is passed to the query as is.
    val userId = UserRepository.instance.userEntity?.userId

    return getRealm()
      .where(BookCaptureBook::class.java)
      .a("userId", userId)
      .b()
      .asFlowable()
      .g()
  }

  // Stores the picture inside a transaction once it is emitted
  fun savePicture(picture: BookCapturePicture): Flowable<Unit> {
    return Flowable.just(picture).map {
      getRealm().a(Realm.Transaction { realm -> realm.c(picture) })
    }
  }

}
