/*
 * Runs the lock screen's pages: a pager holding main, notice and weather pages, plus a drag view
 * that slides up to expose the password page below it. The constructor sets the page indices that
 * every other method compares against. Drag callbacks from the inherited drag machinery pass
 * through several steps. computeSlideOffset allows a drag only from the main page and marks
 * scrollState 2. onChildPositionChanged turns the drag position into offsets, fades and moves
 * views, and onSlideReleased chooses where the drag settles. releaseResources then derives
 * currentPage from where the drag view stopped, and layoutSlidingChild places views by that page.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.tracking.Analytics2;

import java.util.HashMap;
import java.util.Map;

public class VerticalWorkspace extends LockPageLayout {
    public VerticalWorkspace(Context context) {
        this(context, null);
    }

    public VerticalWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 密码页面
        passwordPage = 4;
        // 主图
        mainPage = 0;
        // 通知页面
        noticePage = 1;
        weatherPage = 2;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void resumeLock() {
        super.resumeLock();
        // reset all the pager position and Motion view state
        if (pager != null) {
            // Returns the pager to the main page and snaps the drag view back, clearing any stored
            // notification package.
            pager.setCurrentItem(mainPage);
            slideTo(0);
            clearMsgPkgName();
        }
    }

    @Override
    public void showNoticePage() {
        super.showNoticePage();
    }

    @Override
    public void showMainPage() {
        super.showMainPage();
        // Slides the drag view back to its resting position after the inherited page switch.
        slideTo(0);
    }

    @Override
    public void showPasswordPage() {
        super.showPasswordPage();
        if (pager != null) {
            // Make the viewpage reset to Main page.
            pager.setCurrentItem(mainPage);
            // And disable the paging for it can not be moved when the password dialog is showing.
            pager.setPagingEnabled(false);
        }
        // slide the draging view to the end of the screen.
        // 密码显示view位置拉开
        slideTo(1.0f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Direction comes from comparing the stored pixel offset with the new one before the super
        // call, so it reflects state from before this event. When the notice page is current and
        // the reported position equals it, the value is inverted: an offset of 0.25 reports 0.75.
        if (pageScrolling) {
            if (pageOffsetPx > positionOffsetPixels) {
                if (currentPage == noticePage) {
                    if (noticePage == position) {
                        notifyInteract(1 - positionOffset);
                    } else {
                        notifyInteract(positionOffset);
                    }
                } else if (currentPage == mainPage) {
                    notifyInteract(positionOffset);
                }
            } else if (pageOffsetPx < positionOffsetPixels) {
                if (currentPage == mainPage) {
                    notifyInteract(positionOffset);
                } else if (currentPage == noticePage) {
                    if (noticePage == position) {
                        notifyInteract(1 - positionOffset);
                    } else {
                        notifyInteract(positionOffset);
                    }
                } else if (currentPage == weatherPage) {
                    notifyInteract(positionOffset);
                }
            }
        }
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Runs after the super call, so it acts on currentPage as the inherited handler leaves it.
        super.onPageSelected(position);
        Map<String, Object> map = new HashMap<>();
        String handle = "";
        // Page selected listener.
        if (currentPage == passwordPage) {
            onUnlockRequested();
        } else {
            clearMsgPkgName();
        }

        // Page 1 (notice) has no case, so its event is logged with an empty label.
        switch (currentPage) {
            case 4:
                handle = "解锁或划至密码解锁页";
                break;
            case 0:
                handle = "锁屏首页";
                break;
            case 2:
                handle = "天气页";
                break;
        }

        map.put("点击入口", handle);
        Analytics2.logEvent(getContext(), "锁屏桌面功能点击", map);
    }

    @Override
    public void releaseResources() {
        // Any other drag view position leaves currentPage unchanged. A missing drag view sets -1,
        // which matches none of the branches in layoutSlidingChild.
        scrollState = 0;
        if (dragView == null) {
            currentPage = -1;
        } else if (dragView.getTop() == 0 && dragView.getLeft() == 0) {
            currentPage = mainPage;
        } else if (dragView.getTop() == -slideRange) {
            currentPage = passwordPage;
        }
    }

    @Override
    public void onChildPositionChanged(int left, int top, int dx, int dy) {
        // A positive top means a downward drag. The curtain follows the finger one-to-one up to
        // unitPx and then eases off. For example, with unitPx 100 and top 200, the first term is
        // 1, the second is 1 and keyTime 0.25, giving a ratio of 0.375 and a distance of 175. At
        // top 300 the second term caps at 2, keyTime 0.5 and ratio 0.5, giving 200, which is the
        // maximum of 2 × unitPx.
        if (top > 0) {
            if (slidingCellLayout != null) {
                float base_curtain_range = top / unitPx;
                base_curtain_range = Math.min(1f, Math.abs(base_curtain_range));

                float base_curtain_range_second = Math.abs(top) - unitPx;
                base_curtain_range_second = Math.max(0f,
                        Math.min(base_curtain_range_second, unitPx * 2) / unitPx);
                float keyTime = base_curtain_range_second / 4;

                float ratioValue = (float) (keyTime - Math.pow(keyTime, 2)) * 2;

                float curtainDistance = ratioValue * unitPx * 2 + base_curtain_range * unitPx;
                scrollOffset = (int) curtainDistance;

                // The curtain opens once the drag passes one unit, and only if it is not already
                // moving, so repeated callbacks do not restart it.
                if (top > unitPx && !slidingCellLayout.isCurtainMoving()) {
                    slidingCellLayout.openCurtain();
                }
            }
            pageOffset = -top / (float) slideRange;
            notifyInteract(pageOffset);
        } else {
            // An upward drag gives a positive fraction of slideRange. With a range of 1000 and top
            // -300, pageOffset is 0.3 and alpha is 1 - 0.99 = 0.01. Past about 0.303 the alpha is
            // clamped to 0. This branch calls slidingCellLayout without a null check, so that
            // layout must exist before any upward drag.
            pageOffset = -top / (float) slideRange;
            float layoutAlpha = 1f - 3.3f * pageOffset;
            if (layoutAlpha < 0f) layoutAlpha = 0f;
            slidingCellLayout.setSlideOffset((int) top, layoutAlpha);
            notifyInteract(pageOffset);
            if (childView != null) {
                // move the child along with the drag view.
                int child_move_dy = (slideRange +
                        dragView.getTop() - childView.getTop());
                childView.layout(0, childView.getTop() + child_move_dy,
                        slideDistance, child_move_dy + childView.getBottom());
            }
        }
    }

    @Override
    public void onSlideReleased(float xvel, float yvel) {
        // Once set, slideFinished is not cleared here.
        if (scrollOffset > unitPx) {
            // Only the curtain distance decides this, independent of scrollState.
            slideFinished = true;
        }

        // Only a drag that computeSlideOffset accepted (scrollState 2) is settled here. Otherwise
        // only invalidate runs.
        if (scrollState == 2) {
            // this section checks if we are going to password page.
            int top = 0;
            // The drag commits to the password page when it is more than 20% of slideRange (201 px
            // of 1000) or on an upward fling faster than maxFlingVelocity, since yvel is negative
            // when moving up. Otherwise it settles back at top 0.
            if (currentPage == mainPage && (pageOffset > 0.2f || yvel < -maxFlingVelocity)) {
                top -= slideRange;
                currentPage = passwordPage;
                if (pager != null) pager.setPagingEnabled(false);
                onUnlockRequested();
            }

            dragHelper.settleCapturedViewAt(0, top);
        }
        invalidate();
    }

    @Override
    public void layoutSlidingChild(int l, int t, int r, int b) {
        // On any pager page the drag view fills the bounds and the child sits one full height
        // below, from b to 2b, which assumes t is 0. slideRange and slideDistance are refreshed
        // from the measured size on every layout.
        if (currentPage == mainPage || currentPage == noticePage || currentPage == weatherPage) {
            if (dragView != null) {
                dragView.layout(l, t, r, b);
                slideRange = dragView.getMeasuredHeight();
                slideDistance = dragView.getMeasuredWidth();
            }

            if (childView != null) {
                // layout it below the Screen's bottom
                childView.layout(l, b, r, b * 2);
            }
        } else if (currentPage == passwordPage) {
            // Layout the drag view above the screen.
            if (dragView != null) {
                // On the password page the drag view is parked one height above the screen, and
                // the child covers the whole area.
                dragView.layout(l, -b, r, t);
                slideRange = dragView.getMeasuredHeight();
                slideDistance = dragView.getMeasuredWidth();
            }
            // layout the child over the whole screen.
            if (childView != null)
                childView.layout(l, t, r, b);
        }
    }

    @Override
    public int computeSlideOffset(int top, int capturedTop) {
        // Make sure the slide from unlock page
        // otherwise Disable slide.
        if (!(scrollState != 1 && currentPage == mainPage)) {
            top = 0;
        } else {
            scrollState = 2;
        }
        return top;
    }
}
