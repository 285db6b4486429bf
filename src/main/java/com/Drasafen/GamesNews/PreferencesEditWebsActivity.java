/*
 * Loads every site configuration from the database, leaves out the two sponsored feeds, and shows
 * the rest in a drag-and-drop list whose adapter receives wcDisplayList. Drop and remove events
 * are forwarded to that adapter, and the drag listener styles the dragged row. Saving writes each
 * entry's position in wcDisplayList back as its stored order and forces the first entry visible
 * when none is. Saving runs from the menu and on every stop, which also finishes the activity.
 */
package com.Drasafen.GamesNews;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.Drasafen.GamesNews.DB.DBManager;
import com.Drasafen.GamesNews.DB.WebConfigEntity;
import com.galsaren.DragNDrop.DragListener;
import com.galsaren.DragNDrop.DragNDropAdapter;
import com.galsaren.DragNDrop.DragNDropListView;
import com.galsaren.DragNDrop.DropListener;
import com.galsaren.DragNDrop.RemoveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user reorder the news sites and show or hide them.
 */
public class PreferencesEditWebsActivity extends ListActivity {
	static final String TAG = PreferencesEditWebsActivity.class.getSimpleName();
	
	/**
	 * Every row read from the database, sponsored feeds included.
	 */
	List<WebConfigEntity> wcFullList;
	/**
	 * The list given to the adapter and written back by savePreferenceWebStatus; null until
	 * fillWebsList runs.
	 */
	List<WebConfigEntity> wcDisplayList = null;
	/**
	 * Forwards the from and to positions to the adapter, then redraws the visible rows.
	 */
	private DropListener mDropListener = new DropListener() {
        public void onDrop(int from, int to) {
            ListAdapter adapter = getListAdapter();
            if (adapter instanceof DragNDropAdapter) {
                ((DragNDropAdapter)adapter).onDrop(from, to);
                getListView().invalidateViews();
            }
        }
	};
    
	/**
	 * Forwards the removed position to the adapter, then redraws the visible rows.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {
        public void onRemove(int which) {
            ListAdapter adapter = getListAdapter();
            if (adapter instanceof DragNDropAdapter) {
                ((DragNDropAdapter)adapter).onRemove(which);
                getListView().invalidateViews();
            }
        }
	};
    
	private DragListener mDragListener = new DragListener() {

        // Background applied to a row while it is dragged.
        int backgroundColor = 0xE0103010;
        int defaultBackgroundColor;
        
        public void onDrag(int x, int y, ListView listView) {
        }

        public void onStartDrag(View itemView) {
            itemView.setVisibility(View.INVISIBLE);
            // Saved so onStopDrag can restore the row's original background.
            defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
            itemView.setBackgroundColor(backgroundColor);
        }

        public void onStopDrag(View itemView) {
            itemView.setVisibility(View.VISIBLE);
            itemView.setBackgroundColor(defaultBackgroundColor);
        }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fillWebsList();
		setTitle(getString(R.string.app_name) + " - " + getString(R.string.menu_settings)); 
	}
	
	private void fillWebsList() {
		setupDefaultContentView();
		
		// The database is opened only for the read and closed right after it.
		DBManager db = new DBManager(this);
		wcFullList = db.getAllWebConfigEntity();
		wcDisplayList = new ArrayList<WebConfigEntity>();
		db.close();
		
		// Fills local list
		WebConfigEntity tmp;
		int size = wcFullList.size();
		for(int i = 0;i < size; i++) {
			tmp = wcFullList.get(i);
			// If RSS Name, ignore
			if(tmp.getWebName().equalsIgnoreCase(Constants.SPONSORED_HEADLINE_RSS_NAME) || tmp.getWebName().equalsIgnoreCase(Constants.SPONSORED_TAB_RSS_NAME)) {
				continue;
			}
			wcDisplayList.add(tmp);
		}
		
		// One row layout and three view ids (text, show/hide control, flag) are passed to the
		// adapter for binding.
		ListAdapter wcAdapter = new DragNDropAdapter(this, new int[]{R.layout.preferences_edit_webs_listitem},
				new int[]{R.id.pref_item_text, R.id.pref_item_showhide, R.id.pref_item_flag}, wcDisplayList);
        setListAdapter(wcAdapter);
        
        ListView lv = getListView();
        // The listeners are attached only when the layout supplies a DragNDropListView.
        if(lv instanceof DragNDropListView) {
        	((DragNDropListView)lv).setDropListener(mDropListener);
        	((DragNDropListView)lv).setRemoveListener(mRemoveListener);
        	((DragNDropListView)lv).setDragListener(mDragListener);
        }
	}

	private void setupDefaultContentView() {
		setContentView(R.layout.preferences_edit_webs_list);
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Save
		menu.add(Menu.NONE, 1, 1, getResources().getString(R.string.pref_menu_save)).setIcon(android.R.drawable.ic_menu_save);
		
		return true;
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;
		switch(item.getItemId()) 
		{
			case 1: 
				savePreferenceWebStatus();
			break;
			
			default:
				// Returning false for other items leaves them to default handling.
				res = false;
			break;
		}
		
		return res;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Changes are saved whenever the screen stops, and finish keeps it off the back stack so
		// reopening it rebuilds the list from the database.
		savePreferenceWebStatus();
		finish();
	}
	
	private void savePreferenceWebStatus() {
		Log.d(TAG, "savePreferenceWebStatus():Saving webs status.");
		boolean visibleItem = false;
		DBManager db = new DBManager(this);
		WebConfigEntity wce;
		int size = wcDisplayList.size();
		for(int i = 0; i < size; i++) {
			wce = wcDisplayList.get(i);
			// visibleItem records whether any entry has a non-zero visible value.
			if(!visibleItem && wce.getVisible() != 0) {
				visibleItem = true;
			}
			// Example: after dragging, a list of B, A, C is stored with orders 0, 1 and 2.
			wce.setOrder(i);
			db.updateWebConfigEntity(wce);
		}
		// If every entry is hidden, the first one is made visible; this assumes the list has at
		// least one entry.
		if(!visibleItem) {
			// At least one news item must be visible
			wce = wcDisplayList.get(0);
			wce.setVisible(1);
			db.updateWebConfigEntity(wce);
		}
		db.close();
		Toast.makeText(PreferencesEditWebsActivity.this, R.string.pref_msgbox_weborder_saved, Toast.LENGTH_LONG).show();
		Log.d(TAG, "savePreferenceWebStatus():Exiting method.");
	}
}
