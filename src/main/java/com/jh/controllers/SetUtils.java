package com.jh.controllers;

import java.util.Set;

public final class SetUtils {

    /**
     * Wraps the single element in an array and passes it to SetFactory.setOf.
     */
    public static final Set singletonSet(Object element) {
        return SetFactory.setOf(new Object[]{element});
    }
}
