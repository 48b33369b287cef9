/*
 * Stand-in for AMap's legacy cloud search ("云图", com.amap.api.cloud.search.CloudSearch), not the real
 * library. Instead of AMap's cloud it searches tables built from the seed data on the class path
 * ("/seed.json", stubs/data):
 * - table "5578003ee4b0b2971627abc3" (FragmentLBSMap's DISTRICT_TABLEID): one point per zone (商圈),
 *   title = zone name, custom fields ipointtype "2" and icount (the zone's number of shops);
 * - table "55780063e4b0b2971627abf6" (AREA_TABLEID): one point per district (区), ipointtype "3",
 *   icount (the district's number of shops);
 * - any other table id (the shop table "5566d2aee4b0c7832b4245c7"): one item per shop, id = shop id, title = name, snippet = address,
 *   custom fields ctel, ctitle / ccontent (offer titles / contents joined by '@'), cbank (each
 *   offer's bank short name, joined by ' ', paired by index with ctitle as POIAdapter splits them),
 *   cptype (the distinct offer types joined by '_', as SaleTypeView splits them), icategoryid,
 *   ipcategoryid, cbusiness_logo, store_id, ipointtype "1", icount "", salelevel, cbusinessname,
 *   icityid, idistrictid, izoneid.
 * A search keeps the items inside the bound (within the radius around the centre by haversine
 * distance, or whose seed city has the bound's city name), matching the keyword (parts separated by
 * '|'; a part matches a bank short name in cbank or a substring of the title; "" matches all) and
 * every addFilterString (exact value of that custom field). Sortingrules(1) sorts by distance.
 * Pages are 0-based, page size 20 unless set. CloudItem.getDistance() is in metres, -1 for a city
 * search. The search runs on its own thread; the listener is called on the main looper with rCode 0,
 * or with rCode 1 and a null result when the search failed (e.g. no seed data).
 * Logo paths (cbusiness_logo) are prefixed with System property "stub.backend.url" when it is set.
 */
