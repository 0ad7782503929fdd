/*
 * Signs a user in with email and password. onClick checks the fields and connectivity and, only
 * when all pass, starts the Login task. Login shows a progress dialog, posts the pair off the main
 * thread through the inherited mPostParseGet, then reads that helper's error flags and the
 * answer's success field. On success the user record is saved as JSON and the dashboard replaces
 * this screen.
 */
package com.lorlanix.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lorlanix.app.vo.GetUserProfileData;
import com.lorlanix.app.vo.User;

/**
 * Sign-in screen: email and password. The server makes the account for a new email.
 */
public class ActivityLogin extends BaseActivity implements View.OnClickListener {

    private EditText mEditTextEmail, mEditTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEditTextEmail = (EditText) findViewById(R.id.activity_login_edittext_email);
        mEditTextPassword = (EditText) findViewById(R.id.activity_login_edittext_password);
        findViewById(R.id.activity_login_textview_sign_in).setOnClickListener(this);
    }

    @Override
    protected View getSnackbarAnchorView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public void onClick(View v) {
        // The email is trimmed but the password is sent exactly as typed, so surrounding spaces
        // are part of it.
        String mStringEmail = mEditTextEmail.getText().toString().trim();
        String mStringPassword = mEditTextPassword.getText().toString();
        // Each failed check shows its own alert and stops; connectivity is checked last, so a bad
        // field is reported even when offline.
        if (mStringEmail.length() <= 0 || !mCommonHelper.checkEmail(mStringEmail)) {
            mCommonHelper.showAlert(this, getString(R.string.please_enter_valid_email), getString(R.string.OK));
        } else if (mStringPassword.length() <= 0) {
            mCommonHelper.showAlert(this, getString(R.string.please_enter_password), getString(R.string.OK));
        } else if (!mCommonHelper.check_Internet(this)) {
            mCommonHelper.showAlert(this, getString(R.string.error_internet), getString(R.string.OK));
        } else {
            new Login().execute(mStringEmail, mStringPassword);
        }
    }

    private class Login extends AsyncTask<String, Void, GetUserProfileData> {

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.wait), getString(R.string.loading));
        }

        @Override
        protected GetUserProfileData doInBackground(String... params) {
            // The empty GetUserProfileData only names the class to parse into; params holds the
            // email then the password, in the order passed to execute.
            return mPostParseGet.login(new GetUserProfileData(), params[0], params[1]);
        }

        @Override
        protected void onPostExecute(GetUserProfileData mGetUserProfileData) {
            dismissProgressDialog();
            // The helper's flags describe its last call, and the answer is null after any failure,
            // so the flags are read first.
            if (mPostParseGet.isNetError) {
                mCommonHelper.showAlert(ActivityLogin.this, getString(R.string.error_internet), getString(R.string.OK));
            } else if (mPostParseGet.isOtherError || mGetUserProfileData == null) {
                mCommonHelper.showAlert(ActivityLogin.this, getString(R.string.error_response), getString(R.string.OK));
            } else if (!mGetUserProfileData.getSuccess().equalsIgnoreCase("TRUE")) {
                mCommonHelper.showAlert(ActivityLogin.this, mGetUserProfileData.getMsg(), getString(R.string.OK));
            } else {
                // Stored with its password, which the chat sign-in reads.
                mCommonHelper.putSharedProfile(ActivityLogin.this, new Gson().toJson(mGetUserProfileData.getData(), User.class));
                startActivity(new Intent(ActivityLogin.this, ActivityDashBoard.class));
                // Finishing removes this screen, so Back from the dashboard does not return here.
                finish();
            }
        }
    }
}
