/*
 * Shows the users of one category as a swipeable card deck and lets the current user invite them
 * or start a chat with them. Pages of users are loaded by GetAllUserByCategory, and refreshAdapter
 * puts them into the deck. When the deck runs out, the next page is requested; if a later page
 * comes back empty, the load restarts once from page 1. A right swipe sends an invitation on a
 * background thread. For friend cards, the start chat bar creates a private QuickBlox dialog and
 * opens FragmentChat. The fragment registers with the activity's event bus in onCreate and
 * unregisters in onDestroy, so session events can replay a pending start chat tap.
 */
package com.lorlanix.app.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daprlabs.cardstack.SwipeDeck;
import com.google.gson.Gson;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;
import com.lorlanix.app.BaseActivity;
import com.lorlanix.app.R;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.listener.QbSessionStateCallback;
import com.lorlanix.app.utils.chat.ChatHelper;
import com.lorlanix.app.vo.GetAllUserData;
import com.lorlanix.app.vo.GetCommonMessage;
import com.lorlanix.app.vo.User;

import java.util.ArrayList;
import java.util.List;

public class FragmentUserSwipeInvitation extends Fragment implements View.OnClickListener {
	/**
	 * Host activity, cast in onCreate; it supplies the connectivity check, alerts, progress
	 * dialog, network client, current user and event bus used throughout.
	 */
	private BaseActivity		mActivityBase;

	/**
	 * Read from the "intent_id" and "intent_title" arguments; the id goes with every page request
	 * and every invitation.
	 */
	private String				mStringCategoryId, mStringCategoryTitle;

	private View				mViewFragment;
	/**
	 * Result of the latest page load: replaced in onPreExecute, filled in the background, then
	 * read by onPostExecute and refreshAdapter.
	 */
	private GetAllUserData		mGetAllUserData;
	private SwipeDeckAdapter	mSwipeDeckAdapter;
	private SwipeDeck			cardStack;

