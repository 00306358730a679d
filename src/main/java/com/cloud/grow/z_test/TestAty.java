/*
 * Minimal activity that only supplies layout activity_put_question_2 to the base class, with empty
 * setup hooks.
 */
package com.cloud.grow.z_test;

import com.cloud.grow.R;

import leaf.mo.extend.base.ExtendActivity;

public class TestAty extends ExtendActivity {
    @Override
    protected int getLayoutID() {
        return R.layout.activity_put_question_2;
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void initialized() {

    }
}
