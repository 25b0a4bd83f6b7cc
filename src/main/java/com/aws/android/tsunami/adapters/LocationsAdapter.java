/*
 * Feeds a list of Location entries to a spinner, drawing the closed selection and each drop-down
 * row with the same custom layout. Rows reuse recycled views through a ViewHolder stored in the
 * view tag. Each row shows the location's composite display name plus an indicator image that is
 * visible only for one fixed location id.
 */
package com.aws.android.tsunami.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aws.android.tsunami.R;
import com.aws.android.tsunami.room.entities.Location;

import java.util.List;

public class LocationsAdapter extends ArrayAdapter<Location> {

  /**
   * Same list handed to the superclass; positions from the spinner index straight into it.
   */
  private List<Location> locations;

  private  LayoutInflater inflater;

    public LocationsAdapter(Context context, List<Location> objects) {

        super(context, R.layout.location_spinner_item, objects);
        locations = objects;
         inflater =
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return getCustomView(position, view, parent);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return getCustomView(position, view, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflating with attachToRoot false lets the spinner attach the row itself while still
            // applying the parent's layout params.
            convertView = inflater.inflate(R.layout.location_spinner_item, parent, false);
            holder = new ViewHolder();
            holder.setName((TextView) convertView.findViewById(R.id.location));
            holder.setFMLIndicator((ImageView) convertView.findViewById(R.id.fml_indicator));
            convertView.setTag(holder);
        }else {
            // A recycled view already carries its holder, so the two findViewById calls are
            // skipped.
            holder = (ViewHolder) convertView.getTag();
        }

        Location location = locations.get(position);
        holder.getName().setText(location.getDisplayCompositeName());
        // The followed-me location has this fixed id.
        if(location.locationId.equalsIgnoreCase("00000000-1111-0000-1111-000000000000")) {
            holder.getFMLIndicator().setVisibility(View.VISIBLE);
        }else {
            // INVISIBLE rather than GONE keeps the indicator's space in the row.
            holder.getFMLIndicator().setVisibility(View.INVISIBLE);
        }

        return convertView;
    }


    static class ViewHolder {

        public TextView getName() {
            return name;
        }

        public void setName(TextView name) {
            this.name = name;
        }

        private TextView name;

        public ImageView getFMLIndicator() {
            return fmlIndicator;
        }

        public void setFMLIndicator(ImageView fmlIndicator) {
            this.fmlIndicator = fmlIndicator;
        }

        private ImageView fmlIndicator;
    }

}