	private TextView			mTextViewNoMoreUser;
	private LinearLayout		mLinearLayoutAcceptReject;
	private ImageView			mImageViewLeft, mImageViewRight;
	private int					currentPostion	= 0;
	private LinearLayout		mLinearLayoutStartChat;
	/**
	 * Each request asks for up to 100 users; pageCount is 1-based, goes up by one each time the
	 * deck empties, and goes back to 1 on the single reload.
	 */
	private int					limit			= 100, pageCount = 1;
	/**
	 * The dialog and user of the chat being started: set by createDialog and getChatId, then read
	 * by UserStartChatAction.
	 */
	private QBDialog			mQbDialog;
	private User				mUserChatStarted;
	/**
	 * Once set to true it stays true, so the empty-page reload from page 1 happens at most once
	 * per fragment instance.
	 */
	private boolean				isReloaded		= false;
	/**
	 * chatId is set from the created dialog; both values are sent by UserStartChatAction.
	 */
	private String				invitationId	= "", chatId = "";
	/**
	 * True from a start chat tap until getChatId acts on it; onEvent reads it to replay the tap
	 * after a chat session retry.
	 */
	private boolean				startChatClicked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity, or this cast throws.
		mActivityBase = (BaseActivity) getActivity();
		// Paired with the unregister in onDestroy.
		mActivityBase.mEventBus.register(this);
		// Arguments must be set, because they are read here without a null check.
		Bundle mBundle = getArguments();
		mStringCategoryId = mBundle.getString("intent_id");
		mStringCategoryTitle = mBundle.getString("intent_title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewFragment = inflater.inflate(R.layout.fragment_user_swipe_invitation, null);
		TextView title = (TextView) mViewFragment.findViewById(R.id.title);
		title.setText(mStringCategoryTitle);

		mImageViewLeft = (ImageView) mViewFragment.findViewById(R.id.fragment_user_swipe_invitation_imageview_reject);
		mImageViewRight = (ImageView) mViewFragment.findViewById(R.id.fragment_user_swipe_invitation_imageview_accept);
		mTextViewNoMoreUser = (TextView) mViewFragment.findViewById(R.id.fragment_user_swipe_invitation_textview_no_more_user);
		mLinearLayoutAcceptReject = (LinearLayout) mViewFragment.findViewById(R.id.fragment_user_swipe_invitation_linear_bottom);
		mLinearLayoutStartChat = (LinearLayout) mViewFragment.findViewById(R.id.fragment_user_swipe_invitation_linear_bottom_start_chat);
		cardStack = (SwipeDeck) mViewFragment.findViewById(R.id.fragment_user_swipe_invitation_swipe_deck);

		cardStack.setHardwareAccelerationEnabled(true);

		// Each callback first checks connectivity, and when offline it shows only an alert.
		cardStack.setEventCallback(new SwipeDeck.SwipeEventCallback() {
			@Override
			public void cardSwipedLeft(int position) {
				if (!mActivityBase.mCommonHelper.check_Internet(mActivityBase)) {
					mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
				} else {
					Log.i("MainActivity", "card was swiped left, position in adapter: " + position);
				}
			}

			@Override
			public void cardSwipedRight(int position) {
				if (!mActivityBase.mCommonHelper.check_Internet(mActivityBase)) {
					mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
				} else {
					Log.i("MainActivity", "card was swiped right, position in adapter: " + position);
					// The position indexes the current adapter's list; the invitation is sent with
					// status "0".
					User mUserTo = mSwipeDeckAdapter.getData().get(position);
					sendInvitationToUser(mActivityBase.getmCurrentUser(), mUserTo.getUser_id(), mStringCategoryId, "0");
				}
			}

			@Override
			public void cardsDepleted() {
				if (!mActivityBase.mCommonHelper.check_Internet(mActivityBase)) {
					mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
				} else {
					// The empty message is shown first; if the next page has users, refreshAdapter
					// swaps in a new adapter and hides it again.
					showNoMoreUser();
					pageCount++;
					new GetAllUserByCategory().execute(mActivityBase.getmCurrentUser());
				}
			}

			@Override
			public void cardActionDown() {

			}

			@Override
			public void cardActionUp() {

			}
		});

		cardStack.setLeftImage(R.id.left_image);
		cardStack.setRightImage(R.id.right_image);
		mImageViewLeft.setOnClickListener(this);
		mImageViewRight.setOnClickListener(this);
		mLinearLayoutStartChat.setOnClickListener(this);
		// Initial load, with pageCount still 1.
		new GetAllUserByCategory().execute(mActivityBase.getmCurrentUser());
		return mViewFragment;
	}

