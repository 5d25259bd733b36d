/*
 * Builds a home recommendation screen with four parts: a banner pager filled from getBookList(1),
 * and a two-column grid, a horizontal strip and a vertical list, which are filled from
 * getBookList(0). initView wires the adapters and item spacing, seeds three preview books into
 * recommendBooks, and then starts the recommend request, while initBanner starts the banner
 * request. When recommend series arrive, they replace the previews, get thumbnail URLs, and feed
 * refreshRecentUpdates and refreshFeaturedSections, which draw shuffled six-item selections using
 * the shared randomGenerator. A banner job advances the pager every three seconds until
 * onDestroyView cancels it, and the recommend "more" link reshuffles only what the grid shows.
 */
package com.albevex.fundmly.homepage

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.albevex.fundmly.R
import com.albevex.fundmly.base.EngineFragment
import com.albevex.fundmly.base.throttleClick
import com.albevex.fundmly.comic.BannerViewPagerAdapter
import com.albevex.fundmly.comic.ComicDetailActivity
import com.albevex.fundmly.comic.RecommendBookAdapter
import com.albevex.fundmly.comic.bean.BookItemBean
import com.albevex.fundmly.databinding.FragmentHomepageBinding
import com.albevex.fundmly.splash.MainActivity
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 首页推荐模块（界面）
 */
class HomePageRecommendFragment : EngineFragment<FragmentHomepageBinding>(R.layout.fragment_homepage) {

    // Banner数据
    internal lateinit var bannerAdapter: BannerViewPagerAdapter
    /**
     * Filled in place by getBannerData and read by updateIndicator and the page callback; each
     * change is followed by notifyDataSetChanged on bannerAdapter.
     */
    internal val bannerBooks = mutableListOf<BookItemBean>()
    /**
     * Always kept as the pager position modulo bannerBooks.size, so position 7 with 3 books gives
     * 1.
     */
    private var currentBannerIndex = 0
    /**
     * Held so that a new startBannerAutoScroll call or onDestroyView can cancel the running scroll
     * loop.
     */
    private var bannerJob: Job? = null

    // 推荐书籍数据
    internal lateinit var recommendBookAdapter: RecommendBookAdapter
    /**
     * Holds the three preview books until getRecommendData receives a non-empty result; it is the
     * source for the grid, the strip and the featured list.
     */
    internal val recommendBooks = mutableListOf<BookItemBean>()

    // 卡片数据
    internal val recentUpdateItems = mutableListOf<RecentUpdateItem>()
    internal lateinit var recentUpdateAdapter: RecentUpdateAdapter
    private lateinit var maleFeaturedAdapter: FeaturedCardAdapter
    private lateinit var femaleFeaturedAdapter: FeaturedCardAdapter
    /**
     * Seeded with the current time, so shuffles and the random update and view texts differ
     * between launches; every shuffle and text builder in this class draws from it.
     */
    internal val randomGenerator = Random(System.currentTimeMillis())

    // 详情加载计数器
    internal var totalDetailRequests = 0
    internal var pendingDetailUpdates = 0

