// Stand-in for com.chahinem.pageindicator.PageIndicator, a library no registry serves: only the member the
// app calls (attachTo). Draws one dot per page of the attached ViewPager, the current page's dot highlighted.
package com.chahinem.pageindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class PageIndicator(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var pager: ViewPager? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 4 * resources.displayMetrics.density

    fun attachTo(pager: ViewPager) {
        if (this.pager !== pager) {
            pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) = invalidate()
            })
        }
        this.pager = pager
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val pager = pager ?: return
        val count = pager.adapter?.count ?: 0
        val left = width / 2f - (count - 1) * 1.5f * radius
        for (i in 0 until count) {
            paint.color = if (i == pager.currentItem) Color.WHITE else Color.GRAY
            canvas.drawCircle(left + i * 3 * radius, height / 2f, radius, paint)
        }
    }
}
