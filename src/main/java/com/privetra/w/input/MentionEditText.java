/*
 * EditText that colours pattern matches such as @names and treats each match as one unit for
 * cursor movement and deletion. Every text change rebuilds the mentions list and colour spans
 * through highlightMentions; onSelectionChanged uses that list to push the cursor or selection out
 * of a mention, and MentionInputConnection turns a backspace inside a mention into a
 * select-then-delete pair. mentionDeleting and pendingMention carry that two-step state between
 * the key handler and the selection callback. Typing a single pattern key character notifies the
 * MentionListener.
 */
package com.privetra.w.input;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.privetra.common.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionEditText extends MaxCharEdit {

    /**
     * Maps a trigger string to the regex that finds its mentions; the watcher compares keys with
     * single typed characters.
     */
    private Map<String, Pattern> mentionPatterns;
    private int mentionColor;
    /**
     * Positions of the current matches in the text, rebuilt on each change; end is exclusive.
     */
    private List<MentionSpan> mentions;
    /**
     * True after a first backspace selected a mention, so the next backspace deletes it.
     */
    private boolean mentionDeleting;
    private Runnable updateRunnable;
    private MentionSpan pendingMention;

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created after the superclass constructor, so text changes fired during that constructor
        // see a null map and highlightMentions exits before colouring.
        mentionPatterns = new HashMap<>();
        initialize();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wrapping the keyboard connection lets backspace be intercepted before it edits the text.
        return new MentionInputConnection(super.onCreateInputConnection(outAttrs), true, this);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // One runnable is reused; it is posted so the cursor moves to the end after the text
        // change has been applied.
        if (updateRunnable == null) {
            updateRunnable = () -> moveCursorToEnd();
        }
        post(updateRunnable);
    }

    private void moveCursorToEnd() {
        ViewUtil.setCursorAtText(this, getText().toString());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Every change, including ones from setText, recolours the whole text.
        highlightMentions();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Skips the selection the delete handler just made, so mentionDeleting survives until the
        // next backspace; either selection direction matches.
        if (pendingMention != null && pendingMention.matches(selStart, selEnd)) {
            return;
        }
        MentionSpan coveringMention = findCoveringMention(selStart, selEnd);
        // A selection ending exactly at a mention's end resets the two-step delete.
        if (coveringMention != null && coveringMention.end == selEnd) {
            mentionDeleting = false;
        }
        MentionSpan overlappingMention = findOverlappingMention(selStart, selEnd);
        if (overlappingMention == null) {
            return;
        }
        // A caret inside a mention jumps to the closer edge; a range that cuts into one is widened
        // to cover it whole.
        if (selStart == selEnd) {
            ViewUtil.setCursorPosition(this, overlappingMention.nearestEdge(selStart));
        } else {
            if (selEnd < overlappingMention.end) {
                setSelection(selStart, overlappingMention.end);
            }
            if (selStart > overlappingMention.start) {
                setSelection(overlappingMention.start, selEnd);
            }
        }
    }

    /**
     * Clears every trigger first, so only this one stays active.
     */
    public void replaceMentionPattern(String single, String pattern) {
        mentionPatterns.clear();
        addMentionPattern(single, pattern);
    }

    public void addMentionPattern(String single, String pattern) {
        mentionPatterns.put(single, Pattern.compile(pattern));
    }

    public void setMentionTextColor(int color) {
        mentionColor = color;
    }

    public void setOnMentionInputListener(MentionListener listener) {
        this.mentionListener = listener;
    }

    private MentionListener mentionListener;

    private void initialize() {
        mentions = new ArrayList<>(5);
        replaceMentionPattern("@", "@[\\u4e00-\\u9fa5\\w\\-]+");
        mentionColor = getResources().getColor(R.color.tian_qing_se_song_dai_ru_yao);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        addTextChangedListener(new MentionTextWatcher());
        highlightMentions();
    }

    private void highlightMentions() {
        // Any edit cancels a pending two-step delete, because the stored positions are rebuilt
        // below.
        mentionDeleting = false;
        if (mentions != null) {
            mentions.clear();
        }
        Editable text = getText();

        if (text == null || TextUtils.isEmpty(text.toString()) || mentionPatterns == null) {
            return;
        }
        // All foreground colour spans are removed, not only the ones this class added, before
        // matches are coloured again.
        ForegroundColorSpan[] oldSpans = text.getSpans(0, text.length(), ForegroundColorSpan.class);

        for (ForegroundColorSpan span : oldSpans) {
            text.removeSpan(span);
        }

        String inputString = text.toString();

        for (Map.Entry<String, Pattern> entry : mentionPatterns.entrySet()) {
            Matcher matcher = entry.getValue().matcher(inputString);
            int lastEndIndex = -1;

            while (matcher.find()) {
                String matchedString = matcher.group();
                // Searching from the previous match end keeps repeated identical mentions, e.g.
                // two "@ab", mapped to their own positions instead of the first one.
                int startIndex = lastEndIndex != -1 ? inputString.indexOf(matchedString, lastEndIndex) : inputString.indexOf(matchedString);

                int endIndex = startIndex + matchedString.length();
                lastEndIndex = endIndex;

                // Exclusive-exclusive spans do not grow when text is typed at either edge.
                text.setSpan(new ForegroundColorSpan(mentionColor), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mentions.add(new MentionSpan(startIndex, endIndex));
            }
        }
    }

    private MentionSpan findCoveringMention(int selStart, int selEnd) {
        if (mentions == null) {
            return null;
        }
        for (MentionSpan span : mentions) {
            if (span.covers(selStart, selEnd)) {
                return span;
            }
        }
        return null;
    }

    private MentionSpan findOverlappingMention(int selStart, int selEnd) {
        if (mentions == null) {
            return null;
        }
        for (MentionSpan span : mentions) {
            if (span.overlaps(selStart, selEnd)) {
                return span;
            }
        }
        return null;
    }

    private class MentionInputConnection extends InputConnectionWrapper {
        private EditText editText;

        MentionInputConnection(InputConnection target, boolean mutable, MentionEditText editorView) {
            super(target, mutable);
            editText = editorView;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                MentionSpan mentionSpan = findCoveringMention(start, end);
                if (mentionSpan == null) {
                    mentionDeleting = false;
                    return super.sendKeyEvent(event);
                }
                // A second backspace, or one with the caret at the mention start, edits normally;
                // at the start the deleted character lies before the mention.
                if (mentionDeleting || start == mentionSpan.start) {
                    mentionDeleting = false;
                    return super.sendKeyEvent(event);
                }
                // First delete selects the whole mention, the next one removes it
                mentionDeleting = true;
                pendingMention = mentionSpan;
                // Selecting from end to start and returning true consumes the key, so nothing is
                // deleted yet.
                this.setSelection(mentionSpan.end, mentionSpan.start);
                return true;
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Single-character backward deletes from the keyboard are routed through sendKeyEvent
            // so they get the same mention handling as a backspace key.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }

    private class MentionSpan {
        int start;
        int end;

        MentionSpan(int start, int end) {
            this.start = start;
            this.end = end;
        }

        boolean overlaps(int selStart, int selEnd) {
            // Strict comparisons: a caret at a mention's start or end is not inside it.
            return (selStart > start && selStart < end) || (selEnd > start && selEnd < end);
        }

        boolean covers(int selStart, int selEnd) {
            // Inclusive, so a caret at either edge counts as covered.
            return start <= selStart && end >= selEnd;
        }

        boolean matches(int selStart, int selEnd) {
            return (start == selStart && end == selEnd) || (start == selEnd && end == selStart);
        }

        int nearestEdge(int cursor) {
            // For mention [3, 8), cursor 5 gives 2 - 3 = -1 and snaps to 3, cursor 6 gives 3 - 2 =
            // 1 and snaps to 8; a tie goes to end.
            return cursor - start - (end - cursor) < 0 ? start : end;
        }
    }

    private class MentionTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int addedCount) {
            // Only single-character insertions are checked, so pasted text or replacements never
            // fire the listener.
            if (addedCount != 1 || TextUtils.isEmpty(charSequence)) {
                return;
            }
            String text = charSequence.toString();
            char symbol = text.charAt(start);
            for (Map.Entry<String, Pattern> entry : mentionPatterns.entrySet()) {
                // Keys longer than one character can never match here.
                if (entry.getKey().equals(String.valueOf(symbol))) {
                    if (mentionListener != null) {
                        mentionListener.onMention(entry.getKey());
                    }
                    break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    public interface MentionListener {
        void onMention(String single);
    }
}
