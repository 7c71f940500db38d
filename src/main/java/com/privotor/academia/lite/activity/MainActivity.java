/*
 * Main screen holding a three-tab ViewPager of fragments and a navigation drawer whose header has
 * a spinner of stored kids. loadKidinSpinner fills the spinner from the kid table and picks the
 * kid saved in shared preferences. Choosing a kid writes its ids to preferences, loads its photo,
 * and posts Event.KidChange on the shared Otto bus. This activity is itself registered, so that
 * event, along with DBChanged and ApplyLeave, reloads the tab fragments. refresh sends the user to
 * Act_First when no default kid is stored, and notification intents pick a tab or open another
 * activity.
 */
package com.privotor.academia.lite.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.koushikdutta.ion.Ion;
import com.privotor.academia.lite.R;
import com.privotor.academia.lite.adaptermodel.SpinnerModel;
import com.privotor.academia.lite.adapterutil.SpinnerAdapter;
import com.privotor.academia.lite.app.MyApplication;
import com.privotor.academia.lite.databases.DBResponseDataTypes;
import com.privotor.academia.lite.databases.DBTransactionFunctions;
import com.privotor.academia.lite.eventhandler.Event;
import com.privotor.academia.lite.fragmant.FirstFragment;
import com.privotor.academia.lite.fragmant.SecondFragment;
import com.privotor.academia.lite.fragmant.SectionsPagerAdapter;
import com.privotor.academia.lite.fragmant.ThirdFragment;
import com.privotor.academia.lite.services.AcademiaServiceNew;
import com.privotor.academia.lite.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Supplies the tab fragments; the Subscribe methods reach them by position 0, 1 and 2 through
     * getItem and cast each to its fragment type.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private MyApplication application;
    Bus bus;
    private DBTransactionFunctions dbTransacts;
    private DBResponseDataTypes.InserResponse iresult;
    private DBResponseDataTypes.UpdateResponse uresult;
    private DBResponseDataTypes.ReadMAXResponse rmaxresult;
    private DBResponseDataTypes.ReadResponse rresult;
    private String tableName = null;
    private String[] selectColumn = null;
    private String whereClause = null;
    private String[] whereArg = null;
    private String orderBy = null;
    private String groupBy = null;
    private String having = null;
    private ImageView navImageView;
    /**
     * Spinner position of the kid matched in loadKidinSpinner, restored when nothing is selected;
     * stays 0 if no kid matched.
     */
    private int defaultkid_pos=0;


    /**
     * Backing list handed to the spinner adapter; loadKidinSpinner refills it in place, and
     * notifyDataSetChanged shows the new contents.
     */
    ArrayList<SpinnerModel> spinkid;
    Spinner spin;
    SpinnerAdapter adapter;

    /**
     * Pairs with the register call in onCreate; exceptions from unregister are ignored so teardown
     * completes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            bus.unregister(this);
        } catch (Exception e) {

        }
    }


    /**
     * Each return to the screen repeats the default-kid check and posts KidChange, which reaches
     * makeChanges here and reloads all three tabs; any exception in either step is swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            refresh();
            bus.post(new Event.KidChange());
        } catch (Exception e) {
        }
    }

    /**
     * Routes a notification tap by the "NOTIFICATION" extra: "4", "1" and "5" select tabs 0, 1 and
     * 2; "2" opens Act_Third and "3" opens Act_Second; any other value does nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Non-empty extras must carry the "NOTIFICATION" key, because its value is read with
        // toString before the switch.
        if (intent.getExtras() != null && !intent.getExtras().isEmpty()) {
            switch (intent.getExtras().get("NOTIFICATION").toString()) {
                case "1":
                    mViewPager.setCurrentItem(1);
                    break;
                case "5":
                    mViewPager.setCurrentItem(2);
                    break;

                case "2":
                    startActivity(new Intent(MainActivity.this, Act_Third.class));
                    break;
                case "3":
                    startActivity(new Intent(MainActivity.this, Act_Second.class));
                    break;

                case "4":
                    mViewPager.setCurrentItem(0);
                    break;

            }
        }

        // Runs for every new intent, with or without extras, so the spinner reflects kids stored
        // since the activity was created.
        loadKidinSpinner();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MyApplication) getApplication();
        bus = application.bus;
        bus.register(this);
        dbTransacts = application.dbTransaction;
        // refresh can call finish, but that does not stop onCreate, so the layout, service and
        // listeners below are still set up.
        refresh();
        /**
         * Load instant Views
         */
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each
        // primary section of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        // Keeps up to two pages on each side of the current one alive, so with three tabs every
        // fragment stays in memory while the user switches.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tab 1 is reloaded each time it is selected, on top of the event-driven reloads.
                if (position == 1) {
                    ((SecondFragment) mSectionsPagerAdapter.getItem(position)).reload();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        //For Tabs Color
        tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.main_color_grey_500));

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View hView = navigationView.getHeaderView(0);


        spinkid = new ArrayList<SpinnerModel>();
        navImageView = (ImageView) hView.findViewById(R.id.navImageView);
        navImageView.setMaxHeight(400);

        // The adapter reads spinkid, which starts empty and is filled by loadKidinSpinner just
        // after the spinner is set up.
        adapter = new SpinnerAdapter(this, spinkid);
        spin = (Spinner) hView.findViewById(R.id.spinner_nav_selectio_toggle);
        spin.setAdapter(adapter);
        loadKidinSpinner();


        //run background service
        startService(new Intent(this, AcademiaServiceNew.class));


        // Selecting a kid makes it the current kid for the whole app through shared preferences.
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the DataHolder stored on the row view under R.id.spinner_id; every row
                // view must carry that tag or this cast returns null and the next lines fail.
                SpinnerAdapter.DataHolder itemDataHolder = (SpinnerAdapter.DataHolder) view.getTag(R.id.spinner_id);

                // These three keys are what loadKidinSpinner and the other screens read back;
                // SH_SUID also decides which kid is selected on the next reload.
                application.setSharedPref(Utils.SH_SUID, itemDataHolder.suid);
                application.setSharedPref(Utils.SH_SCLASSID, itemDataHolder.class_id);
                application.setSharedPref(Utils.SH_SCHOOLID, itemDataHolder.school_id);
                String path = "https://academia.example/theme/" + itemDataHolder.photo;


                // square thumbnail sized from the screen width
                int size = (int) (getResources().getDisplayMetrics().widthPixels * .95 / 4.5);

                // The thumbnail side is 95% of the screen width divided by 4.5: a 1080 px screen
                // gives 1080 × 0.95 / 4.5 = 228 px. The app logo shows until the photo finishes
                // loading.
                Ion.with(navImageView)
                        .resize(size, size)
                        .placeholder(R.mipmap.logo)
                        .load(path);


                // Tells subscribers, this activity included, that the current kid changed, so the
                // tabs reload for the new kid.
                bus.post(new Event.KidChange());
            }

            // Puts the spinner back on the last matched kid instead of leaving it with no
            // selection.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                spin.setSelection(defaultkid_pos);
            }
        });


    }

    /**
     * When the stored default kid id equals Utils.SH_DEFAULT_RETURN, opens Act_First and finishes
     * this activity; it is called from onCreate and onResume, so the check repeats on every
     * return.
     */
    private void refresh() {
        if (application.getSharedPref(Utils.SH_DEFAULT_SUID).equals(Utils.SH_DEFAULT_RETURN)) {
            startActivity(new Intent(MainActivity.this, Act_First.class));
            finish();
        }
    }


    private ViewPager mViewPager;

    /**
     * Reads every kid row ordered by s_uid, rebuilds the spinner list, and selects the kid
     * matching the saved preference.
     */
    private void loadKidinSpinner() {
        tableName = Utils.DB_KID;
        selectColumn = new String[]{"s_uid", "name", "class_id", "school_id,photo"};
        orderBy = "s_uid";
        rresult = dbTransacts.DB_ReadRow(tableName, selectColumn, null, null, null, null, orderBy);
        // When the table is empty, the list is left as it was and only notifyDataSetChanged runs.
        if (rresult.count > 0) {
            spinkid.clear();
            for (int i = 0; i < rresult.count; i++) {
                SpinnerModel kidItem = new SpinnerModel();
                kidItem.setSuid(rresult.responsedata.get(i).data.get("s_uid").toString());
                kidItem.setName(rresult.responsedata.get(i).data.get("name").toString());
                kidItem.setClassid(rresult.responsedata.get(i).data.get("class_id").toString());
                kidItem.setSchoolid(rresult.responsedata.get(i).data.get("school_id").toString());
                kidItem.setPhoto(rresult.responsedata.get(i).data.get("photo").toString());
                spinkid.add(kidItem);

                // SH_SUID is "NOT_SET" after logout, so the match falls back to the default kid
                // id. With rows "3", "5", "8" and SH_SUID "5", the second item matches, and both
                // the selection and defaultkid_pos become 1.
                if (application.getSharedPref(Utils.SH_SUID).equals("NOT_SET")) {
                    if (application.getSharedPref(Utils.SH_DEFAULT_SUID).equals(kidItem.getSuid())) {
                        spin.setSelection(spinkid.size() - 1);
                        defaultkid_pos=spinkid.size() - 1;
                    }
                } else {
                    if (application.getSharedPref(Utils.SH_SUID).equals(kidItem.getSuid())) {
                        spin.setSelection(spinkid.size() - 1);
                        defaultkid_pos=spinkid.size() - 1;
                    }
                }

            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * An open drawer is closed first; otherwise Back always shows the logout dialog, since both
     * branches make the same call.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (mViewPager.getCurrentItem() == 2) {
                alertforlogout();
            } else {
                alertforlogout();
            }
        }
    }

    /**
     * Opens the activity mapped to the tapped drawer item; unknown ids open nothing, but the
     * drawer still closes.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_first:
                startActivity(new Intent(MainActivity.this, Act_First.class));
                break;
            case R.id.nav_second:
                startActivity(new Intent(MainActivity.this, Act_Second.class));
                break;
            case R.id.nav_third:
                startActivity(new Intent(MainActivity.this, Act_Third.class));
                break;

            case R.id.nav_fourth:
                startActivity(new Intent(MainActivity.this, ProgressReportActivity.class));
                break;

            case R.id.nav_sixth:
                startActivity(new Intent(MainActivity.this, FAQActivity.class));
                break;

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    /**
     * Confirms logout. "Yes" clears the current kid and finishes this activity; "No" only
     * dismisses the dialog.
     */
    public void alertforlogout() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(true);
        alert.setTitle("Logout");
        alert.setInverseBackgroundForced(true);
        alert.setMessage("Are you sure to Logout ?");
        alert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting SH_SUID to "NOT_SET" makes the next loadKidinSpinner select
                        // the default kid instead of the last chosen one.
                        application.setSharedPref(Utils.SH_SUID, "NOT_SET");
                        try {
                            dialog.dismiss();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }


    /**
     * Kid change reloads all three tabs so each shows data for the newly chosen kid.
     */
    @Subscribe
    public void makeChanges(Event.KidChange kidChange) {
        ((FirstFragment) mSectionsPagerAdapter.getItem(0)).reload();
        ((SecondFragment) mSectionsPagerAdapter.getItem(1)).reload();
        ((ThirdFragment) mSectionsPagerAdapter.getItem(2)).reload();
    }

    /**
     * A database change reloads all three tabs the same way.
     */
    @Subscribe
    public void dbChanges(Event.DBChanged dbChanged) {
        ((FirstFragment) mSectionsPagerAdapter.getItem(0)).reload();
        ((SecondFragment) mSectionsPagerAdapter.getItem(1)).reload();
        ((ThirdFragment) mSectionsPagerAdapter.getItem(2)).reload();
    }

    /**
     * Applying leave reloads only tab 1.
     */
    @Subscribe
    public void makeApplyLeave(Event.ApplyLeave applyLeave) {
        ((SecondFragment) mSectionsPagerAdapter.getItem(1)).reload();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
