package com.privetra.fui.border.main.frame;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * The frame types that ship with the app: the int constants of Type.
 */
public class FrameTypes {
    private static final Set<Integer> BUILTIN = new HashSet<>();

    static {
        for (Field f : Type.class.getFields()) {
            if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())) {
                try {
                    BUILTIN.add(f.getInt(null));
                } catch (IllegalAccessException ignored) {
                }
            }
        }
    }

    public static boolean isBuiltin(int type) {
        return BUILTIN.contains(type);
    }
}
