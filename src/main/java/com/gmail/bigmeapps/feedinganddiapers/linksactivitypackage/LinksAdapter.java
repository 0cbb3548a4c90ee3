/*
 * Feeds the LinkModel array into a RecyclerView: each row is inflated through data binding from
 * link_model_layout. On bind, each row gets a new LinkViewModel built from the stored context and
 * the model at that position. The row count is the array length, and the array is held as given,
 * not copied.
 */
package com.gmail.bigmeapps.feedinganddiapers.linksactivitypackage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.feedinganddiapers.R;
import com.gmail.bigmeapps.feedinganddiapers.databinding.LinkModelLayoutBinding;

public class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.ViewHolder> {

    private LinkModel[] linkModels;
    private Context context;

    public LinksAdapter(Context context, LinkModel[] linkModels) {
        this.linkModels = linkModels;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

        LinkModelLayoutBinding linkModelLayoutBinding = DataBindingUtil.inflate(layoutInflater, R.layout.link_model_layout, viewGroup, false);
        return new ViewHolder(linkModelLayoutBinding);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // A new view model is created each time a row is bound, replacing the one a recycled row
        // held.
        viewHolder.linkModelLayoutBinding.setLinkViewModel(new LinkViewModel(context, linkModels[position]));
    }

    @Override
    public int getItemCount() {
        return linkModels.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * Kept so onBindViewHolder can set the view model variable on this row's binding.
         */
        private LinkModelLayoutBinding linkModelLayoutBinding;

        public ViewHolder(LinkModelLayoutBinding linkModelLayoutBinding){
            // the link card is used as the item view
            super(linkModelLayoutBinding.linkCard);
            this.linkModelLayoutBinding = linkModelLayoutBinding;
        }
    }
}
