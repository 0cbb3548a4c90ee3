/*
 * A RecyclerView adapter that shows a list of estimated feedings as cards. Each card's title, icon
 * and tint are chosen from which of the breast, bottle and solid flags are set, with the date and
 * time formatted below. Tapping a card passes its position to the delegate, which opens the
 * records for that row. changeList only swaps the list reference, so rows are not redrawn until
 * the caller calls one of the notify methods.
 */
package com.gmail.bigmeapps.feedinganddiapers.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.R;
import com.gmail.bigmeapps.feedinganddiapers.data.EstimatedFeeding;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;

import java.util.ArrayList;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * The adapter reads items from the list only by position, so the list must not change size without
 * a notify call.
 */
public class EstimatedFeedingsRvAdapter extends RecyclerView.Adapter<EstimatedFeedingsRvAdapter.ViewHolder> {
    private ArrayList<EstimatedFeeding> list;
    private EstimatedFeedingsRvAdapterResponse delegate;
    private Context context;
    private DateTimeFormatter timeFormatter;
    private DateTimeFormatter dateFormatter;

    public EstimatedFeedingsRvAdapter(ArrayList<EstimatedFeeding> list, EstimatedFeedingsRvAdapterResponse delegate, Context context) {
        this.list = list;
        this.delegate = delegate;
        this.context = context;
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        try {
            // The time format follows the device's 12- or 24-hour setting. If building it throws,
            // a short localized time format is used instead.
            timeFormatter = AppUtils.getTimeFormatter(DateFormat.is24HourFormat(this.context));
        } catch (Exception e) {
            timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);
        }
    }

    /**
     * Implemented by the screen hosting the list, which opens the records for a tapped row.
     */
    public interface EstimatedFeedingsRvAdapterResponse {
        void showRecordsDialog(int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        AppCompatImageView label;
        TextView titleTv;
        TextView dateTv;
        TextView timeTv;

        ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.est_feeds_cv);
            label = v.findViewById(R.id.est_feeds_label);
            titleTv = v.findViewById(R.id.est_feeds_title);
            dateTv = v.findViewById(R.id.est_feeds_date);
            timeTv = v.findViewById(R.id.est_feeds_time);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.estimated_feedings_rv_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        EstimatedFeeding feed = list.get(position);
        boolean breast = feed.isBreast();
        boolean bottle = feed.isBottle();
        boolean solids = feed.isSolid();

        // Only the three single-type cases set an icon. The mixed cases show none, only the title
        // and tint, so a recycled row loses the icon it had.
        holder.label.setImageDrawable(null);
        // There are seven branches for the set flags. The three single-type cases come first, then
        // the three pairs.
        if (breast && !bottle && !solids) {
            holder.titleTv.setText(R.string.breast_only);
            holder.label.setImageResource(R.drawable.ic_breast);
            holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.purple_400_accent)));

        } else if (!breast && bottle && !solids) {
            holder.titleTv.setText(R.string.bottle_only);
            holder.label.setImageResource(R.drawable.ic_feeding_bottle_with_heart);
            holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.pink_primary)));

        } else if (!breast && !bottle && solids) {
            holder.titleTv.setText(R.string.solids_only);
            holder.label.setImageResource(R.drawable.ic_baby_food);
            holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.teal)));

        } else if (breast && bottle && !solids) {
            holder.titleTv.setText(R.string.breast_bottle);
            holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.cyan)));

        } else if (breast && !bottle && solids) {
            holder.titleTv.setText(R.string.breast_solids);
            holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.material_pink_700)));

        } else if (!breast && bottle && solids) {
            holder.titleTv.setText(R.string.bottle_solids);
            holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.indigo_primary)));

        } else {
            holder.titleTv.setText(R.string.breast_bottle_solids);
            holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green_A400)));

        }

        // The date uses the short localized style made in the constructor.
        holder.dateTv.setText(feed.getDate().format(dateFormatter));
        holder.timeTv.setText(feed.getTime().format(timeFormatter));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, not read at click time.
                delegate.showRecordsDialog(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * No notify call is made here.
     */
    public void changeList(ArrayList<EstimatedFeeding> list) {
        this.list = list;
    }
}
