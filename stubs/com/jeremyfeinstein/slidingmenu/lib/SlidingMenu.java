package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stands in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib, not served by any
 * registry), without its animation: the menu (left) and the secondary menu (right) are panels laid
 * over the content, each leaving the behind offset of the content showing, dimmed by the fade
 * degree, with its shadow at its inner edge. show* switch the panel shown at once; a tap on the
 * content left showing closes it, and with TOUCHMODE_FULLSCREEN a horizontal swipe on the content
 * opens the panel on the side it comes from.
 */
public class SlidingMenu extends FrameLayout {

    /** Both a menu on the left and a secondary menu on the right. */
    public static final int LEFT_RIGHT = 2;

    /** A swipe anywhere on the content opens a menu. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    /** The whole window, title included, is the content beside the menus. */
    public static final int SLIDING_WINDOW = 0;

    private final FrameLayout content;
    private final View fade;
    private final LinearLayout menuPanel;
    private final FrameLayout menu;
    private final View menuShadow;
    private final LinearLayout secondaryPanel;
    private final FrameLayout secondaryMenu;
    private final View secondaryShadow;

    private int mode = -1;
    private int touchModeAbove = -1;
    private final int touchSlop;
    private float downX;
    private float downY;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        fade = new View(context);
        fade.setBackgroundColor(Color.BLACK);
        fade.setAlpha(0f);
        fade.setVisibility(GONE);
        fade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menu = new FrameLayout(context);
        menuShadow = new View(context);
        menuPanel = panel(context, Gravity.LEFT, menu, menuShadow);

        secondaryMenu = new FrameLayout(context);
        secondaryShadow = new View(context);
        secondaryPanel = panel(context, Gravity.RIGHT, secondaryMenu, secondaryShadow);
    }

    /**
     * A panel over the content: the menu and, on the side facing the content, its shadow.
     */
    private LinearLayout panel(Context context, int gravity, FrameLayout holder, View shadow) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setVisibility(GONE);
        // Touches on a panel stay on it, not on the content below.
        panel.setClickable(true);
        LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        if (gravity == Gravity.LEFT) {
            panel.addView(holder, holderParams);
            panel.addView(shadow, shadowParams);
        } else {
            panel.addView(shadow, shadowParams);
            panel.addView(holder, holderParams);
        }
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
        return panel;
    }

    /**
     * Only LEFT_RIGHT has an effect here, by enabling the secondary menu; the menu stays on the
     * left in every mode, though the library puts it on the right in RIGHT mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setShadowWidth(int width) {
        menuShadow.getLayoutParams().width = width;
        secondaryShadow.getLayoutParams().width = width;
        requestLayout();
    }

    public void setShadowDrawable(int resId) {
        menuShadow.setBackgroundResource(resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        secondaryShadow.setBackgroundResource(resId);
    }

    /**
     * Width of the content left showing beside an open menu, in pixels.
     */
    public void setBehindOffset(int offset) {
        ((LayoutParams) menuPanel.getLayoutParams()).rightMargin = offset;
        ((LayoutParams) secondaryPanel.getLayoutParams()).leftMargin = offset;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fade.setAlpha(degree);
    }

    /**
     * Moves the window's decor child (title and content) into this view and puts this view in its
     * place, so a later setContentView still lands beside the menus.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and the whole decor child always moves, as the library does only
        // for SLIDING_WINDOW; for SLIDING_CONTENT the library moves just the content view.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        if (background != 0) {
            // The menus are drawn over the content, so they get the window's background too.
            decorChild.setBackgroundResource(background);
            menu.setBackgroundResource(background);
            secondaryMenu.setBackgroundResource(background);
        }
        content.addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        menu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, menu, true);
    }

    public void setSecondaryMenu(int layoutRes) {
        secondaryMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, secondaryMenu, true);
    }

    public boolean isMenuShowing() {
        return menuPanel.getVisibility() == VISIBLE;
    }

    public boolean isSecondaryMenuShowing() {
        return secondaryPanel.getVisibility() == VISIBLE;
    }

    public void showContent() {
        show(null);
    }

    public void showMenu() {
        show(menuPanel);
    }

    /**
     * Only in LEFT_RIGHT mode is there a secondary menu.
     */
    public void showSecondaryMenu() {
        if (mode == LEFT_RIGHT) {
            show(secondaryPanel);
        }
    }

    private void show(View panel) {
        menuPanel.setVisibility(panel == menuPanel ? VISIBLE : GONE);
        secondaryPanel.setVisibility(panel == secondaryPanel ? VISIBLE : GONE);
        fade.setVisibility(panel == null ? GONE : VISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeOpens(event);
    }

    /**
     * Takes a swipe that no view of the content took, and the rest of one that opened a menu.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isMenuShowing() || isSecondaryMenuShowing()) {
            return true;
        }
        swipeOpens(event);
        return touchModeAbove == TOUCHMODE_FULLSCREEN;
    }

    private boolean swipeOpens(MotionEvent event) {
        // Only TOUCHMODE_FULLSCREEN opens a menu by swiping; the library's margin mode, a swipe
        // from the screen edge, opens nothing here, and an open menu is never swiped shut.
        if (touchModeAbove != TOUCHMODE_FULLSCREEN || isMenuShowing() || isSecondaryMenuShowing()) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                if (dx > 0) {
                    showMenu();
                } else {
                    showSecondaryMenu();
                }
                return true;
            }
        }
        return false;
    }
}
