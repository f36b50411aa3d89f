/*
 * Notice jump kinds. trackNoticeJump reports the constant name and skips no sentinel value.
 */
package com.privetra.track;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NoticeJumpType {
    int Http = 1;
    int Activity = 2;
    int Others = 10;
}
