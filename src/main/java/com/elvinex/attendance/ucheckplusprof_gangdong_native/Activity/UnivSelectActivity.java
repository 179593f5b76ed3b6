/*
 * Shows the university picker: it sets the title and puts UnivSelectFragment into the base
 * container, keeping the base up arrow.
 */
package com.elvinex.attendance.ucheckplusprof_gangdong_native.Activity;

import android.os.Bundle;

import com.elvinex.attendance.ucheckplusprof_gangdong_native.R;

import unnamed.UnivSelectFragment;

/**
 * 대학 선택 화면. 선택 결과(18, UNIV_DATA)는 UnivSelectFragment가 돌려준다.
 */
public class UnivSelectActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(getString(R.string.title_univ_select));

        // This screen keeps the base layout, so fragment_container exists for the fragment.
        setFragment(new UnivSelectFragment());
    }
}
