/*
 * Stand-in for Realm Java's io.realm.RealmObjectSchema (see RealmModel): the fields of one class,
 * with their required, index and primary key settings.
 */
package io.realm;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealmObjectSchema {

    private static final class FieldInfo {
        boolean required;
        boolean indexed;
    }

    private final String className;
    private final Map<String, FieldInfo> fields = new LinkedHashMap<>();
    private String primaryKey;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        FieldInfo info = new FieldInfo();
        // Any field type is accepted, where Realm's addField throws IllegalArgumentException for a
        // type it cannot store.
        info.required = fieldType.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED);
        fields.put(fieldName, info);
        if (Arrays.asList(attributes).contains(FieldAttribute.PRIMARY_KEY)) {
            addPrimaryKey(fieldName);
        }
        return this;
    }

    public RealmObjectSchema addRealmListField(String fieldName, RealmObjectSchema objectSchema) {
        if (objectSchema == null) {
            throw new IllegalArgumentException("Linked class of '" + fieldName + "' does not exist");
        }
        // The linked class is only checked for null and is not recorded, where Realm's list field
        // links to that class.
        return addField(fieldName, RealmList.class);
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        field(fieldName).required = required;
        return this;
    }

    public boolean hasIndex(String fieldName) {
        return field(fieldName).indexed;
    }

    public RealmObjectSchema addIndex(String fieldName) {
        FieldInfo info = field(fieldName);
        if (info.indexed) {
            throw new IllegalStateException("Field is already indexed: " + fieldName);
        }
        info.indexed = true;
        return this;
    }

    public RealmObjectSchema removeIndex(String fieldName) {
        FieldInfo info = field(fieldName);
        if (!info.indexed) {
            throw new IllegalStateException("Field is not indexed: " + fieldName);
        }
        info.indexed = false;
        return this;
    }

    public boolean isPrimaryKey(String fieldName) {
        field(fieldName);
        return fieldName.equals(primaryKey);
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        FieldInfo info = field(fieldName);
        if (primaryKey != null) {
            throw new IllegalStateException("'" + className + "' already has a primary key: " + primaryKey);
        }
        primaryKey = fieldName;
        info.indexed = true;
        return this;
    }

    public RealmObjectSchema removePrimaryKey() {
        if (primaryKey == null) {
            throw new IllegalStateException("'" + className + "' has no primary key");
        }
        primaryKey = null;
        return this;
    }

    private FieldInfo field(String fieldName) {
        FieldInfo info = fields.get(fieldName);
        if (info == null) {
            throw new IllegalArgumentException("Field does not exist in '" + className + "': " + fieldName);
        }
        return info;
    }
}
