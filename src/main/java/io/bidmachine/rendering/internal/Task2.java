/*
 * Declares a single-method contract whose only operation is execute.
 */
package io.bidmachine.rendering.internal;

public interface Task2 {

    void execute();

}
