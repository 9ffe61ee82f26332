/*
 * Upgrades the stored Realm schema through a DynamicRealm when the target schema version is 3.
 * Existing classes are looked up by their Kotlin simple name, or created if absent. Their string
 * and id columns are then marked non-null, and an id primary key is rebuilt where it lacks an
 * index. After that, classes for anchor points, capture pictures, string wrappers and capture
 * books are created in dependency order, so each list element type exists before the class that
 * links to it is built.
 */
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

/**
 * Realm calls this hook with the stored and the configured schema versions.
 */
class RealmMigration : io.realm.RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema

        // Only a target of version 3 triggers any change: any other newVersion returns with the
        // schema untouched, and oldVersion is never read. The classes created after these blocks
        // use create without a prior get, so they are expected to be absent from the stored
        // schema.
        if (newVersion == 3L) {
            // 增加 RealmRecordBookEntity 的 isCapturePicture 字段
            var recordBookSchema = schema.get(RealmRecordBookEntity::class.java.simpleName) ?: schema.create(RealmRecordBookEntity::class.java.simpleName)
            // The hasField guard adds the column only when it is not already there.
            // Boolean::class.java is the primitive boolean, which Realm adds as non-null, and the
            // following setRequired(false) turns it into the nullable boxed form.
            if (!recordBookSchema.hasField("isCapturePicture")) {
                recordBookSchema.addField("isCapturePicture", Boolean::class.java)
                recordBookSchema.setRequired("isCapturePicture", false)
            }
            recordBookSchema.setRequired("userId", true)
            recordBookSchema.setRequired("childId", true)
            recordBookSchema.setRequired("createdAt", true)
            recordBookSchema.setRequired("md5", true)
            // A primary key without an index is rebuilt in order: the key is removed, id is made
            // non-null, an explicit index is added, and then the key is restored, so id ends up
            // required, indexed and primary. When id is not the key, or is already indexed, only
            // its nullability changes.
            if (recordBookSchema.isPrimaryKey("id") && !recordBookSchema.hasIndex("id")) {
                recordBookSchema.removePrimaryKey()
                recordBookSchema.setRequired("id", true)
                recordBookSchema.addIndex("id")
                recordBookSchema.addPrimaryKey("id")
            } else {
                recordBookSchema.setRequired("id", true)
            }

            var imMsgSchema = schema.get(ImMsgEntity::class.java.simpleName) ?: schema.create(ImMsgEntity::class.java.simpleName)
            // These four columns match the non-null String properties declared on ImMsgEntity;
            // timestamp is a primitive Long there and needs no change.
            imMsgSchema.setRequired("type", true)
            imMsgSchema.setRequired("message", true)
            imMsgSchema.setRequired("userId", true)
            imMsgSchema.setRequired("status", true)
            if (imMsgSchema.isPrimaryKey("id") && !imMsgSchema.hasIndex("id")) {
                imMsgSchema.removePrimaryKey()
                imMsgSchema.setRequired("id", true)
                imMsgSchema.addIndex("id")
                imMsgSchema.addPrimaryKey("id")
            } else {
                imMsgSchema.setRequired("id", true)
            }

            // Same pattern for page records: fileName becomes non-null, while duration, a
            // primitive Int in the model, is left as it is.
            var pageRecordSchema = schema.get(RealmBookPageRecordEntity::class.java.simpleName) ?:
                schema.create(RealmBookPageRecordEntity::class.java.simpleName)
            pageRecordSchema.setRequired("fileName", true)
            if (pageRecordSchema.isPrimaryKey("id") && !pageRecordSchema.hasIndex("id")) {
                pageRecordSchema.removePrimaryKey()
                pageRecordSchema.setRequired("id", true)
                pageRecordSchema.addIndex("id")
                pageRecordSchema.addPrimaryKey("id")
            } else {
                pageRecordSchema.setRequired("id", true)
            }

            // attributes, which defaults to "{}" in RealmEntity, is made non-null here, and id is
            // handled the same way as in the blocks above.
            var realmEntitySchema = schema.get(RealmEntity::class.java.simpleName) ?:
            schema.create(RealmEntity::class.java.simpleName)
            realmEntitySchema.setRequired("attributes", true)
            if (realmEntitySchema.isPrimaryKey("id") && !realmEntitySchema.hasIndex("id")) {
                realmEntitySchema.removePrimaryKey()
                realmEntitySchema.setRequired("id", true)
                realmEntitySchema.addIndex("id")
                realmEntitySchema.addPrimaryKey("id")
            } else {
                realmEntitySchema.setRequired("id", true)
            }

            // 新增 CvAnchorPoint
            schema.create(CvAnchorPoint::class.java.simpleName)
                    .addField("x", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("y", Int::class.java, FieldAttribute.REQUIRED)
            // 新增 BookCapturePicture
            schema.create(BookCapturePicture::class.java.simpleName)
                    .addField("uuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addRealmListField("cvAnchorPoints", schema.get(CvAnchorPoint::class.java.simpleName))
                    .addField("pageNumber", Int::class.java)
                    .addField("cropImageUri", String::class.java)
                    .addField("originImageUri", String::class.java)
                    .addField("imageTitle", String::class.java)
            // 新增 StringWrapper
            schema.create(StringWrapper::class.java.simpleName)
                    .addField("string", String::class.java, FieldAttribute.REQUIRED)
            // 新增 BookCaptureBook
            schema.create(BookCaptureBook::class.java.simpleName)
                    .addField("bookUuid", String::class.java, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("bookId", String::class.java)
                    .addField("isbn", String::class.java, FieldAttribute.REQUIRED)
                    .addField("childId", String::class.java, FieldAttribute.REQUIRED)
                    .addField("bookName", String::class.java)
                    .addField("pressName", String::class.java)
                    .addField("coverUrl", String::class.java)
                    .addField("captureStatus", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("isContentIllegal", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addRealmListField("pictures", schema.get(BookCapturePicture::class.java.simpleName))
                    .addRealmListField("bookTags", schema.get(StringWrapper::class.java.simpleName))
                    .addField("coverName", String::class.java, FieldAttribute.REQUIRED)
                    .addField("imageZipMd5", String::class.java, FieldAttribute.REQUIRED)
                    .addField("contentJsonMd5", String::class.java, FieldAttribute.REQUIRED)
                    .addField("contentUrl", String::class.java, FieldAttribute.REQUIRED)
                    .addField("isUploadingRecord", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("uploadProgress", Int::class.java, FieldAttribute.REQUIRED)
                    .addField("isUploadRecordSucceed", Boolean::class.java, FieldAttribute.REQUIRED)
                    .addField("updatedAt", Int::class.java)
                    .setRequired("updatedAt", false)
                    .addField("userId", String::class.java)
        }
    }
}
