/*
 * Shows an article's comments full-screen: onCreate builds a new CommentsFragment, registers this
 * activity as its listener, gives it the ArticleComments object passed as the "CommentObject"
 * extra, and places it in the fragment_group container. The fragment calls back through
 * onBackToLast to close the screen.
 */
package com.drarorel.android.cnkilaw.reader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.drarorel.android.cnkilaw.R;
import com.drarorel.android.customwidget.CommentsFragment;
import com.drarorel.android.data.server.comment.ArticleComments;

import java.io.Serializable;

public class CommentActivity extends FragmentActivity implements CommentsFragment.FragmentListener
{
    private CommentsFragment mCommentsFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_load);
        
        mCommentsFragment = new CommentsFragment();
        mCommentsFragment.setListener(this);
        Intent intent = getIntent();
        Serializable clzCommentObjectSer = intent.getSerializableExtra("CommentObject");
        // A missing extra is null and fails instanceof, as does any other type, so in those cases
        // the fragment is shown without comments.
        if(clzCommentObjectSer instanceof ArticleComments)
        {
            mCommentsFragment.setAticleComments((ArticleComments) clzCommentObjectSer);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing drops a fragment restored after recreation, which has no comments.
        transaction.replace(R.id.fragment_group, mCommentsFragment);
        // Unlike commit, this does not throw if the activity's state has already been saved.
        transaction.commitAllowingStateLoss();
        
    }

    /** The fragment's back arrow closes the screen. */
    @Override
    public void onBackToLast()
    {
        finish();
    }
    
}
