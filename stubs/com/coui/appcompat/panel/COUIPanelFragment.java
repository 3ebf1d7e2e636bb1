// Stand-in for the vendor UI library's COUIPanelFragment (com.coui.appcompat.panel), which no
// registry serves: a fragment that shows a panel (drag handle above a content container) and lets
// the subclass fill the container in initView.
package com.coui.appcompat.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class COUIPanelFragment extends Fragment {
    private COUIPanelContentLayout mPanelLayout;
    private FrameLayout mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPanelLayout = new COUIPanelContentLayout(requireContext());
        mContentView = new FrameLayout(requireContext());
        mPanelLayout.addView(mContentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return mPanelLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /** Fills the panel; view is the panel's root. */
    public void initView(View view) {
    }

    /** The container that the panel's content goes in. */
    public View getContentView() {
        return mContentView;
    }

    public View getDragView() {
        return mPanelLayout.getDragView();
    }
}