    /**
     * recommendBookAdapter must be assigned before initDefaultNewArrivals runs, because that
     * method calls updateData on it and an unassigned lateinit property would throw.
     */
    override fun initView() {
        // 1. 初始化Banner
        initBanner()

        // 2. 初始化推荐书籍列表
        recommendBookAdapter = RecommendBookAdapter(recommendBooks) { book ->
            Log.d("HomePageFragment", "点击了推荐书籍: ${book.name}")
            // 跳转到书籍详情页
            ComicDetailActivity.start(requireContext(), book)
        }

        // 3. 初始化卡片列表
        recentUpdateAdapter = RecentUpdateAdapter(recentUpdateItems) { book ->
            ComicDetailActivity.start(requireContext(), book)
        }
        // Both featured adapters start empty and receive their books later through submitItems in
        // refreshFeaturedSections.
        maleFeaturedAdapter = FeaturedCardAdapter(mutableListOf()) { book ->
            ComicDetailActivity.start(requireContext(), book)
        }
        femaleFeaturedAdapter = FeaturedCardAdapter(mutableListOf()) { book ->
            ComicDetailActivity.start(requireContext(), book)
        }
        // Shows the preview books at once, so the grid is not blank while the network request
        // runs.
        initDefaultNewArrivals()

        // 4. 设置RecyclerView
        binding.rvNewBookList.apply {
            layoutManager = GridLayoutManager(context, 2) // 2列
            adapter = recommendBookAdapter
            // 网格项四周间距
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Converts 8dp to pixels, then gives half to every side: at density 2.75 this
                    // is 22px, so each side gets 11px, neighbouring cells end up 22px apart, and
                    // outer edges get 11px.
                    val spacing = (8 * resources.displayMetrics.density).toInt()
                    outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
                }
            })
        }

        binding.rvRecommendUpdates.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = recentUpdateAdapter
            // 横向列表项右侧间距
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Only the right edge gets an offset, so the last card also keeps an 8dp gap
                    // after it.
                    outRect.right = (8 * resources.displayMetrics.density).toInt()
                }
            })
        }

        binding.rvLoveBookList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = maleFeaturedAdapter
            // 纵向列表项底部间距
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.bottom = (8 * resources.displayMetrics.density).toInt()
                }
            })
        }

        // 6. 初始化更多按钮
        binding.tvRecommendMore.throttleClick {
            // Reshuffles what the grid shows from the strip's current books, without a new
            // request.
            refreshRecommendBooks()
        }

        binding.tvNewMore.throttleClick {
            // 切换到发现页面的第一个Tab
            (activity as? MainActivity)?.switchToFindPage(0)
        }

        // Started last, after every adapter exists, because its result calls updateData,
        // submitList and submitItems on them.
        getRecommendData()
    }

    override fun initData() {
        // 数据加载在initView中完成
    }

    private fun initDefaultNewArrivals() {
        // Returns without change when recommendBooks already holds books, so previews never
        // overwrite loaded series.
        if (recommendBooks.isNotEmpty()) return
        val defaultData = listOf(
            BookItemBean(
                id = "preview_1",
                name = "忍者新纪元",
                title = "忍者新纪元",
                intro = "年轻忍者在现代都市里执行潜伏任务，揭开旧世界的阴谋。",
                date = "热血",
                subscribe = true,
                viewCount = "12",
                artist = "岸本炽",
            ),
            BookItemBean(
                id = "preview_2",
                name = "城市守护者",
                title = "城市守护者",
                intro = "失散姐妹重聚，携手守护高楼丛林中的普通人。",
                date = "都市",
                subscribe = true,
                viewCount = "20",
                artist = "祁连山",
            ),
            BookItemBean(
                id = "preview_3",
                name = "幻海航线",
                title = "幻海航线",
                intro = "少年船队驶向未知海域，解密沉睡千年的科技遗迹。",
                date = "冒险",
                subscribe = true,
                viewCount = "8",
                artist = "北辰",
            ),
        )
        // The same list object is then passed to updateData, so the adapter and this fragment work
        // from recommendBooks.
        recommendBooks.clear()
        recommendBooks.addAll(defaultData)
        recommendBookAdapter.updateData(recommendBooks)
    }

    /**
     * 初始化Banner轮播图
     */
    private fun initBanner() {
        // 创建Banner适配器
        bannerAdapter = BannerViewPagerAdapter(bannerBooks) { _, book ->
            // 跳转到漫画详情页
            ComicDetailActivity.start(requireActivity(), book)
        }

        binding.vpBanner.adapter = bannerAdapter

        // 监听页面切换
        binding.vpBanner.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // The isNotEmpty check guards the modulo, because position % 0 would throw an
            // ArithmeticException before any banner data has arrived.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (bannerBooks.isNotEmpty()) {
                    currentBannerIndex = position % bannerBooks.size
                    updateIndicator(currentBannerIndex)
                }
            }
        })

        // 获取Banner数据
        getBannerData()
    }

    /**
     * 获取Banner数据
     */
    private fun getBannerData() {
        // Uses the view lifecycle scope, so the request and the UI updates after it are cancelled
        // when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val books = withContext(Dispatchers.IO) {
                // The service field is set before getBookList, inside the same IO block, so the
                // request sees it.
                EngineService.service.homePage = "smartpenguin"
                EngineService.service.getBookList(1)
            }
            bannerBooks.clear()
            bannerBooks.addAll(books)
            // Each banner book gets its thumbnail URL synchronously, and a separate detail request
            // is launched for it.
            books.forEach { getSeriesThumbnail(it.id); getSeriesDetail(it.id) }
            bannerAdapter.notifyDataSetChanged()
            // Resets the dots to the first one, whatever page the pager is showing.
            updateIndicator(0)
            startBannerAutoScroll()
        }

    }


    /**
     * 获取系列的thumbnail（封面）
     */
    internal fun getSeriesThumbnail(seriesId: String) {
        // The URL is built from the series id alone, so no request is made here; every matching
        // banner book triggers its own notifyDataSetChanged.
        val thumbnailUrl = EngineService.thumbnailUrl(seriesId)

        Log.d("HomePageFragment", "设置封面URL: $thumbnailUrl for seriesId: $seriesId")
        bannerBooks.forEach { book ->
            if (book.id == seriesId) {
                book.coverUrl = thumbnailUrl // 使用coverUrl设置封面图片
                Log.d("HomePageFragment", "已更新书籍 ${book.name} 的封面URL: $thumbnailUrl")
                bannerAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * 获取系列的meta内容（详情）
     */
    internal fun getSeriesDetail(seriesId: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            EngineService.service.getSeriesDetail(seriesId)?.let { metaData ->
                // 更新书籍详情
                bannerBooks.find { it.id == seriesId }?.let { book ->
                    bannerAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 更新指示器
     */
    internal fun updateIndicator(index: Int) {
        // There are only three dots: with 2 books the third is GONE, and with 5 books only three
        // are shown, so an index of 3 or more highlights none of them.
        val indicators = listOf(binding.indicator1, binding.indicator2, binding.indicator3)
        indicators.forEachIndexed { i, view ->
            if (i < bannerBooks.size) {
                view.visibility = View.VISIBLE
                if (i == index) {
                    view.setBackgroundResource(R.drawable.circle_7d_r7) // 选中状态
                    view.alpha = 1f
                } else {
                    view.setBackgroundResource(R.drawable.circle_white_r7) // 未选中状态
                    view.alpha = 0.5f
                }
            } else {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * 自动轮播
     */
    internal fun startBannerAutoScroll() {
        // Cancels any earlier loop first, so repeated calls never leave two jobs advancing the
        // pager.
        bannerJob?.cancel()
        // Runs on the main dispatcher because it touches the ViewPager2; the loop ends only when
        // the job is cancelled.
        bannerJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                delay(3000) // 每3秒切换一次
                if (bannerBooks.isNotEmpty()) {
                    // Always moves one page forward from the current item with a smooth scroll, so
                    // it never jumps back to position 0.
                    val nextIndex = binding.vpBanner.currentItem + 1
                    binding.vpBanner.setCurrentItem(nextIndex, true)
                }
            }
        }
    }

    /**
     * 停止自动轮播
     */
    private fun stopBannerAutoScroll() {
        bannerJob?.cancel()
        bannerJob = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the scroll loop when the view goes away, since that loop does not belong to the
        // view lifecycle scope.
        stopBannerAutoScroll()
    }


    private fun getRecommendData() {
        viewLifecycleOwner.lifecycleScope.launch {
            val books = withContext(Dispatchers.IO) {
                // The tag is cleared inside the same IO block, before getBookList(0) runs.
                EngineService.service.homePageTag = ""
                EngineService.service.getBookList(0)
            }
            // The server's series replace the preview books; without any the previews stay.
            if (books.isEmpty()) return@launch
            recommendBooks.clear()
            recommendBooks.addAll(books)
            // Thumbnails are set before updateData runs below, so the first redraw already carries
            // cover URLs.
            books.forEach { getRecommendSeriesThumbnail(it.id); getRecommendSeriesDetail(it.id) }
            recommendBookAdapter.updateData(recommendBooks)
            refreshRecentUpdates()
            refreshFeaturedSections()
        }
    }

    /**
     * 获取推荐系列的thumbnail（封面）
     */
    internal fun getRecommendSeriesThumbnail(seriesId: String) {
        val thumbnailUrl = EngineService.thumbnailUrl(seriesId)

        Log.d("HomePageFragment", "设置推荐封面URL: $thumbnailUrl for seriesId: $seriesId")

        // 更新 recommendBooks 列表中对应的书籍封面
        recommendBooks.forEach { book ->
            if (book.id == seriesId) {
                book.coverUrl = thumbnailUrl // 使用coverUrl设置封面图片
                Log.d("HomePageFragment", "已更新推荐书籍 ${book.name} 的封面URL: $thumbnailUrl")
            }
        }
    }

    /**
     * 获取推荐系列的meta内容（详情）
     */
    internal fun getRecommendSeriesDetail(seriesId: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            EngineService.service.getSeriesDetail(seriesId)?.let { metaData ->
                // 更新推荐书籍的详情
                recommendBooks.find { it.id == seriesId }?.let { book ->
                    recommendBookAdapter.updateData(recommendBooks)
                }
            }
        }
    }

    /**
     * Picks six books in shuffled order and repeats them when there are fewer: 4 books give 8
     * after two passes, and take(6) keeps all four plus the first two again.
     */
    internal fun refreshRecentUpdates(forceNewSelection: Boolean = false) {
        if (recommendBooks.isEmpty()) return

        // 每次都使用最新的推荐书籍数据重新生成
        val shuffledBooks = recommendBooks.shuffled(randomGenerator)
        val recentBooksList = when {
            shuffledBooks.size >= 6 -> shuffledBooks.take(6)
            shuffledBooks.isNotEmpty() -> {
                // 如果数据不足6条，重复使用直到达到6条
                val extended = mutableListOf<BookItemBean>()
                // The loop ends because shuffledBooks is non-empty in this branch; each pass adds
                // the full shuffled list.
                while (extended.size < 6) {
                    extended.addAll(shuffledBooks)
                }
                extended.take(6)
            }

            else -> emptyList()
        }

        // 生成新的数据项（使用选中的推荐书籍）
        val items = recentBooksList.map { book -> createRecentUpdateItem(book) }
        
        // 确保生成6条数据
        val finalItems = when {
            items.size >= 6 -> items.take(6)
            items.isNotEmpty() -> {
                // 如果数据不足6条，重复使用直到达到6条（严格按照数据来源，不丢失）
                val extended = mutableListOf<RecentUpdateItem>()
                while (extended.size < 6) {
                    extended.addAll(items)
                }
                extended.take(6)
            }
            else -> emptyList()
        }
        
        // 替换列表内容
        recentUpdateItems.clear()
        // recentUpdateItems is kept in step with what is submitted, because refreshRecommendBooks
        // later reads its books.
        recentUpdateItems.addAll(finalItems)
        
        // 调试日志
        Log.d("HomePageFragment", "人气推荐 - finalItems条数: ${finalItems.size}, recommendBooks条数: ${recommendBooks.size}, shuffledBooks条数: ${shuffledBooks.size}, selectedBooks条数: ${recentBooksList.size}, newItems条数: ${items.size}")
        if (finalItems.size != 6) {
            Log.e("HomePageFragment", "警告：人气推荐数据条数不是6条，实际是${finalItems.size}条")
        }
        
        // Hands the same six items to the adapter that replaced recentUpdateItems above.
        recentUpdateAdapter.submitList(finalItems)
    }

    private fun createRecentUpdateItem(book: BookItemBean): RecentUpdateItem {
        // The chapter title is built from viewCount, so "12" becomes "第12话".
        return RecentUpdateItem(
            book = book,
            chapterTitle = "第${book.viewCount}话",
            updateDesc = buildUpdateDesc(),
            viewDesc = buildViewDesc(book.viewCount)
        )
    }

    private fun buildUpdateDesc(): String {
        // Half the time this picks 1 to 9 hours, otherwise 1 to 2 days, because nextInt excludes
        // its upper bound.
        return if (randomGenerator.nextBoolean()) {
            "更新于${randomGenerator.nextInt(1, 10)}小时前"
        } else {
            "更新于${randomGenerator.nextInt(1, 3)}天前"
        }
    }

    /**
     * "12" parses to 12.0 and becomes "12.0万", and text that already contains 万 is returned
     * unchanged. Other unparsable text gets a random base between 15.0 and 35.0, and the decimal
     * separator follows the default locale.
     */
    private fun buildViewDesc(raw: String): String {
        val trimmed = raw.trim()
        val base = trimmed.toFloatOrNull()
            ?: (randomGenerator.nextInt(15, 35) + randomGenerator.nextDouble()).toFloat()
        return if (trimmed.contains("万")) {
            trimmed
        } else {
            String.format(Locale.getDefault(), "%.1f万", base)
        }
    }

    /**
     * Fills the vertical list with six books, using the same shuffle-and-repeat rule as
     * refreshRecentUpdates, so 3 books appear twice each.
     */
    internal fun refreshFeaturedSections(forceNewSelection: Boolean = false) {
        if (recommendBooks.isEmpty()) return

        // 每次都使用最新的推荐书籍数据重新生成
        val shuffled = recommendBooks.shuffled(randomGenerator)
        val malePoolList = when {
            shuffled.size >= 6 -> shuffled.take(6)
            shuffled.isNotEmpty() -> {
                // 如果数据不足6条，重复使用直到达到6条
                val extended = mutableListOf<BookItemBean>()
                while (extended.size < 6) {
                    extended.addAll(shuffled)
                }
                extended.take(6)
            }
            else -> emptyList()
        }
        
        // 确保生成6条数据（替换模式）
        val malePool = when {
            malePoolList.size >= 6 -> malePoolList.take(6)
            malePoolList.isNotEmpty() -> {
                // 如果数据不足6条，重复使用直到达到6条（严格按照数据来源，不丢失）
                val extended = mutableListOf<BookItemBean>()
                while (extended.size < 6) {
                    extended.addAll(malePoolList)
                }
                extended.take(6)
            }
            else -> emptyList()
        }
        // The male list is the only featured list attached to a RecyclerView in initView, namely
        // rvLoveBookList.
        maleFeaturedAdapter.submitItems(malePool)

        // With 8 or more books, two are taken after skipping six shuffled ones, and 7 books leave
        // one. With 4 to 6 books nothing is left after drop(6), so ifEmpty falls back to the last
        // two, as does any count under 4.
        val femalePool = if (recommendBooks.size >= 4) {
            recommendBooks.shuffled(randomGenerator).drop(6).take(2).ifEmpty {
                recommendBooks.takeLast(2)
            }
        } else {
            recommendBooks.takeLast(2)
        }
        femaleFeaturedAdapter.submitItems(femalePool)
        
        // 调试日志
        Log.d("HomePageFragment", "猜你喜欢 - finalList条数: ${malePool.size}, recommendBooks条数: ${recommendBooks.size}")
    }

    private fun refreshRecommendBooks() {
        // Does nothing until a recommend result has filled the strip at least once.
        if (recentUpdateItems.isEmpty()) return
        // The six items repeat books when fewer than 6 were padded into them, so they are
        // deduplicated before the two picks. Only the adapter changes; recommendBooks stays as it is.
        val books = recentUpdateItems.map { it.book }.distinct().shuffled(randomGenerator).take(2)
        // After this the grid shows at most two books, until getRecommendData or
        // initDefaultNewArrivals sends the full list again.
        recommendBookAdapter.updateData(books)
    }
}
