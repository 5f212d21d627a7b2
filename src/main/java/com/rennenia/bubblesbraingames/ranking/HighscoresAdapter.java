/*
 * Binds a list of Highscore entries to rows of a list view. A row layout is inflated only when no
 * recycled row is given. Its three TextViews are cached in a holder stored as the row's tag, so
 * reused rows skip the lookups. The rank shown comes from the position and not the stored id, so
 * the list must already be sorted.
 */
package com.rennenia.bubblesbraingames.ranking;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rennenia.bubblesbraingames.R;

import java.util.ArrayList;

public class HighscoresAdapter extends ArrayAdapter<Highscore>{

	private Context context;
	private int layoutResourceId;
	private ArrayList<Highscore> highscores = null;
	
	public HighscoresAdapter (Context context, int layoutResourceId, ArrayList<Highscore> highscores){
		
		super(context, layoutResourceId, highscores);
		
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.highscores = highscores;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		HighscoreHolder holder = null;
		
        if(row == null){
        	
            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            holder = new HighscoreHolder();
            holder.id = row.findViewById(R.id.highscore_id);
            holder.name = row.findViewById(R.id.highscore_name);
            holder.value = row.findViewById(R.id.highscore_value);
            
            row.setTag(holder);
            
        }else{
            holder = (HighscoreHolder)row.getTag();
        }
        
        Highscore high = highscores.get(position);
        
        // Position 0 is shown as rank 1.
        holder.id.setText("" + (position+1));
        String name = high.getName();
		// Names longer than ten characters are cut to their first ten, so "Alexandrina" shows as
		// "Alexandrin".
		if(name.length() > 10) name = name.substring(0,10);
        holder.name.setText(name);
        holder.value.setText(high.getValue());
        
        
        
        return row;
	}
	
	static class HighscoreHolder {
        TextView id;
        TextView name;
        TextView value;
    }
	
}
