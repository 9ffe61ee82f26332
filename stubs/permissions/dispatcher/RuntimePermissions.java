/*
 * Stand-in for PermissionsDispatcher's RuntimePermissions (permissions.dispatcher, not served):
 * marks a class with @NeedsPermission methods.
 */
package permissions.dispatcher;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface RuntimePermissions {
}
