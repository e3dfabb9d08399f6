/*
 * Shows a two-half pill switcher inflated from a layout, where each half has a background, a label
 * and an animated icon. setSelected restyles both halves for position 0 (left) or any other value
 * (right). A click on a half selects it, notifies the listener, and then starts that half's icon
 * animation. selectedPosition is the shared state that startIconAnimations and stopIconAnimations
 * read to choose which icon is tinted white. Every restyle reloads the same drawable and casts it
 * to AnimationDrawable, so that resource must be an animation-list.
 */
package com.alvimex.book.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvimex.book.R;

public class CapsuleTabView extends LinearLayout {
    
    /**
     * Called only from the click handlers, with 0 for left and 1 for right; calling setSelected
     * directly does not notify.
     */
    public interface OnTabChangeListener {
        void onTabSelected(int position);
    }
    
    private View leftTab;
    private View rightTab;
    private TextView leftText;
    private TextView rightText;
    private ImageView leftIcon;
    private ImageView rightIcon;
    /**
     * 0 means left; any other value is handled as right by the branches below.
     */
    private int selectedPosition = 0;
    private OnTabChangeListener tabChangeListener;
    
    public CapsuleTabView(Context context) {
        super(context);
        initViews();
    }
    
    public CapsuleTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    public CapsuleTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }
    
    private void initViews() {
        // attachToRoot is true, so the inflated children join this LinearLayout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(getContext()).inflate(
                R.layout.textbook_custom_capsule_tab, this, true);
        
        leftTab = findViewById(R.id.tab_left);
        rightTab = findViewById(R.id.tab_right);
        leftText = findViewById(R.id.tv_left);
        rightText = findViewById(R.id.tv_right);
        leftIcon = findViewById(R.id.iv_left_anim);
        rightIcon = findViewById(R.id.iv_right_anim);

        // 设置默认选中状态
        setSelected(0);
        
        // 设置点击监听
        leftTab.setOnClickListener(v -> {
            // Order per click: restyle, notify, then animate. Clicking the half that is already
            // selected still notifies and restarts its animation.
            setSelected(0);
            if (tabChangeListener != null) {
                tabChangeListener.onTabSelected(0);
            }
            // 启动图标动画
            startIconAnimations();
        });
        
        rightTab.setOnClickListener(v -> {
            setSelected(1);
            if (tabChangeListener != null) {
                tabChangeListener.onTabSelected(1);
            }
            // 启动图标动画
            startIconAnimations();
        });
    }

    /**
     * This int overload is separate from View.setSelected(boolean). The chosen half gets the red
     * capsule background and white text; the other half loses its background (resource 0 clears
     * it) and turns gray. Only the unselected icon is reset here, tinted red and stopped; the
     * selected icon keeps its state until startIconAnimations or stopIconAnimations runs.
     */
    public void setSelected(int position) {
        selectedPosition = position;
        if (position == 0) {
            leftTab.setBackgroundResource(R.drawable.textbook_bg_capsule_red_left);
            leftText.setTextColor(0xFFFFFFFF);
            rightTab.setBackgroundResource(0);
            rightText.setTextColor(0xFF666666);

            // The drawable is reloaded from the resource before the cast, so the getDrawable
            // result is the animation just set.
            rightIcon.setImageResource(R.drawable.textbook_unit_word_play_animation);
            rightIcon.setColorFilter(Color.parseColor("#eb6b60"));
            AnimationDrawable rightAnim = (AnimationDrawable) rightIcon.getDrawable();
            rightAnim.stop();
        } else {
            rightTab.setBackgroundResource(R.drawable.textbook_bg_capsule_red_right);
            rightText.setTextColor(0xFFFFFFFF);
            leftTab.setBackgroundResource(0);
            leftText.setTextColor(0xFF666666);

            leftIcon.setImageResource(R.drawable.textbook_unit_word_play_animation);
            leftIcon.setColorFilter(Color.parseColor("#eb6b60"));
            AnimationDrawable leftAnim = (AnimationDrawable) leftIcon.getDrawable();
            leftAnim.stop();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    /**
     * Returns the same value as getSelectedPosition.
     */
    public int getTabPosition() {
        return selectedPosition;
    }

    /**
     * 启动图标动画
     */
    public void startIconAnimations() {
        // The selected half's icon is tinted white and started; the other is tinted red and
        // stopped, so at most one icon animates.
        if (selectedPosition == 0){
            leftIcon.setImageResource(R.drawable.textbook_unit_word_play_animation);
            leftIcon.setColorFilter(Color.parseColor("#FFFFFF"));
            AnimationDrawable leftAnim = (AnimationDrawable) leftIcon.getDrawable();
            leftAnim.start();

            rightIcon.setImageResource(R.drawable.textbook_unit_word_play_animation);
            rightIcon.setColorFilter(Color.parseColor("#eb6b60"));
            AnimationDrawable rightAnim = (AnimationDrawable) rightIcon.getDrawable();
            rightAnim.stop();
        }else{
            leftIcon.setImageResource(R.drawable.textbook_unit_word_play_animation);
            leftIcon.setColorFilter(Color.parseColor("#eb6b60"));
            AnimationDrawable leftAnim = (AnimationDrawable) leftIcon.getDrawable();
            leftAnim.stop();

            rightIcon.setImageResource(R.drawable.textbook_unit_word_play_animation);
            rightIcon.setColorFilter(Color.parseColor("#FFFFFF"));
            AnimationDrawable rightAnim = (AnimationDrawable) rightIcon.getDrawable();
            rightAnim.start();
        }
    }

    /**
     * 停止图标动画
     */
    public void stopIconAnimations() {
        // The tints match startIconAnimations, but both icons are stopped, leaving the selected
        // one white and still.
        if (selectedPosition == 0){
            leftIcon.setImageResource(R.drawable.textbook_unit_word_play_animation);
            leftIcon.setColorFilter(Color.parseColor("#FFFFFF"));
            AnimationDrawable leftAnim = (AnimationDrawable) leftIcon.getDrawable();
            leftAnim.stop();

            rightIcon.setImageResource(R.drawable.textbook_unit_word_play_animation);
            rightIcon.setColorFilter(Color.parseColor("#eb6b60"));
            AnimationDrawable rightAnim = (AnimationDrawable) rightIcon.getDrawable();
            rightAnim.stop();
        }else{
            leftIcon.setImageResource(R.drawable.textbook_unit_word_play_animation);
            leftIcon.setColorFilter(Color.parseColor("#eb6b60"));
            AnimationDrawable leftAnim = (AnimationDrawable) leftIcon.getDrawable();
            leftAnim.stop();

            rightIcon.setImageResource(R.drawable.textbook_unit_word_play_animation);
            rightIcon.setColorFilter(Color.parseColor("#FFFFFF"));
            AnimationDrawable rightAnim = (AnimationDrawable) rightIcon.getDrawable();
            rightAnim.stop();
        }
    }
}
