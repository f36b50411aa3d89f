/*
 * Mail report that keeps its own type and tags and inherits its other settings from ReportBuilder.
 * Because the constructor is package-private, instances are created inside this package, as
 * MailSender does.
 */
package com.privetra.fui.utils.report.mail;

import java.util.LinkedList;

import javax.mail.SendFailedException;

import com.privetra.fui.utils.report.ReportType;

public class MailReport extends ReportBuilder {

    private ReportType type;
    private LinkedList<Integer> tags;

    MailReport(boolean desEnable, int encryptCount, String mf, String mp) {
        super(desEnable, encryptCount, mf, mp);
    }

    public MailReport send() throws SendFailedException {
        // Returns itself only when validation passes; otherwise the SendFailedException from
        // validate propagates to the caller.
        super.validate();
        return this;
    }

    public MailReport setTags(LinkedList<Integer> tags) {
        this.tags = tags;
        return this;
    }

    @Override
    public ReportBuilder withTags(LinkedList list) {
        return setTags(list);
    }

    @Override
    public void setType(ReportType type) {
        this.type = type;
    }

    @Override
    public ReportType getType() {
        return type;
    }

    @Override
    public LinkedList<Integer> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        return "";
    }
}
