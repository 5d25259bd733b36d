/*
 * Shows the user's favorite comics, read as JSON from shared preferences, in a two-column grid
 * that can be filtered by tag chips the user creates, and also hosts a recommendation list.
 * initView wires the adapters and calls loadFavoriteBooks, and onResume calls it again; each load
 * rebuilds the "全部" set from the current favorites, merges tags saved in a second preferences
 * file, redraws the chips and reapplies the current filter. tagList keeps chip order, tagMap maps
 * each tag to book ids, and currentTag ties both to the grid. Recommendation data is loaded on the
 * IO dispatcher, and refreshRecentUpdates turns recommendBooks into six items with randomly
 * generated update and view texts.
 */
package com.albevex.fundmly.type

import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.csdn.roundview.RoundImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.albevex.fundmly.R
import com.albevex.fundmly.base.EngineFragment
import com.albevex.fundmly.base.throttleClick
import com.albevex.fundmly.comic.ComicDetailActivity
import com.albevex.fundmly.comic.RecommendBookAdapter
import com.albevex.fundmly.comic.bean.BookItemBean
import com.albevex.fundmly.comic.utils.DisplayUtils
import com.albevex.fundmly.comic.utils.ImageLoadUtil
import com.albevex.fundmly.databinding.FragmentTypeBinding
import com.albevex.fundmly.homepage.RecentUpdateItem
import java.lang.reflect.Type
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TypeFragment : EngineFragment<FragmentTypeBinding>(R.layout.fragment_type) {

    /**
     * Created in initView; loadFavoriteBooks and applyFilter use it, so they must not run before
     * initView.
     */
    private lateinit var favoriteAdapter: TypeFavoriteAdapter
    lateinit var recommendBookAdapter: RecommendBookAdapter

    /**
     * Every favorite read from storage, refilled on each load; the add-tag dialog receives this
     * same list and shows whatever it holds at that moment.
     */
    private val allFavoriteBooks = mutableListOf<BookItemBean>()
    private val favoriteBooks = mutableListOf<BookItemBean>()
    val recommendBooks = mutableListOf<BookItemBean>()
    val recentUpdateItems = mutableListOf<RecentUpdateItem>()

    private val tagList = mutableListOf<String>() // 保持顺序
    /**
     * Maps a tag name to the ids of the favorites it contains; the "全部" entry is recomputed on
     * every load, and applyFilter ignores its ids.
     */
    private val tagMap = mutableMapOf<String, Set<String>>()
    private var currentTag = "全部"

    /**
     * Tag storage uses its own preferences file and key, separate from the favorites file read in
     * getFavoriteBooks.
     */
    private val tagSpName = "fav_tags"
    private val tagSpKey = "tag_list"

    /**
     * Seeded with the current time, so shuffles and generated texts differ between runs.
     */
    val randomGenerator = Random(System.currentTimeMillis())

    override fun initView() {
        // 收藏列表
        favoriteAdapter = TypeFavoriteAdapter(favoriteBooks) { bookItemBean ->
            ComicDetailActivity.start(requireContext(), bookItemBean)
        }
        binding.rvFavoriteGrid.apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = favoriteAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // 8dp is split into 4dp on every side, so neighbouring cards end up 8dp apart
                    // and the outer edges get 4dp.
                    val spacing = DisplayUtils.dp2px(context, 8f).toInt()
                    outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
                }
            })
        }

        // 推荐书籍
        recommendBookAdapter = RecommendBookAdapter(recommendBooks) { bookItemBean ->
            ComicDetailActivity.start(requireContext(), bookItemBean)
        }
        binding.ivAdd.throttleClick {
            showAddTagDialog()
        }

        loadFavoriteBooks()
    }

    override fun initData() {
        getRecommendData()
    }

    override fun onResume() {
        // Relies on initView having already set up the views and favoriteAdapter.
        super.onResume()
        // 每次页面显示时重新加载收藏数据
        loadFavoriteBooks()
    }

    private fun loadFavoriteBooks() {
        val favData = getFavoriteBooks()
        allFavoriteBooks.clear()
        allFavoriteBooks.addAll(favData)
        // Recomputed from the fresh favorites before stored tags are merged, so removed favorites
        // drop out of "全部" and the fallback in loadTagsFromLocal finds the entry already present.
        tagMap["全部"] = allFavoriteBooks.map { it.id }.toSet()
        // Added at index 0 only once, so the "全部" chip is always drawn first and later tags are
        // appended after it.
        if (!tagList.contains("全部")) tagList.add(0, "全部")
        loadTagsFromLocal()
        renderTags()
        applyFilter(currentTag)
        // The empty state depends on all favorites, not the filtered list, so a tag with no books
        // shows an empty grid and a count of 0 rather than the empty text.
        if (allFavoriteBooks.isEmpty()) {
            binding.tvFavoriteEmpty.visibility = View.VISIBLE
            binding.rvFavoriteGrid.visibility = View.GONE
        } else {
            binding.tvFavoriteEmpty.visibility = View.GONE
            binding.rvFavoriteGrid.visibility = View.VISIBLE
        }
    }

    private fun getFavoriteBooks(): List<BookItemBean> {
        return try {
            val sp =
                requireContext().getSharedPreferences(
                    "fav_books",
                    Context.MODE_PRIVATE
                )
            val json = sp.getString("fav_list", null)
            // A missing or empty value means no favorites; a null result from Gson also maps to an
            // empty list, and any exception is logged and yields an empty list.
            if (json.isNullOrEmpty()) {
                emptyList()
            } else {
                val type: Type = object : TypeToken<List<BookItemBean>>() {}.type
                Gson().fromJson<List<BookItemBean>>(json, type) ?: emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    // 加载推荐数据
    private fun getRecommendData() {
        // Tied to the view lifecycle, so the load is cancelled when the view is destroyed; the
        // view must exist when initData runs.
        viewLifecycleOwner.lifecycleScope.launch {
            // loadRecommendData runs on the IO dispatcher, not on the main thread.
            withContext(Dispatchers.IO) {
                loadRecommendData(this@TypeFragment)
            }
            }
    }

    // 设置推荐系列的封面URL
    fun getRecommendSeriesThumbnail(seriesId: String) {
        // 拼接封面URL
        val coverUrl = "https://media.example/api/v1/series/$seriesId/thumbnail"

        Log.d("TypeFragment", "设置推荐封面URL: $coverUrl for seriesId: $seriesId")
        // 更新推荐书籍的封面URL
        recommendBooks.forEach { book ->
            if (book.id == seriesId) {
                book.coverUrl = coverUrl
                Log.d("TypeFragment", "已更新推荐书籍 ${book.name} 的封面URL: $coverUrl")
                // Every recommended book whose id equals seriesId gets the new URL, and the whole
                // adapter is refreshed once per match.
                recommendBookAdapter.notifyDataSetChanged()
            }
        }
    }

    // 获取推荐系列详细信息
    fun getRecommendSeriesDetail(seriesId: String) {
        // Runs on the view lifecycle scope, which uses the main thread and is cancelled together
        // with the view.
        viewLifecycleOwner.lifecycleScope.launch {
                fetchRecommendSeriesDetail(seriesId, this@TypeFragment)
            }
    }

    /**
     * Produces exactly six items whenever recommendBooks is non-empty: the shuffled copy is either
     * cut to six or repeated until it reaches six. With two books shuffled to [B, A], the loop
     * builds B, A, B, A, B, A. An empty list returns early and leaves recentUpdateItems untouched.
     */
    fun refreshRecentUpdates(forceNewSelection: Boolean = false) {
        if (recommendBooks.isEmpty()) return
        val shuffled = recommendBooks.shuffled(randomGenerator)
        val selected = when {
            shuffled.size >= 6 -> shuffled.take(6)
            shuffled.isNotEmpty() -> {
                val temp = mutableListOf<BookItemBean>()
                // With four books the loop stops at eight entries, so the take keeps all four plus
                // the first two again.
                while (temp.size < 6) temp.addAll(shuffled)
                temp.take(6)
            }
            else -> emptyList()
        }
        val newItems = selected.map { createRecentUpdateItem(it) }
        val finalItems = when {
            newItems.size >= 6 -> newItems.take(6)
            newItems.isNotEmpty() -> {
                val temp = mutableListOf<RecentUpdateItem>()
                while (temp.size < 6) temp.addAll(newItems)
                temp.take(6)
            }
            else -> emptyList()
        }
        // The list is cleared and refilled rather than replaced, so anything holding a reference
        // to it sees the new items.
        recentUpdateItems.clear()
        recentUpdateItems.addAll(finalItems)
    }

    private fun createRecentUpdateItem(book: BookItemBean): RecentUpdateItem {
        // The chapter label reuses viewCount; viewCount "12" gives 第12话, and buildViewDesc
        // receives the same raw value.
        return RecentUpdateItem(
            book,
            "第${book.viewCount}话",
            buildUpdateDesc(),
            buildViewDesc(book.viewCount)
        )
    }

    /**
     * Hours and days are chosen with equal odds; nextInt's upper bound is exclusive, so hours run
     * from 1 to 9 and days are 1 or 2.
     */
    private fun buildUpdateDesc(): String {
        val useHour = randomGenerator.nextBoolean()
        return if (useHour) {
            val hours = randomGenerator.nextInt(1, 10)
            "更新于${hours}小时前"
        } else {
            val days = randomGenerator.nextInt(1, 3)
            "更新于${days}天前"
        }
    }

    /**
     * A numeric value is shown in units of 万 with one decimal, so "12.34" becomes 12.3万. Text that
     * already contains 万 is returned unchanged. Any other text gets a random value from 15.0 up to
     * just below 35.0; for example, 20 + 0.57 gives 20.6万. The decimal separator follows the
     * device locale.
     */
    private fun buildViewDesc(raw: String): String {
        val cleaned = raw.trim()
        val numeric = cleaned.toFloatOrNull() ?: (randomGenerator.nextInt(15, 35) + randomGenerator.nextDouble()).toFloat()
        return if (cleaned.contains("万")) {
            cleaned
        } else {
            String.format(Locale.getDefault(), "%.1f万", numeric)
        }
    }

    private fun refreshRecommendBooks() {
        // Does nothing until refreshRecentUpdates has filled recentUpdateItems.
        if (recentUpdateItems.isEmpty()) return
        val allBooks = recentUpdateItems.map { it.book }.distinct()
        // Picks at most 3 distinct items from the recent-update list. That list may hold the same
        // book more than once, so it is deduplicated above.
        val random = allBooks.shuffled(randomGenerator).take(3)
        // With fewer than three distinct books, the adapter gets only as many as exist.
        recommendBookAdapter.updateData(random)
    }

    private fun showAddTagDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_add_tag, null)
        val etTitle = view.findViewById<EditText>(R.id.etTagTitle)
        val rvBooks = view.findViewById<RecyclerView>(R.id.rvBooks)

        val dialogAdapter = DialogBookAdapter(allFavoriteBooks)
        rvBooks.layoutManager = LinearLayoutManager(requireContext())
        rvBooks.adapter = dialogAdapter

        AlertDialog.Builder(requireContext())
            .setTitle("添加分类标题")
            .setView(view)
            .setPositiveButton("确认") { dialog, _ ->
                val title = etTitle.text?.toString()?.trim().orEmpty()
                val selectedIds = dialogAdapter.getSelectedIds()
                // A blank title closes the dialog without saving. Reusing an existing title
                // replaces its book set without adding a second chip, and the new or edited tag
                // becomes selected. Naming a tag "全部" changes only the in-memory set, because
                // applyFilter ignores it, saveTagsToLocal skips it and the next load recomputes
                // it.
                if (title.isNotEmpty()) {
                    // Stores the adapter's own selection set, the same instance getSelectedIds
                    // returns.
                    tagMap[title] = selectedIds
                    if (!tagList.contains(title)) tagList.add(title)
                    currentTag = title
                    renderTags()
                    applyFilter(currentTag)
                    saveTagsToLocal()
                }
                dialog.dismiss()
            }
            .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Rebuilds every chip from tagList on each call, which is how the highlight moves to
     * currentTag; call it after any change to tagList or currentTag.
     */
    private fun renderTags() {
        val container = binding.layoutTags
        container.removeAllViews()

        val margin = DisplayUtils.dp2px(requireContext(), 8f).toInt()
        val lp = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { setMargins(margin, 0, margin, 0) }

        tagList.forEach { tag ->
            val tv = TextView(requireContext()).apply {
                text = tag
                setPadding(
                    DisplayUtils.dp2px(context, 14f).toInt(),
                    DisplayUtils.dp2px(context, 8f).toInt(),
                    DisplayUtils.dp2px(context, 14f).toInt(),
                    DisplayUtils.dp2px(context, 8f).toInt()
                )
                textSize = 14f
                if (tag == currentTag) {
                    setTextColor(ContextCompat.getColor(context, android.R.color.white))
                    background = ContextCompat.getDrawable(context, R.drawable.bg_tag_chip_selected)
                } else {
                    setTextColor(ContextCompat.getColor(context, R.color.color_33))
                    background = ContextCompat.getDrawable(context, R.drawable.bg_tag_chip)
                }
                // Filters first, then redraws so the tapped chip appears selected.
                setOnClickListener {
                    currentTag = tag
                    applyFilter(tag)
                    renderTags()
                }
            }
            container.addView(tv, lp)
        }
    }

    private fun applyFilter(tag: String) {
        val ids = tagMap[tag]
        // "全部", or a tag with no entry in tagMap, shows all favorites; otherwise only matching ids
        // are kept, so a tag holding {a, c} over favorites a, b, c shows two books and a count of
        // 2.
        val filtered = if (tag == "全部" || ids == null) allFavoriteBooks else allFavoriteBooks.filter { ids.contains(it.id) }
        favoriteAdapter.submitList(filtered)
        updateCount(filtered.size)
    }

    private fun updateCount(count: Int) {
        binding.tvComicCount.text = "共 $count 本漫画"
    }

    private fun saveTagsToLocal() {
        // Skips "全部" because each load derives it from favorites. mutableMapOf keeps insertion
        // order, so tags are saved in creation order and reloaded in that order.
        val store = tagMap.filterKeys { it != "全部" }.map { (name, ids) -> TagStore(name, ids.toList()) }
        val json = Gson().toJson(store)
        // apply() writes to disk in the background, but reads of the same preferences see the new
        // value immediately.
        requireContext().getSharedPreferences(tagSpName, Context.MODE_PRIVATE).edit().putString(tagSpKey, json).apply()
    }

    private fun loadTagsFromLocal() {
        val sp = requireContext().getSharedPreferences(tagSpName, Context.MODE_PRIVATE)
        // With no saved tags, only "全部" remains; a parse error is logged and leaves the tags
        // already in memory as they are.
        val json = sp.getString(tagSpKey, null) ?: return
        try {
            val type = object : TypeToken<List<TagStore>>() {}.type
            val list: List<TagStore> = Gson().fromJson(json, type) ?: emptyList()
            // Each saved tag keeps only the ids still in favorites, so saved {a, b, c} against
            // favorites {a, c, d} gives {a, c}; tags already in tagList keep their position.
            list.forEach { store ->
                tagMap[store.name] = store.ids.toSet().intersect(allFavoriteBooks.map { it.id }.toSet())
                if (!tagList.contains(store.name)) tagList.add(store.name)
            }
            // 确保全部标签存在且排在最前
            if (!tagList.contains("全部")) tagList.add(0, "全部")
            if (!tagMap.containsKey("全部")) tagMap["全部"] = allFavoriteBooks.map { it.id }.toSet()
            // Resets the selection when it names a tag that is not listed.
            if (!tagList.contains(currentTag)) currentTag = "全部"
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private data class TagStore(val name: String, val ids: List<String>)

    private class DialogBookAdapter(
        private val books: List<BookItemBean>
    ) : RecyclerView.Adapter<DialogBookAdapter.VH>() {
        /**
         * Ids of the ticked books; because rows read their state from this set on bind, selections
         * survive row recycling.
         */
        private val selected = mutableSetOf<String>()
        fun getSelectedIds(): Set<String> = selected
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.dialog_add_tag_item, parent, false)
            return VH(v)
        }
        override fun getItemCount() = books.size
        override fun onBindViewHolder(holder: VH, position: Int) {
            val book = books[position]
            holder.bind(book, selected.contains(book.id))
            holder.itemView.setOnClickListener {
                // A tap toggles membership and rebinds only that row, which swaps the check icon.
                if (selected.contains(book.id)) selected.remove(book.id) else selected.add(book.id)
                notifyItemChanged(position)
            }
        }
        class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val ivCover: RoundImageView = itemView.findViewById(R.id.ivCover)
            private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
            private val tvInfo: TextView = itemView.findViewById(R.id.tvInfo)
            private val ivCheck: ImageView = itemView.findViewById(R.id.ivCheck)
            fun bind(book: BookItemBean, isSelected: Boolean) {
                tvTitle.text = book.name.ifBlank { book.title }
                // 进度展示 current/total
                val current = book.viewCount.toIntOrNull()
                val total = book.viewCount.toIntOrNull()
                // Both numbers come from viewCount, so "12" shows 12/12. "0" fails the total > 0
                // check and shows 进度 0, and non-numeric text goes to the same 进度 branch.
                tvInfo.text = when {
                    current != null && total != null && total > 0 -> "$current/${total}"
                    book.viewCount.isNotEmpty() -> "进度 ${book.viewCount}"
                    else -> ""
                }
                // Books without a cover URL show the app icon instead.
                if (book.coverUrl.isNotEmpty()) {
                    ImageLoadUtil.showImgWithDefault(ivCover, book.coverUrl)
                } else {
                    ivCover.setImageResource(R.mipmap.ic_app)
                }
                if (isSelected){
                    ivCheck.setImageResource(R.mipmap.book_checked)
                }else{
                    ivCheck.setImageResource(R.mipmap.book_check)
                }
            }
        }
    }
}