	@Override
	public void onClick(View v) {
		// The same connectivity check guards all three buttons.
		if (!mActivityBase.mCommonHelper.check_Internet(mActivityBase)) {
			mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
		} else {
			switch (v.getId()) {
				case R.id.fragment_user_swipe_invitation_imageview_accept:
					// The buttons move the top card off programmatically, with a duration argument
					// of 1500.
					cardStack.swipeTopCardRight(1500);
					break;
				case R.id.fragment_user_swipe_invitation_imageview_reject:
					cardStack.swipeTopCardLeft(1500);
					break;
				case R.id.fragment_user_swipe_invitation_linear_bottom_start_chat:
					// The flag is set before branching. If the chat session is in error, retryChat
					// runs and onEvent later replays this tap once the session succeeds.
					startChatClicked = true;
					if (mActivityBase.ismChatError()) {
						mActivityBase.retryChat();
					} else {
						// The deck's current position picks the user from the adapter's list.
						getChatId(mSwipeDeckAdapter.getData().get(cardStack.getCurrentPosition()));
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Runs only with a non-empty page. Each page gets a new adapter, so the deck starts over on
	 * the new list, while an empty page leaves the old adapter in place.
	 */
	private void refreshAdapter() {
		if (mGetAllUserData != null && mGetAllUserData.getData() != null && mGetAllUserData.getData().size() > 0) {
			System.out.print("tester seett mUser.getFb_friend_status() ");
			mSwipeDeckAdapter = new SwipeDeckAdapter(mGetAllUserData.getData());
			cardStack.setAdapter(mSwipeDeckAdapter);
			hideNoMoreUser();
		}
	}

	private int				currentPosition		= 0;

	/**
	 * Runs the invitation request on a new thread, serializes the result to JSON with Gson, and
	 * posts it to a Handler that only prints it.
	 */
	private void sendInvitationToUser(final User mUser, final String toUserId, final String categoryId, final String status) {
		Thread background = new Thread(new Runnable() {
			// Receives the response on the thread that created the runnable
			private final Handler handler = new Handler() {
												@Override
												public void handleMessage(Message msg) {

													String aResponse = msg.getData().getString("message");

													if (aResponse != null) {
														System.out.println("tester response : " + aResponse);
													}

												}
											};

			@Override
			public void run() {
				// Any Throwable from the request or serialization is caught and logged, so the
				// user sees nothing when an invitation fails.
				try {
					GetCommonMessage getCommonMessage = new GetCommonMessage();
					getCommonMessage = mActivityBase.mPostParseGet.sendInvititation(getCommonMessage, mUser, toUserId, categoryId, status);
					String response = new Gson().toJson(getCommonMessage);
					threadMsg(response);
				} catch (Throwable t) {
					// just end the background thread
					Log.i("Animation", "Thread  exception " + t);
				}
			}

			private void threadMsg(String msg) {
				// Only a non-empty response string is posted to the handler.
				if (!msg.equals(null) && !msg.equals("")) {
					Message msgObj = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("message", msg);
					msgObj.setData(b);
					handler.sendMessage(msgObj);
				}
			}
		});

		// Start Thread
		background.start();
	}

	/**
	 * Hides both bottom bars. hideNoMoreUser restores only the accept/reject bar, and the start
	 * chat bar is then set per card by getView.
	 */
	private void showNoMoreUser() {
		mLinearLayoutStartChat.setVisibility(View.GONE);
		mLinearLayoutAcceptReject.setVisibility(View.GONE);
		mTextViewNoMoreUser.setVisibility(View.VISIBLE);
	}

	private void hideNoMoreUser() {
		mLinearLayoutAcceptReject.setVisibility(View.VISIBLE);
		mTextViewNoMoreUser.setVisibility(View.GONE);
	}

	// Loads a page of users for the current category
	private class GetAllUserByCategory extends AsyncTask<User, Void, Void> {
		@Override
		protected void onPreExecute() {
			// A fresh result object is created on the UI thread before doInBackground fills it, so
			// no earlier page leaks into this one.
			mGetAllUserData = new GetAllUserData();
			mActivityBase.showProgressDialog(getString(R.string.wait), getString(R.string.loading));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(User... params) {
			// Page and limit are sent as strings, for example page "2" with limit "100".
			mGetAllUserData = mActivityBase.mPostParseGet.getAllUserByCategory(mGetAllUserData,
																								params[0],
																								mStringCategoryId,
																								pageCount + "",
																								limit + "");
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			// If the fragment is no longer added, nothing here runs, and that includes dismissing
			// the progress dialog.
			if (isAdded()) {
				mActivityBase.dismissProgressDialog();
				// The error flags live on the activity's shared client; a network error is checked
				// before any other error.
				if (mActivityBase.mPostParseGet.isNetError) {
					mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
				} else if (mActivityBase.mPostParseGet.isOtherError) {
					mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_response), getString(R.string.OK));
				} else {
					if (mGetAllUserData != null && mGetAllUserData.getData() != null && mGetAllUserData.getData().size() > 0) {
						refreshAdapter();
					} else {
						// For example, if page 3 comes back empty and no reload has happened, the
						// progress dialog stays up and page 1 loads after a 1500 delay. If page 1
						// is empty, or the reload has already happened, the no more users message
						// shows.
						if (pageCount > 1 && !isReloaded) {
							mActivityBase.showProgressDialog(getString(R.string.wait), getString(R.string.loading));
							// Wait a moment, then reload once from the first page
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									// A fragment that left during the wait reloads nothing.
									if (!isAdded()) {
										return;
									}
									isReloaded = true;
									pageCount = 1;
									new GetAllUserByCategory().execute(mActivityBase.getmCurrentUser());
								}
							}, 1500);
						} else {
							showNoMoreUser();
						}
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Wraps the given list itself, without copying it, so getData returns the same list that cards
	 * are indexed into; item ids are the positions.
	 */
	private class SwipeDeckAdapter extends BaseAdapter {
		private ViewHolder	holder;
		private List<User>	data	= new ArrayList<User>();

		public SwipeDeckAdapter(List<User> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			System.out.print("tester mUser.getFb_friend_status() " );
			// Records the position most recently rendered.
			currentPosition = position;
			// A new row is inflated and its views are looked up once, then kept in the tag so
			// recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mActivityBase.getLayoutInflater().inflate(R.layout.row_user_swipe_invitation, parent, false);
				holder.mTextViewName = (TextView) convertView.findViewById(R.id.row_user_swipe_invitation_textview_name);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.row_user_swipe_invitation_imageview_image);
				holder.mTextViewDetail = (TextView) convertView.findViewById(R.id.row_user_swipe_invitation_textview_detail);
				holder.mTextViewCity = (TextView) convertView.findViewById(R.id.row_user_swipe_invitation_textview_city);
				holder.mTextViewFriendStatus = (TextView) convertView.findViewById(R.id.row_user_swipe_invitation_textview_friend_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User mUser = data.get(position);
			System.out.print("tester mUser.getFb_friend_status() innn" + mUser.getFb_friend_status());
			// If either friend flag is "Y", the start chat bar replaces accept/reject. These bars
			// belong to the fragment, so they follow the card rendered last.
			if (mUser.getFriend_status().equalsIgnoreCase("Y") || mUser.getFb_friend_status().equalsIgnoreCase("Y")) {
				mLinearLayoutAcceptReject.setVisibility(View.GONE);
				mLinearLayoutStartChat.setVisibility(View.VISIBLE);
			} else {
				mLinearLayoutAcceptReject.setVisibility(View.VISIBLE);
				mLinearLayoutStartChat.setVisibility(View.GONE);
			}
			CommonHelper.setAvatar(mActivityBase, mUser, holder.mImageView);
			// Parts are joined with ", " after the age. For example, age "25", gender "1" and
			// isSingle "0" give "25, Male, Single", and an empty age with gender "2" gives ",
			// Female".
			String mStringDetails = "";
			if (!mUser.getAge().equalsIgnoreCase("")) {
				mStringDetails = mUser.getAge();
			}
			if (!mUser.getGender().equalsIgnoreCase("")) {
				if (mUser.getGender().equalsIgnoreCase("1")) {
					mStringDetails = mStringDetails + ", Male";
				} else {
					mStringDetails = mStringDetails + ", Female";
				}
			}
			if (!mUser.getIsSingle().equalsIgnoreCase("")) {
				if (mUser.getIsSingle().equalsIgnoreCase("1")) {
					mStringDetails = mStringDetails + ", Married";
				} else {
					mStringDetails = mStringDetails + ", Single";
				}
			}
			holder.mTextViewName.setText(mUser.getName());
			holder.mTextViewDetail.setText(mStringDetails);
			// Capitalizes only the first letter, so "paris" becomes "Paris"; an empty city skips
			// setText.
			if (mUser.getCity().length() > 0) {
				holder.mTextViewCity.setText(mUser.getCity().substring(0, 1).toUpperCase() + mUser.getCity().substring(1));
			}
			// Checked in order: a Facebook friend, then a mutual friend count above 0 (an empty
			// count is not parsed), then the default text.
			if (mUser.getFb_friend_status().equalsIgnoreCase("Y")) {
				holder.mTextViewFriendStatus.setText(getString(R.string.you_are_friends_on_facebook));
			} else if (!mUser.getMutual_friends().equalsIgnoreCase("") && Integer.parseInt(mUser.getMutual_friends()) > 0) {
				holder.mTextViewFriendStatus.setText(getString(R.string.you_have_mutual_friends_on_facebook, mUser.getMutual_friends()));
			} else {
				holder.mTextViewFriendStatus.setText(getString(R.string.meet_someone_new));
			}
			return convertView;
		}

		public List<User> getData() {
			return data;
		}

		public void setData(List<User> data) {
			this.data = data;
		}
	}

	/**
	 * Holds a row's views once they are found, so recycled rows in getView can reuse them.
	 */
	private class ViewHolder {
		private ImageView	mImageView;
		private TextView	mTextViewName, mTextViewCity, mTextViewGender, mTextViewMarital, mTextViewAge, mTextViewDetail, mTextViewFriendStatus;
	}

	private void getChatId(User mUser) {
		// The tap is acted on now, so a later session event does not replay it.
		startChatClicked = false;
		mUserChatStarted = mUser;
		mActivityBase.showProgressDialog(getString(R.string.wait), getString(R.string.loading));
		QBUser mQbUser = new QBUser();
		ArrayList<QBUser> selectedUsers = new ArrayList<QBUser>();
		// The user's QuickBlox id string must parse as an int. A one-user list asks createDialog
		// for a private chat with that user.
		mQbUser.setId(Integer.parseInt(mUserChatStarted.getQuickbloxId()));
		selectedUsers.add(mQbUser);
		createDialog(selectedUsers);
	}

	private void createDialog(final ArrayList<QBUser> selectedUsers) {
		// Creating a private chat
		ChatHelper.getInstance().createDialogWithSelectedUsers(selectedUsers, new QBEntityCallback<QBDialog>() {
			@Override
			public void onSuccess(QBDialog dialog, Bundle args) {
				// The dialog and its id are kept for UserStartChatAction. The dialog is marked
				// private and passed, with the chosen user, as Serializable arguments to
				// FragmentChat, which replaces this fragment.
				mQbDialog = dialog;
				chatId = dialog.getDialogId();
				FragmentChat mChatActivityFragment = new FragmentChat();
				Bundle mBundle = new Bundle();
				mQbDialog.setType(QBDialogType.PRIVATE);
				mBundle.putSerializable("dialog", mQbDialog);
				mBundle.putSerializable("intent_object", mUserChatStarted);
				mChatActivityFragment.setArguments(mBundle);
				mActivityBase.replaceFragment(mChatActivityFragment, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			}

			@Override
			public void onError(QBResponseException errors) {
				// Here the progress dialog from getChatId is dismissed; on success FragmentChat dismisses
				// it once its history has come back.
				mActivityBase.dismissProgressDialog();
				mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_response), getString(R.string.OK));
			}
		});
	}

	/**
	 * Posts the start of a chat with invitationId and chatId. mQbDialog must already be set by
	 * createDialog, because on success it is used to open FragmentChat.
	 */
	public class UserStartChatAction extends AsyncTask<User, Void, Void> {
		GetCommonMessage	getCommonMessage	= new GetCommonMessage();

		@Override
		protected void onPreExecute() {
			mActivityBase.showProgressDialog(getString(R.string.wait), getString(R.string.loading));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(User... params) {
			getCommonMessage = mActivityBase.mPostParseGet.userStartChat(getCommonMessage, params[0], invitationId, chatId);
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result) {
			if (isAdded()) {
				mActivityBase.dismissProgressDialog();
				if (mActivityBase.mPostParseGet.isNetError) {
					mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
				} else if (mActivityBase.mPostParseGet.isOtherError) {
					mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_response), getString(R.string.OK));
				} else if (getCommonMessage != null) {
					// Success is the string "TRUE" in any case; any other value shows the server's
					// message.
					if (getCommonMessage.getSuccess().equalsIgnoreCase("TRUE")) {
						FragmentChat mChatActivityFragment = new FragmentChat();
						Bundle mBundle = new Bundle();
						mQbDialog.setType(QBDialogType.PRIVATE);
						mBundle.putSerializable("dialog", mQbDialog);
						mBundle.putSerializable("intent_object", mUserChatStarted);
						mChatActivityFragment.setArguments(mBundle);
						// The current fragment or activity is finished before FragmentChat
						// replaces it.
						mActivityBase.finishFragmentOrActivity();
						mActivityBase.replaceFragment(mChatActivityFragment, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					} else {
						mActivityBase.mCommonHelper.showAlert(mActivityBase, getCommonMessage.getMsg(), getString(R.string.OK));
					}
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * Event bus callback for the chat session state. After retryChat from onClick, a successful
	 * session replays the start chat tap so it reaches getChatId, which clears startChatClicked.
	 */
	public void onEvent(QbSessionStateCallback event) {
		if (event.getSuccess() && startChatClicked) {
			mLinearLayoutStartChat.performClick();
		}
		// The progress dialog is dismissed on every session event, whether it succeeded or not.
		mActivityBase.dismissProgressDialog();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here matches the register in onCreate, so the bus stops delivering session
		// events to a destroyed fragment.
		mActivityBase.mEventBus.unregister(this);
	}
}
