/*
 * Keeps the activity in step with its ViewPager2. A drag sets fromPageMenu and the idle state
 * clears it. Each page selection updates currentPage, the page menu highlight and the menu's
 * scroll position. A selection made while the flag is set pauses any playing audio, and the lesson
 * check and translation sync are posted to the pager so they run after this callback returns.
 */
package com.alvimex.book.ui;

import androidx.viewpager2.widget.ViewPager2;

import com.alvimex.book.player.PlayerManager2;
import com.alvimex.book.utils.common.Logger;

class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    final TBBookDetailsActivity outer;
    @Override
    public void onPageScrollStateChanged(int state) {
        // SCROLL_STATE_SETTLING matches no case, so the flag keeps its drag value until the pager
        // goes idle.
        switch (state) {
            case ViewPager2.SCROLL_STATE_DRAGGING:
                outer.fromPageMenu = true;
                break;
            case ViewPager2.SCROLL_STATE_IDLE:
                outer.fromPageMenu = false;
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Logger.error(TBBookDetailsActivity.TAG, "--onPageSelected--" + position);
        outer.currentPage = position;
        outer.pageMenuAdapter.selectPage(position);
        outer.scrollToPositionIfNeeded(outer.pageMenuRecyclerView, outer.pageMenuLayoutManager, position);
        // A selection that arrives after a drag pauses audio that is playing. A selection made
        // while the pager is idle leaves playback running.
        if (outer.fromPageMenu) {
            if (PlayerManager2.getInstance(outer).isPlayingNow()) {
                PlayerManager2.getInstance(outer).pausePlayback();
            }
        }
        outer.pager.post(() -> {
            outer.updateLessonCheck(position);
            outer.syncTranslationSetting();
        });
    }

    PageChangeListener(final TBBookDetailsActivity outer) {
        this.outer = outer;
    }
}
