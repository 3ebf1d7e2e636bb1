// Stand-in for the vendor UI library's COUIBottomSheetDialogFragment (com.coui.appcompat.panel),
// which no registry serves: a bottom sheet dialog fragment that shows one panel fragment.
package com.coui.appcompat.panel;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class COUIBottomSheetDialogFragment extends BottomSheetDialogFragment {
    private COUIPanelFragment mMainPanelFragment;
    private int mPreferWidth = -1;

    public void setMainPanelFragment(COUIPanelFragment fragment) {
        mMainPanelFragment = fragment;
    }

    /** Limits the sheet to widthPx pixels. */
    public void setPreferWidth(int widthPx) {
        mPreferWidth = widthPx;
        if (getDialog() instanceof COUIBottomSheetDialog) {
            ((COUIBottomSheetDialog) getDialog()).setPreferWidth(widthPx);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new COUIBottomSheetDialog(requireContext(), getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout panelContainer = new FrameLayout(requireContext());
        panelContainer.setId(View.generateViewId());
        return panelContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mMainPanelFragment != null && savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(view.getId(), mMainPanelFragment)
                    .commitNow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() instanceof COUIBottomSheetDialog) {
            COUIBottomSheetDialog dialog = (COUIBottomSheetDialog) getDialog();
            // the panel fragment draws its own drag handle
            dialog.getDragableLinearLayout().getDragView().setVisibility(View.GONE);
            if (mPreferWidth > 0) {
                dialog.setPreferWidth(mPreferWidth);
            }
        }
    }
}
