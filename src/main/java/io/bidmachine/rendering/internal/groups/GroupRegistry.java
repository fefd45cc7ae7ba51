/*
 * Declares group removal by name and a hasAll query on a List.
 */
package io.bidmachine.rendering.internal.groups;

import java.util.List;

public interface GroupRegistry {

    void removeGroup(String group);

    boolean hasAll(List data);
}
