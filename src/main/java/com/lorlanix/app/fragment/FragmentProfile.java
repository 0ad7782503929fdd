/*
 * Shows and edits the current user's profile: name, age, city, gender, marital status, photo and a
 * horizontal strip of selectable categories. Creating the view starts a background fetch; its
 * result is cached as JSON in shared preferences and written into the controls by
 * setDataOnControl, which also attaches the category adapter. Tapping update overlays the edited
 * values, the chosen photo path, the gender and marital codes and the current coordinates onto the
 * cached profile, collects the selected category ids, and sends them in a second background task.
 * The photo path comes from a camera or gallery result. A permission event from the activity's
 * event bus starts a camera capture.
 */
package com.lorlanix.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorlanix.app.BaseActivity;
import com.lorlanix.app.R;
import com.lorlanix.app.helper.CircleTransform;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.helper.TAGS;
import com.lorlanix.app.listener.PermissionDataEvent;
import com.lorlanix.app.vo.Category;
import com.lorlanix.app.vo.GetUserProfileData;
import com.lorlanix.app.vo.User;

import java.io.File;

/**
 * Fragment - Users Profile Page
 */

public class FragmentProfile extends Fragment implements View.OnClickListener {

    /**
     * Gender and marital status hold index codes as strings ("0" or "1"), set from a dialog
     * position or from the loaded profile. The category id string is a comma-terminated list built
     * by setCategoryId just before each update.
     */
    private String mStringGender = "", mStringMaritalStatus = "", mStringCategoryId = "";
    private AlertDialog dialog;
    private BaseActivity mActivityBase;
    /**
     * File the camera is told to write to; its Uri is used on the camera result when the returned
     * intent carries no data.
     */
    private File mFilePhoto;
    private ImageView mImageViewProfile;
    private TextView mTextViewGender, mTextViewMaritalStatus, mTextViewUpdate;
    /**
     * Entry order defines the stored code: picking "Male" at index 1 stores "1", and
     * setDataOnControl maps "1" back to Male.
     */
    private String[] mStringArrayGender = {"Female", "Male"};
    /**
     * Index 0 is "Single", matching setDataOnControl, which shows Single for code "0".
     */
    private String[] mStringArrayMaritalStatus = {"Single", "Married"};
    private EditText mEditTextName, mEditTextCity, mEditTextAge;
    private View mViewFragment;
    /**
     * Local file path sent as the user's image on update; empty when no photo has been chosen or
     * the last pick was cancelled.
     */
    private String mStringImagePath = "";
    private Uri selectedImage;
    /**
     * In showPickerDialog index 0 opens the camera and any other index opens the gallery.
     */
    private String items[] = {"Take from Camera", "Select from Gallery"};
    /**
     * Response shared by both tasks and the category adapter. Each task replaces it, and the
     * adapter's toggles change this same category list, which is the one setCategoryId reads.
     */
    private GetUserProfileData mGetUserProfileData;
    private CategoryAdapter mCategoryAdapter;
    private RecyclerView recyclerView;
    /**
     * Read once in onCreate; when false, a successful update closes the screen.
     */
    private boolean isProfileComplete = false;

