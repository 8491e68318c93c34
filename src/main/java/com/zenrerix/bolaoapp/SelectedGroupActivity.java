/*
 * Frames one group with a toolbar, two swipeable pages and an overflow menu. onCreate installs the
 * toolbar as the action bar, titles it with the group name and attaches the pager adapter, which
 * creates each page's fragment on demand. Each of the three menu items starts another screen and
 * leaves this one on the back stack.
 */
package com.zenrerix.bolaoapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

/**
 * One group (Global.selectedGroup): its ranking and the cup bets in two pages. The theme has no
 * action bar, so the layout's toolbar (R.id.toolbar, which the fragments hide and show while
 * scrolling) is the support action bar.
 */
public class SelectedGroupActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    /**
     * Holds no state of its own beyond the FragmentManager passed in, which keeps the created
     * fragments.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_group);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must run before getSupportActionBar. With a theme that has no action bar, that call
        // would otherwise return null on the next line.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Global.selectedGroup must already be set when this activity starts. The title is read
        // only once, here.
        getSupportActionBar().setTitle(Global.selectedGroup.getName());

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.selected_group_pager);
        // FragmentPagerAdapter asks getItem for a fragment only when that page has none yet in the
        // FragmentManager, so each page is normally created once.
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.selected_group_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The id is compared against each item in turn. A matched item returns true, so the later
        // checks are skipped.
        int id = item.getItemId();

        if (id == R.id.action_palpites) {
            Log.d("MENU", "PALPITES");
            Intent i = new Intent(SelectedGroupActivity.this, PalpitesActivity.class);
            startActivity(i);
            return true;
        }

        if (id == R.id.action_group_messages) {
            Log.d("MENU", "MENSAGENS");
            Intent i = new Intent(SelectedGroupActivity.this, MessagesActivity.class);
            startActivity(i);
            return true;
        }

        if (id == R.id.action_group_options) {
            Log.d("MENU", "OPCOES");
            Intent i = new Intent(SelectedGroupActivity.this, GroupOptionsActivity.class);
            startActivity(i);
            return true;
        }

        // Unmatched items, including the up arrow, fall through to the superclass handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Page 0 is the ranking, page 1 the cup bets.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * fm must be the activity's support FragmentManager, which is the one onCreate passes in.
         */
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gets a new ranking fragment. Any other position gets the bets page, and
            // only 0 and 1 occur while getCount returns 2.
            if (position == 0) {
                return new RankingFragment();
            }
            return new PalpitesFragment();
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of cases that getItem and getPageTitle handle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the same position split as getItem, so each title matches its page.
            if (position == 0) {
                return "Ranking";
            }
            return "Palpites";
        }
    }
}
