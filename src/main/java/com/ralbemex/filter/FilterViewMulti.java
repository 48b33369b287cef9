/*
 * Two-column picker in which the left list of parents drives the right list of that parent's
 * children. A choice is reported through FilterViewListener with the parent key and the child key.
 * mParentPos is the parent being browsed, while mParentFinalPos and mChildPos mark the committed
 * choice, so the child highlight appears only when the browsed parent is the committed one.
 * setData must come before setDefaultPos, and the listener must be set before any tap because it
 * is called without a null check.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbemex.data.FilterItemData;
import com.jaldedor.credit.R;

import java.util.ArrayList;

public class FilterViewMulti extends LinearLayout implements ViewBaseAction {
    private static final String TAG="FilterViewMulti";
    private static final boolean DEBUG=false;
    private ListView mParentListView;
    private ListView mChildListView;

    private FilterItemAdapter mParentAdapter;
    private FilterItemAdapter mChildAdapter;

    private ArrayList<FilterItemData> mParentList=new ArrayList<FilterItemData>();
    /**
     * Parallel to mParentList: entry i holds the children of parent i, and it may be empty.
     */
    private ArrayList<ArrayList<FilterItemData>> mChildList=new ArrayList<ArrayList<FilterItemData>>();
    private int mParentPos=0;
    private int mParentFinalPos =0;
    /**
     * Committed child index within mParentFinalPos's list; -1 when a childless parent was chosen.
     */
    private int mChildPos=0;
    private String mShowTitle="全部";
    private FilterViewListener mFilterViewListener;

    public FilterViewMulti(Context context) {
        super(context);
        init(context);
    }

    public FilterViewMulti(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setDefaultPos(int ppos,int cpos){
        mParentPos=ppos;
        mParentFinalPos =ppos;
        mChildPos=cpos;
        // ppos must index mChildList; the child column switches to that parent's list at once.
        ArrayList<FilterItemData> list=mChildList.get(mParentFinalPos);
        mChildAdapter.resetData(list);
        mParentAdapter.resetSelected(mParentFinalPos);
        mChildAdapter.resetSelected(mChildPos);
        mParentAdapter.notifyDataSetChanged();
        mChildAdapter.notifyDataSetChanged();
    }

    private void init(Context context){
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_region,this,true);
        mParentListView=(ListView) findViewById(R.id.parent_listView);
        mChildListView=(ListView) findViewById(R.id.child_listView);
        mParentAdapter=new FilterItemAdapter(context,true);
        mParentListView.setAdapter(mParentAdapter);
        mParentAdapter.setOnItemClickListener(new FilterItemAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int pos,String title,String key) {
                ArrayList<FilterItemData> list=mChildList.get(pos);
                mParentPos=pos;
                mParentAdapter.resetSelected(pos);
                mParentAdapter.notifyDataSetChanged();
                // Choosing a childless parent commits it now with an empty child key; setting
                // mChildPos to -1 before the check below leaves the child column with nothing
                // highlighted.
                if(list.size()<1){
                    mShowTitle=title;
                    mParentFinalPos =pos;
                    mChildPos=-1;
                    mFilterViewListener.setFilterValue(title,mParentList.get(pos).getKey(),"");
                }
                // Example: committed parent 2, child 1; tapping parent 0 shows its children with
                // no highlight, and tapping parent 2 again highlights child 1.
                if(mParentFinalPos ==pos){
                    mChildAdapter.resetSelected(mChildPos);
                }else{
                    mChildAdapter.resetSelected(-1);
                }
                if(list.size()>0){
                    // Scrolls the child column back to its top when the parent has children.
                    mChildListView.setSelection(0);
                }
                mChildAdapter.resetData(list);
                mChildAdapter.notifyDataSetChanged();
            }
        });
        mChildAdapter=new FilterItemAdapter(context,false);
        mChildListView.setAdapter(mChildAdapter);
        mChildAdapter.setOnItemClickListener(new FilterItemAdapter.OnItemClickListener() {
            @Override
            public void itemClick(int pos,String title,String key) {
                mShowTitle=title;
                mChildPos=pos;
                // A child tap commits the browsed parent together with the child.
                mParentFinalPos=mParentPos;
                mChildAdapter.resetSelected(pos);
                mChildAdapter.notifyDataSetChanged();
                mFilterViewListener.setFilterValue(title,mParentList.get(mParentFinalPos).getKey(),key);
            }
        });
    }
    
    public String getShowText(){
    	return "";
    }

    /**
     * Copies both lists and browses the first parent again, so the child list shown is the first
     * parent's.
     */
    public void setData(ArrayList<FilterItemData> group,ArrayList<ArrayList<FilterItemData>> child){
        mParentList.clear();
        mParentList.addAll(group);
        mChildList.clear();
        mChildList.addAll(child);
        mParentPos=0;
        // Keeps the committed child highlighted only when its parent is parent 0, the one shown
        // after reload; otherwise nothing in the child column is marked.
        mChildAdapter.resetSelected(mParentFinalPos==0?mChildPos:-1);
        if (mParentList.size()>0){
            mParentAdapter.resetSelected(0);
            mParentAdapter.resetData(mParentList);
            mParentAdapter.notifyDataSetChanged();
        }
        if (mChildList.size()>0){
            mChildAdapter.resetData(mChildList.get(mParentPos));
            mChildAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets both browsing and the committed choice to parent 0, child 0, without telling the
     * listener.
     */
    public void clearSelect(){
        mParentPos=0;
        mParentFinalPos =0;
        mChildPos=0;
        mParentAdapter.resetSelected(0);
        mChildAdapter.resetSelected(0);
        if (mChildList.size()>0){
            mChildAdapter.resetData(mChildList.get(0));
        }
        mParentAdapter.notifyDataSetChanged();
        mChildAdapter.notifyDataSetChanged();
    }

    public void setFilterViewListener(FilterViewListener listener){
        this.mFilterViewListener=listener;
    }

	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}
}
