/*
 * Shows backup files in a RecyclerView and lets the user select and delete several of them. A tap
 * either reports the row to the ItemClickListener or, while multi-select is on, toggles its
 * selection. A long press starts a support ActionMode, whose callback switches multi-select on and
 * offers Delete, Select all and Cancel. selectedItems holds adapter positions that are shared
 * between selection, highlighting and deletion. Deleting a row calls BackupHistory.deleteFile with
 * the row's position and removes the row from mData only when that call succeeds, so mData must
 * stay in the same order as BackupHistory's files.
 */
package com.ixneno.easycontact.backup.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneno.easycontact.backup.Activity.BackupHistory;
import com.ixneno.easycontact.backup.Contact;
import com.ixneno.easycontact.backup.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.ViewHolder> {

    private List<String> selectedIds = new ArrayList<>();
    /**
     * True only while the action mode is active, and it switches a tap from opening a row to
     * toggling it.
     */
    private boolean multiSelect = false;
    Context mcontext;
    private ItemClickListener mClickListener;
    private List<Contact> mData;
    private LayoutInflater mInflater;
    ActionMode actionMode;
    /**
     * Row positions, not ids; stored as Integers and compared by value.
     */
    public ArrayList<Integer> selectedItems = new ArrayList<>();

    // data is passed into the constructor
    public BackupListAdapter(Context context, List<Contact> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mcontext = context;

    }

    private ActionMode.Callback actionModeCallbacks = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Set here so that the selectItem call following startSupportActionMode already
            // toggles the long-pressed row.
            multiSelect = true;
            actionMode = mode;
            menu.clear();
            mode.setTitle("Menu");
            mode.getMenuInflater().inflate(R.menu.action_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            actionMode = mode;
            // Returning false tells the action mode that the menu did not change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // Menu items are matched by title, so the titles in action_menu must be exactly
            // "Delete", "Select all" and "Cancel".
            if (item.getTitle().equals("Delete")) {

                Log.i("selectedItems", "Total Selected: " + selectedItems.size());

                final Dialog dialog = new Dialog(mcontext);
                dialog.setContentView(R.layout.delete_dialog);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                TextView buttonok = dialog.findViewById(R.id.buttonokdelete);
                TextView buttoncancel = dialog.findViewById(R.id.buttoncanceldelete);
                buttonok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.i("selectedItems", "Total Selected: " + selectedItems.size());

                        // delete from the highest position down so earlier indices stay valid
                        Collections.sort(selectedItems);
                        Collections.reverse(selectedItems);
                        Log.i("onActionItemClicked1", "onClick: " + selectedItems);
                        // Unboxing to int makes mData.remove remove by index. With [1, 3]
                        // selected, the sorted and reversed order [3, 1] removes row 3 before row
                        // 1, so row 1 is still at its original position.
                        for (int i : selectedItems) {


                            Log.i("onActionItemClicked", "onActionItemClicked: " + i);
                            if (BackupHistory.deleteFile(i)) {
                                mData.remove(i);
                                notifyItemChanged(i);
                            }

                        }

                        notifyDataSetChanged();

                        dialog.dismiss();
                        multiSelect = false;
                        selectedItems.clear();

                        // Finishing the mode also runs onDestroyActionMode, which clears the
                        // selection and rebinds the rows again.
                        mode.finish();
                    }
                });

                buttoncancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebinding repaints every row white once the selection has been cleared.
                        notifyDataSetChanged();
                        dialog.dismiss();
                        multiSelect = false;
                        selectedItems.clear();
                        mode.finish();
                    }
                });

                dialog.show();


            }

            if (item.getTitle().equals("Select all")) {
                selectedItems.clear();
                for (int i = 0; i < mData.size(); i++) {
                    // Adds every position from 0 to size - 1; with 3 rows this gives [0, 1, 2] and
                    // the title "3 Selected".
                    selectedItems.add(i);
                }
                // With an empty list the title is left unchanged.
                if (selectedItems.size() > 0) {
                    actionMode.setTitle(selectedItems.size() + " Selected");
                }

                notifyDataSetChanged();


            }

            if (item.getTitle().equals("Cancel")) {

                mode.finish();
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on every exit from the mode, including the back button, so selection state
            // always resets here.
            multiSelect = false;
            selectedItems.clear();
            actionMode.finish();
            notifyDataSetChanged();
        }
    };

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.single_item_vcflist, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the viewholder
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String name = mData.get(position).getFilename();
        String time = mData.get(position).getTime();
        String size = mData.get(position).getFilesize();
        holder.fileName.setText(name);
        holder.time.setText(time);
        holder.size.setText(size);

        Log.i("onBindViewHolder", "onBindViewHolder: " + selectedItems.size());
        // Rows are recycled, so the background is set in both branches; otherwise a reused view
        // would keep a previous row's highlight.
        if (selectedItems.contains(position)) {
            holder.itemView.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.gradient));
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        TextView time, size;

        ViewHolder(final View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.file_name);
            time = itemView.findViewById(R.id.file_path);
            size = itemView.findViewById(R.id.file_size);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((AppCompatActivity) v.getContext()).startSupportActionMode(actionModeCallbacks);
                    // The action mode is started before selectItem so that multiSelect is already
                    // true; the host Context must be an AppCompatActivity for the cast to work.
                    selectItem(getAdapterPosition(), itemView);
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside multi-select a tap goes to the listener, if one is set; inside
                    // multi-select it toggles the row.
                    if (!multiSelect) {
                        if (mClickListener != null) {
                            mClickListener.onItemClick(v, getAdapterPosition());
                        }
                    } else {
                        selectItem(getAdapterPosition(), itemView);

                    }


                }
            });

        }
    }

    /**
     * rowIndex is an Integer, so selectedItems.remove removes that value rather than an index. For
     * example, with [4, 2] selected, toggling row 2 leaves [4]. When multiSelect is false the list
     * is left as it is and only the title is refreshed.
     */
    void selectItem(Integer rowIndex, View view) {
        if (multiSelect) {
            if (selectedItems.contains(rowIndex)) {
                selectedItems.remove(rowIndex);
                view.setBackgroundColor(Color.WHITE);
            } else {
                selectedItems.add(rowIndex);
                view.setBackgroundDrawable(mcontext.getResources().getDrawable(R.drawable.gradient));
            }
        }

        Log.i("selectItem", "selectItem: " + selectedItems.size());
        // actionMode is null until a long press has first started the mode.
        if (actionMode != null) {
            actionMode.setTitle(selectedItems.size() + " Selected");
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Same deletion steps as the "Delete" menu item; it clears selectedItems but does not end
     * multi-select.
     */
    public void delete() {
        final Dialog dialog = new Dialog(mcontext);
        dialog.setContentView(R.layout.delete_dialog);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView buttonok = dialog.findViewById(R.id.buttonokdelete);
        TextView buttoncancel = dialog.findViewById(R.id.buttoncanceldelete);
        buttonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Descending order, so each removal leaves the positions still to be processed
                // unchanged.
                Collections.sort(selectedItems);
                Collections.reverse(selectedItems);
                Log.i("onActionItemClicked1", "onClick: " + selectedItems);
                for (int i : selectedItems) {
                    Log.i("onActionItemClicked", "onActionItemClicked: " + i);
                    if (BackupHistory.deleteFile(i)) {
                        mData.remove(i);
                        notifyItemChanged(i);
                    }
                }
                notifyDataSetChanged();
                selectedItems.clear();

                dialog.dismiss();
            }
        });

        buttoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and keeps the current selection.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // implemented by the listener to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
