package com.privetra.base;

/**
 * The same generator as com.privetra.idgen.IdGenerator, under the name the social code imports.
 */
public class IdGenerator extends com.privetra.idgen.IdGenerator {
}
