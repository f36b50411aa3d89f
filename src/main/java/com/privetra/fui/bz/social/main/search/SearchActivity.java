/*
 * Opens a search screen with a shared transition keyed by TAG. start launches it from the caller's
 * content view. onCreate builds a SearchFragment as the whole content, plays the enter transition
 * and focuses the search input once it ends. The search view's callback and the back key both play
 * the same transition in reverse.
 */
package com.privetra.fui.bz.social.main.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.privetra.activity.DefaultAnimActivity;
import com.privetra.common.widget.transition.TransitionCallback;
import com.privetra.common.widget.transition.TransitionManager;
import com.privetra.fui.R;
import com.privetra.fui.bz.social.view.SearchView;

public class SearchActivity extends DefaultAnimActivity {

    /**
     * The context must be an Activity, since it is cast twice; the caller's root content view is
     * where the transition starts.
     */
    public static void start(Context context) {
        TransitionManager.startActivityWithTransition((Activity) context,
                SearchActivity.class,
                ((Activity) context).findViewById(android.R.id.content),
                TAG);
    }

    private static final String TAG = "search_transition";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SearchFragment fragment = new SearchFragment(this);
        setContentView(fragment.setArguments(getIntent().getExtras()));

        SearchView mSearchView = fragment.findViewById(R.id.search);

        // Without the search view, neither the exit callback nor the enter transition listener is
        // set up.
        if (mSearchView == null) {
            return;
        }
        mSearchView.setCallback(this::exitTransition);

        TransitionManager.showTransitionWithListener(this, TAG, android.R.id.content, 2, new TransitionCallback() {
            @Override
            public void onTransitionEnd(boolean finish) {
                // The input gets focus and the keyboard only when the transition ends without
                // finishing.
                if (!finish) {
                    fragment.focusSearchInput();
                }
            }
        });
    }

    private void exitTransition(View view) {
        TransitionManager.playReverse(this, TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TransitionManager.playReverse(this, TAG);
            return super.handleKeyDown(true, keyCode, event);
        }
        return super.handleKeyDown(false, keyCode, event);
    }
}
