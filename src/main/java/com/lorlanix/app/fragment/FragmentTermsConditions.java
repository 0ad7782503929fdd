/*
 * Shows the terms and conditions screen by inflating a fixed layout, and keeps the hosting
 * BaseActivity for its helpers.
 */
package com.lorlanix.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlanix.app.BaseActivity;
import com.lorlanix.app.R;

public class FragmentTermsConditions extends Fragment implements View.OnClickListener
{

	private BaseActivity mActivityBase;
	private View mViewFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mActivityBase = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mViewFragment = inflater.inflate(R.layout.fragment_terms_conditions, null);
		
		return mViewFragment;
	}

	@Override
	public void onClick(View v)
	{
		// Connectivity is checked before the clicked view's id is looked at, so while offline any
		// click reaching this handler only shows the internet error alert.
		if (!mActivityBase.mCommonHelper.check_Internet(mActivityBase))
		{
			mActivityBase.mCommonHelper.showAlert(mActivityBase, getString(R.string.error_internet), getString(R.string.OK));
		}
		else
		{
			switch (v.getId())
			{

				default:
					break;
			}
		}

	}

}
