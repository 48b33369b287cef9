/*
 * Static lookup tables that translate between bank ids, full bank names, short names, logo
 * drawables and sale-type icon drawables. The static initializer fills all four maps once when the
 * class loads, the public methods only read them, and the private constructor stops instances. A
 * short-name lookup goes through two maps in turn, short name to id and then id to BankInfo, so
 * those tables must stay in step. Misses come back as "" for strings, -1 for drawable ids and null
 * from getBankInfoById.
 */
package com.ralbemex.data;

import android.text.TextUtils;

import com.jaldedor.credit.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public final class RalbemexMap {

	/**
	 * Maps a full name to its short form and is used only by getBankSimpleNameByName. It lists
	 * fewer banks than BankInfoMap, so a bank can have a short form there but none here.
	 */
	private static HashMap<String, String> BankSimpleNameMap = new HashMap<String, String>();
	
	/**
	 * A linked map, so iteration in getBankIdByName and getAllBankList follows insertion order.
	 * Each key equals the id given as the first BankInfo argument.
	 */
	private static LinkedHashMap<String, BankInfo> BankInfoMap = new LinkedHashMap<String , BankInfo>();
	/**
	 * Each short name maps to a key of BankInfoMap and matches that entry's short-name argument. A
	 * bank added to BankInfoMap without a line here cannot be found by short name.
	 */
	private static LinkedHashMap<String, String> SimpleNameBankInfoMap = new LinkedHashMap<String , String>();
	
	/**
	 * Values are boxed Integers, so a missing code reads as null.
	 */
	private static HashMap<String, Integer> SaleTypeDrawableMap = new HashMap<String, Integer>();
	
	private RalbemexMap(){}
	
	static{
		

		BankSimpleNameMap.put("招商银行", "招行");
		BankSimpleNameMap.put("建设银行", "建行");
		BankSimpleNameMap.put("工商银行", "工行");
		BankSimpleNameMap.put("中国银行", "中行");
		BankSimpleNameMap.put("农业银行", "农行");
		BankSimpleNameMap.put("浦发银行", "浦发");
		BankSimpleNameMap.put("兴业银行", "兴业");
		BankSimpleNameMap.put("中信银行", "中信");
		BankSimpleNameMap.put("民生银行", "民生");
		BankSimpleNameMap.put("广发银行", "广发");
		BankSimpleNameMap.put("交通银行", "交行");
		BankSimpleNameMap.put("华夏银行", "华夏");
		BankSimpleNameMap.put("光大银行", "光大");
		BankSimpleNameMap.put("平安银行", "平安");
		BankSimpleNameMap.put("花旗银行", "花旗");
		BankSimpleNameMap.put("邮政储蓄", "邮政");
		
		SaleTypeDrawableMap.put("FX", R.drawable.filter_other_fx);
		SaleTypeDrawableMap.put("DZ", R.drawable.filter_other_dz);
		SaleTypeDrawableMap.put("ZS", R.drawable.filter_other_zs);
		SaleTypeDrawableMap.put("JF", R.drawable.filter_other_jf);
		SaleTypeDrawableMap.put("DJ", R.drawable.filter_other_dj);
		SaleTypeDrawableMap.put("MD", R.drawable.filter_other_md);
		SaleTypeDrawableMap.put("LJ", R.drawable.filter_other_lj);
		SaleTypeDrawableMap.put("TJ", R.drawable.filter_other_tj);

		BankInfoMap.put("1", new BankInfo("1", "广发银行", "广发", R.drawable.icon_bank_gf, R.drawable.bklogo_gf,14));
		BankInfoMap.put("2", new BankInfo("2", "中信银行", "中信", R.drawable.icon_bank_zx, R.drawable.bklogo_zx, 8));
		BankInfoMap.put("3", new BankInfo("3", "光大银行", "光大", R.drawable.icon_bank_gd, R.drawable.bklogo_gd, 11));
		BankInfoMap.put("4", new BankInfo("4", "农业银行", "农行", R.drawable.icon_bank_ny, R.drawable.bklogo_ny, 2));
		BankInfoMap.put("5", new BankInfo("5", "花旗银行", "花旗", R.drawable.icon_bank_hq, R.drawable.bklogo_hq,16));
		BankInfoMap.put("6", new BankInfo("6", "渣打银行", "渣打银行", R.drawable.icon_bank_zd, R.drawable.bklogo_zd,15));
		BankInfoMap.put("7", new BankInfo("7", "平安银行", "平安", R.drawable.icon_bank_pa, R.drawable.bklogo_pa,12));
		BankInfoMap.put("8", new BankInfo("8", "华夏银行", "华夏", R.drawable.icon_bank_hx, R.drawable.bklogo_hx,13));
		BankInfoMap.put("9", new BankInfo("9", "浦发银行", "浦发", R.drawable.icon_bank_pf, R.drawable.bklogo_pf,10));
		BankInfoMap.put("10", new BankInfo("10", "兴业银行", "兴业", R.drawable.icon_bank_xy, R.drawable.bklogo_xy,9));
		BankInfoMap.put("11", new BankInfo("11", "民生银行", "民生", R.drawable.icon_bank_ms, R.drawable.bklogo_ms,7));
		BankInfoMap.put("12", new BankInfo("12", "北京银行", "北京银行", R.drawable.icon_bank_bj, R.drawable.bklogo_bj,19));
		BankInfoMap.put("13", new BankInfo("13", "建设银行", "建行", R.drawable.icon_bank_js, R.drawable.bklogo_js,3));
		BankInfoMap.put("14", new BankInfo("14", "工商银行", "工行", R.drawable.icon_bank_gs, R.drawable.bklogo_gs,1));
		BankInfoMap.put("15", new BankInfo("15", "中国银行", "中行", R.drawable.icon_bank_zg, R.drawable.bklogo_zg,4));
		BankInfoMap.put("16", new BankInfo("16", "交通银行", "交行", R.drawable.icon_bank_jt, R.drawable.bklogo_jt,6));
		BankInfoMap.put("17", new BankInfo("17", "广州银行", "广州银行", R.drawable.icon_bank_gz, R.drawable.bklogo_gz,21));
		BankInfoMap.put("18", new BankInfo("18", "包商银行", "包商银行", R.drawable.icon_bank_bs, R.drawable.bklogo_bs,23));
		BankInfoMap.put("19", new BankInfo("19", "上海银行", "上海银行", R.drawable.icon_bank_sh, R.drawable.bklogo_sh,22));
		BankInfoMap.put("20", new BankInfo("20", "重庆银行", "重庆银行", R.drawable.icon_bank_cq, R.drawable.bklogo_cq,20));
		BankInfoMap.put("21", new BankInfo("21", "招商银行", "招行", R.drawable.icon_bank_zs, R.drawable.bklogo_zs,5));
		BankInfoMap.put("41", new BankInfo("41", "邮政储蓄", "邮政", R.drawable.icon_bank_yz, R.drawable.bklogo_yz,18));
		BankInfoMap.put("42", new BankInfo("42", "中国银联", "银联", R.drawable.icon_bank_yl, R.drawable.bklogo_yl, 17));
		BankInfoMap.put("43", new BankInfo("43", "天津银行", "天津银行", R.drawable.icon_bank_tj, R.drawable.bklogo_tj, 24));

		SimpleNameBankInfoMap.put("广发", "1");
		SimpleNameBankInfoMap.put("中信", "2");
		SimpleNameBankInfoMap.put("光大", "3");
		SimpleNameBankInfoMap.put("农行", "4");
		SimpleNameBankInfoMap.put("花旗", "5");
		SimpleNameBankInfoMap.put("渣打银行", "6");
		SimpleNameBankInfoMap.put("平安", "7");
		SimpleNameBankInfoMap.put("华夏", "8");
		SimpleNameBankInfoMap.put("浦发", "9");
		SimpleNameBankInfoMap.put("兴业", "10");
		SimpleNameBankInfoMap.put("民生", "11");
		SimpleNameBankInfoMap.put("北京银行", "12");
		SimpleNameBankInfoMap.put("建行", "13");
		SimpleNameBankInfoMap.put("工行", "14");
		SimpleNameBankInfoMap.put("中行", "15");
		SimpleNameBankInfoMap.put("交行", "16");
		SimpleNameBankInfoMap.put("广州银行", "17");
		SimpleNameBankInfoMap.put("包商银行", "18");
		SimpleNameBankInfoMap.put("上海银行", "19");
		SimpleNameBankInfoMap.put("重庆银行", "20");
		SimpleNameBankInfoMap.put("招行", "21");
		SimpleNameBankInfoMap.put("邮政", "41");
		SimpleNameBankInfoMap.put("银联", "42");
		SimpleNameBankInfoMap.put("天津银行", "43");
	}
	
	/**
	 * Returns "" for null or empty input. A full name absent from the table comes back unchanged
	 * rather than as "".
	 */
	public static String getBankSimpleNameByName(String name){
		String simpleBankName = "";
		if(TextUtils.isEmpty(name)){
			return simpleBankName;
		}
		simpleBankName = BankSimpleNameMap.get(name);
		if(TextUtils.isEmpty(simpleBankName)){
			simpleBankName = name;
		}
		return simpleBankName;
	}
	
	public static BankInfo getBankInfoById(String bankId){
		return BankInfoMap.get(bankId);
	}
	
	/**
	 * -1 means no logo, since an unknown id yields a null BankInfo.
	 */
	public static int getBankLogoById(String bankId){
		int logoResId = -1;
		BankInfo info = BankInfoMap.get(bankId);
		if(info!=null){
			logoResId = info.getLogoResId();
		}
		return logoResId;
	}
	
	/**
	 * An unknown short name makes id null, the lookup with a null key returns null, and the method
	 * falls back to -1 instead of throwing.
	 */
	public static int getBankLogoBySimplename(String name){
		int logoResId = -1;
		String id = SimpleNameBankInfoMap.get(name);
		BankInfo info = BankInfoMap.get(id);
		if(info!=null){
			logoResId = info.getLogoResId();
		}
		return logoResId;
	}
	
	/**
	 * Returns the full name from BankInfo; getBankNameById below returns the short form instead.
	 */
	public static String getBankNameBySimplename(String name){
		String bankName = "";
		String id = SimpleNameBankInfoMap.get(name);
		BankInfo info = BankInfoMap.get(id);
		if(info!=null){
			bankName = info.getName();
		}
		return bankName;
	}
	
	/**
	 * Reads getShortName, so for id "13" the result is the third constructor argument of that
	 * entry, not the full name.
	 */
	public static String getBankNameById(String bankId){
		String name = "";
		BankInfo info = BankInfoMap.get(bankId);
		if(info!=null){
			name = info.getShortName();
		}
		return name;
	}

	/**
	 * Scans in insertion order and stops at the first entry whose full name equals bankName
	 * exactly; null or unmatched input leaves "".
	 */
	public static String getBankIdByName(String bankName){
		String bankId = "";

		Set<String> keys = BankInfoMap.keySet();
		Iterator<String> it = keys.iterator();
		while(it.hasNext()){
			String key = it.next();
			BankInfo info = BankInfoMap.get(key);
			if(bankName!=null && bankName.equals(info.getName())){
				bankId = info.getId();
				break;
			}
		}
		return bankId;
	}
	
	
	/**
	 * Copies the entries into a new map in the same order, so callers can add or remove entries
	 * without touching the shared table. The BankInfo objects themselves are shared, not copied.
	 */
	public static LinkedHashMap<String, BankInfo> getAllBankList(){
		LinkedHashMap<String, BankInfo> copy = new LinkedHashMap<String, BankInfo>();
		copy.putAll(BankInfoMap);
		return copy;
	}
	
	public static int getSaleDrawableByKey(String key){
		int resId = -1;
		// The null check comes first because assigning a null Integer to an int would throw
		// NullPointerException during unboxing.
		if(TextUtils.isEmpty(key)||SaleTypeDrawableMap.get(key)==null){
			return resId;
		}
		resId = SaleTypeDrawableMap.get(key);
		return resId;
	}

}
