/*
 * Supplies a fixed sequence of seven help pages to a pager, creating a new Help1 through Help7
 * fragment for positions 0 to 6.
 */
package kr.co.almevex.sponge;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class HelpPagerAdapter  extends FragmentPagerAdapter {
    public HelpPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position)
        {
            case 0 : return new Help1();
            case 1 : return new Help2();
            case 2 : return new Help3();
            case 3 : return new Help4();
            case 4 : return new Help5();
            case 5 : return new Help6();
            case 6 : return new Help7();
            default : return null;
        }
    }

    @Override
    public int getCount() {
        // Must match the cases above. The default null is never reached while the count stays at
        // 7.
        return 7;
    }
}
