package com.privetra.common.util;

import java.util.Random;

public class RandomUtil {
    public static final Random random = PersistUtil.random;
}
