/*
 * Colour category whose items are TMColor entries held by ColorGroupBase.
 */
package com.privetra.fui.business.main.bottom.template.color.entity;

public class TMCategory extends ColorGroupBase<TMColor> {

}
