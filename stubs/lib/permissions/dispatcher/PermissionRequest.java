// Stand-in for the PermissionsDispatcher library's PermissionRequest (no registry serves the library):
// a pending runtime-permission request that the rationale UI goes on with or cancels.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
