package com.jh.controllers;

import java.util.Collections;
import java.util.Set;

public final class SetUtils {

    /**
     * A set holding just the element.
     */
    public static final Set singletonSet(Object element) {
        return Collections.singleton(element);
    }
}
