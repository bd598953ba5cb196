/*
 * Checks two View extensions under Robolectric. drawToBitmapWithScale divides each side of the
 * bitmap by the scale. traverseChildViews walks depth first, visiting each group after its
 * descendants and leaving out the root.
 */
package com.valvinor.music

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExtensionViewTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun drawToBitmapWithScaleDividesTheSize() {
        val view = View(context)
        // Measured and laid out at exactly 200 × 100 so the view has a size to draw. A scale of 2
        // gives 100 × 50.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 200, 100)
        val bitmap = view.drawToBitmapWithScale(2)
        assertEquals(100 to 50, bitmap.width to bitmap.height)
    }

    @Test
    fun traverseChildViewsVisitsDescendantsBeforeTheirGroup() {
        val root = FrameLayout(context)
        val group = LinearLayout(context)
        val leaf = View(context)
        val sibling = View(context)
        group.addView(leaf)
        root.addView(group)
        root.addView(sibling)
        val seen = ArrayList<View>()
        root.traverseChildViews { seen += it }
        assertEquals(listOf(leaf, group, sibling), seen)
    }
}
