/*
 * Fills a bank list in one of two modes chosen by the list type: the follow list, which ends with
 * an extra Add row, and any other list. Banks given to updateData are copied and sorted by their
 * sort value before display. setEditing rebinds every row into or out of edit mode. In edit mode a
 * tap on a bank row reports it to the listener as a removal in the follow list or as an addition
 * otherwise. A tap on the Add row, outside edit mode, asks the listener to start editing.
 */
package com.ralbemex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.data.BankInfo;
import com.jaldedor.credit.MyCreditActivity;
import com.jaldedor.credit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CreditAdapter extends BaseAdapter {

    private Context mContext;
    private int mListType;
    /**
     * Kept sorted ascending by BankInfo.getSort(), and row positions index straight into it.
     */
    private List<BankInfo> mBanks;
    private OnFollowListChangedListener mListener;
    /**
     * Read on every bind, so setEditing refreshes the list to redraw the operation icons and click
     * handlers.
     */
    private boolean isEditing = false;

    public CreditAdapter(Context context, int listType, OnFollowListChangedListener listener) {
        mContext = context;
        mListType = listType;
        mBanks = new ArrayList<>();
        mListener = listener;
    }

    public void updateData(List<BankInfo> banks) {
        // A null list is ignored and leaves the current banks and the view unchanged.
        if (banks != null) {
            mBanks.clear();
            mBanks.addAll(banks);
            Collections.sort(mBanks, new BankComparator());
            notifyDataSetChanged();
        }
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // In the follow list the count is one above the bank count, so 3 banks give 4 rows with
        // the Add row at position 3.
        return mListType == MyCreditActivity.LIST_TYPE_FOLLOW ? mBanks.size() + 1 : mBanks.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_banklist, parent, false);
            holder = new ViewHolder();
            holder.bankImage = (ImageView) convertView.findViewById(R.id.image);
            holder.operationImage = (ImageView) convertView.findViewById(R.id.operation);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // listType为1时最后一项为“添加”按钮
        if (mListType == MyCreditActivity.LIST_TYPE_FOLLOW) {
            // getCount() - 1 equals mBanks.size(), the one position with no bank behind it.
            if (position == getCount() - 1) {
                holder.operationImage.setVisibility(View.GONE);
                holder.name.setText("添加");
                holder.name.setTextColor(mContext.getResources().getColor(R.color.credit_gray));
                holder.bankImage.setImageResource(R.drawable.btn_edit_bank);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only leaves normal mode; while editing, a tap on the Add row does
                        // nothing.
                        if (!isEditing) mListener.onEditing(true);
                    }
                });
            } else {
                final BankInfo bank = mBanks.get(position);
                String name = bank.getName();
                holder.name.setText(name);
                holder.name.setTextColor(mContext.getResources().getColor(R.color.credit_black));
                int iconResId = bank.getIconResId();
                holder.bankImage.setImageResource(iconResId);
                holder.bankImage.setClickable(false);
                if (isEditing) {
                    holder.operationImage.setVisibility(View.VISIBLE);
                    holder.operationImage.setImageResource(R.drawable.btn_delete_bank);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onRemove(bank);
                        }
                    });
                } else {
                    holder.operationImage.setVisibility(View.GONE);
                    // A recycled row may still hold a click listener from an edit-mode binding,
                    // and making it not clickable keeps taps from running it.
                    convertView.setClickable(false);
                }
            }
        } else {
            // Outside the follow list every position maps straight to a bank.
            final BankInfo bank = mBanks.get(position);
            String name = bank.getName();
            holder.name.setText(name);
            int iconResId = bank.getIconResId();
            holder.bankImage.setImageResource(iconResId);
            if (isEditing) {
                holder.operationImage.setVisibility(View.VISIBLE);
                holder.operationImage.setImageResource(R.drawable.btn_add_bank);
                // In this mode edit means adding: the whole row, not just the icon, calls onAdd
                // with this bank.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onAdd(bank);
                    }
                });
            } else {
                holder.operationImage.setVisibility(View.GONE);
                convertView.setClickable(false);
            }
        }
        return convertView;
    }

    /**
     * The adapter changes none of its own data when it reports a tap; new banks arrive only
     * through updateData.
     */
    public interface OnFollowListChangedListener {
        void onAdd(BankInfo bank);

        void onRemove(BankInfo bank);

        void onEditing(boolean isEditing);
    }

    class ViewHolder {
        ImageView bankImage;
        ImageView operationImage;
        TextView name;
    }

    private class BankComparator implements Comparator<BankInfo> {

        @Override
        public int compare(BankInfo lhs, BankInfo rhs) {
            int lsort = lhs.getSort();
            int rsort = rhs.getSort();
            // Ascending by sort value: 3 against 5 gives -2, so the bank with 3 comes first.
            return lsort - rsort;
        }
    }
}
