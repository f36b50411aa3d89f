/*
 * Draws text as vertical columns of single characters, filled top to bottom, with the first column
 * on the right. Each appearance setter stores its value and calls recalculate only on a change.
 * Recalculate fits as many characters per column as the box height allows and sets measuredWidth
 * from the resulting column count. onDraw repeats the same wrapping so its breaks match that
 * count, and onMeasure reports the computed box as the exact size.
 */
package com.privetra.fui.effects.stamp.sticker.signature

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.privetra.fui.R

class VerticalTextView : View {

    private var fontHeight = 0f
    private var charsPerColumn = 0
    private var columnAdvance = 0f
    private var columnCount = 0
    private var lineAdvance = 0f
    /**
     * Bottom of the lowest glyph drawn, baseline plus descent. It only grows, because onDraw
     * raises it and nothing here lowers it.
     */
    var maxY = 0f
    var measuredWidth = 0f
    var measuredHeight = 0f
        set(value) {
            if (field != value) {
                field = value
                recalculate()
            }
        }
    var letterSpace = 0f
        set(value) {
            if (field != value) {
                field = value
                recalculate()
            }
        }
    var lineSpacing = 0f
        set(value) {
            if (field != value) {
                field = value
                recalculate()
            }
        }
    var font: Typeface? = null
        set(value) {
            if (field != value) {
                field = value
                paint.typeface = field
                recalculate()
            }
        }
    var textSize = 0f
        set(value) {
            if (field != value) {
                field = value
                recalculate()
            }
        }
    var textColor: Int = Color.WHITE
        set(value) {
            if (field != value) {
                field = value
                recalculate()
            }
        }
    var style: Int = 0
        set(value) {
            if (field != value) {
                field = value
                recalculate()
            }
        }

    private val paint = TextPaint()
    var text: String = ""
        set(value) {
            // Trimming before the comparison keeps leading or trailing whitespace, newlines
            // included, from producing an empty first or last column.
            val s = value.trim()
            if (field != s) {
                field = s
                recalculate()
            }
        }

    constructor(context: Context) : this(context, null)
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        paint.isAntiAlias = true
        paint.setShadowLayer(0.5f, 1f, 1f, Color.DKGRAY)

        // Each assignment below goes through its setter and may recalculate several times. The
        // final recalculate covers the case where every attribute equals the current value, so no
        // setter fired.
        val a = context.obtainStyledAttributes(attrs, R.styleable.VerticalTextView)
        text = a.getString(R.styleable.VerticalTextView_text) ?: ""
        textSize = a.getDimensionPixelSize(R.styleable.VerticalTextView_textSize, 0).toFloat()
        textColor = a.getColor(R.styleable.VerticalTextView_textColor, Color.BLACK)
        measuredHeight = a.getDimensionPixelSize(R.styleable.VerticalTextView_boxHeight, 0).toFloat()
        letterSpace = a.getFloat(R.styleable.VerticalTextView_letterSpace, 0f)
        style = a.getInteger(R.styleable.VerticalTextView_style, 0)
        a.recycle()
        recalculate()

    }

    /**
     * 计算全局变量值
     */
    fun recalculate() {
        paint.color = textColor
        if (textSize != 0f) {
            paint.textSize = textSize
        }


        fontHeight = paint.fontSpacing
        columnAdvance = fontHeight + fontHeight * letterSpace
        lineAdvance = fontHeight + fontHeight * lineSpacing
        // With height 300, font spacing 30 and letterSpace 0.5, columnAdvance is 45 and 300 / 45 =
        // 6.67, which truncates to 6 characters per column.
        charsPerColumn = (measuredHeight / columnAdvance).toInt()
        val wrappedText = wrapText(text, charsPerColumn)
        columnCount = countLines(wrappedText, charsPerColumn)
        measuredWidth = columnCount * lineAdvance
    }

    /***
     * 美化换行，不要让标点符号出现在句首
     */
    fun wrapText(text: String, charsPerColumn: Int): String {
        // i is the row of the current character within its column, and p counts the characters
        // read so far, so text[p] is the one after c. With 3 per column, "abc,d" becomes
        // "ab\nc,d": at 'c' (row 2) the next character is a comma, so a break goes in first and
        // 'c' starts the new column.
        val b = StringBuilder()
        var i = -1
        var p = 0
        for (c in text) {
            p++
            if (c != '\n') {
                i += 1
                if (i == charsPerColumn - 1 && p < text.length) {
                    val next = text[p]
                    if (isPunctuation(next)) {
                        b.append('\n')
                        i = 0
                    }
                } else if (i == charsPerColumn) {
                    // Row charsPerColumn is an implicit column break that countLines and onDraw
                    // also apply, so the character moves to row 0 without a newline.
                    i = 0
                }
            } else {
                i = -1
            }
            b.append(c)
        }
        return b.toString()
    }

    /**
     * Counts columns: each newline and each character after a full column of charsPerColumn adds one. Empty
     * text gives 1. With 3 per column, "abcde" gives 2.
     */
    private fun countLines(text: String, charsPerColumn: Int): Int {
        var lines = 1
        var i = -1
        for (c in text.indices) {
            if (text[c] == '\n') {
                lines++
                i = -1
            } else if (++i == charsPerColumn) {
                lines++
                i = 0
            }
        }
        return lines
    }

    override fun onDraw(canvas: Canvas) {
        // Rewrapping with the stored charsPerColumn reproduces the string recalculate counted,
        // since both fields change only together with a recalculate.
        val text = wrapText(text, charsPerColumn)
        val length = text.length
        var i = -1
        var k = 0
        var line = 0
        while (k < length) {
            if (text[k] == '\n') {
                line += 1
                i = -1
                k++
                continue
            }
            i += 1
            if (i == charsPerColumn) {
                line += 1
                i = 0
            }
            // Columns are placed right to left: with columnCount 3, column 0 sits at 2 *
            // lineAdvance and column 2 at x 0.
            val x = (columnCount - line - 1) * lineAdvance
            // ascent is negative, so subtracting it moves row 0's baseline down below the top
            // edge; each later row adds columnAdvance.
            val y = i * columnAdvance + paint.fontMetricsInt.leading - paint.fontMetricsInt.ascent
            if (y > maxY) {
                maxY = y+paint.fontMetricsInt.descent
            }
            canvas.drawText(text, k, k + 1, x, y, paint)
            k++
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // Both specs are built as EXACTLY from the computed box, so the view's size is always
        // measuredWidth by measuredHeight, truncated to whole pixels, whatever the parent allows.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth.toInt(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight.toInt(), MeasureSpec.EXACTLY))
    }
}
