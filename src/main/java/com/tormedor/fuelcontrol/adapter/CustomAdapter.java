package com.tormedor.fuelcontrol.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormedor.fuelcontrol.R;
import com.tormedor.fuelcontrol.model.FuelContainerModel;
import com.ekn.gruzer.gaugelibrary.HalfGauge;
import com.ekn.gruzer.gaugelibrary.Range;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Binds each fuel container to a row showing a three-colour half gauge, its level text and its
 * name.
 */
public class CustomAdapter  extends
        RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    // Store a member variable for the fuel containers
    private ArrayList<FuelContainerModel> data;
    // Store the context for easy access
    private Context context;

    // Pass in the container list into the constructor
    public CustomAdapter(Context context, ArrayList<FuelContainerModel> data) {
        this.context = context;
        this.data = data;
    }

    @NonNull
    @Override
    public CustomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View rowItem = inflater.inflate(R.layout.container_item, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(rowItem);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(@NonNull CustomAdapter.ViewHolder holder, int position) {
        // Splits the tank capacity into three bands for the green, yellow and red ranges drawn on
        // the gauge.
        Double[] total = splitIntoParts(data.get(position).getTotalCapacity(),3);
        Range range = new Range();
        range.setColor(Color.parseColor("#00b20b"));
        range.setFrom(0.0);
        range.setTo(total[0]);

        Range range2 = new Range();
        range2.setColor(Color.parseColor("#E3E500"));
        range2.setFrom(total[0]);
        range2.setTo(total[0] + total[1]);

        Range range3 = new Range();
        range3.setColor(Color.parseColor("#ce0000"));
        range3.setFrom(total[0] + total[1]);
        range3.setTo(total[0]+total[1]+total[2]);
        //add color ranges to gauge, in place of those of the row that this view showed before
        holder.customGauge.getRanges().clear();
        holder.customGauge.addRange(range);
        holder.customGauge.addRange(range2);
        holder.customGauge.addRange(range3);

        //set min max and current value
        holder.customGauge.setMinValue(0.0);
        // The maximum comes from the same capacity that was split, so the red band ends exactly at
        // the gauge's top.
        holder.customGauge.setMaxValue(data.get(position).getTotalCapacity());
        holder.customGauge.setValue(data.get(position).getCurrentCapacity());

        String unit = " .Lts";
        // Current level is shown with one decimal and capacity with two, in the device locale, so
        // the decimal separator may be a comma.
        holder.textView.setText(String.format(Locale.getDefault(),"%.1f/%.2f",data.get(position).getCurrentCapacity(),data.get(position).getTotalCapacity()).concat(unit));
        holder.container_name.setText(data.get(position).getContainerName());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    // Splits the whole into consecutive parts, each computed ceiling-division style on the remainder
    private static Double[] splitIntoParts(Double whole, int parts) {
        Double[] arr = new Double[parts];
        Double remain = whole;
        int partition = parts;
        for (int i = 0; i < arr.length; i++) {
            // Ceiling-style share of what is left, e.g. whole 9 with 3 parts gives (9+2)/3 = 3.67,
            // then (5.33+1)/2 = 3.17, then (2.17+0)/1 = 2.17; the parts always add back up to the
            // whole.
            arr[i] = (remain + partition - 1.0) / partition--;
            remain -= arr[i];
        }
        return arr;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        HalfGauge customGauge ;
        TextView textView,container_name;

        ViewHolder(View v) {
            super(v);
            customGauge = v.findViewById(R.id.halfGauge);
            textView = v.findViewById(R.id.textView2);
            container_name = v.findViewById(R.id.container_name);
        }

        @Override
        public void onClick(View view) {

        }
    }


}
