package com.privetra.common.util;

import java.io.File;
import java.io.IOException;

public class FileHelper {

    /**
     * FileUtils.createUniqueFile, for callers that handle an IOException.
     */
    public static File createUniqueFile(File directory, String name) throws IOException {
        return FileUtils.createUniqueFile(directory, name);
    }
}
