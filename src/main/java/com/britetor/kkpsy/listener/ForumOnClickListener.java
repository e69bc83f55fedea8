/*
 * Opens HiHomeActivity for the forum given at construction, passing its id as the "forumid" extra;
 * the tapped view is not read, so one instance always opens the same forum.
 */
package com.britetor.kkpsy.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.britetor.kkpsy.activity.HiHomeActivity;
import com.britetor.kkpsy.model.Forum;

public class ForumOnClickListener implements View.OnClickListener{

    private   Activity activity;
    private Forum data;
    public ForumOnClickListener(Forum data,Activity activity){
        this.data=data;
        this.activity=activity;
    }
    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, HiHomeActivity.class);
        intent.putExtra("forumid", data.getFid());
        activity.startActivity(intent);
    }
}
