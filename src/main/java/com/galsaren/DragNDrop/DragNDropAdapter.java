package com.galsaren.DragNDrop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Drasafen.GamesNews.DB.WebConfigEntity;

import java.util.List;
import java.util.Locale;

/**
 * Rows are bound straight to the list passed in, and onRemove and onDrop change that same list, so
 * callers see the new order.
 */
public final class DragNDropAdapter extends BaseAdapter implements RemoveListener, DropListener {
    
    private Context context;
	private LayoutInflater mInflater;
    private List<WebConfigEntity> mItems;
    private int[] mIds ;
    private int[] mLayouts;
    
     /**
     * The Constructor, using the default simple list item layout
     * 
     * @param context The Context for the Application
     * @param items the items for the list
     */
    
    public DragNDropAdapter(Context context, List<WebConfigEntity> items ){
        init(context, new int[]{android.R.layout.simple_list_item_1}, new int[]{android.R.id.text1}, items);
    }
    
     /**
     * The Constructor
     * 
     * @param context The Context for the Application
     * @param itemlayouts Array with the layout Resources for a list item
     * @param itemids the ids of the View in the Layouts.
     * @param items The Items that represent the input
     */
    public DragNDropAdapter(Context context,int[] itemlayouts,int[] itemids, List<WebConfigEntity> items ){
        // Only itemlayouts[0] is inflated. itemids must give a TextView, a CheckBox and an
        // ImageView id, in that order, at indexes 0 to 2.
        init(context, itemlayouts, itemids, items);
    }
    
     /**
     * initilized the Drag And Drop List Adapter
     * 
     * @param context the context for the application
     * @param itemlayouts Array with the layout Resources for a list item
     * @param itemids the ids of the View in the Layouts.
     * @param items The Items that represent the input
     */
    private void init( Context context,int[] itemlayouts,int[] itemids, List<WebConfigEntity> items ){
    	this.context = context;
    	mInflater = LayoutInflater.from(context);
        mIds=itemids;
        mLayouts = itemlayouts;
        mItems = items;
    }
    

    /**
     * The number of items in the list is determined by the size of the
     * item list.
     * 
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        return mItems.size();
    }

    /**
     * Returns the item that represents one row in the list.
     * 
     * @see android.widget.ListAdapter#getItem(int)
     */
    public WebConfigEntity getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Use the list index as a unique id.
     * 
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        // Ids are positions, so they shift after every remove or drop.
        return position;
    }

    /**
     * Make a view to hold each row.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary
        // calls
        // to findViewById() on each row.
    	ViewHolder holder;
        // When convertView is not null, we can reuse it directly, there is no
        // need
        // to reinflate it. We only inflate a new View when the convertView
        // supplied
        // by ListView is null.

    	if (convertView == null) {
    		convertView = mInflater.inflate(mLayouts[0], null);
    		// Creates a ViewHolder and store references to the children views
    		// we want to bind data to.
   			holder = new ViewHolder();
   			holder.tv = (TextView) convertView.findViewById(mIds[0]);
   			holder.cb = (CheckBox) convertView.findViewById(mIds[1]);
   			holder.iv = (ImageView) convertView.findViewById(mIds[2]);
    		// The listener is added once per inflated row, and rows are recycled, so it reads the
    		// row position from the checkbox tag instead of capturing one.
    		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    				// Only react to changes of rows shown in a DragNDropListView
    				if(buttonView.getParent().getParent() instanceof DragNDropListView){
	    				CheckBox cb=(CheckBox) buttonView;
	    				int position=(int)(cb.getTag());
	    				// Checked is stored as 1 and unchecked as 0.
	    				mItems.get(position).setVisible(isChecked?1:0);    				
    				}
    			}
    		});
   			
        convertView.setTag(holder);
    	} else {
    		// Get the ViewHolder back to get fast access to the child views.
    		holder = (ViewHolder) convertView.getTag();
    	}
    	// Bind the data efficiently with the holder.
        holder.tv.setText(mItems.get(position).getWebName());
        // Any nonzero visible value shows as checked.
        holder.cb.setChecked(mItems.get(position).getVisible()==0?false:true);
        holder.cb.setTag(position);
        // The drawable name is the lower-cased country value. Locale.US keeps the case mapping
        // independent of the device language. getIdentifier returns 0 when no such drawable
        // exists, and the row then shows no flag.
        int resID=context.getResources().getIdentifier(mItems.get(position).getCountry().toLowerCase(Locale.US), "drawable", context.getPackageName());
        if(resID!=0){
        	holder.iv.setImageDrawable(context.getResources().getDrawable(resID));
        } else {
        	holder.iv.setImageDrawable(null);
        }
        return convertView;
    }
    
    //changes the the List when an item is removed
    public void  onRemove(int which){
    	// Out-of-range indexes are ignored.
    	if (which < 0 || which >= mItems.size()) return;
    	mItems.remove(which);
    }
    
    //changes the list when an item is moved.
    public void onDrop(int from, int to){
    	// from and to are not checked here. to is an index in the list after removal: moving 0 to
    	// 2 in [A, B, C] gives [B, C] and then [B, C, A].
    	WebConfigEntity temp = mItems.get(from);
    	mItems.remove(from);
    	mItems.add(to,temp);
    }
    
   /**
     * ViewHolder class where the child views of a row are saved
     *
     */
    static class ViewHolder {
    	TextView tv;
    	CheckBox cb;
    	ImageView iv;		

	} 

}
