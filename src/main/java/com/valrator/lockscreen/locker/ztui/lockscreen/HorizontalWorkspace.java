/*
 * Lock page layout that fixes page indices (password 0, main 1, notice 2, weather 3) and turns two
 * kinds of motion into interaction progress through notifyInteract: horizontal pager scrolling and
 * a vertical slide of the drag view that can open the curtain. Landing on the password page
 * requests an unlock; landing on any other page clears the message package name. Each selection is
 * also logged with a label chosen by page index. Scroll state, page offsets and the drag helper
 * come from the inherited layout state.
 */
package com.valrator.lockscreen.locker.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

import com.valrator.lockscreen.locker.tracking.Analytics2;

import java.util.HashMap;
import java.util.Map;

public class HorizontalWorkspace extends LockPageLayout {

    public HorizontalWorkspace(Context context) {
        this(context, null);
    }

    public HorizontalWorkspace(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        passwordPage = 0;
        mainPage = 1;
        noticePage = 2;
        weatherPage = 3;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void resumeLock() {
        // After the inherited resume, the pager returns to the main page.
        super.resumeLock();
        if (pager != null) {
            pager.setCurrentItem(mainPage);
        }
    }

    @Override
    public void showNoticePage() {
        super.showNoticePage();
    }

    @Override
    public void showMainPage() {
        super.showMainPage();
    }

    @Override
    public void showPasswordPage() {
        super.showPasswordPage();
        if (pager != null) {
            pager.setCurrentItem(passwordPage);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (pageScrolling) {
            // Comparing the stored pageOffsetPx with the new offsetPixels gives the drag
            // direction. Example from the main page: dragging toward password gives position 0 and
            // offset 0.3, so 0.7 is sent; dragging toward notice gives position 1 and offset 0.3,
            // so 0.3 is sent.
            if (pageOffsetPx > offsetPixels) {
                if (currentPage == noticePage) {
                    if (noticePage == position) {
                        notifyInteract(1.0f - offset);
                    } else {
                        notifyInteract(offset);
                    }
                } else if (currentPage == mainPage) {
                    if (passwordPage == position) {
                        notifyInteract(1.0f - offset);
                    } else {
                        notifyInteract(offset);
                    }
                } else if (currentPage == passwordPage) {
                    notifyInteract(1.0f - offset);
                }
            } else if (pageOffsetPx < offsetPixels) {
                if (currentPage == mainPage) {
                    if (passwordPage == position) {
                        notifyInteract(1.0f - offset);
                    } else {
                        notifyInteract(offset);
                    }
                } else if (currentPage == noticePage) {
                    if (noticePage == position) {
                        notifyInteract(1.0f - offset);
                    } else {
                        notifyInteract(offset);
                    }
                } else if (currentPage == weatherPage) {
                    notifyInteract(offset);
                } else if (currentPage == passwordPage) {
                    notifyInteract(1.0f - offset);
                }
            }
        }
        // The inherited handler runs after the progress has been reported.
        super.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageSelected(int state) {
        super.onPageSelected(state);
        Map<String, Object> map = new HashMap<String, Object>();
        String lable = "";
        // Landing on the password page starts the unlock request; any other page clears the stored
        // message package name.
        if (currentPage == passwordPage) {
            onUnlockRequested();
        } else {
            clearMsgPkgName();
        }
        // Labels follow the raw index. Page 2 falls to default and logs an empty label.
        switch (currentPage) {
            case 0:
                lable = "解锁或划至密码解锁页";
                break;
            case 1:
                lable = "锁屏首页";
                break;

            case 3:
                lable = "天气页";
                break;

            default:
                break;
        }
        map.put("点击入口", lable);
        // Logs one map entry holding the label chosen above.
        Analytics2.logEvent(getContext(), "锁屏桌面功能点击", map);
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onChildPositionChanged(int deltaLeft, int deltaTop, int left, int top) {
        // Upward movement (negative deltaTop) is ignored.
        if (deltaTop < 0) {// 上滑
            return;
        }
        //计算滑动的相对位置
        if (slidingCellLayout != null) {
            // Example with unitPx 100 and deltaTop 150: positionRate is 1 and arcRate is 0.5, so
            // the arc term is (0.125 - 0.015625) * 400 = 43.75 and scrollOffset becomes 143. The
            // arc term peaks at 100 when arcRate reaches 2.
            float positionRate = Math.min(1f, Math.abs(deltaTop / unitPx));
            float arcRate = Math.max(0, Math.min((float) Math.abs(deltaTop) - unitPx, unitPx * 2f) / unitPx);
            scrollOffset = (int) (positionRate * unitPx + (float) (arcRate / 4 - Math.pow(arcRate / 4, 2)) * 2 * unitPx * 2);

            // Once the drag passes one unit, the curtain opens unless it is already moving.
            if (deltaTop > unitPx && !slidingCellLayout.isCurtainMoving()) {
                slidingCellLayout.openCurtain();
            }
        }
        // Progress is the drag as a negative fraction of the slide range; for example 150 over
        // 1500 gives -0.1.
        pageOffset = -1f * deltaTop / slideRange;
        notifyInteract(pageOffset);
    }

    @Override
    public void onSlideReleased(float xvel, float yvel) {
        // Counts the slide as finished only if the shaped offset went past one unit.
        if (scrollOffset > unitPx) {
            slideFinished = true;
        }
        // State 2 is set in computeSlideOffset while a drag is active; releasing from it settles
        // the captured view back to the origin.
        if (scrollState == 2) {
            dragHelper.settleCapturedViewAt(0, 0);
        }
        invalidate();
    }

    @Override
    public void layoutSlidingChild(int left, int top, int right, int bottom) {
        // Lays out only while the drag view rests at the origin, and records its measured height
        // and width as the slide range and distance.
        if (dragView != null && dragView.getLeft() == 0 && dragView.getTop() == 0) {
            dragView.layout(left, top, right, bottom);
            slideRange = dragView.getMeasuredHeight();
            slideDistance = dragView.getMeasuredWidth();
        }
    }

    @Override
    public int computeSlideOffset(int top, int dy) {
        // Sliding only starts from the main page and not while in state 1
        if (scrollState == 1 || currentPage != mainPage) {
            top = 0;
        } else {
            // Negative tops clamp to 0, so the view can move down only; state 2 marks a drag in
            // progress for onSlideReleased.
            if (top < 0) {
                top = 0;
            }
            scrollState = 2;
        }
        return top;
    }
}
