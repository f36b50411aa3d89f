package com.privetra.net.result;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.privetra.common.util.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The server codes the handler answers with a message, and the ones it leaves to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResultCodeHandlerTest {

    @Test
    public void knownCodesAreHandledOthersAreNot() {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        for (int code : new int[]{50, 1000, 1100, 1200, 2300, 2500, 2510, 22000, 861, 862, 863, 864}) {
            assertTrue(String.valueOf(code), ResultCodeHandler.handleResultCode(code));
        }
        for (int code : new int[]{0, 1, 4000, 865, 2511}) {
            assertFalse(String.valueOf(code), ResultCodeHandler.handleResultCode(code));
        }
    }
}
