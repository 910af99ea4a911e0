// Stand-in for the host application's class: the running host's environment.
package org.jkiss.dbeaver.runtime;

import java.util.ServiceLoader;

/**
 * Facts about the running host and the services registered with it.
 */
public class DBWorkbench {

    /**
     * Set with -Dworkbench.distributed=true.
     */
    public static boolean isDistributed() {
        return Boolean.getBoolean("workbench.distributed");
    }

    public static <T> T getService(Class<T> type) {
        return ServiceLoader.load(type).findFirst().orElse(null);
    }
}
