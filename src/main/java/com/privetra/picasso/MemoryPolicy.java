package com.privetra.picasso;

public enum MemoryPolicy {
    /** Don't look the image up in the memory cache. */
    NO_CACHE,
    /** Don't put the decoded image into the memory cache. */
    NO_STORE
}
