/*
 * Holds the views of a link row, the card at the root and its title, for a subclass that fills
 * them from the model given to setLinkViewModel and keeps it in mLinkViewModel.
 */
package com.gmail.bigmeapps.feedinganddiapers.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.gmail.bigmeapps.feedinganddiapers.linksactivitypackage.LinkViewModel;

/**
 * Binding of link_model_layout, as an Android build generates it: the card is the root and
 * holds the title.
 */
public abstract class LinkModelLayoutBinding extends ViewDataBinding {
    public final CardView linkCard;
    public final TextView linkTitle;

    protected LinkViewModel mLinkViewModel;

    protected LinkModelLayoutBinding(DataBindingComponent bindingComponent, View root,
                                     CardView linkCard, TextView linkTitle) {
        // The 0 says the binding observes no fields, which is why the subclass's onFieldChange has
        // nothing to handle.
        super(bindingComponent, root, 0);
        this.linkCard = linkCard;
        this.linkTitle = linkTitle;
    }

    public abstract void setLinkViewModel(LinkViewModel linkViewModel);
}
