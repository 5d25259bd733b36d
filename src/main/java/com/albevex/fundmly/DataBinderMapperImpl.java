/*
 * Maps layout resource ids to binding objects for twenty layouts, and translates between layout
 * tag strings, layout ids and binding variable ids. A static SparseIntArray first turns a layout
 * resource id into a local id from 1 to 20. getDataBinder then switches on that id and builds the
 * matching binding only when the root view's tag equals the expected "layout/<name>_0" string.
 * getLayoutId goes the other way, from that same tag string to the resource id, and
 * convertBrIdToString names the two BR ids. Unknown layouts give null or 0 rather than an error.
 */
package com.albevex.fundmly;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.albevex.fundmly.databinding.ActivityAboutUsBindingImpl;
import com.albevex.fundmly.databinding.ActivityComicDetailBindingImpl;
import com.albevex.fundmly.databinding.ActivityContactBindingImpl;
import com.albevex.fundmly.databinding.ActivityFavoriteListBindingImpl;
import com.albevex.fundmly.databinding.ActivityHistoryListBindingImpl;
import com.albevex.fundmly.databinding.ActivityMainBindingImpl;
import com.albevex.fundmly.databinding.ActivityReaderBindingImpl;
import com.albevex.fundmly.databinding.ActivitySplashBindingImpl;
import com.albevex.fundmly.databinding.ActivityUpgradeBindingImpl;
import com.albevex.fundmly.databinding.ActivityWebviewBindingImpl;
import com.albevex.fundmly.databinding.DialogReaderChaptersBindingImpl;
import com.albevex.fundmly.databinding.FragmentClassBindingImpl;
import com.albevex.fundmly.databinding.FragmentHomeFirstBindingImpl;
import com.albevex.fundmly.databinding.FragmentHomepageBindingImpl;
import com.albevex.fundmly.databinding.FragmentMineBindingImpl;
import com.albevex.fundmly.databinding.FragmentTypeBindingImpl;
import com.albevex.fundmly.databinding.ItemClassBindingImpl;
import com.albevex.fundmly.databinding.ItemHotBindingImpl;
import com.albevex.fundmly.databinding.ItemRecommendationBindingImpl;
import com.albevex.fundmly.databinding.LayoutEngineToolbarBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
	/**
	 * Local ids 1 to 20, one per layout. The same numbers appear as literal values in the static
	 * block below and as switch cases in getDataBinder, so adding a layout means updating this
	 * list, the lookup, the switch and InnerLayoutIdLookup together.
	 */
	private static final int LAYOUT_ACTIVITYABOUTUS = 1;
	private static final int LAYOUT_ACTIVITYCOMICDETAIL = 2;
	private static final int LAYOUT_ACTIVITYCONTACT = 3;
	private static final int LAYOUT_ACTIVITYFAVORITELIST = 4;
	private static final int LAYOUT_ACTIVITYHISTORYLIST = 5;
	private static final int LAYOUT_ACTIVITYMAIN = 6;
	private static final int LAYOUT_ACTIVITYREADER = 7;
	private static final int LAYOUT_ACTIVITYSPLASH = 8;
	private static final int LAYOUT_ACTIVITYUPGRADE = 9;
	private static final int LAYOUT_ACTIVITYWEBVIEW = 10;
	private static final int LAYOUT_DIALOGREADERCHAPTERS = 11;
	private static final int LAYOUT_FRAGMENTCLASS = 12;
	private static final int LAYOUT_FRAGMENTHOMEFIRST = 13;
	private static final int LAYOUT_FRAGMENTHOMEPAGE = 14;
	private static final int LAYOUT_FRAGMENTMINE = 15;
	private static final int LAYOUT_FRAGMENTTYPE = 16;
	private static final int LAYOUT_ITEMCLASS = 17;
	private static final int LAYOUT_ITEMHOT = 18;
	private static final int LAYOUT_ITEMRECOMMENDATION = 19;
	private static final int LAYOUT_LAYOUTENGINETOOLBAR = 20;
	/**
	 * Keyed by R.layout resource id and valued by the local id above; it holds exactly the twenty
	 * layouts this mapper can bind.
	 */
	private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;

	static {
		// Initial capacity 20 matches the number of puts that follow.
		INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(20);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_about_us, 1);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_comic_detail, 2);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_contact, 3);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_favorite_list, 4);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_history_list, 5);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, 6);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_reader, 7);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_splash, 8);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_upgrade, 9);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_webview, 10);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_reader_chapters, 11);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_class, 12);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home_first, 13);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_homepage, 14);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mine, 15);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_type, 16);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_class, 17);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_hot, 18);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_recommendation, 19);
		INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_engine_toolbar, 20);
	}

	/**
	 * Builds the binding for a single root view, after checking that layoutId belongs to this
	 * mapper and that the view carries the tag its layout expects.
	 */
	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
		// SparseIntArray.get returns 0 for a missing key, so any layout not registered above gives
		// 0 and the method returns null instead of throwing.
		int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
		if (localizedLayoutId <= 0) {
			return null;
		}
		// For a known layout the root view must already be tagged; a null tag is treated as a hard
		// error rather than as an unknown layout.
		Object tag = view.getTag();
		if (tag == null) {
			throw new RuntimeException("view must have a tag");
		}
		// Example: layoutId R.layout.item_hot maps to 18, so only a view tagged
		// "layout/item_hot_0" yields an ItemHotBindingImpl; any other tag throws
		// IllegalArgumentException naming the received tag.
		switch (localizedLayoutId) {
			case LAYOUT_ACTIVITYABOUTUS /* 1 */:
				// Calling equals on the literal means a tag of another type simply fails the match
				// and falls through to the exception.
				if ("layout/activity_about_us_0".equals(tag)) {
					return new ActivityAboutUsBindingImpl(component, view);
				}
				// The message includes the received tag; every case below follows this same
				// check-then-throw shape.
				throw new IllegalArgumentException(
						"The tag for activity_about_us is invalid. Received: " + tag);
			case LAYOUT_ACTIVITYCOMICDETAIL /* 2 */:
				if ("layout/activity_comic_detail_0".equals(tag)) {
					return new ActivityComicDetailBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for activity_comic_detail is invalid. Received: " + tag);
			case LAYOUT_ACTIVITYCONTACT /* 3 */:
				if ("layout/activity_contact_0".equals(tag)) {
					return new ActivityContactBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for activity_contact is invalid. Received: " + tag);
			case LAYOUT_ACTIVITYFAVORITELIST /* 4 */:
				if ("layout/activity_favorite_list_0".equals(tag)) {
					return new ActivityFavoriteListBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for activity_favorite_list is invalid. Received: " + tag);
			case LAYOUT_ACTIVITYHISTORYLIST /* 5 */:
				if ("layout/activity_history_list_0".equals(tag)) {
					return new ActivityHistoryListBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for activity_history_list is invalid. Received: " + tag);
			case LAYOUT_ACTIVITYMAIN /* 6 */:
				if ("layout/activity_main_0".equals(tag)) {
					return new ActivityMainBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for activity_main is invalid. Received: " + tag);
			case LAYOUT_ACTIVITYREADER /* 7 */:
				if ("layout/activity_reader_0".equals(tag)) {
					return new ActivityReaderBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for activity_reader is invalid. Received: " + tag);
			case LAYOUT_ACTIVITYSPLASH /* 8 */:
				if ("layout/activity_splash_0".equals(tag)) {
					return new ActivitySplashBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for activity_splash is invalid. Received: " + tag);
			case LAYOUT_ACTIVITYUPGRADE /* 9 */:
				if ("layout/activity_upgrade_0".equals(tag)) {
					return new ActivityUpgradeBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for activity_upgrade is invalid. Received: " + tag);
			case LAYOUT_ACTIVITYWEBVIEW /* 10 */:
				if ("layout/activity_webview_0".equals(tag)) {
					return new ActivityWebviewBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for activity_webview is invalid. Received: " + tag);
			case LAYOUT_DIALOGREADERCHAPTERS /* 11 */:
				if ("layout/dialog_reader_chapters_0".equals(tag)) {
					return new DialogReaderChaptersBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for dialog_reader_chapters is invalid. Received: " + tag);
			case LAYOUT_FRAGMENTCLASS /* 12 */:
				if ("layout/fragment_class_0".equals(tag)) {
					return new FragmentClassBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for fragment_class is invalid. Received: " + tag);
			case LAYOUT_FRAGMENTHOMEFIRST /* 13 */:
				if ("layout/fragment_home_first_0".equals(tag)) {
					return new FragmentHomeFirstBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for fragment_home_first is invalid. Received: " + tag);
			case LAYOUT_FRAGMENTHOMEPAGE /* 14 */:
				if ("layout/fragment_homepage_0".equals(tag)) {
					return new FragmentHomepageBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for fragment_homepage is invalid. Received: " + tag);
			case LAYOUT_FRAGMENTMINE /* 15 */:
				if ("layout/fragment_mine_0".equals(tag)) {
					return new FragmentMineBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for fragment_mine is invalid. Received: " + tag);
			case LAYOUT_FRAGMENTTYPE /* 16 */:
				if ("layout/fragment_type_0".equals(tag)) {
					return new FragmentTypeBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for fragment_type is invalid. Received: " + tag);
			// Cases 17 to 20 use the literal values of LAYOUT_ITEMCLASS through
			// LAYOUT_LAYOUTENGINETOOLBAR.
			case 17:
				if ("layout/item_class_0".equals(tag)) {
					return new ItemClassBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for item_class is invalid. Received: " + tag);
			case 18:
				if ("layout/item_hot_0".equals(tag)) {
					return new ItemHotBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for item_hot is invalid. Received: " + tag);
			case 19:
				if ("layout/item_recommendation_0".equals(tag)) {
					return new ItemRecommendationBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for item_recommendation is invalid. Received: " + tag);
			case 20:
				if ("layout/layout_engine_toolbar_0".equals(tag)) {
					return new LayoutEngineToolbarBindingImpl(component, view);
				}
				throw new IllegalArgumentException(
						"The tag for layout_engine_toolbar is invalid. Received: " + tag);
			// Reached only for a local id outside 1 to 20, which the lookup never stores; it
			// returns null like an unregistered layout.
			default:
				return null;
		}
	}

	/**
	 * Multi-root variant: none of the twenty layouts is handled here, so the method never returns
	 * a binding and either returns null or throws.
	 */
	@Override
	public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
		// A null or empty array is answered with null before views[0] is read.
		if (views == null || views.length == 0) {
			return null;
		}
		int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
		// Returns null when the layout is unknown or the first view is tagged. Example: a
		// registered layoutId with an untagged views[0] skips this return and throws below.
		if (localizedLayoutId <= 0 || views[0].getTag() != null) {
			return null;
		}
		throw new RuntimeException("view must have a tag");
	}

	/**
	 * Reverse of the tag check in getDataBinder: turns a tag string such as "layout/item_hot_0"
	 * into R.layout.item_hot.
	 */
	@Override
	public int getLayoutId(String key) {
		Integer tmpVal;
		// The null check short-circuits before the map lookup, and both a null key and an unlisted
		// key fall back to 0.
		if (key == null || (tmpVal = InnerLayoutIdLookup.sKeys.get(key)) == null) {
			return 0;
		}
		return tmpVal.intValue();
	}

	/**
	 * Names a binding variable id: 0 gives "_all" and 1 gives "m", mirroring the BR constants;
	 * SparseArray.get returns null for any other id.
	 */
	@Override
	public String convertBrIdToString(int localId) {
		return InnerBrLookup.sKeys.get(localId);
	}

	/**
	 * Builds a fresh one-element list on each call, holding a new instance of the data binding
	 * base adapters mapper as the only dependency.
	 */
	@Override
	public List<DataBinderMapper> collectDependencies() {
		// Capacity 1 matches the single dependency added.
		ArrayList<DataBinderMapper> result = new ArrayList<>(1);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		return result;
	}

	/**
	 * Holder for the BR id names; as a nested class it is initialized on first use of sKeys, not
	 * when the outer class loads.
	 */
	private static class InnerBrLookup {
		static final SparseArray<String> sKeys;

		static {
			// Capacity 2 covers the two entries, whose keys must match the values of BR._all and
			// BR.m.
			sKeys = new SparseArray<>(2);
			sKeys.put(0, "_all");
			sKeys.put(1, "m");
		}

		private InnerBrLookup() {
		}
	}

	/**
	 * Tag-string to layout-id table read by getLayoutId, also filled on first use. Each key must
	 * equal the tag string checked in the matching getDataBinder case, or the two directions
	 * disagree.
	 */
	private static class InnerLayoutIdLookup {
		static final HashMap<String, Integer> sKeys = new HashMap<>(20);

		static {
			sKeys.put("layout/activity_about_us_0", Integer.valueOf(R.layout.activity_about_us));
			sKeys.put("layout/activity_comic_detail_0", Integer.valueOf(R.layout.activity_comic_detail));
			sKeys.put("layout/activity_contact_0", Integer.valueOf(R.layout.activity_contact));
			sKeys.put("layout/activity_favorite_list_0", Integer.valueOf(R.layout.activity_favorite_list));
			sKeys.put("layout/activity_history_list_0", Integer.valueOf(R.layout.activity_history_list));
			sKeys.put("layout/activity_main_0", Integer.valueOf(R.layout.activity_main));
			sKeys.put("layout/activity_reader_0", Integer.valueOf(R.layout.activity_reader));
			sKeys.put("layout/activity_splash_0", Integer.valueOf(R.layout.activity_splash));
			sKeys.put("layout/activity_upgrade_0", Integer.valueOf(R.layout.activity_upgrade));
			sKeys.put("layout/activity_webview_0", Integer.valueOf(R.layout.activity_webview));
			sKeys.put("layout/dialog_reader_chapters_0", Integer.valueOf(R.layout.dialog_reader_chapters));
			sKeys.put("layout/fragment_class_0", Integer.valueOf(R.layout.fragment_class));
			sKeys.put("layout/fragment_home_first_0", Integer.valueOf(R.layout.fragment_home_first));
			sKeys.put("layout/fragment_homepage_0", Integer.valueOf(R.layout.fragment_homepage));
			sKeys.put("layout/fragment_mine_0", Integer.valueOf(R.layout.fragment_mine));
			sKeys.put("layout/fragment_type_0", Integer.valueOf(R.layout.fragment_type));
			sKeys.put("layout/item_class_0", Integer.valueOf(R.layout.item_class));
			sKeys.put("layout/item_hot_0", Integer.valueOf(R.layout.item_hot));
			sKeys.put("layout/item_recommendation_0", Integer.valueOf(R.layout.item_recommendation));
			sKeys.put("layout/layout_engine_toolbar_0", Integer.valueOf(R.layout.layout_engine_toolbar));
		}

		private InnerLayoutIdLookup() {
		}
	}
}
