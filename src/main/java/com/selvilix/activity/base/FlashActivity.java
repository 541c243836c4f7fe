/*
 * Chooses the first page at launch and finishes itself. TV builds go to WelcomeActivity. Phone
 * builds go to LoginActivity unless the stored login value is 1; then they go to
 * CompleteInfoActivity if height, weight or birthday is empty, else to StartActivity.
 */
package com.selvilix.activity.base;

import android.os.Bundle;
import android.text.TextUtils;

import com.selvilix.activity.startpage.phone.CompleteInfoActivity;
import com.selvilix.activity.startpage.phone.LoginActivity;
import com.selvilix.activity.startpage.phone.StartActivity;
import com.selvilix.activity.startpage.tv.WelcomeActivity;

public class FlashActivity extends FoudationActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(this.verifyVersion()){
			   if(getInt("login")==1){
				   if(TextUtils.isEmpty(getString("height"))||TextUtils.isEmpty(getString("weight"))||TextUtils.isEmpty(getString("birthday"))){
					   activityPageChange(CompleteInfoActivity.class, null, true);
				   }else{
					   activityPageChange(StartActivity.class, null, true);
				   }
			      }else
			      {
			    	  activityPageChange(LoginActivity.class, null, true);
				   }
		}else{
			activityPageChange(WelcomeActivity.class, null, true);
		}
	}
	

}
