/*
 * Displays, in a dialog, the records grouped into one EstimatedFeeding, which is passed in through
 * newInstance's argument bundle. onCreateDialog restores that object and builds the time formatter
 * from the device's 12/24-hour setting. It then attaches an inner RvAdapter that lists the grouped
 * records. title() labels the dialog with the mix of feeding kinds plus the feeding's date and
 * time. Both title() and the adapter read estimatedFeeding and timeFormatter, and onCreateDialog
 * sets those fields before either uses them.
 */
package com.gmail.bigmeapps.feedinganddiapers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.data.EstimatedFeeding;
import com.gmail.bigmeapps.feedinganddiapers.data.RecContract;
import com.gmail.bigmeapps.feedinganddiapers.data.Record;
import com.gmail.bigmeapps.feedinganddiapers.utils.AppUtils;

import java.util.ArrayList;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class ShowRecordsInEstRecDialogFragment extends  AppCompatDialogFragment {

    private EstimatedFeeding estimatedFeeding;
    private DateTimeFormatter timeFormatter;

    /**
     * An empty public constructor lets the system recreate the fragment; its state then comes only
     * from the arguments set in newInstance.
     */
    public ShowRecordsInEstRecDialogFragment() {
    }

    /**
     * estimatedFeeding goes in the arguments, which a fragment the system recreates gets back.
     * onCreateDialog reads it before title() and RvAdapter do.
     */
    public static ShowRecordsInEstRecDialogFragment newInstance(EstimatedFeeding estimatedFeeding) {
        ShowRecordsInEstRecDialogFragment fragment = new ShowRecordsInEstRecDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("estimatedFeeding", estimatedFeeding);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        estimatedFeeding = (EstimatedFeeding) getArguments().getSerializable("estimatedFeeding");
        // Inflated with a null parent because AlertDialog supplies the container once setView
        // attaches the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_show_est_records, null);

        boolean is24hour = DateFormat.is24HourFormat(getContext());
        // Must exist before title() formats the feeding time below and before any row is bound.
        timeFormatter = AppUtils.getTimeFormatter(is24hour);

        RecyclerView rv = view.findViewById(R.id.rec_dialog_rv);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(new RvAdapter());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(title());
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // cancel() closes the dialog the same way a back press or outside touch does,
                // which setCancelable(true) also allows.
                ShowRecordsInEstRecDialogFragment.this.getDialog().cancel();
            }
        });
        builder.setCancelable(true);
        return builder.create();
    }

    /**
     * Picks one label from the three flags; for example, breast and bottle true with solid false
     * gives breast_bottle. The final else covers all three true and also all three false, and both
     * cases read as breast_bottle_solids. The date, in short localized style, and the time, in the
     * 12/24-hour formatter, follow on a second line, separated by two spaces.
     */
    private String title() {
        StringBuilder title = new StringBuilder();
        if (estimatedFeeding.isBreast() && !estimatedFeeding.isBottle() && !estimatedFeeding.isSolid()) {
            title.append(getActivity().getResources().getString(R.string.breast_only));
        } else if (!estimatedFeeding.isBreast() && estimatedFeeding.isBottle() && !estimatedFeeding.isSolid()) {
            title.append(getActivity().getResources().getString(R.string.bottle_only));
        } else if (!estimatedFeeding.isBreast() && !estimatedFeeding.isBottle() && estimatedFeeding.isSolid()) {
            title.append(getActivity().getResources().getString(R.string.solids_only));
        } else if (estimatedFeeding.isBreast() && estimatedFeeding.isBottle() && !estimatedFeeding.isSolid()) {
            title.append(getActivity().getResources().getString(R.string.breast_bottle));
        } else if (estimatedFeeding.isBreast() && !estimatedFeeding.isBottle() && estimatedFeeding.isSolid()) {
            title.append(getActivity().getResources().getString(R.string.breast_solids));
        } else if (!estimatedFeeding.isBreast() && estimatedFeeding.isBottle() && estimatedFeeding.isSolid()) {
            title.append(getActivity().getResources().getString(R.string.bottle_solids));
        } else {
            title.append(getActivity().getResources().getString(R.string.breast_bottle_solids));
        }
        title
                .append("\n")
                .append(estimatedFeeding.getDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT)))
                .append("  ")
                .append(estimatedFeeding.getTime().format(timeFormatter));
        return title.toString();
    }

    /**
     * An inner, non-static adapter: its constructor reads the enclosing fragment's
     * estimatedFeeding and its rows use the outer timeFormatter, so it must be built after
     * onCreateDialog sets both.
     */
    class RvAdapter extends RecyclerView.Adapter<RvAdapter.ViewHolder> {

        private ArrayList<Record> list;
        private DateTimeFormatter dateFormatter;

        public RvAdapter() {
            // Holds the list reference that EstimatedFeeding returns, and getItemCount follows its
            // size.
            this.list = estimatedFeeding.getRecList();
            this.dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        }

        @Override
        public RvAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.records_recycleview_item, parent, false);
            return new RvAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RvAdapter.ViewHolder holder, int position) {
            // position indexes straight into list; RecyclerView keeps it below getItemCount.
            Record record = list.get(position);
            String date = record.getDate();
            String time = record.getTime();
            int title_id = record.getTitle_id();

            // Date and time are stored as text and parsed as ISO values; text in another form
            // makes parse throw DateTimeParseException.
            LocalDate localDate = LocalDate.parse(date);
            holder.dateTv.setText(localDate.format(dateFormatter));
            LocalTime localTime = LocalTime.parse(time);
            holder.timeTv.setText(localTime.format(timeFormatter));

            holder.titleTv.setText(titleIdToString(title_id));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CardView cardView;
            AppCompatImageView label;
            TextView titleTv;
            TextView dateTv;
            TextView timeTv;
            ViewHolder(View view) {
                super(view);
                cardView = view.findViewById(R.id.cv);
                label = view.findViewById(R.id.label);
                titleTv = view.findViewById(R.id.rec_title);
                dateTv = view.findViewById(R.id.rec_date);
                timeTv = view.findViewById(R.id.rec_time);
            }
        }

        /**
         * Maps only the five feeding ids to text; any other id leaves the title as the empty
         * string.
         */
        private String titleIdToString(int title_id) {
            String recordTitle = "";
            switch (title_id) {
                case RecContract.RecEntry.LEFT_BREAST:
                    recordTitle = getResources().getString(R.string.left_breast);
                    break;
                case RecContract.RecEntry.RIGHT_BREAST:
                    recordTitle = getResources().getString(R.string.right_breast);
                    break;
                case RecContract.RecEntry.BOTTLE:
                    recordTitle = getResources().getString(R.string.bottle);
                    break;
                case RecContract.RecEntry.SOLIDS:
                    recordTitle = getResources().getString(R.string.solids);
                    break;
                case RecContract.RecEntry.BOTH_BREASTS:
                    recordTitle = getResources().getString(R.string.both_breasts);
                    break;
            }
            return recordTitle;
        }
    }
}
