/*
 * Exercises DataBinderMapperImpl directly. Every layout the mapper knows must inflate to a binding
 * class named after the layout and registered on its root. getDataBinder must also check a root's
 * tag against the layout id it is asked for. Views are built with a themed context so layouts that
 * read theme attributes can inflate.
 */
package com.albevex.fundmly

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataBindingTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val mapper = DataBinderMapperImpl()

    private fun tagged(tag: String?) = View(context).apply { this.tag = tag }

    @Test
    fun eachMappedLayoutInflatesToItsBinding() {
        // Reflection over R.layout gives every layout name with its id. The mapper is then asked
        // about each one in the tag form layout/<name>_0 that bound layouts carry on their root.
        val layouts = R.layout::class.java.fields.associate { it.name to it.getInt(null) }
        val mapped = layouts.filterKeys { mapper.getLayoutId("layout/${it}_0") != 0 }
        // 20 is the number of layouts the mapper knows, so adding or removing a bound layout
        // changes this count.
        assertEquals(20, mapped.size)
        mapped.forEach { (name, id) ->
            val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(context), id, null, false)
            // For example, item_hot becomes ItemHotBindingImpl.
            val expected = name.split("_").joinToString("") { it.replaceFirstChar(Char::uppercase) } + "BindingImpl"
            assertEquals(expected, binding.javaClass.simpleName)
            // getBinding on the root returns this same object only if inflation registered the
            // binding on that view.
            assertEquals(binding, DataBindingUtil.getBinding<ViewDataBinding>(binding.root))
        }
    }

    @Test
    fun mapperRejectsWrongTagsAndIgnoresUnknownLayouts() {
        val error = assertThrows(IllegalArgumentException::class.java) {
            // The tag names another layout, so the mapper refuses to bind the view as item_hot and
            // quotes both names in the message.
            mapper.getDataBinder(null, tagged("layout/item_class_0"), R.layout.item_hot)
        }
        assertEquals("The tag for item_hot is invalid. Received: layout/item_class_0", error.message)
        // A root with no tag throws instead of returning null.
        assertThrows(RuntimeException::class.java) { mapper.getDataBinder(null, tagged(null), R.layout.fragment_type) }
        // item_banner has no mapper entry, so the call returns null even with a matching tag, and
        // getLayoutId below gives 0 for it.
        assertNull(mapper.getDataBinder(null, tagged("layout/item_banner_0"), R.layout.item_banner))

        // The array form returns null both for an empty array and for a matching item_hot tag,
        // while a null tag on the first view still throws.
        assertNull(mapper.getDataBinder(null, arrayOf<View>(), R.layout.item_hot))
        assertNull(mapper.getDataBinder(null, arrayOf(tagged("layout/item_hot_0")), R.layout.item_hot))
        assertThrows(RuntimeException::class.java) { mapper.getDataBinder(null, arrayOf(tagged(null)), R.layout.item_hot) }

        assertEquals(R.layout.item_hot, mapper.getLayoutId("layout/item_hot_0"))
        assertEquals(0, mapper.getLayoutId("layout/item_banner_0"))
        assertEquals(0, mapper.getLayoutId(null))
        // BR ids 0 and 1 map to _all and m, and 2 lies past the end and gives null.
        assertEquals(listOf("_all", "m", null), (0..2).map { mapper.convertBrIdToString(it) })
    }
}
