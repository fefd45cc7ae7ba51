/*
 * Declares one method, execute, which takes a Runnable to run.
 */
package io.bidmachine.utils.task;

import androidx.annotation.NonNull;

public interface WXNl_2 {

    void execute(@NonNull Runnable command);

}
