package com.common.route.age;

/**
 * Told when the user answered the age question (hasSelected true) or closed it.
 */
public interface AgeOptionListener {
    void onResult(boolean hasSelected);
}
