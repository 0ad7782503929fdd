/*
 * Opens a chat screen: reads a QBDialog and a User from the launching intent's extras and passes
 * both, under the same keys, as arguments to a new FragmentChat. That fragment is shown as the
 * activity's first screen. The toolbar set up here is also where snackbars anchor.
 */
package com.lorlanix.app;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.quickblox.chat.model.QBDialog;
import com.lorlanix.app.fragment.FragmentChat;
import com.lorlanix.app.vo.User;

public class ActivityChat extends BaseActivity {


    private QBDialog qbdialog;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        qbdialog = (QBDialog) getIntent().getExtras().getSerializable("dialog");
        mUser = (User) getIntent().getExtras().getSerializable("intent_object");

        // Reuses the dashboard layout, which is where the toolbar looked up next comes from.
        setContentView(R.layout.activity_dashboard);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        FragmentChat mChatActivityFragment = new FragmentChat();

        Bundle mBundle = new Bundle();
        // The keys match the extras read above, so the fragment sees exactly what the intent
        // carried.
        mBundle.putSerializable("dialog", qbdialog);
        mBundle.putSerializable("intent_object", mUser);
        mChatActivityFragment.setArguments(mBundle);

        // Passes false, as the dashboard does for its first screen, unlike the true it uses for
        // screens opened over another.
        replaceFragment(mChatActivityFragment, false, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    @Override
    protected View getSnackbarAnchorView() {
        return mToolbar;
    }
}
