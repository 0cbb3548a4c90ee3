package com.gmail.bigmeapps.feedinganddiapers.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;

import com.gmail.bigmeapps.feedinganddiapers.BR;
import com.gmail.bigmeapps.feedinganddiapers.R;
import com.gmail.bigmeapps.feedinganddiapers.linksactivitypackage.LinkViewModel;

/**
 * Shows the model's title on the card and calls its onLinkClick on a tap of the card.
 */
public class LinkModelLayoutBindingImpl extends LinkModelLayoutBinding {

    // true while the model's values still have to be put on the views
    private boolean mDirty;

    public LinkModelLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, (CardView) root, (TextView) root.findViewById(R.id.link_title));
        // the tag only marked the layout for the mapper
        linkCard.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLinkViewModel(LinkViewModel linkViewModel) {
        mLinkViewModel = linkViewModel;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.linkViewModel) {
            setLinkViewModel((LinkViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // nothing observable is bound
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirty;
        }
    }

    @Override
    protected void executeBindings() {
        final LinkViewModel linkViewModel;
        synchronized (this) {
            if (!mDirty) {
                return;
            }
            mDirty = false;
            linkViewModel = mLinkViewModel;
        }
        // no model is set before the adapter binds one
        if (linkViewModel == null) {
            return;
        }
        linkTitle.setText(linkViewModel.getTitle());
        linkCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linkViewModel.onLinkClick(view);
            }
        });
    }
}
