/*
 * Keeps an ordered list of fragments that backs a ViewPager, acting as both its adapter and its
 * page-change listener. The constructor takes the activity from WsdApp.mainActivity, finds the
 * pager, seeds the list with one fragment and attaches itself as the adapter, so that static field
 * must be set before construction. Navigation through goToFragment(from, to) cuts the list after
 * the page matching from, appends the target, notifies the pager and scrolls to the new last page,
 * so the list behaves like a back stack. On each page selection the selected fragment gets message
 * 100 through Handler.Callback, the activity's sliding menu and action bar are updated, and an
 * analytics screen view is sent.
 */
package com.dalrolio.server.sk;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalrolio.fragments.About;
import com.dalrolio.fragments.Detail;
import com.dalrolio.fragments.Home;
import com.dalrolio.fragments.PaidContent;
import com.dalrolio.fragments.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WsdFragmentManager extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    public List<SherlockFragment> allFragments;
    public ViewPager viewPager;

    private String tag = "WsdFragmentManager";

    /**
     * Field initializers run before the constructor body, so a null WsdApp.mainActivity here makes
     * findViewById in the constructor throw NullPointerException.
     */
    private MainActivity content = WsdApp.mainActivity;

    public WsdFragmentManager(FragmentManager fm, SherlockFragment someFragment) {
        super(fm);

        this.notifyDataSetChanged();

        this.viewPager = (ViewPager) content.findViewById(R.id.viewPager);

        viewPager.setOnPageChangeListener(this);

        allFragments = new ArrayList<SherlockFragment>();
        allFragments.clear();

        // The list must hold a fragment before setAdapter, because the pager asks for getCount and
        // getItem as soon as it has an adapter.
        addFragment(someFragment);
        setAdapter();
        this.notifyDataSetChanged();

    }

    public Fragment getItem(int pos) {
        // An index outside the list throws IndexOutOfBoundsException; null is returned only while
        // the list is unset.
        return allFragments != null ? allFragments.get(pos) : null;
    }

    @Override
    public int getItemPosition(Object object) {
        // After notifyDataSetChanged the pager asks each live fragment for its position; a
        // fragment no longer in the list gets POSITION_NONE and is destroyed, e.g. after [Home,
        // About] becomes [Home, Detail], About is dropped and Detail is created.
        int index = allFragments.indexOf(object);
        if (index == -1) index = POSITION_NONE;
        return index;
    }

    @Override
    public int getCount() {
        return allFragments.size();
    }

    public void goToFragment(int pos) {
        Log.d(tag, "goToFragment: " + pos);
        if (viewPager.getCurrentItem() != pos) viewPager.setCurrentItem(pos);
    }

    public void goToFragment(SherlockFragment to) {
        // Navigation always starts from the current page, so the target is appended right after
        // the first fragment of that page's type.
        content.showMenu(false);
        goToFragment(getCurrentFragment(), to);
    }

    /**
     * Returns the index of the first fragment whose simple class name equals that of to, or -1;
     * matching by simple name treats same-named classes from different packages as equal.
     */
    private int getExistFrPos(SherlockFragment to) {
        int i = 0;
        boolean exist = false;
        for (SherlockFragment fr : allFragments) {
            if (fr.getClass().getSimpleName().equals(to.getClass().getSimpleName())) {
                Log.d(tag, "getExistFrPos:" + fr.getClass().getSimpleName() + " , " + to.getClass().getSimpleName());
                exist = true;
                break;
            }
            i++;
        }

        if (!exist) {
            i = -1;
        }

        return i;
    }

    /**
     * Copies fragments into tempList up to the slot that stands for from, then makes tempList plus
     * to the new list, dropping everything after. Example: list [Home, About, Detail], from About,
     * to Settings: at i=0 nothing matches and Home is copied; at i=1 About is copied and the About
     * branch gives [Home, About, Settings], then the pager moves to 2. A from of a type other than
     * the five checked, with no matching pair, leaves the list unchanged.
     */
    public void goToFragment(SherlockFragment from, SherlockFragment to) {
        int i = 0;

        List<SherlockFragment> tempList = new ArrayList<SherlockFragment>();

        Log.d(tag, "from fragment:" + from.getClass().toString() + " -> " + to.getClass().toString());

        for (SherlockFragment fr : allFragments) {
            // This first check fires only when from and to already sit side by side by class; to
            // still replaces the old instance at i + 1.
            if (allFragments.size() - 1 > i) {
                if (from.getClass() == allFragments.get(i).getClass()
                        && to.getClass() == allFragments.get(i + 1).getClass()) {
                    Log.d(tag, "this fragents not changed his positions !");
                    Log.d(tag, fr.getClass().getName() + " " + to.getClass().getName());
                    tempList.add(fr);

                    allFragments = tempList;
                    allFragments.add(to);

                    // Notifying before moving keeps the pager's cached count equal to the list
                    // size; ViewPager throws IllegalStateException when they differ while laying
                    // out pages.
                    this.notifyDataSetChanged();
                    goToFragment(i + 1);
                    break;
                }
            }
            tempList.add(fr);

            if (from instanceof Home && fr instanceof Home) {
                allFragments = tempList;

                allFragments.add(to);

                this.notifyDataSetChanged();

                goToFragment(i + 1);
                break;
            } else if (from instanceof About && fr instanceof About) {

                allFragments = tempList;

                allFragments.add(to);

                Log.d(tag, "added fragment:" + to.getClass().getSimpleName());

                this.notifyDataSetChanged();

                goToFragment(i + 1);
                break;
            } else if (from instanceof Settings && fr instanceof Settings) {

                allFragments = tempList;

                allFragments.add(to);

                Log.d(tag, "added fragment:" + to.getClass().getSimpleName());

                this.notifyDataSetChanged();

                goToFragment(i + 1);
                break;
            } else if (from instanceof Detail && fr instanceof Detail) {

                allFragments = tempList;

                allFragments.add(to);

                Log.d(tag, "added fragment:" + to.getClass().getSimpleName());

                this.notifyDataSetChanged();

                goToFragment(i + 1);
                break;
            } else if (from instanceof PaidContent && fr instanceof PaidContent) {
                allFragments = tempList;

                allFragments.add(to);

                Log.d(tag, "added fragment:" + to.getClass().getSimpleName());

                this.notifyDataSetChanged();

                goToFragment(i + 1);
                break;
            }
            i++;
        }
    }

    /**
     * Keeps only the first fragment and returns to it; an empty list throws
     * IndexOutOfBoundsException.
     */
    public void removeOtherFragments() {
        SherlockFragment mainFr = allFragments.get(0);

        allFragments.clear();

        allFragments.add(mainFr);

        this.notifyDataSetChanged();

        goToFragment(0);
    }

    public void removeAllFragments() {
        allFragments.clear();
        // A limit of 1 keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
    }

    public void goToLastFragment() {
        // On an empty list this passes -1, which ViewPager clamps to 0.
        viewPager.setCurrentItem((allFragments.size() - 1));
    }

    /**
     * The pager is not notified here; notifyDataSetChanged has to follow before the pager next
     * lays out.
     */
    public void removeFragment(int pos) {
        allFragments.remove(pos);
    }

    public void removeFragment(String name) {
        SherlockFragment fragment;
        Iterator<SherlockFragment> iter = allFragments.iterator();

        // Removing through the iterator lets every fragment with the given simple class name go
        // without a ConcurrentModificationException.
        while (iter.hasNext()) {
            fragment = iter.next();
            if (fragment.getClass().getSimpleName().equals(name)) {
                iter.remove();
            }
        }

        this.notifyDataSetChanged();
    }

    public SherlockFragment getLastAddedFragments() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return allFragments.get(allFragments.size() - 1);
    }

    public void goToPreviousFragment() {
        if (getCurrentItem() > 0) {
            viewPager.setCurrentItem((getCurrentItem() - 1));
        }
    }

    public void setAdapter() {
        viewPager.setAdapter(this);
    }

    public void addFragment(SherlockFragment frag) {
        allFragments.add(frag);
        Log.d(tag, "allFragments size:" + allFragments.size());
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public SherlockFragment getCurrentFragment() {
        // Relies on the pager index and the list staying in step; a stale index past the list end
        // throws.
        return allFragments.get(getCurrentItem());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int pos) {
        // Every fragment in the list must implement Handler.Callback, or the cast below throws
        // ClassCastException; message 100 is handed over directly, not queued through the Handler.
        Log.d(tag, "onPageSelected():" + pos
                + ", fragment name:" + allFragments.get(pos).getClass().getSimpleName());

        ((Handler.Callback) allFragments.get(pos)).handleMessage(new Handler().obtainMessage(100));

        // only the home page has the sliding menu
        if (allFragments.get(pos) instanceof Home)
            content.enableSlidingMenu(true);
        else
            content.enableSlidingMenu(false);


        // The action bar is rebuilt for each selected fragment, not only when the page type
        // changes.
        content.changeActionBar(allFragments.get(pos));

        // Google Analytics screen tracking
        EasyTracker tracker = EasyTracker.getInstance(content);
        // "&cd" sets the screen name to the fragment's simple class name, and the following
        // app-view hit is reported under that name.
        if (tracker != null) {
            tracker.set("&cd", allFragments.get(pos).getClass().getSimpleName());

            tracker.send(MapBuilder.createAppView().build());

            Log.d(tag, "sent track go_to_page");
        }
    }
}
