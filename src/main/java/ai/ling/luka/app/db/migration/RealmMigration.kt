package ai.ling.luka.app.db.migration

import ai.ling.luka.app.db.entity.CvAnchorPoint
import ai.ling.luka.app.db.entity.ImMsgEntity
import ai.ling.luka.app.db.entity.RealmBookPageRecordEntity
import ai.ling.luka.app.db.entity.RealmEntity
import ai.ling.luka.app.db.entity.RealmRecordBookEntity
import ai.ling.luka.app.db.entity.StringWrapper
import ai.ling.luka.app.repo.entity.BookCaptureBook
import ai.ling.luka.app.repo.entity.BookCapturePicture

import io.realm.DynamicRealm
import io.realm.FieldAttribute

class RealmMigration : ai.ling.luka.app.db.migration.RealmMigration {
    /**
     * DynamicRealm addresses classes and fields by name, so every string here must match the
     * entity's simple class name and property names exactly.
     */
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema

        // Only a migration whose target is version 3 edits the schema; any other newVersion leaves
        // it untouched. The new classes below look up their link targets by name, so CvAnchorPoint
        // and StringWrapper are created before the classes that reference them, and
        // BookCapturePicture before BookCaptureBook.
        if (newVersion == 3L) {
            // 增加 RealmRecordBookEntity 的 isCapturePicture 字段
            var recordBookSchema = schema.a(RealmRecordBookEntity::class.java.simpleName) ?: schema.b(RealmRecordBookEntity::class.java.simpleName)
            if (!recordBookSchema.c("isCapturePicture")) {
                recordBookSchema.addField("isCapturePicture", Boolean::class.java)
                recordBookSchema.a("isCapturePicture", false)
            }
            recordBookSchema.a("userId", true)
            recordBookSchema.a("childId", true)
            recordBookSchema.a("createdAt", true)
            recordBookSchema.a("md5", true)
            // id gets the four-step sequence only when the first check passes and the second
            // fails; otherwise only the single call with true runs. The same pattern repeats for
            // each entity below, so change them together.
            if (recordBookSchema.e("id") && !recordBookSchema.d("id")) {
                recordBookSchema.a()
                recordBookSchema.a("id", true)
                recordBookSchema.a("id")
                recordBookSchema.b("id")
            } else {
                recordBookSchema.a("id", true)
            }

            // As with the record book, a null result from the first lookup falls back to the
            // second call before any field steps run.
            var imMsgSchema = schema.a(ImMsgEntity::class.java.simpleName) ?: schema.b(ImMsgEntity::class.java.simpleName)
            imMsgSchema.a("type", true)
            imMsgSchema.a("message", true)
            imMsgSchema.a("userId", true)
            imMsgSchema.a("status", true)
            if (imMsgSchema.e("id") && !imMsgSchema.d("id")) {
                imMsgSchema.a()
                imMsgSchema.a("id", true)
                imMsgSchema.a("id")
                imMsgSchema.b("id")
            } else {
                imMsgSchema.a("id", true)
            }

            var pageRecordSchema = schema.a(RealmBookPageRecordEntity::class.java.simpleName) ?:
                schema.b(RealmBookPageRecordEntity::class.java.simpleName)
            pageRecordSchema.a("fileName", true)
            if (pageRecordSchema.e("id") && !pageRecordSchema.d("id")) {
                pageRecordSchema.a()
                pageRecordSchema.a("id", true)
                pageRecordSchema.a("id")
                pageRecordSchema.b("id")
            } else {
                pageRecordSchema.a("id", true)
            }

            var realmEntitySchema = schema.a(RealmEntity::class.java.simpleName) ?:
            schema.b(RealmEntity::class.java.simpleName)
            realmEntitySchema.a("attributes", true)
            if (realmEntitySchema.e("id") && !realmEntitySchema.d("id")) {
                realmEntitySchema.a()
                realmEntitySchema.a("id", true)
                realmEntitySchema.a("id")
                realmEntitySchema.b("id")
            } else {
                // Below, uuid and bookUuid are declared PRIMARY_KEY and REQUIRED, so each row
                // needs a unique, non-null key there; BookCaptureBook's updatedAt is an Int field,
                // not a Long.
                realmEntitySchema.a("id", true)
            }

            // 新增 CvAnchorPoint
            schema.b(CvAnchorPoint::class.java.simpleName)
                    .addField("x", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("y", Int::class.java, FieldAttribute.REQUIRED)
            // 新增 BookCapturePicture
            schema.b(BookCapturePicture::class.java.simpleName)
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .a("cvAnchorPoints", schema.a(CvAnchorPoint::class.java.simpleName))
                    .addField("pageNumber", Int::class.java)
                    .addField("cropImageUri", String::class.java)
                    .addField("originImageUri", String::class.java)
                    .addField("imageTitle", String::class.java)
            // 新增 StringWrapper
            schema.b(StringWrapper::class.java.simpleName)
                    .addField("string", String::class.java, FieldAttribute.REQUIRED)
            // 新增 BookCaptureBook
            schema.b(BookCaptureBook::class.java.simpleName)
                    .addField("bookUuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("bookId", String::class.java)
                    .addField("isbn", String::class.java, FieldAttribute.REQUIRED)
                    .addField("childId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("bookName", String::class.java)
                    .addField("pressName", String::class.java)
                    .addField("coverUrl", String::class.java)
                    .addField("captureStatus", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("isContentIllegal", Boolean::class.java, FieldAttribute.REQUIRED)
                    .a("pictures", schema.a(BookCapturePicture::class.java.simpleName))
                    .a("bookTags", schema.a(StringWrapper::class.java.simpleName))
                    .addField("coverName", String::class.java, FieldAttribute.REQUIRED)
                    .addField("imageZipMd5", String::class.java, FieldAttribute.REQUIRED)
                    .addField("contentJsonMd5", String::class.java, FieldAttribute.REQUIRED)
                    .addField("contentUrl", String::class.java, FieldAttribute.REQUIRED)
                    .addField("isUploadingRecord", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("uploadProgress", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("isUploadRecordSucceed", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("updatedAt", Int::class.java)
                    .a("updatedAt", false)
                    .addField("userId", String::class.java)
        }
    }
}
