package my.card.lib.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import my.card.lib.R;

/**
 * The maker's other apps, from the bundled my_apps list (package|name|Y when new), for the quit
 * dialog.
 */
public class MyAppBar {
    public boolean LoadSuccessed = false;
    /** The listed apps that are not installed, each {package, name, new flag}. */
    public ArrayList<String[]> alObjs_NotExist = new ArrayList<String[]>();
    /** Those of alObjs_NotExist that are marked new. */
    public ArrayList<String[]> alObjs_NotExist_New = new ArrayList<String[]>();
    Context ctx;

    public MyAppBar(Context c) {
        ctx = c;
        for (String item : c.getResources().getStringArray(R.array.my_apps)) {
            String[] app = item.split("\\|");
            if (app.length < 2 || MyTools.CheckAppExist(c, app[0])) continue;
            alObjs_NotExist.add(app);
            if (app.length > 2 && app[2].equals("Y"))
                alObjs_NotExist_New.add(app);
        }
        LoadSuccessed = true;
    }

    /** Opens the store page of the tapped app. */
    public AdapterView.OnItemClickListener AppItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String[] app = (String[]) parent.getItemAtPosition(position);
            MyTools.GotoPlayMarket(parent.getContext(), app[0]);
        }
    };

    /** The names of the apps not installed; with NewFirst, those marked new come first. */
    public ListAdapter GetMyPromoteAppsGridViewAdapter(Activity a, boolean NewFirst) {
        ArrayList<String[]> apps = new ArrayList<String[]>();
        if (NewFirst)
            apps.addAll(alObjs_NotExist_New);
        for (String[] app : alObjs_NotExist)
            if (!apps.contains(app)) apps.add(app);
        return new ArrayAdapter<String[]>(a, android.R.layout.simple_list_item_1, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setText(getItem(position)[1]);
                return tv;
            }
        };
    }
}
