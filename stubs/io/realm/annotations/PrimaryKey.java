/*
 * Stand-in for Realm Java's io.realm.annotations.PrimaryKey (see io.realm.RealmModel): objects
 * of a class with this field are kept once per key value.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