    public FragmentProfile() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the bus and the helpers used throughout are reached through the host, so the
        // fragment must be attached to a BaseActivity.
        mActivityBase = (BaseActivity) getActivity();
        // Registration here is paired with the unregister in onDestroy; onEvent only receives
        // events between the two.
        mActivityBase.mEventBus.register(this);
        // Clears the profile first-launch flag when the app-level first-launch flag is still set.
        if (mActivityBase.mCommonHelper.getSharedFirstTimeLaunch(mActivityBase)) {
            mActivityBase.mCommonHelper.putSharedProfileFirstTimeLaunch(mActivityBase, false);
        }
        isProfileComplete = mActivityBase.isProfileComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewFragment = inflater.inflate(R.layout.fragment_profile, null);
        mImageViewProfile = (ImageView) mViewFragment.findViewById(R.id.fragment_profile_imageview_image);
        mEditTextName = (EditText) mViewFragment.findViewById(R.id.fragment_profile_edittext_username);
        mEditTextCity = (EditText) mViewFragment.findViewById(R.id.fragment_profile_edittext_city);
        mEditTextAge = (EditText) mViewFragment.findViewById(R.id.fragment_profile_edittext_age);
        mTextViewGender = (TextView) mViewFragment.findViewById(R.id.fragment_profile_edittext_gender);
        mTextViewMaritalStatus = (TextView) mViewFragment.findViewById(R.id.fragment_profile_edittext_marital_status);
        mTextViewUpdate = (TextView) mViewFragment.findViewById(R.id.fragment_profile_textview_update);
        mImageViewProfile = (ImageView) mViewFragment.findViewById(R.id.fragment_profile_imageview_image);
        recyclerView = (RecyclerView) mViewFragment.findViewById(R.id.fragment_profile_recycler_view);

