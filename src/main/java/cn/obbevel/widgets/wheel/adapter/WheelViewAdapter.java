package cn.obbevel.widgets.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for wheel
 */
public interface WheelViewAdapter {
    
    // Adapter data length
    public int getItemsCount();
    
    // Layout element by index
    public View getItem(int index, View convertView, ViewGroup parent);
    
    // Layout empty element
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    // Register an observer that is called when changes happen to the data used by this adapter.
    public void registerDataSetObserver(DataSetObserver observer);
    
    // Unregister an observer that is called when changes happen to the data used by this adapter.
    public void unregisterDataSetObserver(DataSetObserver observer);
}
