package com.privetra.fui.pay.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.privetra.account.AccountManager;
import com.privetra.account.entity.UserEntity;

/**
 * The signed-in user's nick name.
 */
public class NickName extends AppCompatTextView {

    public NickName(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public void refresh() {
        UserEntity user = AccountManager.getInstance().getUser();
        setText(user == null ? "" : user.nickName);
    }
}
