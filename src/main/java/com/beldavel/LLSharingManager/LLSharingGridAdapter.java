/*
 * Supplies the sharing grid with one cell per explicit intent, showing the icon and label of the
 * activity that intent resolves to. It reaches the package manager through
 * LLSharingActivity.instance, so that activity must have been created before any cell is drawn.
 */
package com.beldavel.LLSharingManager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LLSharingGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private Intent[] intents;

    public LLSharingGridAdapter(Context c, Intent[] intents) {
        this.context = c;
        this.intents = intents;
    }

    @Override
    public int getCount() {
         return this.intents.length;
    }

    @Override
    public Object getItem(int position) {
        return this.intents[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the intents carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View cellView = convertView;

        // A new cell is inflated only when the grid has none to recycle; a recycled cell keeps its
        // views, which are refilled for the new position.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cellView = inflater.inflate(R.layout.gridcell_layout, null);
        }
        // show the icon and label of the app that handles this intent
        ImageView appIcon = cellView.findViewById(R.id.appIcon);
        TextView appNameText = cellView.findViewById(R.id.appNameText);

        // Resolving an explicit intent returns the ResolveInfo of its component, which supplies
        // the icon and label.
        ResolveInfo appInfo = LLSharingActivity.instance.getPackageManager().resolveActivity(intents[position], 0);
        appIcon.setImageDrawable(appInfo.loadIcon(LLSharingActivity.instance.getPackageManager()));

        appNameText.setText(appInfo.loadLabel(LLSharingActivity.instance.getPackageManager()));

        return cellView;
    }

}
