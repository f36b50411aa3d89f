/*
 * Shows the agreement text from a string resource rendered as HTML, with today's date formatted by
 * DateUtil.todayDotted beneath it.
 */
package com.privetra.fui.pay;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.privetra.activity.ExtraActivity;
import com.privetra.common.image.DateUtil;
import com.privetra.fui.R;

public class AgreementActivity extends ExtraActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        showAgreement();
    }

    private void showAgreement() {
        TextView content = findViewById(R.id.agreement_content);
        // Html.fromHtml turns the resource's markup into styled text.
        content.setText(Html.fromHtml(getString(R.string.agreement_content)));

        TextView time = findViewById(R.id.agreement_time);
        time.setText(DateUtil.todayDotted());
    }
}
