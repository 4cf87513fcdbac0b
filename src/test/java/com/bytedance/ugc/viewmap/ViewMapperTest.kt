/*
 * Tests that ViewMapper.map turns a laid-out view tree into MapInfo items, one per mapped view in
 * pre-order, each holding left, top, right and bottom in root coordinates plus a size. As the
 * expected items show, the size is a drawable's width times height (2 x 5 = 10, 4 x 3 = 12), 1 for
 * a TextView with text and 0 otherwise. Views must be measured and laid out before map is called,
 * because the items come from their laid-out positions; stubs, empty or out-of-bounds views,
 * invisible views and anything inside a MapInfo.Container are left out.
 */
package com.bytedance.ugc.viewmap

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewMapperTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Implementing MapInfo.Container is what makes map stop here, so neither this layout nor its
     * children produce items.
     */
    private class ContainerLayout(context: Context) : FrameLayout(context), MapInfo.Container

    /**
     * Gives the drawable an intrinsic size, which shows up as its area in the item's size field.
     */
    private fun sized(w: Int, h: Int): GradientDrawable = GradientDrawable().apply { setSize(w, h) }

    private fun FrameLayout.add(child: View, left: Int, top: Int, w: Int, h: Int): View {
        addView(child, FrameLayout.LayoutParams(w, h).apply { leftMargin = left; topMargin = top })
        return child
    }

    /**
     * Measures exactly at w x h and places the root at the origin, so child positions follow from
     * their margins.
     */
    private fun layOut(root: ViewGroup, w: Int, h: Int) {
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
    }

    @Test
    fun mapsEachVisibleViewWithItsAdapterSize() {
        val root = FrameLayout(context)
        root.background = sized(2, 5)
        root.add(TextView(context).apply { text = "hi" }, 0, 0, 50, 10)
        root.add(TextView(context), 0, 10, 50, 10)
        root.add(ImageView(context).apply { setImageDrawable(sized(4, 3)) }, 80, 20, 40, 40)
        root.add(View(context), 0, 90, 100, 10)
        // The ViewStub, the text at x 150 outside the 100 px root, and the 0 x 0 text below are
        // all absent from the expected items.
        root.add(ViewStub(context), 0, 0, 30, 30)
        root.add(TextView(context).apply { text = "out" }, 150, 0, 20, 20)
        root.add(TextView(context).apply { text = "none" }, 10, 10, 0, 0)
        layOut(root, 100, 100)

        val mapInfo: MapInfo = ViewMapper.map(root)

        assertEquals(listOf(
            MapInfo.Item(0, 0, 100, 100, 10),
            MapInfo.Item(0, 0, 50, 10, 1),
            MapInfo.Item(0, 10, 50, 20, 0),
            MapInfo.Item(80, 20, 100, 60, 12),
            MapInfo.Item(0, 90, 100, 100, 0)
        ), mapInfo.items)
    }

    @Test
    fun stopsAtContainersAndSkipsInvisibleViews() {
        val root = FrameLayout(context)
        val container = root.add(ContainerLayout(context), 0, 0, 50, 50) as FrameLayout
        container.add(TextView(context).apply { text = "in container" }, 0, 0, 10, 10)
        val hidden = root.add(FrameLayout(context), 50, 0, 50, 50) as FrameLayout
        hidden.add(TextView(context).apply { text = "in hidden group" }, 0, 0, 10, 10)
        hidden.visibility = View.INVISIBLE
        root.add(TextView(context).apply { text = "hidden"; visibility = View.INVISIBLE }, 0, 50, 50, 50)
        layOut(root, 100, 100)

        assertEquals(listOf(MapInfo.Item(0, 0, 100, 100, 0)), ViewMapper.map(root).items)
    }

    @Test
    fun clipsChildrenToTheirScrolledGroup() {
        val root = FrameLayout(context)
        val group = root.add(FrameLayout(context), 20, 20, 40, 40) as FrameLayout
        // The group spans 20..60; child "a" lands at 50..90, moves to 45 after the 5 px scroll,
        // and is clipped to 60, giving (45, 50, 60, 60); child "b" moves to 15..25 and is clipped
        // on the left to give (20, 20, 25, 30).
        group.add(TextView(context).apply { text = "a" }, 30, 30, 40, 40)
        group.add(TextView(context).apply { text = "b" }, 0, 0, 10, 10)
        layOut(root, 100, 100)
        group.scrollTo(5, 0)

        assertEquals(listOf(
            MapInfo.Item(0, 0, 100, 100, 0),
            MapInfo.Item(20, 20, 60, 60, 0),
            MapInfo.Item(45, 50, 60, 60, 1),
            MapInfo.Item(20, 20, 25, 30, 1)
        ), ViewMapper.map(root).items)
    }
}
