package com.garmin.android.apps.outdoor.map;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.garmin.android.apps.outdoor.OutdoorApplication;
import com.garmin.android.apps.outdoor.R;
import com.garmin.android.gal.objs.GarminServiceException;
import com.garmin.android.gal.objs.MapInfo;
import com.garmin.android.gal.objs.MapInfoResultList;
import com.garmin.android.gal.service.IGarminOsService;
import com.garmin.android.gal.service.ServiceManager;

public class MapInfoActivity extends ListActivity {

    class ViewHolder {
        TextView nameView;
        Switch switchView;
    }
    MapInfoAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.map_info);
        setContentView(R.layout.mapinfo);

        // get the stuff if the service is bound
        OutdoorApplication app = (OutdoorApplication) getApplication();
        // If the application is not bound, nothing is loaded here.
        if (app.isBound()) {
            getMapInfo();
        }
    }

    public void getMapInfo() {
    	try {
            final IGarminOsService service = ServiceManager.getService();
            final MapInfoResultList results = service.getMapInfo();
            if (results == null) {
                ((TextView) findViewById(android.R.id.empty)).setText("getMapInfo call failed");
                // Clearing the adapter makes the list show its empty view with the failure
                // message.
                setListAdapter(null);
                return;
            }
            mAdapter = new MapInfoAdapter(MapInfoActivity.this, results);
            setListAdapter(mAdapter);

    	} catch (RemoteException e) {
            ((TextView) findViewById(android.R.id.empty)).setText("getMapInfo call failed");

    	} catch (GarminServiceException e) {
    		e.printStackTrace();
            ((TextView) findViewById(android.R.id.empty)).setText("getMapInfo call failed");
    	}
    }

    public void onClickTextView( View v ) {  
        // The tag is the Integer position that the adapter stores on each row's label holder.
        int position = (Integer) v.getTag();
        MapInfo item = (MapInfo) mAdapter.getItem(position);
        
    	String copyRightStrng = item.getCopyright();     	
    	copyRightStrng = copyRightStrng.replace("<br/>", "");
    	copyRightStrng = copyRightStrng.replace("&copy", "<br/>&copy");
    	copyRightStrng = copyRightStrng.replace("&copyright;", "&copy;");
    	
        new AlertDialog.Builder(this)
        .setTitle(item.getName())
        .setMessage(Html.fromHtml(copyRightStrng))
        .show();

    }
}
