package com.privetra.fui.utils.report.mail;

import android.text.TextUtils;

import com.privetra.fui.utils.report.ReportType;

import java.util.LinkedList;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * An HTML mail sent over SMTP with the account's user and password. validate() checks the fields
 * and sends it.
 */
public abstract class ReportBuilder {

    private final boolean desEnable;
    private final int encryptCount;
    private final String user;
    private final String pass;
    private String subject;
    private String fromName;
    private String fromAddress;
    private String to;
    private String host;
    private String content;

    public ReportBuilder(boolean desEnable, int encryptCount, String user, String pass) {
        this.desEnable = desEnable;
        this.encryptCount = encryptCount;
        this.user = user;
        this.pass = pass;
    }

    public ReportBuilder setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ReportBuilder setFrom(String name, String address) {
        this.fromName = name;
        this.fromAddress = address;
        return this;
    }

    public ReportBuilder setTo(String to) {
        this.to = to;
        return this;
    }

    public ReportBuilder setHost(String host) {
        this.host = host;
        return this;
    }

    public ReportBuilder setContent(String content) {
        this.content = content;
        return this;
    }

    public abstract ReportBuilder withTags(LinkedList list);

    public abstract void setType(ReportType type);

    public abstract ReportType getType();

    public abstract LinkedList<Integer> getTags();

    /**
     * Sends the mail. Missing host, account or recipient, and every transport failure, end in
     * SendFailedException.
     */
    protected void validate() throws SendFailedException {
        if (desEnable) {
            // Only plain credentials are taken here.
            throw new SendFailedException("Encrypted credentials (" + encryptCount + ") are not accepted");
        }
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(user) || TextUtils.isEmpty(to)) {
            throw new SendFailedException("Mail host, account or recipient missing");
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "15000");
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, pass);
            }
        });
        try {
            MimeMessage message = new MimeMessage(session);
            String from = TextUtils.isEmpty(fromAddress) ? user : fromAddress;
            message.setFrom(new InternetAddress(from, fromName, "UTF-8"));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
            message.setSubject(subject == null ? "" : subject, "UTF-8");
            message.setContent(content == null ? "" : content, "text/html; charset=utf-8");
            Transport.send(message);
        } catch (SendFailedException e) {
            throw e;
        } catch (MessagingException | java.io.UnsupportedEncodingException e) {
            throw new SendFailedException(e.getMessage(), e);
        }
    }
}
