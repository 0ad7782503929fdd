/*
 * Shows the signed-in user's chat dialogs, fetched through ChatHelper into the shared
 * QbDialogHolder and listed newest first with DialogsAdapter. onCreate registers the fragment on
 * the activity's event bus, and onCreateView builds the views and requestBuilder that the event
 * handlers and fetch callbacks use, then starts the first load. Connection, session, refresh and
 * notification events reset the skip offset to zero and reload the holder from scratch. A swipe
 * instead raises the offset by 100 and appends that page to the holder. setAdapterList rebuilds
 * the list from the whole holder after every successful fetch.
 */
package com.lorlanix.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.lorlanix.app.BaseActivity;
import com.lorlanix.app.R;
import com.lorlanix.app.adapter.DialogsAdapter;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.listener.ChatConnectionListener;
import com.lorlanix.app.listener.DataRefreshEvent;
import com.lorlanix.app.listener.NewMessageDataEvent;
import com.lorlanix.app.listener.NotificationListener;
import com.lorlanix.app.listener.PermissionDataEvent;
import com.lorlanix.app.listener.QbSessionStateCallback;
import com.lorlanix.app.utils.chat.ChatHelper;
import com.lorlanix.app.utils.qb.QbDialogHolder;
import com.lorlanix.app.vo.GetChatListByUser;
import com.lorlanix.app.vo.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FragmentChatList extends Fragment {
	/**
	 * Host activity cast once in onCreate; it supplies the event bus, the progress dialog, the
	 * chat-error flag and fragment navigation.
	 */
	private BaseActivity mActivityBase;

	private DialogsAdapter dialogsAdapter;

	/**
	 * Row stripe colours from R.array.chat_color; ChatAdapter indexes it with position % 10, so
	 * the array needs at least ten entries.
	 */
	private int chatcolor[];
	private TextView mTextViewNoData;
	private ListView mListViewChatList;
	private SwipyRefreshLayout mSwipyRefreshLayout;

	private View mViewFragment;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate so the bus stops delivering events to a destroyed
		// fragment.
		mActivityBase.mEventBus.unregister(this);
	}

	@SuppressWarnings("unused")
	public void onEvent(ChatConnectionListener event) {
		// The assignment inside the call zeroes the paging field and the request together, so the
		// reload starts from the first dialog.
		requestBuilder.setSkip(skipRecords = 0);
		loadDialogsFromQbInUiThread(true);
	}

	@SuppressWarnings("unused")
	public void onEvent(QbSessionStateCallback event) {
		requestBuilder.setSkip(skipRecords = 0);
		// Loads only after a successful session; with dialogs already cached the reload is silent,
		// otherwise the progress dialog is shown.
		if (event.getSuccess()) {
			if (QbDialogHolder.getInstance().getDialogList().size() > 0) {
				loadDialogsFromQb(true, true);
			} else {
				loadDialogsFromQb();
			}
		}
	}

	@SuppressWarnings("unused")
	public void onEvent(DataRefreshEvent event) {
		requestBuilder.setSkip(skipRecords = 0);
		// No fetch while the activity reports a chat error.
		if (!mActivityBase.ismChatError())
			loadDialogsFromQbInUiThread(true);

	}

	@SuppressWarnings("unused")
	public void onEvent(PermissionDataEvent event) {
		// Only status 100 redraws the existing rows, without fetching again.
		if (event.getStatus() == 100 && dialogsAdapter != null)
			dialogsAdapter.notifyDataSetChanged();
	}

	@SuppressWarnings("unused")
	public void onEvent(NotificationListener event) {
		requestBuilder.setSkip(skipRecords = 0);
		if (!mActivityBase.ismChatError())
			loadDialogsFromQbInUiThread(true);

	}

	/**
	 * Takes no action, so a new message alone does not refetch the list.
	 */
	@SuppressWarnings("unused")
	public void onEvent(NewMessageDataEvent event) {

	}

	private void loadDialogsFromQb() {
		loadDialogsFromQb(false, true);
	}

	/**
	 * Runs the load on the UI thread, where the progress dialog and the list views are touched.
	 */
	private void loadDialogsFromQbInUiThread(final boolean silentUpdate) {
		mActivityBase.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadDialogsFromQb(silentUpdate, true);
			}
		});
	}

	/**
	 * silentUpdate false shows the progress dialog; clearDialogHolder true replaces the holder's
	 * contents, while false appends a further page to them.
	 */
	private void loadDialogsFromQb(final boolean silentUpdate,
			final boolean clearDialogHolder) {
		if (!silentUpdate) {
			mActivityBase.showProgressDialog(getString(R.string.wait),
					getString(R.string.loading));
		}

		ChatHelper.getInstance().getDialogs(requestBuilder,
				new QBEntityCallback<ArrayList<QBDialog>>() {

					@Override
					public void onSuccess(ArrayList<QBDialog> dialogs,
							Bundle args) {
						// Both outcomes dismiss the dialog and stop the swipe spinner, so neither
						// stays on screen after a failure.
						mActivityBase.dismissProgressDialog();
						mSwipyRefreshLayout.setRefreshing(false);

						// Fresh loads empty the holder first so dialogs missing from the new
						// result do not linger; swipe paging keeps earlier pages.
						if (clearDialogHolder) {
							QbDialogHolder.getInstance().clear();
						}

						QbDialogHolder.getInstance().addDialogs(dialogs);
						setAdapterList();
					}

					@Override
					public void onError(QBResponseException e) {
						mActivityBase.dismissProgressDialog();
						mSwipyRefreshLayout.setRefreshing(false);

						// On error the list keeps whatever it already showed, and only the message
						// is displayed.
						Toast.makeText(mActivityBase, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Silent full reload from offset zero, skipped while the chat is in error.
	 */
	private void updateDialogsList() {
		if (!mActivityBase.ismChatError()) {
			requestBuilder.setSkip(skipRecords = 0);
			loadDialogsFromQb(true, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a BaseActivity, otherwise this cast throws ClassCastException.
		mActivityBase = (BaseActivity) getActivity();
		mActivityBase.mEventBus.register(this);
		this.chatcolor = mActivityBase.getResources().getIntArray(
				R.array.chat_color);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mViewFragment = inflater.inflate(R.layout.fragment_chat_list, null);
		// The dialog is closed by setAdapterList or by the fetch callbacks.
		mActivityBase.showProgressDialog(getString(R.string.wait),
				getString(R.string.loading));

		// The signed-in profile is parsed from stored JSON; ChatAdapter's click handler reads its
		// QuickBlox id.
		mCurrentUser = new Gson().fromJson(CommonHelper
				.getSharedProfile(mActivityBase), User.class);

		mTextViewNoData = (TextView) mViewFragment
				.findViewById(R.id.fragment_chat_list_textview_no_data);
		mListViewChatList = (ListView) mViewFragment
				.findViewById(R.id.fragment_chat_list_listview);
		mSwipyRefreshLayout = (SwipyRefreshLayout) mViewFragment
				.findViewById(R.id.swipy_refresh_layout);

		// All loads share this builder, and only its skip value changes between them.
		requestBuilder = new QBRequestGetBuilder();
		if (!mActivityBase.ismChatError()) {
			if (QbDialogHolder.getInstance().getDialogList().size() > 0) {
				loadDialogsFromQb(true, true);
			} else {
				loadDialogsFromQb();
			}
		}
		return mViewFragment;

	}

	private void setAdapterList() {
		// Sorting a copy leaves the holder's own order untouched.
		List<QBDialog> mQbDialogs = new ArrayList<QBDialog>();
		mQbDialogs.addAll(QbDialogHolder.getInstance().getDialogList());

		// Most recent dialogs first
		try {
			// compare sorts ascending by last-message time: for times 100 and 200, compare(100,
			// 200) returns -1; reverseOrder flips this so 200 comes first.
			Collections.sort(mQbDialogs,
					Collections.reverseOrder(new Comparator<QBDialog>() {
						@Override
						public int compare(QBDialog o1, QBDialog o2) {
							return new Float(o2.getLastMessageDateSent())
									.floatValue() > new Float(
									o1.getLastMessageDateSent()).floatValue() ? -1
									: new Float(o2.getLastMessageDateSent())
											.floatValue() < new Float(
											o1.getLastMessageDateSent())
											.floatValue() ? 1 : 0;
						}
					}));
		} catch (Exception e) {
			// A failed sort is only logged, and the list keeps the holder's order.
			e.printStackTrace();
		}

		// The refresh listener is only attached when there is at least one dialog; an empty result
		// shows the no-data text instead, until a refresh brings dialogs.
		if (mQbDialogs != null && mQbDialogs.size() > 0) {
			// A new adapter is built from the sorted copy on every successful fetch.
			dialogsAdapter = new DialogsAdapter(mActivityBase, mQbDialogs);
			mListViewChatList.setAdapter(dialogsAdapter);
			mTextViewNoData.setVisibility(View.GONE);
			mListViewChatList.setVisibility(View.VISIBLE);
			mSwipyRefreshLayout
					.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
						@Override
						public void onRefresh(
								SwipyRefreshLayoutDirection direction) {
							// Each swipe moves the offset on by 100 (first swipe 100, second 200);
							// the page is appended and the whole list is re-sorted.
							requestBuilder.setSkip(skipRecords += 100);
							loadDialogsFromQb(true, false);
						}
					});
		} else {
			mTextViewNoData.setVisibility(View.VISIBLE);
			mListViewChatList.setVisibility(View.GONE);
		}
		mActivityBase.dismissProgressDialog();
	}

	/**
	 * Row adapter over GetChatListByUser entries; it reads the fragment's activity, colour array
	 * and current user.
	 */
	public class ChatAdapter extends BaseAdapter {
		/**
		 * Holder of the row being bound, set again on every getView call.
		 */
		ViewHolder holder;

		GetChatListByUser mGetFriendByUserTemp = new GetChatListByUser();

		private class ViewHolder {
			private TextView mTextViewName;
			private TextView mTextViewDetail;
			private TextView mTextViewCity;
			private ImageView mImageViewLeft;
			private TextView mTextViewUnread;
			private TextView mTextViewColor;
		}

		public ChatAdapter(GetChatListByUser mGetFriendByUser) {
			// Copies the given entries into this adapter's own list.
			mGetFriendByUserTemp.getData().addAll(mGetFriendByUser.getData());
		}

		@Override
		public int getCount() {
			return mGetFriendByUserTemp.getData().size();
		}

		@Override
		public Object getItem(int position) {
			return mGetFriendByUserTemp.getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled row keeps its looked-up views in its tag, so findViewById runs only when
			// a row is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mActivityBase.getLayoutInflater().inflate(
						R.layout.row_chat_list, parent, false);
				holder.mTextViewName = (TextView) convertView
						.findViewById(R.id.row_chat_list_textview_name);
				holder.mTextViewDetail = (TextView) convertView
						.findViewById(R.id.row_chat_list_textview_detail);
				holder.mTextViewCity = (TextView) convertView
						.findViewById(R.id.row_chat_list_textview_city);
				holder.mImageViewLeft = (ImageView) convertView
						.findViewById(R.id.row_chat_list_image_left);
				holder.mTextViewUnread = (TextView) convertView
						.findViewById(R.id.row_chat_list_textview_unread);
				holder.mTextViewColor = (TextView) convertView
						.findViewById(R.id.row_chat_list_textview_color);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final GetChatListByUser.GetFriendByUserResource mGetFriendByUserResource = mGetFriendByUserTemp
					.getData().get(position);
			final User mUser = mGetFriendByUserResource.getUser();

			CommonHelper.setAvatar(mActivityBase, mUser, holder.mImageViewLeft);

			// A zero count hides the badge; counts above 99 show as 99, so 150 displays "99".
			if (mGetFriendByUserResource.getUnread() == 0) {
				holder.mTextViewUnread.setVisibility(View.GONE);
			} else {
				holder.mTextViewUnread.setVisibility(View.VISIBLE);
				holder.mTextViewUnread
						.setText(String.valueOf(mGetFriendByUserResource
								.getUnread() > 99 ? 99
								: mGetFriendByUserResource.getUnread()));
			}

			// Builds age, gender and status text: age "25", gender "1", isSingle "0" gives "25,
			// Male, Single". With an empty age the text starts with ", ".
			String mStringDetails = "";
			if (!mUser.getAge().equalsIgnoreCase(""))
				mStringDetails += mUser.getAge();
			else
				mStringDetails += "";
			if (!mUser.getGender().equalsIgnoreCase("")) {
				if (mUser.getGender().equalsIgnoreCase("1"))
					mStringDetails += ", Male";
				else
					mStringDetails += ", Female";
			} else
				mStringDetails += "";
			if (!mUser.getIsSingle().equalsIgnoreCase("")) {
				if (mUser.getIsSingle().equalsIgnoreCase("1"))
					mStringDetails += ", Married";
				else
					mStringDetails += ", Single";
			} else
				mStringDetails += "";

			// Odd positions get a white background and even positions a transparent one, every
			// time, so recycled rows never keep the wrong colour.
			if ((position % 2) == 1) {
				convertView.setBackgroundColor(Color.WHITE);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			// The colour strip cycles every ten rows; position 13 uses chatcolor[3].
			int iValue = position % 10;
			holder.mTextViewColor.setBackgroundColor(chatcolor[iValue]);

			holder.mTextViewName.setText(mUser.getName());
			holder.mTextViewDetail.setText(mStringDetails);
			// Capitalises the first letter, so "paris" shows as "Paris". An empty city empties the
			// recycled row's text.
			if (mUser.getCity().length() > 0)
				holder.mTextViewCity.setText(mUser.getCity().substring(0, 1)
						.toUpperCase() + mUser.getCity().substring(1));
			else
				holder.mTextViewCity.setText("");
			// With a chat error a tap retries the connection; otherwise it builds a private dialog
			// from the row's chat id with the current user and the row user as occupants. Both
			// QuickBlox ids must be numeric, or parseInt throws.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivityBase.ismChatError()) {
						mActivityBase.retryChat();
					} else {
						QBDialog qbDialog = new QBDialog();
						qbDialog.setDialogId(mGetFriendByUserResource
								.getChat_id());
						qbDialog.setType(QBDialogType.PRIVATE);
						List<Integer> mIntegers = new ArrayList<Integer>();
						mIntegers.add(Integer.parseInt(mCurrentUser
								.getQuickbloxId()));
						mIntegers.add(Integer.parseInt(mUser.getQuickbloxId()));
						qbDialog.setOccupantsIds(mIntegers);

						FragmentChat mChatActivityFragment = new FragmentChat();
						Bundle mBundle = new Bundle();
						// FragmentChat receives the dialog under "dialog" and the other user under
						// "intent_object".
						mBundle.putSerializable("dialog", qbDialog);
						mBundle.putSerializable("intent_object", mUser);
						mChatActivityFragment.setArguments(mBundle);
						mActivityBase.replaceFragment(mChatActivityFragment,
								true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Signed-in user, parsed in onCreateView.
	 */
	private User mCurrentUser;

	/**
	 * Offset of the next page; reloads set it to 0 and each swipe adds 100.
	 */
	private int skipRecords = 0;

	/**
	 * Created in onCreateView and passed to every ChatHelper.getDialogs call.
	 */
	private QBRequestGetBuilder requestBuilder;

}
