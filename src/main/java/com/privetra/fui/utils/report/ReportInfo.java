/*
 * Mutable input for MailSender. The message must be non-empty, each extras entry becomes a "key:
 * value" line in insertion order, and the device_id entry starts the subject.
 */
package com.privetra.fui.utils.report;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ReportInfo {

    public String message;
    public ReportType type;
    public LinkedList<Integer> tags;

    public LinkedHashMap<String, String> extras = new LinkedHashMap<>();

    @Override
    public String toString() {
        return "";
    }
}
