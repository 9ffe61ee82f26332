/*
 * Stand-in for Realm Java's io.realm.RealmList (see RealmModel): the list type of to-many fields.
 * Copying an object into Realm stores the RealmModel elements of its lists as well.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
