/*
 * Report categories, each with a fixed integer code from 1 to 10 in declaration order; the mail
 * subject uses the constant's name, not its code.
 */
package com.privetra.fui.utils.report;

public enum ReportType {

    INSTALL(1),

    CRASH(2),

    UNINSTALL(3),

    ERROR(4),

    MESSAGE(5),

    FEEDBACK(6),

    FREQUENCY(7),

    PAY(8),

    HELP(9),

    LOG(10),
    ;

    private int code;

    ReportType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
