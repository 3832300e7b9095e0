/*
 * RecyclerView adapter that shows a list of folder colour models, inflating one folder_color_item
 * view per row and handing each holder the Folder the adapter was built with, so the holder's bind
 * can act on that folder.
 */
package com.android.launcher3.dramerio.folder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.Folder;
import com.android.launcher3.timmystudios.folder2.FolderColorHolder;
import com.android.launcher3.dramerio.model.FolderColorModel;
import com.selteno.launcher.R;

import java.util.ArrayList;
import java.util.List;

public class FolderColorAdapter extends RecyclerView.Adapter<FolderColorHolder>
{
    private RecyclerView recyclerView;
    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private List<FolderColorModel> items = new ArrayList<>();
    private Folder folder;

    public FolderColorAdapter(RecyclerView recyclerView, Folder folder)
    {
        this.recyclerView = recyclerView;
        this.folder = folder;
    }

    /**
     * Sets the adapters data to a new list
     */
    public void setItems(List<FolderColorModel> items)
    {
        // The caller's list is kept by reference, not copied, and must not be null because
        // getItemCount calls size on it; the layout animation is scheduled after the change notice
        // so that the new rows animate in.
        this.items = items;
        notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Creates the holder
     */
    @Override
    public FolderColorHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_color_item, parent, false);
        return new FolderColorHolder(v, folder);
    }

    /**
     * Binds the holder
     */
    @Override
    public void onBindViewHolder(FolderColorHolder holder, int position)
    {
        holder.bind(items.get(position));
    }

    /**
     * Gets the item count
     */
    @Override
    public int getItemCount()
    {
        return items.size();
    }
}
