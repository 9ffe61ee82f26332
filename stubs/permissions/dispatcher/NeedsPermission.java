/*
 * Stand-in for PermissionsDispatcher's NeedsPermission (permissions.dispatcher, not served): marks
 * the method that needs the permissions. The <Class>PermissionsDispatcher its processor would
 * generate is written beside the class that uses it.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface NeedsPermission {
    String[] value();
}
