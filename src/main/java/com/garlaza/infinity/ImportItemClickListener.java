package com.garlaza.infinity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Listens for taps on list items
 */
class ImportItemClickListener implements AdapterView.OnItemClickListener {
    final ImportActivity activity;

    ImportItemClickListener(ImportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Offer to import the tapped game
        TextView textView = (TextView) view;
        // Assumes every list row view is a TextView; its shown text is passed to the import
        // dialog.
        activity.showImportDialog(textView.getText().toString());
    }
}
