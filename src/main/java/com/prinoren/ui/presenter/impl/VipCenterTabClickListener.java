/*
 * Holds three checked tab views and four panel views given at construction. Each click hands all
 * seven views, plus the clicked view, to VipCenterPresenter.handleTabClick, so the presenter gets
 * the whole tab set in one call.
 */
package com.prinoren.ui.presenter.impl;

import android.view.View;

import com.prinoren.core.ui.widget.PixelationCheckedTextView;

public final class VipCenterTabClickListener implements View.OnClickListener {
    public final PixelationCheckedTextView firstTab;
    public final PixelationCheckedTextView secondTab;
    public final PixelationCheckedTextView thirdTab;
    public final View firstPanel;
    public final View secondPanel;
    public final View thirdPanel;
    public final View fourthPanel;

    public VipCenterTabClickListener(PixelationCheckedTextView firstTab, PixelationCheckedTextView secondTab, PixelationCheckedTextView thirdTab, View firstPanel, View secondPanel, View thirdPanel, View fourthPanel) {
        super();
        this.firstTab = firstTab;
        this.secondTab = secondTab;
        this.thirdTab = thirdTab;
        this.firstPanel = firstPanel;
        this.secondPanel = secondPanel;
        this.thirdPanel = thirdPanel;
        this.fourthPanel = fourthPanel;
    }

    /**
     * Holds no state of its own beyond the final fields, so one instance can serve as the listener
     * for several views, with v telling the presenter which one was clicked.
     */
    @Override
    public final void onClick(View v) {
        VipCenterPresenter.handleTabClick(firstTab, secondTab, thirdTab, firstPanel, secondPanel, thirdPanel, fourthPanel, v);
    }
}
