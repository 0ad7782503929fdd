/*
 * Shows the current user's notifications in a list. Each time the view is created, or a
 * DataRefreshEvent arrives on the activity's event bus, a FetchingNotificationList task loads them
 * in the background behind a progress dialog. The result is stored in mGetNotificationByUser, and
 * NotificationAdapter reads that field directly, so the list mirrors whatever object it holds.
 * When the task completes, it shows an alert on a network or response error, the list when data is
 * present, or the no-data text when it is empty. Tapping a row opens FragmentUserInfoInvitation
 * for that row's notification.
 */
package com.lorlanix.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlanix.app.BaseActivity;
import com.lorlanix.app.R;
import com.lorlanix.app.helper.CommonHelper;
import com.lorlanix.app.listener.DataRefreshEvent;
import com.lorlanix.app.listener.NotificationListener;
import com.lorlanix.app.vo.GetNotificationByUser;
import com.lorlanix.app.vo.User;

public class FragmentNotificationList extends Fragment
{
	private BaseActivity mActivityBase;
	private View mViewFragment;
	private ListView mListViewNotificationList;
	private TextView mTextViewNoData;
	/**
	 * Response holding the notifications. Each fetch replaces it and every adapter call reads it,
	 * so refreshAdapter null-checks it before attaching the adapter.
	 */
	private GetNotificationByUser mGetNotificationByUser;
	private NotificationAdapter mNotificationAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivityBase = (BaseActivity) getActivity();
		// Registered here and unregistered in onDestroy, so onEvent receives refresh events for
		// the fragment's whole lifetime, not only while its view exists.
		mActivityBase.mEventBus.register(this);
		// Clears the stored flag before posting NotificationListener, so any subscriber handling
		// that event reads it as false.
		mActivityBase.mCommonHelper.putShowNotificationInvitation(mActivityBase, false);
		mActivityBase.mEventBus.post(new NotificationListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mViewFragment = inflater.inflate(R.layout.fragment_notification_list, null);

		mTextViewNoData = (TextView) mViewFragment.findViewById(R.id.fragment_notification_list_textview_no_data);
		mListViewNotificationList = (ListView) mViewFragment.findViewById(R.id.fragment_notification_list_listview);
		mListViewNotificationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				
			}
		});

		// The fetch runs on every view creation, so a view rebuilt after returning from a
		// replacing fragment reloads the list.
		new FetchingNotificationList().execute(mActivityBase.getmCurrentUser());
		setHasOptionsMenu(true);
		return mViewFragment;
	}

	/**
	 * Attaches and shows the list only for a non-empty response; onPostExecute handles the empty
	 * case by showing the no-data text. The adapter is created once and set again, which makes the
	 * ListView query getCount against the current response.
	 */
	private void refreshAdapter()
	{
		if (mGetNotificationByUser != null)
		{
			if (mGetNotificationByUser.getData() != null)
			{
				if (mGetNotificationByUser.getData().size() > 0)
				{
					if (mNotificationAdapter == null)
					{
						mNotificationAdapter = new NotificationAdapter();
					}
					mListViewNotificationList.setAdapter(mNotificationAdapter);
					mTextViewNoData.setVisibility(View.GONE);
					mListViewNotificationList.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private class ViewHolder
	{
		private TextView mTextViewName;
		private TextView mTextViewDetail;
		private TextView mTextViewCity;
		private ImageView mImageViewLeft;
		private ImageView mImageViewRight;
	}

	public class NotificationAdapter extends BaseAdapter
	{
		/**
		 * Shared across getView calls and reassigned at the start of each, so it refers only to
		 * the row currently being bound.
		 */
		ViewHolder holder;

		@Override
		public int getCount()
		{
			return mGetNotificationByUser.getData().size();
		}

		@Override
		public Object getItem(int position)
		{
			return mGetNotificationByUser.getData().get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Rows carry no stable id of their own, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// A recycled row already carries its ViewHolder as its tag, so the row's views are
			// looked up only when a new row is inflated.
			if (view == null)
			{
				holder = new ViewHolder();
				view = mActivityBase.getLayoutInflater().inflate(R.layout.row_notification_list, parent, false);
				holder.mTextViewName = (TextView) view.findViewById(R.id.row_notification_list_textview_name);
				holder.mTextViewDetail = (TextView) view.findViewById(R.id.row_notification_list_textview_detail);
				holder.mTextViewCity = (TextView) view.findViewById(R.id.row_notification_list_textview_city);
				holder.mImageViewLeft = (ImageView) view.findViewById(R.id.row_notification_list_image_left);
				holder.mImageViewRight = (ImageView) view.findViewById(R.id.row_notification_list_image_right);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			final GetNotificationByUser.GetNotificationByUserResource mGetNotificationByUserResource;
			mGetNotificationByUserResource = mGetNotificationByUser.getData().get(position);
			final User mUser = mGetNotificationByUserResource.getUser();

			// Status "0": avatar on the right, new-request icon on the left
			if (mGetNotificationByUserResource.getStatus().equalsIgnoreCase("0"))
			{
				view.setBackgroundColor(Color.TRANSPARENT);
				CommonHelper.setAvatar(mActivityBase, mUser, holder.mImageViewRight);
				holder.mImageViewLeft.setImageResource(R.drawable.ic_new_request);
			}
			else
			{
				view.setBackgroundColor(Color.WHITE);
				CommonHelper.setAvatar(mActivityBase, mUser, holder.mImageViewLeft);
				holder.mImageViewRight.setImageResource(R.drawable.ic_request_accpted);
			}

			// Builds a comma-joined summary from age, gender and single status, skipping empty
			// fields. For example, age "25", gender "1" and isSingle "0" give "25, Male, Single".
			// An empty age makes the text start with ", ". Any non-empty gender other than "1"
			// reads Female.
			String mStringDetails = "";
			if (!mUser.getAge().equalsIgnoreCase(""))
			{
				mStringDetails = mUser.getAge();
			}
			if (!mUser.getGender().equalsIgnoreCase(""))
			{
				if (mUser.getGender().equalsIgnoreCase("1"))
				{
					mStringDetails = mStringDetails + ", " + "Male";
				}
				else
				{
					mStringDetails = mStringDetails + ", " + "Female";
				}
			}
			if (!mUser.getIsSingle().equalsIgnoreCase(""))
			{
				if (mUser.getIsSingle().equalsIgnoreCase("1"))
				{
					mStringDetails = mStringDetails + ", " + "Married";
				}
				else
				{
					mStringDetails = mStringDetails + ", " + "Single";
				}
			}

			holder.mTextViewName.setText(mUser.getName());
			holder.mTextViewDetail.setText(mStringDetails);
			// This guard keeps substring(0, 1) from throwing on an empty city, which empties the
			// recycled row's text. "paris" is shown as "Paris".
			if (mUser.getCity().length() > 0)
			{
				holder.mTextViewCity.setText(mUser.getCity().substring(0, 1).toUpperCase() + mUser.getCity().substring(1));
			}
			else
			{
				holder.mTextViewCity.setText("");
			}

			// A new listener is set on every bind, so a recycled row opens the notification for
			// its current position, as captured in mGetNotificationByUserResource.
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{					
					FragmentUserInfoInvitation mFragmentUserInfoInvitation = new FragmentUserInfoInvitation();
					Bundle mBundle = new Bundle();
					
					// Passes the category id and name, plus the whole serializable notification
					// resource, to the opened fragment.
					mBundle.putString("intent_id", mGetNotificationByUserResource.getCategory().getId());
					mBundle.putString("intent_title", mGetNotificationByUserResource.getCategory().getName());
					mBundle.putSerializable("intent_object", mGetNotificationByUserResource);
					
					mFragmentUserInfoInvitation.setArguments(mBundle);
					mActivityBase.replaceFragment(mFragmentUserInfoInvitation, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				}

			});

			return view;
		}
	}

	public class FetchingNotificationList extends AsyncTask<User, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			// A fresh empty response goes to getNotificationByUser, which returns the object that
			// doInBackground assigns back to the field.
			mGetNotificationByUser = new GetNotificationByUser();
			mActivityBase.showProgressDialog(getString(R.string.wait), getString(R.string.loading));
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(User... mParams)
		{
			// Only the first User argument is used.
			mGetNotificationByUser = mActivityBase.mPostParseGet.getNotificationByUser(mGetNotificationByUser, mParams[0]);
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Void result)
		{
			// The task can finish after the fragment is detached, so getString and the views are
			// touched only while it is still added.
			if (isAdded())
			{
				mActivityBase.dismissProgressDialog();
				// The network error flag is checked before the other-error flag, so at most one
				// alert is shown per fetch.
				if (mActivityBase.mPostParseGet.isNetError)
				{
					mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
				}
				else if (mActivityBase.mPostParseGet.isOtherError)
				{
					mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_response), getString(R.string.OK));
				}
				else
				{
					if (mGetNotificationByUser != null)
					{
						if (mGetNotificationByUser.getData() != null && mGetNotificationByUser.getData().size() > 0)
						{
							refreshAdapter();
						}
						else
						{
							mTextViewNoData.setVisibility(View.VISIBLE);
							mListViewNotificationList.setVisibility(View.GONE);
						}
					}
				}
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Called through the event bus on a DataRefreshEvent; starts another fetch for the current
	 * user.
	 */
	public void onEvent(DataRefreshEvent event)
	{
		new FetchingNotificationList().execute(mActivityBase.getmCurrentUser());
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mActivityBase.mEventBus.unregister(this);
	}

}
