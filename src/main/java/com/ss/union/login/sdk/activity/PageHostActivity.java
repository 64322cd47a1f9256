package com.ss.union.login.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ss.union.game.sdk.GameSdkManager;

/**
 * An SDK screen whose pages set their result Intent for GameSdkManager.onActivityResult. setResult() is final, so the
 * instance started shows nothing: it opens the same screen as a second instance for its result, hands that result to
 * GameSdkManager.onActivityResult, passes it back to its own caller and finishes.
 */
public abstract class PageHostActivity extends FragmentActivity {
    private static final String EXTRA_PAGE = "sdk_page";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean page = getIntent().getBooleanExtra(EXTRA_PAGE, false);
        if (!page) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
        super.onCreate(savedInstanceState);
        if (page) {
            showPage(savedInstanceState);
        } else if (savedInstanceState == null) {
            startActivityForResult(new Intent(getIntent()).setFlags(0).putExtra(EXTRA_PAGE, true), 1);
        }
    }

    /**
     * Shows the page; called in the second instance only.
     */
    protected abstract void showPage(Bundle savedInstanceState);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSdkManager.getInstance().onActivityResult(data);
        setResult(resultCode, data);
        finish();
    }
}
