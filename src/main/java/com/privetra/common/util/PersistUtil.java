package com.privetra.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The shared Gson and Random, bit-flag tests, constant names and the writers of Java-serialised
 * objects that FileUtils.readFileObject reads back. Write failures are swallowed.
 */
public class PersistUtil {

    public static final Gson gson = new Gson();
    public static final Gson Json = gson;
    public static final Random random = new Random();

    public static boolean hasFlag(long flags, long bit) {
        return (flags & bit) != 0;
    }

    public static boolean hasAnyFlag(long flags, long... bits) {
        for (long bit : bits) {
            if (hasFlag(flags, bit)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Name of the first static int or long constant of type whose value equals value, or "".
     */
    public static String findConstantName(long value, Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            Class<?> fieldType = field.getType();
            if (!Modifier.isStatic(field.getModifiers()) || (fieldType != int.class && fieldType != long.class)) {
                continue;
            }
            try {
                field.setAccessible(true);
                if (((Number) field.get(null)).longValue() == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException | RuntimeException ignored) {
            }
        }
        return "";
    }

    public static void saveObjectNamed(Object object, String path) {
        writeObject(object, path);
    }

    public static void saveObjectToDir(Object object, File dir, String name) {
        writeObject(object, new File(dir, name).getAbsolutePath());
    }

    public static void writeObject(Object object, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file))) {
            output.writeObject(object);
        } catch (IOException ignored) {
        }
    }

    /**
     * Stores the list as JSON in file.
     */
    public static void saveList(File file, List<?> list) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(list, writer);
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /**
     * The list saveList stored in file, or an empty list when there is none or it can't be read.
     */
    public static <T> List<T> loadList(File file, Class<T> type) {
        if (!file.isFile()) {
            return new ArrayList<>();
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            List<T> list = gson.fromJson(reader, TypeToken.getParameterized(List.class, type).getType());
            return list != null ? list : new ArrayList<>();
        } catch (IOException | RuntimeException e) {
            return new ArrayList<>();
        }
    }
}
