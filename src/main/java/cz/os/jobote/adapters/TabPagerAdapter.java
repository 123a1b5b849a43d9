/*
 * Builds a new page fragment each time the pager asks for a tab position, and fixes the number of
 * pages at four.
 */
package cz.os.jobote.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.os.jobote.fragments.All;
import cz.os.jobote.fragments.Dep;
import cz.os.jobote.fragments.Fav;
import cz.os.jobote.fragments.Loc;

/**
 * The pages of MainActivity's pager, in tab order: all jobs, localities, departments, favourites.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 give All, Loc and Dep; any other position, including 3 and any
        // out-of-range value, falls through to Fav.
        switch (position) {
            case 0: return new All();
            case 1: return new Loc();
            case 2: return new Dep();
            default: return new Fav();
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the switch above: raising it without adding a case would make
        // every extra page a Fav.
        return 4;
    }
}
