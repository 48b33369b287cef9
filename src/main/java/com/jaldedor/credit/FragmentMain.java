/*
 * Hosts the main screen: a two-page pager with a list page and a map page, a title bar with city,
 * search and switch buttons, and four filter tabs for bank, category, area and offer type. Each
 * filter callback writes its keys into the shared static mPOISearchkeyData and then calls
 * notifyFilterRefresh, which asks both pages to search again. A city change runs as a chain: a
 * location fix can open a dialog, the dialog stores a temporary city and broadcasts BC_CHANGECITY,
 * the receiver calls getCityInfo, and mHandler promotes that city on success and rebuilds the
 * filters.
 */
package com.jaldedor.credit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.cloud.model.LatLonPoint;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.ralbemex.adapters.MyFragmentPagerAdapter;
import com.ralbemex.data.BankInfo;
import com.ralbemex.data.CityAreaData;
import com.ralbemex.data.CityInfoData;
import com.ralbemex.data.FilterItemData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.POISearchkeyData;
import com.ralbemex.database.CityAreaControl;
import com.ralbemex.database.CityListControl;
import com.ralbemex.filter.FilterTabView;
import com.ralbemex.filter.FilterViewListener;
import com.ralbemex.filter.FilterViewMulti;
import com.ralbemex.filter.FilterViewSingle;
import com.ralbemex.net.DoGetCityAreaThread;
import com.ralbemex.ui.FixedSpeedScroller;
import com.ralbemex.ui.PopTextDialog;
import com.ralbemex.ui.ViewPager;
import com.ralbemex.ui.YTurnPageTransformer;
import com.ralbemex.utils.Config;
import com.ralbemex.utils.Constants;
import com.ralbemex.utils.Utility;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Receives tab focus calls, clicks from the title bar buttons, and location fixes from the proxy
 * that reqLocation registers it with.
 */
public class FragmentMain extends Fragment implements MainActivity.ITabFocusChange, View.OnClickListener, AMapLocationListener {
	private static final String TAG = "FragmentMain";
	private static final boolean DEBUG = false;
	
	/**
	 * Page 0 is the list fragment and page 1 the map fragment, in the order initViewPager adds
	 * them.
	 */
	private ViewPager mViewPager;
	private ImageView mSwitchView;
	/**
	 * False shows the list page; the switch button toggles it and switchChange applies it.
	 */
	private boolean mIsMap = false;
	private FragmentLBSList mListFragment;
	private FragmentLBSMap mMapFragment;
	/**
	 * Filter panels in tab order; initFilterTab clears the list before refilling it, so a
	 * recreated view does not append duplicates.
	 */
	private ArrayList<View> tabListView = new ArrayList<View>();
	private FilterTabView mFilterTabView;
	private FilterViewMulti mBankFilterView;
	private FilterViewMulti mDistrictFilterView;
	private FilterViewMulti mClassFilterView;
	private FilterViewSingle mOtherFilterView;
	private CityAreaControl mCityAreaControl;
	private CityListControl mCityListControl;
	private DoGetCityAreaThread mDoGetCityAreaThread = null;
	private boolean mHasLoadCity = false;
	private TextView mCityView;
	private ProgressDialog mProgressDialog;
    private LocationManagerProxy mLocationManagerProxy;

	/**
	 * Default selection in the bank filter: level 1 is 0 for the all-banks group or 1 for the
	 * focus-bank group, and level 2 is the row inside that group. onCreate sets them from the
	 * saved bank key, and the focus-bank receiver resets them.
	 */
	private int mBankFilterPosLev1 = 0;
	private int mBankFilterPosLev2 = 0;
	/**
	 * Title of the first filter tab; it keeps the generic bank entry unless a saved bank or the
	 * focus-bank group is restored.
	 */
	private String mBankFilterName = "银行";

	/**
	 * Page-turn duration in milliseconds given to the FixedSpeedScroller.
	 */
	private static final int TURNSPEED = 500;
    /**
     * Stays null if the reflective swap in initViewPager fails.
     */
    private FixedSpeedScroller mScroller;
    
    private View mTitleBar;
    private Animation mScalInAnimation, mScalOutAnimation;
    private Animation mTranInAnimation, mTranOutAnimation;
	
	/**
	 * Fallback city used when no city code is saved; onCreate writes all three values together so
	 * the name, code and position agree.
	 */
	public static final String DEFAULT_CITY_NAME = "上海市";
	public static final String DEFAULT_CITY_CODE = "101";
	public static final String DEFAULT_CITY_GPS = "31.231706,121.472644";
    /**
     * Broadcast actions registered in onCreate; BC_CHANGECITY is also sent from the switch-city
     * dialog in this class.
     */
    public final static String BC_CHANGECITY = "com.ralbemex.BC_CHANGECITY";
    public final static String BC_RELOCATION = "com.ralbemex.BC_RELOCATION";
    public final static String BC_FOCUSBANK_CHANGE = "com.ralbemex.BC_FOCUSBANK_CHANGE";
    public final static String START_REDUCE = "com.ralbemex.START_REDUCE";
    public final static String START_RECOVER = "com.ralbemex.START_RECOVER";
    /**
     * FOCUSBANK_KEY is the bank key for the user's focus banks as a group; EDITBANK_KEY marks the
     * edit row at the end of the focus-bank list.
     */
    public final static String FOCUSBANK_KEY = "FOCUSBANK_KEY";
    public final static String EDITBANK_KEY = "EDITBANK_KEY";
    /**
     * 1 * 60 * 60 * 1000 = 3,600,000 milliseconds, one hour.
     */
    public static int RELOCATION_DURATION = 1 * 60 * 60 * 1000;
    private MainFgBcastReceiver mMainFgBcastReceiver;
    private PopTextDialog mCityChangeDialog;
    
