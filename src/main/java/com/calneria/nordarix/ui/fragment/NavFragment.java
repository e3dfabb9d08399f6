/*
 * Runs a bottom bar of four NavigationButton tabs and swaps the matching content fragment into a
 * container owned by the host. Each button is bound to a fragment class and a tag. The first
 * selection of a tab creates its fragment and adds it under that tag, and later selections hide
 * the previous fragment and show the cached one. init needs onCreateView to have run, because it
 * selects homeButton after storing the fragment manager and container id and clearing other
 * fragments. The selected tag is reported to MainActivity, and RefreshEvent posts on the EventBus
 * toggle the Me tab's red dot.
 */
package com.calneria.nordarix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calneria.nordarix.R;
import com.calneria.nordarix.base.ActionCallback;
import com.calneria.nordarix.base.MessageFragment;
import com.calneria.nordarix.event.RefreshEvent;
import com.calneria.nordarix.ui.activity.MainActivity;
import com.calneria.nordarix.ui.fragment.audio.AudioHomeFragment;
import com.calneria.nordarix.util.AppConstants;
import com.calneria.nordarix.widget.NavigationButton;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NavFragment extends MessageFragment implements View.OnClickListener {
    /**
     * Tag strings passed to NavigationButton.init, used as fragment tags when tab fragments are
     * added, and matched by selectTabByTag.
     */
    public static final String TAB_HOME = "100";
    public static final String TAB_VIDEO = "500";
    public static final String TAB_LISTENER = "200";
    public static final String TAB_ME = "400";

    private NavigationButton homeButton;
    /**
     * Updated by switchFragment, whose cast requires each tab's fragment to extend
     * MessageFragment.
     */
    public MessageFragment currentFragment;
    private NavigationButton videoButton;
    private NavigationButton listenerButton;
    private NavigationButton meButton;
    private FragmentManager fragmentManager;
    private int containerId;

    private NavigationButton currentButton;

    private Context context;

    public NavFragment() {
    }

    /**
     * Reselecting the current button returns early, so no transaction runs and onAction is not
     * called again. Otherwise the old button is deselected and the new one selected, then
     * fragments are switched. currentButton is updated last because switchFragment takes the old
     * button as a parameter.
     */
    private void selectButton(NavigationButton navigationButton) {
        NavigationButton oldButton = null;
        if ((oldButton = currentButton) != null) {
            if (oldButton == navigationButton) {
                return;
            }
            oldButton.setSelected(false);
        }
        navigationButton.setSelected(true);

        switchFragment(oldButton, navigationButton);
        currentButton = navigationButton;
    }

    private void switchFragment(NavigationButton oldButton, NavigationButton newButton) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding rather than removing keeps the previous tab's fragment and its state in the
        // manager.
        if (oldButton != null && oldButton.getFragment() != null) {
            transaction.hide(oldButton.getFragment());
        }

        if (newButton != null) {
            Fragment newFragment = newButton.getFragment();
            if (newFragment == null) {
                // On a tab's first visit the fragment is created from the button's class by name
                // and added under the tab tag. It is then cached on the button, so later visits
                // take the show branch.
                newFragment = Fragment.instantiate(context, newButton.getClx().getName(), null);

                currentFragment = (MessageFragment) newFragment;
                transaction.add(containerId, newFragment, newButton.getTag());
                newButton.setFragment(newFragment);
            } else {
                currentFragment = (MessageFragment) newButton.getFragment();
                transaction.show(newButton.getFragment());
            }
            // Activity中记录当前fragment
            if (getActivity() != null) {
                ((MainActivity) getActivity()).setStatusCode(newButton.getTag());
            }
        }

        // commit schedules the transaction instead of applying it at once, so onAction below may
        // run before the add or show takes effect.
        transaction.commit();

        // Lets the newly current fragment react each time its tab is selected, including the
        // selection that first creates it.
        if (currentFragment instanceof ActionCallback) {
            ((ActionCallback) currentFragment).onAction();
        }
    }

    /**
     * Removes every fragment the manager holds other than this NavFragment, so the container
     * starts empty before the home tab is added.
     */
    private void removeOtherFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();

        if (transaction == null || fragments == null || fragments.size() == 0) {
            return;
        }
        boolean foundOther = false;
        for (Fragment fragment : fragments) {
            if (fragment != this) {
                transaction.remove(fragment);
                foundOther = true;
            }
        }
        // Commits only when something was queued for removal. commitAllowingStateLoss lets the
        // removal go ahead even after the host's state has been saved.
        if (foundOther) {
            transaction.commitAllowingStateLoss();
        }
    }

    private void initViews(View view) {
        homeButton = view.findViewById(R.id.nav_item_home);
        videoButton = view.findViewById(R.id.nav_item_video);
        listenerButton = view.findViewById(R.id.nav_item_listener);
        meButton = view.findViewById(R.id.nav_item_me);

        homeButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        listenerButton.setOnClickListener(this);
        meButton.setOnClickListener(this);

        // Each init binds an icon, a label, a fragment class and a tag. switchFragment later
        // instantiates that class by name.
        homeButton.init(R.drawable.tab_icon_home, R.string.main_tab_name_home, HomeFragment.class, TAB_HOME);
        videoButton.init(R.drawable.tab_icon_video,R.string.main_tab_name_video, HomeVideoFragment.class,TAB_VIDEO);
        listenerButton.init(R.drawable.tab_icon_listener, R.string.main_tab_name_listener, AudioHomeFragment.class, TAB_LISTENER);
        meButton.init(R.drawable.tab_icon_me, R.string.main_tab_name_me, MeFragment.class, TAB_ME);
    }

    /**
     * Tags that match none of the four constants are ignored. A null tag throws because equals is
     * called on it.
     */
    public void selectTabByTag(String tag) {
        if (tag.equals(TAB_HOME)) {
            selectButton(homeButton);
        }else if (tag.equals(TAB_VIDEO)) {
            selectButton(videoButton);
        } else if (tag.equals(TAB_LISTENER)) {
            selectButton(listenerButton);
        }
        else if (tag.equals(TAB_ME)) {
            selectButton(meButton);
        }
    }

    /**
     * The manager and container id must be stored before selectButton, because switchFragment uses
     * both.
     */
    public void init(Context context, FragmentManager fragmentManager, int containerId) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;

        removeOtherFragments();

        //加载默认的fragment
        selectButton(homeButton);
    }

    @Override
    public void onClick(View v) {
        // Only NavigationButton views switch tabs, and initViews registers this fragment as the
        // click listener of the four buttons.
        if (v instanceof NavigationButton) {
            selectButton((NavigationButton) v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events can arrive for the whole
        // fragment lifetime, including before the views are created.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread for each RefreshEvent. The Me tab's red dot shows while there is a
     * new message or a new version, and the event is ignored before the views exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRedDotEvent(RefreshEvent event) {
        if (meButton != null) {
            if (AppConstants.HAS_NEW_MESSAGE || AppConstants.HAS_NEW_VERSION) {
                meButton.showRedDot(true);
            }else meButton.showRedDot(false);
        }
    }
}
