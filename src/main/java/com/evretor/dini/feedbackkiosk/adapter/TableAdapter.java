/*
 * Supplies TableItem entries to an AdapterView, inflating table_item_layout for each cell and
 * reusing cells through a holder stored as the view's tag. On every getView call it sets the table
 * name in the semibold black font and makes the grid icon a square whose side comes from
 * ScreenMetrics.screenWidth.
 */
package com.evretor.dini.feedbackkiosk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evretor.dini.feedbackkiosk.Models.GridViewLayout;
import com.evretor.dini.feedbackkiosk.Models.TableItem;
import com.evretor.dini.feedbackkiosk.R;
import com.evretor.dini.feedbackkiosk.SuperClass.BaseActivity;
import com.evretor.dini.feedbackkiosk.network.ScreenMetrics;

import java.util.ArrayList;

public class TableAdapter extends BaseAdapter
{
    private ArrayList<TableItem> tables;
    private Context context;
    
    /**
     * Fetched from the context on the first getView call and kept afterwards.
     */
    private LayoutInflater inflater;
    /**
     * Icon side is 13 percent of the screen's shorter side (ScreenMetrics.screenWidth),
     * read once per adapter with integer math, e.g. 1000 gives 130.
     */
    private int gridSize = ScreenMetrics.screenWidth * 13 / 100;

    public TableAdapter(ArrayList<TableItem> tables, Context context)
    {
        this.tables = tables;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return tables.size();
    }

    @Override
    public Object getItem(int index)
    {
        return tables.get(index);
    }

    @Override
    public long getItemId(int index)
    {
        // The id is just the position, so it changes whenever entries shift in the list.
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup)
    {
        TableViewHolder holder;
        
        // The item is read before any view work, so an index outside the list throws straight
        // away.
        TableItem item = tables.get(index);
        
        if(inflater == null)
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

Log.i("ADAPTER", "getview");

        // A null convertView means nothing can be reused: a new cell is inflated with the parent
        // so its layout params exist, and its views are found once and saved in the tag.
        if(convertView == null)
        {
Log.i("ADAPTER", "create");
            holder = new TableViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.table_item_layout, viewGroup, false);

            holder.nameText = (TextView) convertView.findViewById(R.id.table_name);
            holder.gridImage = (ImageView) convertView.findViewById(R.id.table_grid_image);
            holder.gridLayout = (GridViewLayout) convertView.findViewById(R.id.grid_item_layout);

            convertView.setTag(holder);
        }
        else
        {
            // A reused cell gets its views from the tag and skips the lookups.
            holder = (TableViewHolder) convertView.getTag();
        }
        
        // Typeface, color and text are set on every call so that a reused cell shows the new item;
        // the font is the static one BaseActivity.onCreate loads.
        holder.nameText.setTypeface(BaseActivity.semiboldFont);
        holder.nameText.setTextColor(context.getResources().getColor(R.color.font_black));
        // A null name shows as the word "null".
        holder.nameText.setText("" + item.getName());

		// The icon's params are changed in place; the new size applies when the cell is next
		// measured, and every cell gets the same square.
		holder.gridImage.getLayoutParams().height = gridSize;
		holder.gridImage.getLayoutParams().width = gridSize;
		
        return convertView;
    }

    /**
     * Static, so the holder keeps no reference to the adapter; it only caches the cell's three
     * views.
     */
    private static class TableViewHolder
    {
        TextView nameText;
        ImageView gridImage;
        GridViewLayout gridLayout;
    }
}