	/**
	 * NEARKEY tags the near group in the area filter; NEARKEY1 to NEARKEY3 pick radius NEAR_R1 to
	 * NEAR_R3, shown as the 500, 1000 and 2000 metre rows.
	 */
	public static final String NEARKEY = "NEARKEY";
	public static final String NEARKEY1 = "NEARKEY1";
	public static final String NEARKEY2 = "NEARKEY2";
	public static final String NEARKEY3 = "NEARKEY3";
	public static final int NEAR_R1 = 500;
	public static final int NEAR_R2 = 1000;
	public static final int NEAR_R3 = 2000;
	/**
	 * Index 0 is the generic entry with an empty filter key; the other names are mapped to short
	 * keys through RalbemexMap, and onCreate matches a saved key back to its index in this list.
	 */
	public static final String[] ALL_BANK_LIST = {"银行", "招商银行", "建设银行", "工商银行", "中国银行", "农业银行", "浦发银行", "兴业银行", "中信银行", "民生银行", "广发银行", "交通银行", "华夏银行",
    			"上海银行", "光大银行", "北京银行", "平安银行", "包商银行", "花旗银行", "重庆银行", "渣打银行", "广州银行", "邮政储蓄"};
    
    /**
     * Static, so every instance shares the last located point; onLocationChanged creates it once
     * and then updates it in place.
     */
    public static LatLonPoint mNewCenterLocation = null;
    public static AMapLocation mLocationInfo = null;
    /**
     * Shared search conditions: the filter callbacks and city loading write into it before
     * notifyFilterRefresh asks the pages to search.
     */
    public static POISearchkeyData mPOISearchkeyData = new POISearchkeyData();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsMap = false;
		mHasLoadCity = false;
		
		// Registered on the activity, so broadcasts sent through getActivity().sendBroadcast reach
		// it, this fragment's own BC_CHANGECITY included; onDestroy unregisters it.
		mMainFgBcastReceiver = new MainFgBcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(START_REDUCE);
		filter.addAction(START_RECOVER);
		filter.addAction(BC_RELOCATION);
		filter.addAction(BC_CHANGECITY);
		filter.addAction(BC_FOCUSBANK_CHANGE);
		getActivity().registerReceiver(mMainFgBcastReceiver, filter);
		
		mCityListControl = CityListControl.getInstance(getActivity());
		mCityAreaControl = CityAreaControl.getInstance(getActivity());
       
        mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());      
        // GPS is turned off on the proxy before the first request is made.
        mLocationManagerProxy.setGpsEnable(false); 
        reqLocation();
        
        String cityCode = Config.getInstance(getActivity()).getCityCode();
        // With no saved city, the default code, name and position are all persisted, so later
        // reads in refreshAreaFilter and mHandler find a city.
        if(TextUtils.isEmpty(cityCode)) {
        	mPOISearchkeyData.setCityKey(DEFAULT_CITY_CODE);
        	Config.getInstance(getActivity()).setCityCode(DEFAULT_CITY_CODE);
    		Config.getInstance(getActivity()).setCityName(DEFAULT_CITY_NAME);
    		Config.getInstance(getActivity()).setCityPosition(DEFAULT_CITY_GPS);
        }else {
        	mPOISearchkeyData.setCityKey(cityCode);
        }
		
        // Restores the bank filter from the saved key. A plain bank key selects its row under all
        // banks; FOCUSBANK_KEY selects the focus-bank group only while the user still has focus
        // banks.
        String saveBankKey = Config.getInstance(getActivity()).getBankFilterKey();
		if(!TextUtils.isEmpty(saveBankKey)) {//银行筛选数据
			if(!FOCUSBANK_KEY.equals(saveBankKey)) {//非我的银行
        		mPOISearchkeyData.setBankKey(saveBankKey);
				mBankFilterPosLev1 = 0;
				// Example: if the saved short key maps to the third name in ALL_BANK_LIST, the
				// loop stops at i = 2, so row 2 is preselected and its name becomes the tab title;
				// with no match, row 0 and the generic title stay.
				for(int i = 0;i < ALL_BANK_LIST.length;i ++) {
					String bankFullName = RalbemexMap.getBankNameBySimplename(saveBankKey);
					if(bankFullName.equals(ALL_BANK_LIST[i])) {
						mBankFilterPosLev2 = i;
						mBankFilterName = bankFullName;
						break;
					}
				}
        	}else {//我的银行已设置
        		if(!TextUtils.isEmpty(Config.getInstance(getActivity()).getUserFocusBank())) {
        			mPOISearchkeyData.setBankKey(saveBankKey);
        			mBankFilterPosLev1 = 1;
        			mBankFilterPosLev2 = 0;
        			mBankFilterName = "我的银行";
        		}
        	}
		}else {
			// With no saved key, a non-empty focus-bank list makes the focus-bank group the
			// default and ends with FOCUSBANK_KEY as the search key.
			if(!TextUtils.isEmpty(Config.getInstance(getActivity()).getUserFocusBank())) {
    			mPOISearchkeyData.setBankKey(saveBankKey);
    			mBankFilterPosLev1 = 1;
    			mBankFilterPosLev2 = 0;
    			mBankFilterName = "我的银行";
    			mPOISearchkeyData.setBankKey(FOCUSBANK_KEY);
    		}
		}
	}
	/**
	 * 开始进行定位
	 */
	private void reqLocation() {
		// Does nothing after onDestroy, which nulls the proxy. Both onCreate and the BC_RELOCATION
		// broadcast call here, with this fragment as the listener.
		if(mLocationManagerProxy != null ) {
			mLocationManagerProxy.requestLocationData("lbs", -1L, 100.0F, this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		initViews(v);
		
		// Placeholder until the success path in mHandler writes the saved city name.
		mCityView.setText(DEFAULT_CITY_NAME);//初始化时默认上海市
		// mHasLoadCity is reset only in onCreate, so a recreated view does not load the city
		// again; it applies the city already loaded to its new label and filters.
		if(!mHasLoadCity) {
			// Loads the saved city, or the default code when none is saved; getCityInfo either
			// posts success at once or starts a download.
			String citycode = DEFAULT_CITY_CODE; 
    		if(!TextUtils.isEmpty(Config.getInstance(getActivity()).getCityCode())) {
    			citycode = Config.getInstance(getActivity()).getCityCode();
    		}
    		getCityInfo(citycode);
        	mHasLoadCity = true;
        }else {
        	// Replays the success path, so the new view gets the city name, the filter titles and
        	// the area filter.
        	mHandler.sendEmptyMessage(Constants.MSG_SUCCESS);
        }
		
		return v;
	}

	private void initViews(View v) {
		// Order matters: initFilterTab needs mFilterTabView, and initViewPager ends in
		// switchChange, which needs mSwitchView, so both views are looked up first.
		mSwitchView = (ImageView) v.findViewById(R.id.main_mapswitch);
		mSwitchView.setOnClickListener(this);
		mTitleBar = v.findViewById(R.id.main_titlebar);
		mCityView = (TextView) v.findViewById(R.id.main_location);
		mCityView.setOnClickListener(this);
		v.findViewById(R.id.main_search).setOnClickListener(this);
		mFilterTabView = (FilterTabView)v.findViewById(R.id.filtertab_view);
		initFilterTab();
		mViewPager = (ViewPager) v.findViewById(R.id.main_viewpager);
		initViewPager();
		// Animations that the receiver runs for START_REDUCE and START_RECOVER.
		mScalInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.root_in);
		mScalOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.root_out);
		mTranInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.title_in);
		mTranOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.title_out);
	}
	
	/**
	 * Builds the four panels in tab order: bank, category, area, other. The area panel starts
	 * empty and is filled by refreshAreaFilter once the city is loaded.
	 */
	private void initFilterTab() {
		tabListView.clear();
		//银行数据
		mBankFilterView = new FilterViewMulti(getActivity());
		refreshBankFilter();
		tabListView.add(mBankFilterView);
		
		//分类数据
		mClassFilterView = new FilterViewMulti(getActivity());
		setChannelFilterData();
		tabListView.add(mClassFilterView);
		
		//区域数据
		mDistrictFilterView = new FilterViewMulti(getActivity());
		tabListView.add(mDistrictFilterView);
		
		//其他优惠过滤数据
		mOtherFilterView = new FilterViewSingle(getActivity());
		setOtherFilterData();
		tabListView.add(mOtherFilterView);
		
		// The titles follow the order of tabListView; the first is then replaced by the restored
		// bank title.
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("银行");
		titles.add("全部分类");
		titles.add("附近");
		titles.add("全部优惠");
		mFilterTabView.setValue(titles, tabListView);
		mFilterTabView.setFirstMenuTitle(mBankFilterName);
	}
	
	/**
	 * Rebuilds the two-level bank filter. Group 0 lists all banks; group 1 lists the whole-group
	 * row, each focus bank and the edit row. Runs at view creation and on BC_FOCUSBANK_CHANGE.
	 */
	private void refreshBankFilter() {
		ArrayList<String> focusBankList = new ArrayList<String>();
		String focusBankStr = Config.getInstance(getActivity()).getUserFocusBank();
		if(!TextUtils.isEmpty(focusBankStr)) {
			focusBankList.add("我的银行");
			if(!TextUtils.isEmpty(focusBankStr)) {
				// Focus banks are stored as ids joined by '#'; for example, 'a#b' gives two ids,
				// and each is turned into a display name.
				String[] tempBank = focusBankStr.split("#");
				for(int i=0;i < tempBank.length;i++) {
					BankInfo bankInfo = RalbemexMap.getBankInfoById(tempBank[i]);
					focusBankList.add(bankInfo.getName());
				}
			}
		}
		focusBankList.add("编辑关注");
		// Counts only the real banks by subtracting the whole-group row and the edit row. With two
		// focus banks the list has 4 entries and the title shows 2; with none it holds only the
		// edit row, and max keeps the count at 0 instead of -1.
		String pTitleFocus = "关注银行(" + Math.max(focusBankList.size() - 2, 0) + ")";
		final String[] LEVEL1_TITLE = new String[]{"全部银行", pTitleFocus};
		ArrayList<FilterItemData> groups = new ArrayList<FilterItemData>();
		for(int i=0;i<LEVEL1_TITLE.length;i++) {
			FilterItemData pItem = new FilterItemData();
			pItem.setTitle(LEVEL1_TITLE[i]);
			pItem.setKey("");
			pItem.setIsParent(true);
			groups.add(pItem);
		}
		
		ArrayList<ArrayList<FilterItemData>> children = new ArrayList<ArrayList<FilterItemData>>();
		ArrayList<FilterItemData> allBankClist = new ArrayList<FilterItemData>();
		for(int i=0;i<ALL_BANK_LIST.length;i++) {
			FilterItemData cItem = new FilterItemData();
			cItem.setTitle(ALL_BANK_LIST[i]);
			// Row 0 is the generic all-banks entry and carries an empty key, which clears the bank
			// condition.
			if(i == 0) {
				cItem.setKey("");
			}else {
				cItem.setKey(RalbemexMap.getBankSimpleNameByName(ALL_BANK_LIST[i]));
			}
			cItem.setIsParent(false);
			allBankClist.add(cItem);
		}
		children.add(allBankClist);
		
		ArrayList<FilterItemData> focusBankClist = new ArrayList<FilterItemData>();
		// With no focus banks, the group holds only the edit row, keyed EDITBANK_KEY.
		if(1 == focusBankList.size()) {//只有编辑关注
			FilterItemData cItem = new FilterItemData();
			cItem.setKey(EDITBANK_KEY);
			cItem.setTitle(focusBankList.get(0));
			cItem.setIsParent(false);
			focusBankClist.add(cItem);
		}else {
			for(int i=0;i<focusBankList.size();i++) {
				FilterItemData cItem = new FilterItemData();
				cItem.setTitle(focusBankList.get(i));
				// The first row selects the whole focus group, the last row is the edit entry, and
				// the rows between are single banks keyed by short name.
				if(i == 0) {
					cItem.setKey(FOCUSBANK_KEY);
				}else if(focusBankList.size() - 1 == i) {
					cItem.setKey(EDITBANK_KEY);
				}else {
					cItem.setKey(RalbemexMap.getBankSimpleNameByName(focusBankList.get(i)));
				}
				cItem.setIsParent(false);
				focusBankClist.add(cItem);
			}
		}
		children.add(focusBankClist);
		
		mBankFilterView.setData(groups, children);
		// Preselects the row restored in onCreate or reset by the focus-bank receiver.
		mBankFilterView.setDefaultPos(mBankFilterPosLev1, mBankFilterPosLev2);
		mBankFilterView.setFilterViewListener(new FilterViewListener() {
			public void setFilterValue(String title, String pKey, String cKey) {
				//选择银行刷新地图
				if(!TextUtils.isEmpty(cKey) && !EDITBANK_KEY.equals(cKey)) {//非清空操作
					if(FOCUSBANK_KEY.equals(cKey)) {
						if(!TextUtils.isEmpty(Config.getInstance(getActivity()).getUserFocusBank())) {
							Config.getInstance(getActivity()).setBankFilterKey(cKey);
						}
					}else {
						Config.getInstance(getActivity()).setBankFilterKey(cKey);
					}
				}else {
					Config.getInstance(getActivity()).setBankFilterKey("");
				}
				
				// The search key takes cKey in every case; then both pages are asked to search.
				mPOISearchkeyData.setBankKey(cKey);
				notifyFilterRefresh();
				mFilterTabView.notifyDismissPop(title);
			}
		});
	}
	
	/**
	 * Builds the two-level category filter from parallel arrays: CHANNEL_NAMES, CHANNEL_KEYS and
	 * CHANNEL_ICORNS index the groups, and the i-th arrays added to titles and keys hold the
	 * children of group i. The adds below must follow the order of CHANNEL_NAMES: ten groups need
	 * ten title arrays and ten key arrays.
	 */
	private void setChannelFilterData() {
		ArrayList<String[]> titles = new ArrayList<String[]>();
		ArrayList<String[]> keys = new ArrayList<String[]>();
		
		final String[] CHANNEL_NAMES = new String[]{"全部分类", "美食", "电影", "娱乐", "购物", "丽人", "汽车", "酒店", "生活", "航空"};
		final String[] CHANNEL_KEYS = new String[]{"", "CHNFOOD", "CHNMOVIE", "CHNAMUSE", "CHNBUY", "CHNLADY", "CHNCAR", "CHNHOTEL", "CHNLEFE", "CHNLAIR"};
		final int[] CHANNEL_ICORNS = new int[] {R.drawable.chn_left_all, R.drawable.chn_left_food, R.drawable.chn_left_movie,
												R.drawable.chn_left_ktv, R.drawable.chn_left_buy, R.drawable.chn_left_lady,
												R.drawable.chn_left_car, R.drawable.chn_left_hotel, R.drawable.chn_left_life,
												R.drawable.chn_left_air};
		
		//全部分类
		final String[] CHANNEL_NAMES_ALL = new String[]{
		};
		// An empty array gives a group with no children, as here for all categories and below for
		// movies.
		titles.add(CHANNEL_NAMES_ALL);
		
		final String[] CHANNEL_NAMES_ALL_KEY = new String[]{
		};
		keys.add(CHANNEL_NAMES_ALL_KEY);
		
		//美食
		final String[] CHANNEL_NAMES_FOOD = new String[]{
				"全部美食", "小吃快餐", "咖啡", "火锅", "日韩料理", "蛋糕甜点", "自助餐", "烧烤", "西餐", "粤菜",
				"川湘菜", "新疆菜", "江浙菜", "其他"
		};
		titles.add(CHANNEL_NAMES_FOOD);
		
		// Each key array pairs one to one with its title array; the first key is empty, so the
		// group's own 'all' row carries no second-level key.
		final String[] CHANNEL_NAMES_FOOD_KEY = new String[]{
				"", "KC", "KF", "HG", "RHLL", "DGTD", "ZZ", "SK", "XC", "YC",
				"CXC","XJC","JZC","OTHER"
		};
		keys.add(CHANNEL_NAMES_FOOD_KEY);
		
		//电影
		final String[] CHANNEL_NAMES_MOVIE = new String[]{
		};
		titles.add(CHANNEL_NAMES_MOVIE);
		
		final String[] CHANNEL_NAMES_MOVIE_KEY = new String[]{
		};
		keys.add(CHANNEL_NAMES_MOVIE_KEY);
		
		//娱乐
		final String[] CHANNEL_NAMES_AMUSE = new String[]{
				"全部娱乐", "KTV", "酒吧", "足疗按摩", "运动健身", "旅游", "其他"
		};
		titles.add(CHANNEL_NAMES_AMUSE);
		
		final String[] CHANNEL_NAMES_AMUSE_KEY = new String[]{
				"", "KTV", "JIUB", "ZL", "YDJS", "LVU", "OTHER"
		};
		keys.add(CHANNEL_NAMES_AMUSE_KEY);
		
		//购物
		final String[] CHANNEL_NAMES_BUY = new String[]{
				"全部购物", "百货超市", "数码电器", "家居装潢", "网购", "其他"
		};
		titles.add(CHANNEL_NAMES_BUY);
		
		final String[] CHANNEL_NAMES_BUY_KEY = new String[]{
				"", "BH", "SHUM", "JIAZ", "WGOU", "OTHER"
		};
		keys.add(CHANNEL_NAMES_BUY_KEY);
		
		//丽人
		final String[] CHANNEL_NAMES_LADY = new String[]{
				"全部丽人", "美发", "美容spa", "写真", "瑜伽", "其他"
		};
		titles.add(CHANNEL_NAMES_LADY);
		
		final String[] CHANNEL_NAMES_LADY_KEY = new String[]{
				"", "MF", "SPA", "XZ", "YUJ", "OTHER"
		};
		keys.add(CHANNEL_NAMES_LADY_KEY);
		
		//汽车
		final String[] CHANNEL_NAMES_CAR = new String[]{
				"全部汽车", "汽车维修美容", "汽车保险", "加油", "其他"
		};
		titles.add(CHANNEL_NAMES_CAR);
		
		final String[] CHANNEL_NAMES_CAR_KEY = new String[]{
				"", "MEIR", "BAOX", "JIAY", "OTHER"
		};
		keys.add(CHANNEL_NAMES_CAR_KEY);
		
		//酒店
		final String[] CHANNEL_NAMES_HOTEL = new String[]{
				"全部酒店", "星级酒店", "快捷酒店", "其他"
		};
		titles.add(CHANNEL_NAMES_HOTEL);
		
		final String[] CHANNEL_NAMES_HOTEL_KEY = new String[]{
				"", "XINGJ", "KJIE", "OTHER"
		};
		keys.add(CHANNEL_NAMES_HOTEL_KEY);
		
		//生活
		final String[] CHANNEL_NAMES_LIFE = new String[]{
				"全部生活", "培训课程", "医疗保健", "母婴亲子", "其他"
		};
		titles.add(CHANNEL_NAMES_LIFE);
		
		final String[] CHANNEL_NAMES_LIFE_KEY = new String[]{
				"", "PEIX", "YIL", "MUY", "OTHER"
		};
		keys.add(CHANNEL_NAMES_LIFE_KEY);
		
		//航空
		final String[] CHANNEL_NAMES_AIR = new String[]{
				"全部航空", "机票优惠", "机场专车", "其他"
		};
		titles.add(CHANNEL_NAMES_AIR);
		
		final String[] CHANNEL_NAMES_AIR_KEY = new String[]{
				"", "JIP", "ZC", "OTHER"
		};
		keys.add(CHANNEL_NAMES_AIR_KEY);
		
		//全部分类
		ArrayList<FilterItemData> groups = new ArrayList<FilterItemData>();
		ArrayList<ArrayList<FilterItemData>> children = new ArrayList<ArrayList<FilterItemData>>();
		// Example: i = 1 takes the food name, key and icon for the group, and titles.get(1) and
		// keys.get(1) for its 14 children.
		for(int i=0;i<CHANNEL_NAMES.length;i++) {
			FilterItemData pItem = new FilterItemData();
			pItem.setTitle(CHANNEL_NAMES[i]);
			pItem.setKey(CHANNEL_KEYS[i]);
			pItem.setLeftIcorn(CHANNEL_ICORNS[i]);
			pItem.setIsParent(true);
			groups.add(pItem);
			
			ArrayList<FilterItemData> childItems = new ArrayList<FilterItemData>();
			String[] childTitle = titles.get(i);
			String[] childKey = keys.get(i);
			for(int j=0;j<childTitle.length;j++) {
				FilterItemData cItem = new FilterItemData();
				cItem.setTitle(childTitle[j]);
				cItem.setKey(childKey[j]);
				cItem.setIsParent(false);
				childItems.add(cItem);
			}
			children.add(childItems);
		}
		mClassFilterView.setData(groups, children);
		mClassFilterView.setFilterViewListener(new FilterViewListener() {
			public void setFilterValue(String title, String pKey, String cKey) {
				//选择 美食/电影... 或者美食下面子分类下地图上的标签要变化
				//正在刷新地图
				mPOISearchkeyData.setChannelKeyLv1(pKey);
				mPOISearchkeyData.setChannelKeyLv2(cKey);
				notifyFilterRefresh();
				mFilterTabView.notifyDismissPop(title);
			}
		});
	}
	
	/**
	 * Rebuilds the area filter for the saved city from locally stored area rows. The groups are an
	 * optional near group, a whole-city group and one group per district; indexOffSet counts the
	 * leading fixed groups so the district loop skips them. Example: a located city with three
	 * districts gives near, whole city, d1, d2, d3 and indexOffSet 2.
	 */
	private void refreshAreaFilter() {
		int indexOffSet = 0;//1级分类下标
		String citycode = DEFAULT_CITY_CODE;
        
		if(!TextUtils.isEmpty(Config.getInstance(getActivity()).getCityCode())) {
			citycode = Config.getInstance(getActivity()).getCityCode();
		}
		ArrayList<CityAreaData> districts = mCityAreaControl.getAreaDataByParentId(citycode);
		ArrayList<FilterItemData> groups = new ArrayList<FilterItemData>();
		// The near group appears only when the selected city is the located one.
		if(Config.getInstance(getActivity()).isGPSCity()) {
			FilterItemData neardata = new FilterItemData();
			neardata.setIsParent(true);
			neardata.setKey(NEARKEY);
			neardata.setTitle("附近");
			groups.add(neardata);
			indexOffSet++;
		}
		FilterItemData alldata = new FilterItemData();
		alldata.setIsParent(true);
		alldata.setKey("");
		alldata.setTitle("全城");
		groups.add(alldata);
		indexOffSet++;
		
		for (CityAreaData item : districts) {
			FilterItemData data = new FilterItemData();
			data.setTitle(item.getName());
			data.setKey(item.getId());
			data.setIsParent(true);
			groups.add(data);
		}
		
		ArrayList<ArrayList<FilterItemData>> children = new ArrayList<ArrayList<FilterItemData>>();
		//添加附近
		if(Config.getInstance(getActivity()).isGPSCity()) {
			String[] nearTitle = new String[] {"附近", "500米", "1000米", "2000米"};
			String[] nearKey = new String[] {"", NEARKEY1, NEARKEY2, NEARKEY3};
			ArrayList<FilterItemData> nearCData = new ArrayList<FilterItemData>();
			for(int i=0;i<nearTitle.length;i++) {
				FilterItemData cItemData = new FilterItemData();
				cItemData.setTitle(nearTitle[i]);
				cItemData.setKey(nearKey[i]);
				cItemData.setIsParent(false);
				nearCData.add(cItemData);
			}
			children.add(nearCData);
		}
		// Empty child list for the whole-city group, which keeps children aligned index by index
		// with groups.
		children.add(new ArrayList<FilterItemData>());
		for(int i=indexOffSet;i<groups.size();i++) {
			ArrayList<FilterItemData> childData = new ArrayList<FilterItemData>();
			// Each district key is used as a parent id to fetch its zones; the first child repeats
			// the district title with an empty key, meaning the whole district.
			ArrayList<CityAreaData> zones = mCityAreaControl.getAreaDataByParentId(groups.get(i).getKey());
			FilterItemData allCdata = new FilterItemData();
			allCdata.setTitle(groups.get(i).getTitle());
			allCdata.setKey("");
			allCdata.setIsParent(false);
			childData.add(allCdata);
			for (CityAreaData item : zones) {
				FilterItemData bdata = new FilterItemData();
				bdata.setTitle(item.getName());
				bdata.setKey(item.getId());
				bdata.setIsParent(false);
				childData.add(bdata);
			}
			children.add(childData);
		}
		
		mDistrictFilterView.setData(groups, children);
		mDistrictFilterView.setFilterViewListener(new FilterViewListener() {
			public void setFilterValue(String title, String pKey, String cKey) {
				//选择附近/全城/各区 需要重新居中地图 和刷新数据,判断是否“附近”或者各区
				if(pKey.contains(NEARKEY)) {//附近
					if(TextUtils.isEmpty(cKey)) {
						mPOISearchkeyData.setSearchR(50000);
					}else if(NEARKEY1.equals(cKey)) {
						mPOISearchkeyData.setSearchR(NEAR_R1);
					}else if(NEARKEY2.equals(cKey)) {
						mPOISearchkeyData.setSearchR(NEAR_R2);
					}else if(NEARKEY3.equals(cKey)) {
						mPOISearchkeyData.setSearchR(NEAR_R3);
					}
					mPOISearchkeyData.setPositionKeyLv1("");
					mPOISearchkeyData.setPositionKeyLv2("");
					mMapFragment.zoomToCityLocation(Config.getInstance(getActivity()).getCityGPS());
				}else {//区/全城
					// For a district or the whole city, the map centres on the zone if a child was
					// picked, and otherwise on the group key; both area keys are then stored.
					String gpsStr = "";
					if(TextUtils.isEmpty(cKey)) {
						gpsStr = mCityAreaControl.getGpsById(pKey);
					}else {
						gpsStr = mCityAreaControl.getGpsById(cKey);
					}
					mMapFragment.zoomToCityLocation(gpsStr);
					mPOISearchkeyData.setPositionKeyLv1(pKey);
					mPOISearchkeyData.setPositionKeyLv2(cKey);
				}
				notifyFilterRefresh();
				mFilterTabView.notifyDismissPop(title);
			}
		});
	}
	
	/**
	 * Single-level offer-type filter built from three parallel arrays of nine entries each; the
	 * first entry has an empty key, meaning all offers. A pick writes the type key and refreshes
	 * both pages.
	 */
	public void setOtherFilterData() {
		final String[] TITLES = new String[]{"全部优惠", "打折", "立减", "免单", "特价", "赠送(礼品、积分、服务)", "积分兑换", "代金券", "返现"};
		final String[] KEYS = new String[]{"", "DZ", "LJ", "MD", "TJ", "ZS", "JF", "DJ", "FX"};
		final int[] LEFTICORN = new int[]{R.drawable.filter_other_all, R.drawable.filter_other_dz, R.drawable.filter_other_lj,
										R.drawable.filter_other_md, R.drawable.filter_other_tj, R.drawable.filter_other_zs,
										R.drawable.filter_other_jf, R.drawable.filter_other_dj, R.drawable.filter_other_fx};
		
		ArrayList<FilterItemData> filterData = new ArrayList<FilterItemData>();
		for(int i=0;i<TITLES.length;i++) {
			FilterItemData data = new FilterItemData();
			data.setTitle(TITLES[i]);
			data.setKey(KEYS[i]);
			data.setLeftIcorn(LEFTICORN[i]);
			filterData.add(data);
		}
		mOtherFilterView.setData(filterData);
		mOtherFilterView.setOnSingleFilterItemClick(new FilterViewSingle.OnSingleFilterItemClick() {
			public void onItemClick(String title, String key) {
				mPOISearchkeyData.setTypeKey(key);
				notifyFilterRefresh();
				mFilterTabView.notifyDismissPop(title);
			}
		});
	}
	
	private void initViewPager() {
		mViewPager.setSlideDisable(true);
		try {
            Field scrollerField;
            // The pager's private mScroller field is replaced so page turns run at TURNSPEED (500
            // ms). The field name must match the declaration in com.ralbemex.ui.ViewPager. If
            // reflection fails, mScroller stays null and the pager keeps its own scroller.
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            mScroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
            scrollerField.set(mViewPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mScroller != null) {
            mScroller.setmDuration(TURNSPEED);
        }
        mViewPager.setPageTransformer(true, new YTurnPageTransformer());
		
		ArrayList <Fragment > fragmentList = new ArrayList<Fragment>();
		
		// A recreated view keeps the pages that the child fragment manager still holds and
		// reattaches to the new pager.
		if(mMapFragment == null) {
			mMapFragment = new FragmentLBSMap();
			mListFragment = new FragmentLBSList();
		}
		
		// The list is added first and the map second, matching the indices used by switchChange.
		fragmentList.add(mListFragment);
		fragmentList.add(mMapFragment);
		
		mViewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentList));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		// A limit of 2 keeps both pages attached, so notifyFilterRefresh also reaches the page not
		// on screen.
		mViewPager.setOffscreenPageLimit(2);
		// Applies mIsMap to the new pager, so a recreated view shows the page chosen before.
		switchChange();
	}
	
	@Override
	public void onTabFocusChanged(boolean hasFocus) {
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// One intent with NEW_TASK serves both launch cases; the switch case does not use it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (v.getId()) {
		case R.id.main_mapswitch:
			mIsMap = !mIsMap;
			switchChange();
			break;
		case R.id.main_location:
			intent.setClass(getActivity(), LocationCityActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.main_search:
			intent.setClass(getActivity(), SearchActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}
	/**
	 * Keeps the icon and the page in step: map icon with page 1, list icon with page 0.
	 */
	private void switchChange() {
		if(mIsMap) {
			mSwitchView.setImageResource(R.drawable.main_tab_map);
			mViewPager.setCurrentItem(1);
		}else {
			mSwitchView.setImageResource(R.drawable.main_tab_list);
			mViewPager.setCurrentItem(0);
		}
	}
	@Override
	public void onDestroy() {
		// Tears down in reverse of onCreate: dialog, receiver, then location updates. Nulling the
		// proxy makes later reqLocation calls do nothing.
		super.onDestroy();
		dismissProgress();
		if(mMainFgBcastReceiver != null) {
			getActivity().unregisterReceiver(mMainFgBcastReceiver);
		}
		if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destory();
        }
        mLocationManagerProxy = null;
	}
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	/**
	 * Dispatches the five registered actions: two run the title and pager animations,
	 * BC_RELOCATION asks for a new fix, BC_CHANGECITY loads the temporary city, and
	 * BC_FOCUSBANK_CHANGE rebuilds the bank filter.
	 */
	private class MainFgBcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null) {
				if (FragmentMain.START_REDUCE.equals(intent.getAction())) {
					// Reduce slides the title out and scales the pager in; recover plays the
					// opposite pair.
					mTitleBar.startAnimation(mTranOutAnimation);
					mViewPager.startAnimation(mScalInAnimation);
				} else if (FragmentMain.START_RECOVER.equals(intent.getAction())) {
					mTitleBar.startAnimation(mTranInAnimation);
					mViewPager.startAnimation(mScalOutAnimation);
				}else if (BC_RELOCATION.equals(intent.getAction())) {
					reqLocation();
				}else if(BC_CHANGECITY.equals(intent.getAction())) {
					// The temporary city is set before the broadcast, as showChangeToGpsCityPop
					// does; mHandler promotes it to the current city on success.
					getCityInfo(Config.getInstance(getActivity()).getTempCityCode());
				}else if (BC_FOCUSBANK_CHANGE.equals(intent.getAction())){
					boolean needRefreshData = false;
					// If the focus-bank group is selected and the user has removed every focus
					// bank, the selection, title, saved key and search key go back to all banks
					// and the pages search again; otherwise only the filter lists are rebuilt.
					if(!TextUtils.isEmpty(mPOISearchkeyData.getBankKey()) && FOCUSBANK_KEY.equals(mPOISearchkeyData.getBankKey())) {//已经选择过我的银行
						if(TextUtils.isEmpty(Config.getInstance(getActivity()).getUserFocusBank())) {
							mBankFilterPosLev1 = 0;
							mBankFilterPosLev2 = 0;
							mBankFilterName = "银行";
							mFilterTabView.setFirstMenuTitle(mBankFilterName);
							Config.getInstance(getActivity()).setBankFilterKey("");
							mPOISearchkeyData.setBankKey("");//重置为默认
							needRefreshData = true;
						}
					}
					refreshBankFilter();
					if(needRefreshData) {
						notifyFilterRefresh();
					}
				}
			}
		}
	}
	
	private void showToast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that arrives after the fragment is gone is dropped; onDestroy has dismissed
			// the progress dialog.
			if(!isAdded()) {
				return;
			}
			dismissProgress();
			switch (msg.what) {
			// A failed load drops the temporary city, so the current city stays as it was.
			case Constants.MSG_EXCEPTION:
				Config.getInstance(getActivity()).setTempCityName("");
	        	Config.getInstance(getActivity()).setTempCityCode("");
	        	Config.getInstance(getActivity()).setTempCityPosition("");
				showToast("切换城市失败!");
				break;
			case Constants.MSG_SUCCESS:
				// A non-empty temporary name means a switch is pending. It becomes the current
				// city, and the temporary values are cleared so a later success does not apply it
				// twice.
				if(!TextUtils.isEmpty(Config.getInstance(getActivity()).getTempCityName())) {//确认刷新
					Config.getInstance(getActivity()).setCityName(Config.getInstance(getActivity()).getTempCityName());
					Config.getInstance(getActivity()).setCityCode(Config.getInstance(getActivity()).getTempCityCode());
					Config.getInstance(getActivity()).setCityPosition(Config.getInstance(getActivity()).getTempCityPosition());
					Config.getInstance(getActivity()).setTempCityName("");
					Config.getInstance(getActivity()).setTempCityCode("");
					Config.getInstance(getActivity()).setTempCityPosition("");
				}
				if(!TextUtils.isEmpty(Config.getInstance(getActivity()).getCityName())) {//确认刷新
					if (mMapFragment != null) {
						String gpsStr = "";
						// A located city centres on the fix; any other city centres on its stored
						// position.
						if (Config.getInstance(getActivity()).isGPSCity()) {
							gpsStr = Config.getInstance(getActivity()).getCityGPS();
						} else {
							gpsStr = Config.getInstance(getActivity()).getCityPosition();
						}
						mMapFragment.zoomToCityLocation(gpsStr);
						mMapFragment.showorhideLocationButton();
					}
					mCityView.setText(Config.getInstance(getActivity()).getCityName());
					mPOISearchkeyData.setCityKey(Config.getInstance(getActivity()).getCityCode());
					// Tab titles are reset for the new city; the third becomes near when the city
					// is the located one, matching the group order in refreshAreaFilter.
					String[] titles = {"银行", "分类", "全城", "全部优惠"};
					if(Config.getInstance(getActivity()).isGPSCity()) {
						titles[2] = "附近";
					}
					mFilterTabView.resetFilter(titles);
					mFilterTabView.setFirstMenuTitle(mBankFilterName);
					// Category and area selections are cleared, while the bank title and bank
					// selection survive the city change.
					mDistrictFilterView.clearSelect();
					mClassFilterView.clearSelect();

					mPOISearchkeyData.resetAllExceptCityBank();
					notifyFilterRefresh();
					getActivity().sendBroadcast(new Intent("com.ralbemex.Action.BC_VOUCHER_REFRESH"));
				}
				// Runs on every success, even without a city name, so the area filter always
				// matches the saved city code.
				refreshAreaFilter();
				break;
			default:
				break;
			}
		}
	};
	private void showProgress() {
		// One dialog is created lazily and reused, and it is shown only if it is not already
		// visible, so repeated loads do not stack dialogs.
		if(mProgressDialog == null) {
			mProgressDialog = Utility.createProgressDialog(getActivity(), "正在切换城市");
		}
		if(!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	private void dismissProgress() {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}
	
	private void getCityInfo(String citycode) {
		// If area rows for this city are already stored, success is posted at once with no
		// download. Otherwise any running download is interrupted and dropped, a new thread
		// fetches the city data, and the progress dialog stays up until mHandler dismisses it.
		if(mCityAreaControl.getAreaDataByParentId(citycode).size() > 0) {
			mHandler.sendEmptyMessage(Constants.MSG_SUCCESS);
		}else {
			if(mDoGetCityAreaThread != null && mDoGetCityAreaThread.isRunning()) {
				mDoGetCityAreaThread.interrupt();
				mDoGetCityAreaThread = null;
			}
			String url = Config.getInstance(getActivity()).getCityDataUrl();
			mDoGetCityAreaThread = new DoGetCityAreaThread(getActivity(), mHandler, url, citycode);
			mDoGetCityAreaThread.start();
			showProgress();
		}
	}

    /**
     * 定位监听
     */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
        // Only fixes with error code 0 are used. The position is saved as 'lat,lng' (for example,
        // 12.5 and 45.25 give '12.5,45.25') together with the located city name, and a broadcast
        // announces the new fix.
        if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
        	//更新定点坐标后,刷新
        	mLocationInfo = amapLocation;
        	Double geoLat = amapLocation.getLatitude();
            Double geoLng = amapLocation.getLongitude();
            Config.getInstance(getActivity()).setCityGPSName(amapLocation.getCity());
			Config.getInstance(getActivity()).setCityGPS(geoLat + "," + geoLng);
			getActivity().sendBroadcast(new Intent("com.ralbemex.ACTION.BC_NEWCITY"));
			// When the selected city is not the located one, the user is offered a switch.
			if(!Config.getInstance(getActivity()).isGPSCity()) {
				showChangeToGpsCityPop();
			}
            // The shared point is created once and then updated in place, so every holder of the
            // reference sees the new fix.
            if(mNewCenterLocation == null) {
            	mNewCenterLocation = new LatLonPoint(geoLat, geoLng);
            }else {
            	mNewCenterLocation.setLatitude(geoLat);
            	mNewCenterLocation.setLongitude(geoLng);
            }
            notifyFilterRefresh();
        }
	}
	
	private void showChangeToGpsCityPop() {
		// Looks up the located city's id and position by name. The switch button stores them as
		// the temporary city and broadcasts BC_CHANGECITY, which this fragment's receiver turns
		// into a getCityInfo call.
		final String gpsName = Config.getInstance(getActivity()).getCityGPSName();
		final CityInfoData cityData = mCityListControl.getAllCityInfo(gpsName);
		PopTextDialog.Builder dialog = new PopTextDialog.Builder(getActivity());
		dialog.setTitle("提示");
		dialog.setMessage("检测到您当前定位城市为" + gpsName + ",是否切换?");
		dialog.setPositiveButton("切换", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Config.getInstance(getActivity()).setTempCityName(gpsName);
				Config.getInstance(getActivity()).setTempCityCode(cityData.getCityId());
				Config.getInstance(getActivity()).setTempCityPosition(cityData.getCityGps());
				getActivity().sendBroadcast(new Intent(BC_CHANGECITY));
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog is built afresh, for the latest located city, whenever none is showing.
		if(mCityChangeDialog == null || !mCityChangeDialog.isShowing()) {
			mCityChangeDialog = dialog.create();
			mCityChangeDialog.setCanceledOnTouchOutside(true);
		}
		if(!mCityChangeDialog.isShowing()) {
			mCityChangeDialog.show();
		}
	}
	
	/**
	 * Both pages search on every change, whichever one is visible; the null checks cover calls
	 * made before initViewPager has created them.
	 */
	public void notifyFilterRefresh() {
		if(mMapFragment != null) {
			mMapFragment.searchByCondition();
		}
		if(mListFragment != null) {
			mListFragment.startSearch();
		}
	}
}