        mTextViewGender.setOnClickListener(this);
        mTextViewMaritalStatus.setOnClickListener(this);
        mTextViewUpdate.setOnClickListener(this);
        mImageViewProfile.setOnClickListener(this);
        // Shows the current user's avatar at once; setDataOnControl sets it again from the fetched
        // user.
        CommonHelper.setAvatar(mActivityBase, mActivityBase.getmCurrentUser(), mImageViewProfile);
        // A fresh fetch runs every time the view is created, replacing mGetUserProfileData.
        new GetUserProfile().execute(mActivityBase.getmCurrentUser());
        return mViewFragment;
    }

    @Override
    public void onClick(View v) {
        // Every tap, including the avatar and the selection fields, is blocked with an alert while
        // the connectivity check fails.
        if (!mActivityBase.mCommonHelper.check_Internet(mActivityBase)) {
            mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
        } else {
            switch (v.getId()) {
                case R.id.fragment_profile_edittext_gender:
                    showDialogToSelectGender();
                    break;

                case R.id.fragment_profile_edittext_marital_status:
                    showDialogToSelectMaritalStatus();
                    break;

                case R.id.fragment_profile_textview_update:
                    // Must run before the task starts, because UpdateUserProfile reads
                    // mStringCategoryId in the background.
                    setCategoryId();
                    // Starts from the cached profile JSON stored by a previous fetch or update, so
                    // fields this screen does not edit are sent back unchanged.
                    User mUser = new Gson().fromJson(CommonHelper.getSharedProfile(mActivityBase), User.class);
                    String mStringName = mEditTextName.getText().toString().trim(), mStringAge = mEditTextAge.getText().toString().trim(), mStringCity = mEditTextCity.getText().toString().trim();
                    // Each value is trimmed first, so input of only spaces becomes "" with length
                    // 0, shows an alert and breaks out of the switch without sending anything.
                    if (mStringName.length() <= 0) {
                        mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.please_enter_value), getString(R.string.OK));
                        break;
                    }
                    if (mStringAge.length() <= 0) {
                        mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.please_enter_value), getString(R.string.OK));
                        break;
                    }
                    if (mStringCity.length() <= 0) {
                        mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.please_enter_value), getString(R.string.OK));
                        break;
                    }
                    mUser.setName(mStringName);
                    mUser.setAge(mStringAge);
                    mUser.setCity(mStringCity);
                    // May be an empty string when no new photo was picked in this session.
                    mUser.setImage(mStringImagePath);
                    mUser.setGender(mStringGender);
                    mUser.setIsSingle(mStringMaritalStatus);
                    // Coordinates come from static values in TAGS at the moment of the tap.
                    mUser.setLatitude(TAGS.CURRENT_LATITUDE);
                    mUser.setLongitude(TAGS.CURRENT_LONGITUDE);
                    new UpdateUserProfile().execute(mUser);
                    break;
                case R.id.fragment_profile_imageview_image:
                    showPickerDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * List adapter over a fixed string array that shows each entry as a caption with its checkbox
     * hidden.
     */
    public class SelectDialogAdapter extends BaseAdapter {
        String[] mStringArray;

        public SelectDialogAdapter(String[] mStringArray) {
            this.mStringArray = mStringArray;
        }

        @Override
        public int getCount() {
            return mStringArray.length;
        }

        @Override
        public Object getItem(int position) {
            return mStringArray[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            viewHolder mHolder;
            // A row is inflated only when no recycled view is given; its holder is stored in the
            // view tag and read back on reuse.
            if (convertView == null) {
                mHolder = new viewHolder();


                convertView = mActivityBase.getLayoutInflater().inflate(R.layout.row_dialog_listview_xml, parent, false);
                mHolder.mTextViewCaption = (TextView) convertView.findViewById(R.id.row_dialog_listview_textview_title);
                mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.row_dialog_checkbox);
                mHolder.checkBox.setVisibility(View.GONE);

                convertView.setTag(mHolder);
            } else {
                mHolder = (viewHolder) convertView.getTag();
            }
            // The checkbox tag records the row position each time the row is bound.
            mHolder.checkBox.setTag(position);
            mHolder.mTextViewCaption.setText(mStringArray[position]);
            return convertView;
        }

        public class viewHolder {
            TextView mTextViewCaption;
            CheckBox checkBox;
        }
    }


    /**
     * Method to show dialog to select user gender.
     */
    private void showDialogToSelectGender() {

        // Create Adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivityBase, android.R.layout.simple_list_item_1, mStringArrayGender) {
            // Forces black text on the stock list rows so they stay readable in the dialog theme.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(Color.BLACK);
                return view;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityBase, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.select_gender));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // The clicked position becomes the code, e.g. position 1 gives "1".
                mStringGender = "" + position;
                // Clearing and then appending leaves the label showing just the picked entry.
                mTextViewGender.setText("");
                mTextViewGender.append(mStringArrayGender[position]);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Method to show dialog to select user Marital status.
     */
    private void showDialogToSelectMaritalStatus() {

        // Create Adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivityBase, android.R.layout.simple_list_item_1, mStringArrayMaritalStatus) {
            // Forces black text on the stock list rows so they stay readable in the dialog theme.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(Color.BLACK);
                return view;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityBase, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.select_status));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // The clicked position becomes the code, e.g. position 0 ("Single") gives "0".
                mStringMaritalStatus = "" + position;
                mTextViewMaritalStatus.setText("");
                mTextViewMaritalStatus.append(mStringArrayMaritalStatus[position]);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Update RecyclerView adapter
     */
    private void refreshAdapter() {
        // The adapter is attached only when a category list exists and is non-empty; otherwise the
        // recycler keeps whatever it had.
        if (mGetUserProfileData != null) {
            if (mGetUserProfileData.getCategory() != null) {
                if (mGetUserProfileData.getCategory().size() > 0) {
                    // One adapter is reused; it reads mGetUserProfileData at bind time, so setting
                    // it again after a new response shows the new list.
                    if (mCategoryAdapter == null) {
                        mCategoryAdapter = new CategoryAdapter();
                    }
                    // A horizontal manager is built on every call and replaces the previous one.
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivityBase, LinearLayoutManager.HORIZONTAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(mCategoryAdapter);
                }
            }
        }
    }

    /**
     * Method to get user selected category id.
     */
    private void setCategoryId() {
        // Reset first so repeated update taps do not append the same ids twice.
        mStringCategoryId = "";
        // Without a loaded category list (the fetch failed) no ids are sent.
        if (mGetUserProfileData == null || mGetUserProfileData.getCategory() == null) {
            return;
        }
        for (int i = 0; i < mGetUserProfileData.getCategory().size(); i++) {
            Category mCategory = mGetUserProfileData.getCategory().get(i);
            // Match ignores case. Example: categories with ids 3 ("Y"), 5 ("N"), 7 ("y") give
            // "3,7,", keeping the trailing comma.
            if (mCategory.getSelected().equalsIgnoreCase("Y")) {
                mStringCategoryId += mCategory.getId() + ",";
            }
        }
    }


    /**
     * Method to set data on controls.
     *
     * @param mUser contains Current User details
     */
    private void setDataOnControl(User mUser) {
        // The stored codes are sent back unless the user picks again.
        mStringGender = mUser.getGender();
        // The codes from the server are kept as the values to send, so an update without a new
        // pick resends them.
        mStringMaritalStatus = mUser.getIsSingle();
        mEditTextName.setText(mUser.getName());
        mEditTextCity.setText(mUser.getCity());
        mEditTextAge.setText(mUser.getAge());
        // Gender code "1" shows Male and any other non-empty code shows Female. An empty code
        // shows Male and sets "Male" on the response's user, while mStringGender stays empty until
        // the user picks.
        if (!mUser.getGender().equalsIgnoreCase("")) {
            if (mUser.getGender().equalsIgnoreCase("1"))
                mTextViewGender.setText("Male");
            else
                mTextViewGender.setText("Female");
        } else {
            mGetUserProfileData.getData().setGender("Male");
            mTextViewGender.setText("Male");
        }

        // Code "0" shows Single and any other non-empty code shows Married; an empty code leaves
        // the label as it was.
        if (!mUser.getIsSingle().equalsIgnoreCase("")) {
            if (mUser.getIsSingle().equalsIgnoreCase("0"))
                mTextViewMaritalStatus.setText("Single");
            else
                mTextViewMaritalStatus.setText("Married");
        }

        CommonHelper.setAvatar(mActivityBase, mUser, mImageViewProfile);
        // Runs after the controls are filled so the categories of the same response are shown.
        refreshAdapter();
    }


    // GET USER DETAIL FROM SERVER
    private class GetUserProfile extends AsyncTask<User, Void, Void> {
        /**
         * Fetches the user's profile and category list; onPreExecute passes a new empty object in,
         * and the call's return value replaces it.
         */
        @Override
        protected void onPreExecute() {
            mGetUserProfileData = new GetUserProfileData();
            // The progress dialog stays up until onPostExecute dismisses it.
            mActivityBase.showProgressDialog(getString(R.string.wait), getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(User... params) {
            // Runs off the main thread; the field is read on the main thread only after this
            // finishes, in onPostExecute.
            mGetUserProfileData = mActivityBase.mPostParseGet.getUserProfile(mGetUserProfileData, params[0]);
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void result) {
            // A detached fragment cannot call getString or reach its views, so the result is
            // dropped at that point.
            if (!isAdded()) return;
            mActivityBase.dismissProgressDialog();
            // The error flags left on the shared parser are checked in order: network first, then
            // any other error; data is used only when neither is set.
            if (mActivityBase.mPostParseGet.isNetError) {
                mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
            } else if (mActivityBase.mPostParseGet.isOtherError) {
                mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_response), getString(R.string.OK));
            } else {
                if (mGetUserProfileData != null) {
                    User mUser = mGetUserProfileData.getData();
                    // The cached user JSON is what the update handler in onClick starts from.
                    mActivityBase.mCommonHelper.putSharedProfile(mActivityBase, new Gson().toJson(mUser, User.class));
                    mActivityBase.mCommonHelper.putSharedProfile(mActivityBase, new Gson().toJson(mUser, User.class));
                    // The whole response, categories included, is cached under the category key.
                    mActivityBase.mCommonHelper.putSharedProfileCategory(mActivityBase, new Gson().toJson(mGetUserProfileData, GetUserProfileData.class));
                    setDataOnControl(mUser);
                } else {
                    mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.no_data_found), getString(R.string.OK));
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Task to update user profile on the server.
     */
    private class UpdateUserProfile extends AsyncTask<User, Void, Void> {

        @Override
        protected void onPreExecute() {
            mGetUserProfileData = new GetUserProfileData();
            mActivityBase.showProgressDialog(getString(R.string.wait), getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(User... params) {
            // Category ids come from the field filled by setCategoryId on the main thread before
            // execute.
            mGetUserProfileData = mActivityBase.mPostParseGet.UpdateUser(mGetUserProfileData, params[0], mStringCategoryId);
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        protected void onPostExecute(Void result) {
            if (!isAdded()) return;
            mActivityBase.dismissProgressDialog();
            if (mActivityBase.mPostParseGet.isNetError) {
                mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
            } else if (mActivityBase.mPostParseGet.isOtherError) {
                mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_response), getString(R.string.OK));
            } else {
                if (mGetUserProfileData != null) {
                    // Success is the string "TRUE" in any case; any other value shows the server's
                    // own message.
                    if (mGetUserProfileData.getSuccess().equalsIgnoreCase("TRUE")) {
                        mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.profile_updated_successfully), getString(R.string.OK));
                        User mUser = mGetUserProfileData.getData();
                        mActivityBase.mCommonHelper.putSharedProfile(mActivityBase, new Gson().toJson(mUser, User.class));
                        mActivityBase.mCommonHelper.putSharedProfileCategory(mActivityBase, new Gson().toJson(mGetUserProfileData, GetUserProfileData.class));
                        setDataOnControl(mUser);
                        // When the profile was incomplete at onCreate, a successful save leaves
                        // this screen.
                        if (!isProfileComplete) {
                            mActivityBase.finishFragmentOrActivity();
                        }
                    } else {
                        mActivityBase.mCommonHelper.showAlert(mActivityBase, mGetUserProfileData.getMsg(), getString(R.string.OK));
                    }
                } else {
                    mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.no_data_found), getString(R.string.OK));
                }
            }
            super.onPostExecute(result);
        }
    }


    /**
     * Method to perform action when user returns after selecting image from gallery or camera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1002:
                    // When the camera returns a Uri, its path is resolved like a gallery pick.
                    // Otherwise the photo is in mFilePhoto, whose path takeFromCamera already
                    // stored in mStringImagePath.
                    if (data != null && data.getData() != null) {
                        imageFromGallery(resultCode, data);
                    } else {
                        selectedImage = Uri.fromFile(mFilePhoto);
                    }
                    // Clears the old bitmap before Glide loads a circular crop of the local file
                    // at mStringImagePath.
                    mImageViewProfile.setImageBitmap(null);
                    Glide.with(mActivityBase).load(new File(mStringImagePath)).transform(new CircleTransform(mActivityBase)).into(mImageViewProfile);
                    break;
                case 1001:
                    imageFromGallery(resultCode, data);
                    mImageViewProfile.setImageBitmap(null);
                    Glide.with(mActivityBase).load(new File(mStringImagePath)).transform(new CircleTransform(mActivityBase)).into(mImageViewProfile);
                    break;
                default:
                    break;
            }
        } else {
            // Any result other than OK empties the path, even a path chosen earlier, so the next
            // update sends no image.
            mStringImagePath = "";
        }
    }

    /**
     * Method to display dialog and get user input of image source.
     */
    private void showPickerDialog() {
        // Create Adapter
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivityBase, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView text = (TextView) view.findViewById(android.R.id.text1);
                text.setTextColor(Color.BLACK);
                return view;
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivityBase, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.select_source));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // On API 23 and later the camera needs both camera and write-storage permission.
                // If either is missing, the permission set is requested instead and no capture
                // starts from this tap.
                if (item == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!(mActivityBase.canAccessCamera()) || !(mActivityBase.canAccessWriteExternalStorage())) {
                            mActivityBase.requestPermissions(BaseActivity.PERMS_INITIAL, BaseActivity.REQUEST_INITIAL);
                        } else {
                            takeFromCamera();
                        }
                    } else {
                        takeFromCamera();
                    }

                } else {
                    pickFromGallery();
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Method to invoke user default camera to capture image.
     */
    private void takeFromCamera() {
        // Each capture uses the fixed name profile_pic.jpg in one folder under external storage,
        // so it overwrites the previous capture.
        mStringImagePath = "";
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File folder = new File(Environment.getExternalStorageDirectory() + "/2131165362");
        // mkdir creates only the last folder level.
        if (!folder.exists()) {
            folder.mkdir();
        }
        mStringImagePath = String.format(Environment.getExternalStorageDirectory() + "/2131165362/%s.jpg", "profile_pic");

        mFilePhoto = new File(mStringImagePath);
        // EXTRA_OUTPUT makes the camera write the full image to this file. Such a result often
        // comes back with no data, which is why onActivityResult falls back to mFilePhoto.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFilePhoto));
        startActivityForResult(intent, 1002);
    }

    /**
     * Method to allow user to pick a image from Gallery.
     */
    private void pickFromGallery() {
        // Picks from the media store's external images, shown through a chooser titled by the
        // choose_photo string.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_photo)), 1001);
    }


    /**
     * Method to get image path from Gallery.
     *
     * @param resultCode Activity Result code.
     * @param data       Activity data.
     */
    private void imageFromGallery(int resultCode, Intent data) {
        // Resolves the picked Uri to a file path by querying its MediaStore DATA column.
        selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = mActivityBase.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        // A pick with no file path (a cloud or document provider) leaves the path empty, so the
        // update sends no image.
        mStringImagePath = "";
        if (cursor == null) {
            return;
        }
        // An empty cursor, a missing column (index -1) or a null value all leave the path empty.
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String path = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            if (path != null) {
                mStringImagePath = path;
            }
        }
        // The cursor is closed after any row is read; the null case returned before it was opened.
        cursor.close();
    }

    /**
     * Method to perform action when a permission result event arrives.
     *
     * @param mIntegerStatus user action on required permission.
     */
    public void onEvent(PermissionDataEvent mIntegerStatus) {
        // Delivered through the activity's event bus registered in onCreate; it starts a capture
        // without reading the event.
        takeFromCamera();
    }

    /**
     * Method to perform action when destroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops bus delivery once the fragment is destroyed.
        mActivityBase.mEventBus.unregister(this);
    }

    /**
     * Holds no list of its own: binding and counting read mGetUserProfileData's category list, so
     * replacing that field changes what the strip shows.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_profile_category, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Each row is bound from the shared list at the adapter position.
            Category mCategory = mGetUserProfileData.getCategory().get(position);
            holder.mTextView.setText(mCategory.getName());
            // The check mark shows only for "Y" in any case, the same rule setCategoryId uses.
            if (mCategory.getSelected().equalsIgnoreCase("Y")) {
                holder.mImageViewCheck.setVisibility(View.VISIBLE);
            } else {
                holder.mImageViewCheck.setVisibility(View.GONE);
            }
            // The icon URL is the server base, then "images/", then the category's image name.
            Glide.with(mActivityBase).load(TAGS.SERVER_URL + "images/" + mCategory.getImage()).into(holder.mImageView);

            // Tapping an icon flips the shared flag between "Y" and "N" and rebinds every row. The
            // flag is stored in the model, not the view, so setCategoryId sees it on the next
            // update.
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGetUserProfileData.getCategory().get(position).getSelected().equalsIgnoreCase("Y")) {
                        mGetUserProfileData.getCategory().get(position).setSelected("N");
                    } else {
                        mGetUserProfileData.getCategory().get(position).setSelected("Y");
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count follows the current shared list and needs a non-null category list, which
            // refreshAdapter checks before attaching.
            return mGetUserProfileData.getCategory().size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;
            public ImageView mImageView, mImageViewCheck;

            public MyViewHolder(View view) {
                super(view);
                mTextView = (TextView) view.findViewById(R.id.row_profile_category_text);
                mImageView = (ImageView) view.findViewById(R.id.row_profile_category_image);
                mImageViewCheck = (ImageView) view.findViewById(R.id.row_profile_category_image_check);
            }
        }
    }

}
