/*
 * Lets the user pick a region from a two-level list read from the location table of the database
 * given by DatabaseHelper. The top-level entries (those with parent "0") fill the first page of a
 * ViewFlipper in onCreate. Tapping one either returns it to the caller with result code 5 and a
 * "cityName" extra, or loads its children into the second page. The back key and the back button
 * both go through goBack, which leaves the second page before the activity finishes.
 */
package com.tellevo;

import com.umeng.analytics.MobclickAgent;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tellevo.parser.DatabaseHelper;
import com.tellevo.parser.Logger;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends MediatorActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private static final String TAG = "selectCityActivity";

    private ListView provinceList;
    private ListView cityList;
    private ViewFlipper viewFlipper;

    /**
     * Opened once in onCreate and used by both query helpers, so it must be set before any query
     * runs.
     */
    private SQLiteDatabase database;
    /**
     * Backing list for the top-level adapter; it must be filled before initViews builds that
     * adapter over it.
     */
    private List<String> provinceNames = new ArrayList<String>();
    /**
     * The city adapter holds this same list object, so additions show only after
     * notifyDataSetChanged. onItemClick appends to it and goBack empties it, which keeps one
     * entry's children from piling onto the next.
     */
    List<String> cityNames = new ArrayList<String>();
    private TextView titleView;

    private ArrayAdapter<String> cityAdapter;
    /**
     * Read from the "type" extra; the value "choose" makes a top-level tap return at once instead
     * of opening the child page.
     */
    private String pageType;
    private Intent resultIntent;

    @Override
    protected String getTag()
    {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city);

        database = new DatabaseHelper().getDatabase(getApplicationContext());

        // Rows whose location_parent is "0" form the top level, and their names are added in
        // cursor order.
        Cursor cursor = queryChildLocations("0");
        String provinceName;
        while (cursor.moveToNext())
        {
            provinceName = cursor.getString(cursor.getColumnIndex("location_name"));
            provinceNames.add(provinceName);
        }
        cursor.close();

        initViews();
    }

    private void initViews()
    {
        findViewById(R.id.back_btn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_title_bar_title);
        titleView.setText("选择地区");

        pageType = getIntent().getStringExtra("type");
        viewFlipper = (ViewFlipper) findViewById(R.id.vf);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.animator.right_in));
        viewFlipper.setOutAnimation(this, R.animator.right_out);
        viewFlipper.setDisplayedChild(0);

        provinceList = (ListView) findViewById(R.id.sele_city);
        cityList = (ListView) findViewById(R.id.city);

        ArrayAdapter<String> provinceAdapter = new ArrayAdapter<String>(this, R.layout.simple_item_spinner, provinceNames);
        provinceList.setAdapter(provinceAdapter);
        // Only the first list is routed to this activity's onItemClick, which is why that method
        // indexes provinceNames; taps on the second list go to CitySelectListener.
        provinceList.setOnItemClickListener(this);

        cityAdapter = new ArrayAdapter<String>(this, R.layout.simple_item_spinner, cityNames);
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(new CitySelectListener(this));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private Cursor queryChildLocations(String parentLocationId)
    {
        // The parent id is bound as a query parameter rather than joined into the SQL text. The
        // caller must close the returned cursor.
        return database.rawQuery("select * from location where location_parent = ?;", new String[]
        { parentLocationId });
    }

    private String queryLocationId(String locationName)
    {
        Cursor cursor = database.rawQuery("select * from location where location_name = ?;", new String[]
        { locationName });

        // Every row with the given name is visited and the last one's id wins. With no match the
        // result stays null; onItemClick then shows the second page with only the title changed.
        String locationId = null;
        while (cursor.moveToNext())
        {
            locationId = cursor.getString(cursor.getColumnIndex("location_id"));
        }
        cursor.close();
        return locationId;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        Logger.getInstance().log("selectcity 99 ==========");
        String locationName = provinceNames.get(position);
        // A name containing either of the two checked characters is returned straight away,
        // whatever pageType is, so no child page is opened for it.
        if (locationName.contains("市") || locationName.contains("区"))
        {
            Logger.getInstance().log("selectcity 102 ==========");
            resultIntent = new Intent();
            resultIntent.putExtra("cityName", locationName);
            // The caller receives result code 5 in onActivityResult, with the chosen name under
            // "cityName".
            setResult(5, resultIntent);
            finish();
        }
        else
        {
            Logger.getInstance().log("selectcity 107 ==========");
            if (pageType.equals("choose"))
            {
                resultIntent = new Intent();
                resultIntent.putExtra("cityName", locationName);
                setResult(5, resultIntent);
                finish();
            }
            else
            {
                // The flipper switches before the lookup, so the second page appears even when no
                // child rows are found.
                viewFlipper.setDisplayedChild(1);

                titleView.setText(locationName);

                String locationId = queryLocationId(locationName);
                if (locationId != null)
                {
                    Cursor cursor = queryChildLocations(locationId);
                    while (cursor.moveToNext())
                    {
                        cityNames.add(cursor.getString(cursor.getColumnIndex("location_name")));
                    }
                    cursor.close();

                    if (cityAdapter != null)
                    {
                        cityAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back steps from the city page to the province page before it finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_btn:
                goBack();
                break;
            default:
                break;
        }
    }

    private void goBack()
    {
        // Child 0 is the top-level list and child 1 is the children list; any other index leaves
        // the screen as it is.
        if (viewFlipper.getDisplayedChild() == 0)
        {
            finish();
        }
        else if (viewFlipper.getDisplayedChild() == 1)
        {
            viewFlipper.setDisplayedChild(0);
            titleView.setText("选择地区");
            // Clearing here means the next top-level tap starts from an empty child list.
            cityNames.clear();

            if (cityAdapter != null)
            {
                cityAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        provinceNames.clear();
        cityNames.clear();
    }

}
