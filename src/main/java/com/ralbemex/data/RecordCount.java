package com.ralbemex.data;

/**
 * Paging state of a list reply: pn is the page just loaded, ps the page size, tp the number of
 * pages and tr the number of records. A fresh instance stands for "nothing loaded yet": page 0 of
 * 0, so no load-more is asked for, and a real page size (10), which GonglueFragment and
 * BaikeActivity send with their first request, before any reply.
 */
public class RecordCount {
	private int mPn;
	private int mPs = 10;
	private int mTp;
	private int mTr;

	public void setPn(int value){
		mPn = value;
	}
	public int getPn(){
		return mPn;
	}

	public void setPs(int value){
		mPs = value;
	}
	public int getPs(){
		return mPs;
	}

	public void setTp(int value){
		mTp = value;
	}
	public int getTp(){
		return mTp;
	}

	public void setTr(int value){
		mTr = value;
	}
}
