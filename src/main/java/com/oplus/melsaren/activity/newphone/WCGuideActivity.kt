/*
 * Shows a carousel of guide pages driven by WCGuideAdapter. The adapter is created and initialised
 * in onCreate, auto-plays only between onResume and onPause, and is released on destroy. On a
 * screen change, the root top margin and pager bottom margin are reloaded from dimension resources
 * so they follow the new configuration.
 */
package com.oplus.melsaren.activity.newphone

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.oplus.backuprestore.common.base.BaseStatusBarActivity
import com.oplus.melsaren.activity.adapter.WCGuideAdapter
import com.oplus.melsaren.widget.CarouselViewPager
import com.realme.backuprestore.R

class WCGuideActivity : BaseStatusBarActivity() {

    private var root: RelativeLayout? = null
    private var viewPager: CarouselViewPager? = null
    private var adapter: WCGuideAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wc_activity_guide)
        root = findViewById(R.id.w_root)
        viewPager = findViewById(R.id.w_guide_viewpager)
        // The adapter receives only the activity and builds its views itself in initView.
        adapter = WCGuideAdapter(this).also {
            it.initView()
        }
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.wechat_migrate_method_title_new)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        //不保存xml、View状态
        super.onSaveInstanceState(Bundle())
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter?.release()
        adapter = null
    }

    override fun onScreenChange() {
        super.onScreenChange()
        root?.let {
            // This cast assumes root sits directly in a CoordinatorLayout; assigning layoutParams
            // back triggers a new layout.
            val layoutParams = it.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.topMargin = resources.getDimensionPixelOffset(R.dimen.w_root_margin_top)
            it.layoutParams = layoutParams
        }
        viewPager?.let {
            val layoutParams = it.layoutParams as RelativeLayout.LayoutParams
            layoutParams.bottomMargin =
                resources.getDimensionPixelOffset(R.dimen.w_guide_viewpager_margin_bottom)
            it.layoutParams = layoutParams
        }
    }

    override fun onResume() {
        super.onResume()
        adapter?.startAutoPlay()
    }


    override fun onPause() {
        super.onPause()
        adapter?.cancelAutoPlay()
    }

}