package com.amap.api.cloud.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.cloud.model.AMapCloudException;
import com.amap.api.cloud.model.CloudItem;
import com.amap.api.cloud.model.CloudItemDetail;
import com.amap.api.cloud.model.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CloudSearch {
	private static final String DISTRICT_TABLEID = "5578003ee4b0b2971627abc3";
	private static final String AREA_TABLEID = "55780063e4b0b2971627abf6";

	private static List<Row> sShops, sZones, sDistricts;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnCloudSearchListener mListener;

	public CloudSearch(Context context) {
	}

	public void setOnCloudSearchListener(OnCloudSearchListener listener) {
		mListener = listener;
	}

	public void searchCloudAsyn(Query query) {
		// The answer carries a copy, so later changes to the caller's query don't change it.
		final Query q = query == null ? null : query.copy();
		new Thread("CloudSearch") {
			@Override
			public void run() {
				CloudResult result = null;
				int code = 0;
				try {
					result = search(q);
				} catch (Exception e) {
					code = 1;
				}
				final CloudResult r = result;
				final int c = code;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onCloudSearched(r, c);
						}
					}
				});
			}
		}.start();
	}

	static CloudResult search(Query q) throws Exception {
		List<Row> table = DISTRICT_TABLEID.equals(q.tableId) ? zones()
				: AREA_TABLEID.equals(q.tableId) ? districts() : shops();
		String base = System.getProperty("stub.backend.url");
		final ArrayList<CloudItem> hits = new ArrayList<CloudItem>();
		for (Row row : table) {
			int distance = -1;
			if (q.bound.city != null) {
				if (!q.bound.city.equals(row.city)) {
					continue;
				}
			} else {
				double d = distance(q.bound.center, row.lat, row.lng);
				if (d > q.bound.radius) {
					continue;
				}
				distance = (int) Math.round(d);
			}
			if (!matchesKeyword(row, q.keyword) || !matchesFilters(row, q.filters)) {
				continue;
			}
			CloudItem item = new CloudItem(row.id, new LatLonPoint(row.lat, row.lng), row.title, row.snippet);
			item.setDistance(distance);
			HashMap<String, String> fields = new HashMap<String, String>(row.fields);
			String logo = fields.get("cbusiness_logo");
			if (base != null && logo != null && logo.startsWith("/")) {
				fields.put("cbusiness_logo", base + logo);
			}
			item.setCustomfield(fields);
			hits.add(item);
		}
		if (q.sortingrules != null && q.sortingrules.kind == Sortingrules.DISTANCE && q.bound.city == null) {
			Collections.sort(hits, new Comparator<CloudItem>() {
				@Override
				public int compare(CloudItem a, CloudItem b) {
					return a.getDistance() - b.getDistance();
				}
			});
		}
		int pageCount = (hits.size() + q.pageSize - 1) / q.pageSize;
		int from = Math.min(hits.size(), q.pageNum * q.pageSize);
		int to = Math.min(hits.size(), from + q.pageSize);
		return new CloudResult(q, pageCount, new ArrayList<CloudItem>(hits.subList(from, to)));
	}

	private static boolean matchesKeyword(Row row, String keyword) {
		boolean any = false;
		String bank = row.fields.get("cbank");
		List<String> banks = new ArrayList<String>();
		if (bank != null) {
			Collections.addAll(banks, bank.split(" "));
		}
		for (String part : keyword == null ? new String[0] : keyword.split("\\|")) {
			part = part.trim();
			if (part.length() == 0) {
				continue;
			}
			any = true;
			if (banks.contains(part) || (row.title != null && row.title.contains(part))) {
				return true;
			}
		}
		return !any;
	}

	private static boolean matchesFilters(Row row, Map<String, String> filters) {
		for (Map.Entry<String, String> f : filters.entrySet()) {
			if (!f.getValue().equals(row.fields.get(f.getKey()))) {
				return false;
			}
		}
		return true;
	}

	/** Haversine distance in metres. */
	private static double distance(LatLonPoint p, double lat, double lng) {
		double dLat = Math.toRadians(lat - p.getLatitude());
		double dLng = Math.toRadians(lng - p.getLongitude());
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(p.getLatitude()))
				* Math.cos(Math.toRadians(lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000.0 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static synchronized List<Row> shops() throws Exception {
		load();
		return sShops;
	}

	private static synchronized List<Row> zones() throws Exception {
		load();
		return sZones;
	}

	private static synchronized List<Row> districts() throws Exception {
		load();
		return sDistricts;
	}

	private static void load() throws Exception {
		if (sShops != null) {
			return;
		}
		InputStream in = CloudSearch.class.getResourceAsStream("/seed.json");
		if (in == null) {
			throw new IllegalStateException("no /seed.json on the class path");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		try {
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		JSONObject seed = new JSONObject(new String(out.toByteArray(), "UTF-8"));
		JSONArray cities = seed.getJSONArray("cities");
		JSONArray shopArr = seed.getJSONArray("shops");
		Map<String, String> cityNames = new HashMap<String, String>();
		Map<String, Integer> counts = new HashMap<String, Integer>();
		List<Row> shops = new ArrayList<Row>();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			cityNames.put(c.optString("id"), c.optString("name"));
		}
		for (int i = 0; i < shopArr.length(); i++) {
			JSONObject s = shopArr.getJSONObject(i);
			Row row = new Row(s.optString("id"), s.optString("name"), s.optString("address"),
					s.getDouble("lat"), s.getDouble("lng"), cityNames.get(s.optString("cityId")));
			StringBuilder titles = new StringBuilder(), contents = new StringBuilder(), banks = new StringBuilder();
			LinkedHashSet<String> types = new LinkedHashSet<String>();
			JSONArray offers = s.optJSONArray("offers");
			for (int j = 0; offers != null && j < offers.length(); j++) {
				JSONObject o = offers.getJSONObject(j);
				if (j > 0) {
					titles.append('@');
					contents.append('@');
					banks.append(' ');
				}
				titles.append(o.optString("title"));
				contents.append(o.optString("content"));
				banks.append(o.optString("bankShort"));
				types.add(o.optString("ptype"));
			}
			StringBuilder ptypes = new StringBuilder();
			for (String t : types) {
				if (ptypes.length() > 0) {
					ptypes.append('_');
				}
				ptypes.append(t);
			}
			row.fields.put("ctel", s.optString("tel"));
			row.fields.put("ctitle", titles.toString());
			row.fields.put("ccontent", contents.toString());
			row.fields.put("icategoryid", s.optString("categoryId"));
			row.fields.put("ipcategoryid", s.optString("pcategoryId"));
			row.fields.put("cbusiness_logo", s.optString("logo"));
			row.fields.put("cbank", banks.toString());
			row.fields.put("store_id", s.optString("id"));
			row.fields.put("ipointtype", "1");
			row.fields.put("icount", "");
			row.fields.put("cptype", ptypes.toString());
			row.fields.put("salelevel", s.optString("salelevel"));
			row.fields.put("cbusinessname", s.optString("businessName"));
			row.fields.put("icityid", s.optString("cityId"));
			row.fields.put("idistrictid", s.optString("districtId"));
			row.fields.put("izoneid", s.optString("zoneId"));
			shops.add(row);
			for (String key : new String[] { s.optString("districtId"), s.optString("zoneId") }) {
				Integer count = counts.get(key);
				counts.put(key, count == null ? 1 : count + 1);
			}
		}
		List<Row> zones = new ArrayList<Row>(), districts = new ArrayList<Row>();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			JSONArray ds = c.optJSONArray("districts");
			for (int j = 0; ds != null && j < ds.length(); j++) {
				JSONObject d = ds.getJSONObject(j);
				districts.add(point(d, c.optString("name"), "3", counts));
				JSONArray zs = d.optJSONArray("zones");
				for (int k = 0; zs != null && k < zs.length(); k++) {
					zones.add(point(zs.getJSONObject(k), c.optString("name"), "2", counts));
				}
			}
		}
		sZones = zones;
		sDistricts = districts;
		sShops = shops;
	}

	private static Row point(JSONObject o, String city, String type, Map<String, Integer> counts) throws Exception {
		Row row = new Row(o.optString("id"), o.optString("name"), "", o.getDouble("lat"), o.getDouble("lng"), city);
		Integer count = counts.get(o.optString("id"));
		row.fields.put("ipointtype", type);
		row.fields.put("icount", String.valueOf(count == null ? 0 : count));
		return row;
	}

	private static class Row {
		final String id, title, snippet, city;
		final double lat, lng;
		final HashMap<String, String> fields = new HashMap<String, String>();

		Row(String id, String title, String snippet, double lat, double lng, String city) {
			this.id = id;
			this.title = title;
			this.snippet = snippet;
			this.lat = lat;
			this.lng = lng;
			this.city = city;
		}
	}

	public interface OnCloudSearchListener {
		void onCloudSearched(CloudResult result, int rCode);

		void onCloudItemDetailSearched(CloudItemDetail item, int rCode);
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final String city;

		/** Around a point: the centre is copied, so later changes to the caller's point don't move it. */
		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = new LatLonPoint(center.getLatitude(), center.getLongitude());
			this.radius = radiusInMeters;
			this.city = null;
		}

		/** A whole city, by its name (e.g. "上海市"). */
		public SearchBound(String city) {
			this.center = null;
			this.radius = 0;
			this.city = city;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof SearchBound)) {
				return false;
			}
			SearchBound b = (SearchBound) o;
			return radius == b.radius && Objects.equals(center, b.center) && Objects.equals(city, b.city);
		}

		@Override
		public int hashCode() {
			return Objects.hash(center, radius, city);
		}
	}

	public static class Sortingrules {
		private static final int DISTANCE = 1;
		private final int kind;

		public Sortingrules(int kind) {
			this.kind = kind;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Sortingrules && ((Sortingrules) o).kind == kind;
		}

		@Override
		public int hashCode() {
			return kind;
		}
	}

	public static class Query {
		private final String tableId;
		private final String keyword;
		private final SearchBound bound;
		private LinkedHashMap<String, String> filters = new LinkedHashMap<String, String>();
		private Sortingrules sortingrules;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String tableId, String keyword, SearchBound bound) throws AMapCloudException {
			if (tableId == null || tableId.length() == 0 || bound == null) {
				throw new AMapCloudException("invalid parameter");
			}
			this.tableId = tableId;
			this.keyword = keyword;
			this.bound = bound;
		}

		public void addFilterString(String field, String value) {
			filters.put(field, value);
		}

		public void setSortingrules(Sortingrules sortingrules) {
			this.sortingrules = sortingrules;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** 0-based. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		Query copy() {
			try {
				Query q = new Query(tableId, keyword, bound);
				q.filters = new LinkedHashMap<String, String>(filters);
				q.sortingrules = sortingrules;
				q.pageSize = pageSize;
				q.pageNum = pageNum;
				return q;
			} catch (AMapCloudException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query q = (Query) o;
			return tableId.equals(q.tableId) && Objects.equals(keyword, q.keyword) && bound.equals(q.bound)
					&& filters.equals(q.filters) && Objects.equals(sortingrules, q.sortingrules)
					&& pageSize == q.pageSize && pageNum == q.pageNum;
		}

		@Override
		public int hashCode() {
			return Objects.hash(tableId, keyword, bound, filters, sortingrules, pageSize, pageNum);
		}
	}
}
