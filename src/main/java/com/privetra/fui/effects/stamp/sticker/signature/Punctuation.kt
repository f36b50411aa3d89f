/*
 * Reports whether a character matches the JVM regex class \p{Punct}, which covers ASCII
 * punctuation only.
 */
package com.privetra.fui.effects.stamp.sticker.signature

fun isPunctuation(c: Char) : Boolean{
    return matchesPunctuation(c)
}

private fun matchesPunctuation(c: Char) : Boolean {
    val regex = "[\\p{Punct}]".toRegex()
    return regex.matches(c.toString())
}
